package com.obratec.share.library.handler;

import android.content.Context;

public abstract class ShareHandler {

    /**
     * Subclasses in this package read this field directly rather than through a getter.
     */
    Context context;

    public ShareHandler(Context context) {
        this.context = context;
    }
}
