/*
 * Stand-in for AndPermission's invisible permission activity (AndPermission, not served): asks the platform for the
 * permissions of one PermissionRequest and hands the answer back to it, then closes.
 */
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PermissionActivity extends Activity {
    private static final String KEY_ID = "permission_request_id";
    private static final String KEY_PERMISSIONS = "permission_request_permissions";
    private static final Map<Integer, PermissionRequest> PENDING = new HashMap<>();
    private static int nextId = 1;

    static synchronized void request(Context context, String[] permissions, PermissionRequest request) {
        int id = nextId++;
        PENDING.put(id, request);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra(KEY_ID, id)
                .putExtra(KEY_PERMISSIONS, permissions);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(KEY_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request;
        synchronized (PermissionActivity.class) {
            request = PENDING.remove(getIntent().getIntExtra(KEY_ID, 0));
        }
        finish();
        if (request != null) {
            request.deliver(grantResults, getIntent().getStringArrayExtra(KEY_PERMISSIONS));
        }
    }
}
