/*
 * Checks and requests Android runtime permissions, and remembers for each permission the last
 * shouldShowRequestPermissionRationale result it saw. The Activity versions of requestPermissions
 * and checkSelfPermissions go through isPermissionGranted, which writes that result into the
 * shared static map before checking the grant. shouldRequestPermissions later reads both the
 * current rationale flag and the cached one, so it only sees cached values that earlier Activity
 * calls stored. The Context overload only checks grants and leaves the cache alone.
 * verifyPermissions looks at the grant results handed back after a request.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** ランタイムパーミッションAPIに関するユーティリティクラス */
@SuppressWarnings("unused")
public abstract class CompanionUtilRuntimePermissionUtils {
    private static final String logTag = "CompanionUtilRuntimePermissionUtils";
    /**
     * Static and shared by every caller and activity, keyed by permission name; entries are only
     * added or overwritten, never removed.
     */
    private static final Map<String, Boolean> permissionStates = new HashMap<String, Boolean>();

    public static void requestPermissions(Activity activity,
                                          Set<String> permissionSet,
                                          int requestCode) {
        // Each permission checked here also has its rationale flag cached, even one that turns out
        // to be granted; null entries are skipped.
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissionSet) {
            if (permission != null && !isPermissionGranted(activity, permission)) {
                permissionList.add(permission);
            }
        }

        // When every permission is already granted or the set is empty, no request is issued, so
        // this call leads to no result callback.
        if (permissionList.size() > 0) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static boolean shouldShowRationale(Activity activity,
                                              String permission) {
        boolean result =  ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        CompanionUtilLogUtil.debug(logTag, "shouldShowRequestPermissionRationale(" + result + "):" + permission);
        return result;
    }

    public static boolean checkSelfPermissions(Activity activity,
                                              Set<String> permissionSet) {
        boolean result = true;
        for (String permission : permissionSet) {
            // Stops at the first denied permission, so later permissions in the set are neither
            // checked nor cached; an empty set gives true.
            if (!isPermissionGranted(activity, permission)) {
                result = false;
                break;
            }
        }
        CompanionUtilLogUtil.debug(logTag, "checkSelfPermissions(" + result + ")");
        return result;
    }

    public static boolean shouldRequestPermissions(Activity activity, String[] permissions) {
        // 未許可かつ説明表示が必要(現在または以前の確認時)なパーミッションがあれば false を返す
        boolean result = permissions.length > 0;
        // No early exit: every permission is checked. For example, a CAMERA permission that is not
        // granted, has a current rationale of false and a cached true gives false. An empty array
        // gives false because result starts from length > 0.
        for (String permission : permissions) {
            boolean shouldShowRationale = shouldShowRationale(activity, permission);
            boolean cachedRationale = cachedShouldShowRationale(permission);
            // Checks the grant directly instead of through isPermissionGranted, so this loop only
            // reads the cache and never refreshes it.
            boolean grantedState = PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!grantedState &&
                    (shouldShowRationale || cachedRationale)) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isTargetSdkMarshmallowOrLater(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A null ApplicationInfo is treated as targeting M, so the method then returns true.
        int targetSdkVersion = applicationInfo != null ? applicationInfo.targetSdkVersion : Build.VERSION_CODES.M;
        return targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean checkSelfPermission(Context context,
                                              String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same result as checkSelfPermissions(Activity, Set) but leaves the rationale cache unchanged;
     * an empty set gives true.
     */
    public static boolean checkSelfPermissions(Context context,
                                              Set<String> permissionSet) {
        boolean result = true;
        for (String permission : permissionSet) {
            if (!checkSelfPermission(context, permission)) {
                result = false;
                break;
            }
        }
        CompanionUtilLogUtil.debug(logTag, "checkSelfPermissions(" + result + ")");
        return result;
    }

    private static boolean cachedShouldShowRationale(String permission) {
        // 以前に確認した shouldShowRequestPermissionRationale の結果を返す(未確認の場合は false)
        if (permissionStates.containsKey(permission)) {
            // Values come only from put calls with a boolean, so unboxing here does not meet null.
            return permissionStates.get(permission);
        }
        return false;
    }

    private static boolean isPermissionGranted(Activity activity,
                                               String permission) {
        // The rationale is cached before the grant check and whatever the grant state is, so
        // shouldRequestPermissions can see it later.
        cachePermissionState(activity, permission);
        return checkSelfPermission(activity, permission);
    }

    private static void cachePermissionState(Activity activity,
                                             String permission) {
        permissionStates.put(permission, shouldShowRationale(activity, permission));
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // すべてのパーミッションが許可されているかを判断する
        if (grantResults.length >= 1) {
            boolean result = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
            if (result) {
                CompanionUtilLogUtil.debug(logTag, "verifyPermissions(" + true + ")");
                return true;
            }
        }
        CompanionUtilLogUtil.warning(logTag, "verifyPermissions(" + false + ")");
        return false;
    }
}
