/*
 * Stand-in for AndPermission's com.yanzhenjie.permission.Action (AndPermission, not served):
 * the callback of onGranted / onDenied, given the permissions concerned.
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
