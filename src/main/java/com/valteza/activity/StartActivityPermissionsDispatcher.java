/*
 * Gates StartActivity's toHome behind four storage, network and camera permissions.
 * toHomeWithPermissionCheck calls toHome at once when all are granted and otherwise requests them
 * with code 0. The activity must forward its permission result to onRequestPermissionsResult,
 * which calls toHome when the grants verify and closeApp when they do not.
 */
package com.valteza.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StartActivityPermissionsDispatcher {

    private static final String[] PERMISSION_TOHOME = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET","android.permission.CAMERA"};

    private static final int REQUEST_TOHOME = 0;

    private StartActivityPermissionsDispatcher() {
        //no-op
    }

    static void toHomeWithPermissionCheck(StartActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TOHOME)) {
            target.toHome();
        } else {         
            ActivityCompat.requestPermissions(target, PERMISSION_TOHOME, REQUEST_TOHOME);
        }
    }

    static void onRequestPermissionsResult(StartActivity target, int requestCode, int[] grantResults) {        
        switch (requestCode) {
        case REQUEST_TOHOME:
            if (PermissionUtils.verifyPermissions(grantResults)) {
            	target.toHome();
            } else {            
            	target.closeApp();
            }
            break;
        // Other request codes are ignored here.
        default:
            break;
        }
    }

}
