package com.obratec.share.library.channel;

import android.content.Context;

import com.obratec.share.library.interfaces.OnShareListener;

/**
 * Email share channel; construction only forwards the context to ShareBase.
 */
public class ShareByEmail extends ShareBase {
    public ShareByEmail(Context context) {
        super(context);
    }


    @Override
    public void share(String data, OnShareListener listener) {
    }
}
