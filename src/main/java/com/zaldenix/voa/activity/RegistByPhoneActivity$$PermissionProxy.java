/*
 * Routes permission results for RegistByPhoneActivity by request code: 1 goes to the get-code
 * success or failure handler, 2 to the submit-code ones, and other codes are ignored. No rationale
 * is ever shown, because needShowRationale returns false for every code.
 */
package com.zaldenix.voa.activity;

import com.zhy.m.permission.PermissionProxy;

public class RegistByPhoneActivity$$PermissionProxy implements PermissionProxy<RegistByPhoneActivity> {
  @Override
  public void grant(RegistByPhoneActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestGETVcodePermissionSuccess();
        break;
      case 2:
        target.requestSubmitVcodePermissionSuccess();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(RegistByPhoneActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestGETVcodePermissionFail();
        break;
      case 2:
        target.requestSubmitVcodePermissionFail();
        break;
      default:
        break;
    }
  }

  @Override
  public void rationale(RegistByPhoneActivity target, int requestCode) {
    switch (requestCode) {
      default:
        break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      default:
        return false;
    }
  }
  
}
