/*
 * Immutable holder for one share entry, made of an int type, an icon resource id and a label. All
 * three are set once in the constructor and read back through getters.
 */
package com.obratec.share.library.model;

public class ShareItem {

    private int type;
    private int iconRes;
    private String label;

    public ShareItem(int type, int iconRes, String label) {
        this.type = type;
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }
}
