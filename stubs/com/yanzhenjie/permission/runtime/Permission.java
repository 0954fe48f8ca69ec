/*
 * Stand-in for AndPermission's com.yanzhenjie.permission.runtime.Permission (AndPermission, not served):
 * the permission groups the app asks for.
 */
package com.yanzhenjie.permission.runtime;

import android.Manifest;

public final class Permission {
    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        public static final String[] CAMERA = {Manifest.permission.CAMERA};

        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
