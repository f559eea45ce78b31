/*
 * Routes LoginActivity's permission results for request code 1: a grant calls
 * requestLocationSuccess and a denial calls requestLocationFail. Other codes are ignored, and no
 * rationale is ever asked for.
 */
package com.zaldenix.voa.activity;

import com.zhy.m.permission.PermissionProxy;

public class LoginActivity$$PermissionProxy implements PermissionProxy<LoginActivity> {
    @Override
    public void grant(LoginActivity source, int requestCode) {
        switch (requestCode) {
            case 1: source.requestLocationSuccess(); break;
        }
    }

    @Override
    public void denied(LoginActivity source, int requestCode) {
        switch (requestCode) {
            case 1: source.requestLocationFail(); break;
        }
    }

    @Override
    public void rationale(LoginActivity source, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

}
