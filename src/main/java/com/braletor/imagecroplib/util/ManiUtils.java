/*
 * Checks runtime permissions for an Activity and asks for them when any is missing, returning
 * whether all were already granted.
 */
package com.braletor.imagecroplib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 清单文件权限相关工具类
 */

public class ManiUtils {

    //  检查并调起权限管理，返回是否已获取所需权限
    public static boolean checkRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Before API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低于api23无需动态获取权限
            return true;
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.size() > 0) {
            // The whole list is requested, not only the denied ones. The answer arrives later in
            // the Activity's onRequestPermissionsResult with requestCode, so false means a request
            // was sent, not that it was refused.
            activity.requestPermissions(permissions, requestCode);
            return false;
        } else {
            return true;
        }
    }
}
