package com.obratec.share.library;

/**
 * Drawables of the share library, taken from the generated R (not hard-coded numbers).
 */
public final class DrawableRes {

    /** the app's icon, shared when a page gives no image */
    public static final int pydxapp = R.drawable.pydxapp;
}
