package com.obratec.share.library.channel;

import android.content.Context;

import com.obratec.share.library.interfaces.OnShareListener;

/**
 * SMS share channel; construction only forwards the context to ShareBase.
 */
public class ShareBySms extends ShareBase {
    public ShareBySms(Context context) {
        super(context);
    }

    @Override
    public void share(String data, OnShareListener listener) {
    }
}
