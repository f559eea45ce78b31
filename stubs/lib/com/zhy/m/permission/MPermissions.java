// Stand-in for MPermissions (com.zhy:mpermission-api, not served by any registry): a small working
// replacement. It asks the framework for the permissions not yet granted and routes the answer to
// the caller's checked-in <ClassName>$$PermissionProxy, found by reflection.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MPermissions {

    private static final String TAG = "MPermissions";
    private static final String SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        String[] denied = findDenied(activity, permissions);
        if (denied.length == 0) {
            doGrant(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            // Not attached yet: there is no host to ask through, so nothing is asked now.
            Log.w(TAG, fragment.getClass().getName() + " is not attached; request " + requestCode + " skipped");
            return;
        }
        String[] denied = findDenied(fragment.getActivity(), permissions);
        if (denied.length == 0) {
            doGrant(fragment, requestCode);
        } else {
            fragment.requestPermissions(denied, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    private static String[] findDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied.toArray(new String[0]);
    }

    private static void dispatchResult(Object source, int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted: nothing was granted.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            doGrant(source, requestCode);
        } else {
            PermissionProxy<Object> proxy = findProxy(source);
            if (proxy != null) {
                proxy.denied(source, requestCode);
            }
        }
    }

    private static void doGrant(Object source, int requestCode) {
        PermissionProxy<Object> proxy = findProxy(source);
        if (proxy != null) {
            proxy.grant(source, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> findProxy(Object source) {
        // The proxy belongs to the class that declares the annotated methods; subclasses fall back
        // to their superclass's proxy.
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> proxyClass = Class.forName(c.getName() + SUFFIX, true, c.getClassLoader());
                return (PermissionProxy<Object>) proxyClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // Try the superclass.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create " + c.getName() + SUFFIX, e);
            }
        }
        // When no proxy class is found, the stub only logs and the grant or denial callback is
        // skipped; the real MPermissions throws a RuntimeException here and looks only at the
        // exact class, without trying superclasses.
        Log.w(TAG, "No " + SUFFIX + " for " + source.getClass().getName());
        return null;
    }
}
