package com.obratec.share.library.handler;

import android.content.Context;

import com.obratec.share.library.callback.ShareListener;

public abstract class ShareHandler {

    /**
     * Subclasses (here and in the channel package) read this field directly rather than through a getter.
     */
    protected Context context;

    public ShareHandler(Context context) {
        this.context = context;
    }

    public abstract void share(String data, ShareListener listener);
}
