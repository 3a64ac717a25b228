package com.global.sdk.permission;

/**
 * 权限申请的请求码
 */
public class PermissionUtils {
    // 初始化时申请存储权限
    public static final int REQUEST_CODE_STORAGE = 1001;
}
