/*
 * Checks runtime permissions against the current grant state and asks the user, through the
 * Activity, only for those not yet granted. The answers arrive in the Activity's
 * onRequestPermissionsResult with the request code passed here: 10000 for the two apply methods
 * and REQUEST_CODE for check. isOpen only queries and never prompts.
 */
package com.cydetix.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionKit {

    /**
     * A per-instance permission used by applyForSinglePermission, which is the only method that
     * needs a PermissionKit object.
     */
    private String PM_SINGLE = Manifest.permission.WRITE_EXTERNAL_STORAGE;      // 单个权限申请


    /**
     * The request code sent by check; the Activity's result callback must compare against this
     * value.
     */
    public static final int REQUEST_CODE= 1;
    /*
    * 单个权限申请
    * */
    @TargetApi(Build.VERSION_CODES.M)
    public void applyForSinglePermission(Activity activity) {
        Debug.Info("applyForSinglePermission");
        try {
            // Below API 23, permissions are granted at install time, so nothing is checked or
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int nRet = ContextCompat.checkSelfPermission(activity, PM_SINGLE);
                    Debug.Info("checkSelfPermission nRet="+nRet);
                    if (nRet != PackageManager.PERMISSION_GRANTED) {
                        Debug.Info("进行权限申请...");
                        // 1000*10 evaluates to 10000, which is the code the result callback
                        // receives.
                        ActivityCompat.requestPermissions(activity, new String[]{PM_SINGLE}, 1000*10);
                    } else {
                        Debug.Info("权限已授权");
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
     * 多个权限申请
     * */
    @TargetApi(Build.VERSION_CODES.M)
    public static void applyForMultiplePermissions(Activity activity,String[] ls) {
        Debug.Info("applyForMultiplePermissions");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissions = new ArrayList<String >();
                // A null array throws here; the exception is caught below and its stack trace
                // printed.
                for (String s: ls) {
                    int nRet = ContextCompat.checkSelfPermission(activity, s);
                    Debug.Info("checkSelfPermission nRet="+nRet);
                    if (nRet != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(s);
                    }
                }
                // When the list is empty or every permission is already granted, no request is
                // made, so no result callback follows.
                if(permissions.size() > 0) {
                    Debug.Info("进行权限申请...");
                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 1000*10);
                }else {
                    Debug.Info("全部权限都已授权");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *  @description 多个权限判断
     *
     *  @param activity:
     * @param permissions:
     */
    public static void check(Activity activity, String... permissions){
        // The missing permissions go in one request with REQUEST_CODE, since only one can be pending.
        ArrayList<String> missing = new ArrayList<>();
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission( activity, permission) != PERMISSION_GRANTED){
                missing.add(permission);
            }
        }
        // When every permission is granted, no request is made and the Activity's callback does
        // not fire.
        if(missing.size() > 0) {
            ActivityCompat.requestPermissions( activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
    /**
     *  @description 单个权限判断
     *
     *  @param activity:Activity
     *  @param permission:String
     *  @return boolean
     */
    public static boolean isOpen(Activity activity, String permission){
        // Never prompts the user; a permission not declared in the manifest reads as not granted.
        return ContextCompat.checkSelfPermission( activity, permission) == PERMISSION_GRANTED;
    }

}
