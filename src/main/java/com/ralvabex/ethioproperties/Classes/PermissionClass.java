/*
 * Checks the camera and both storage permissions and reports one of three outcomes to a
 * PermisionsCallBack: all already held, all granted after asking, or not all granted. Only the
 * missing permissions are requested. The request goes through a RequestFragment with no view,
 * added to the activity, so the system result returns to that fragment and is passed on to the
 * callback held here.
 */
package com.ralvabex.ethioproperties.Classes;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.ralvabex.ethioproperties.Intefaces.PermisionsCallBack;

import java.util.ArrayList;

/**
 * Asks for the camera and storage permissions the media screens need. The request goes through
 * a small fragment of its own, so its result comes back here without the activity forwarding it.
 */
public class PermissionClass {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public PermisionsCallBack permisionsCallBack;
    FragmentActivity activity;

    public PermissionClass(FragmentActivity activity, PermisionsCallBack permisionsCallBack) {
        this.activity = activity;
        this.permisionsCallBack = permisionsCallBack;
    }

    public void checkPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, no fragment is added and the callback fires synchronously, before
        // checkPermissions returns.
        if (missing.isEmpty()) {
            permisionsCallBack.allPermissionsAlreadyGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissionClass = this;
        // commitNow attaches the fragment immediately. requestPermissions needs an attached
        // fragment, and a plain commit would not yet have attached it on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionClass").commitNow();
        // The request code is fixed and not checked in the result, since this fragment makes no
        // other request.
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public static class RequestFragment extends Fragment {
        PermissionClass permissionClass;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, which the system gives when the request is interrupted, counts as
            // not granted. Otherwise a single denial makes the whole outcome a denial.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                allGranted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (allGranted) {
                permissionClass.permisionsCallBack.allPermissionsGranted();
            } else {
                permissionClass.permisionsCallBack.allPermissionsNotGranted();
            }
        }
    }
}
