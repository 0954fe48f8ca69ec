package com.obratec.share.library.channel;

import android.content.Context;

import com.obratec.share.library.interfaces.OnShareListener;

/**
 * System share channel; construction only forwards the context to ShareBase.
 */
public class ShareBySystem extends ShareBase {
    public ShareBySystem(Context context) {
        super(context);
    }

    @Override
    public void share(String data, OnShareListener listener) {
    }
}
