/*
 * Sends MPermissions results to NewsFragment by request code. For code 1, a grant calls
 * onRequestSDCardPermissionSuccess and a denial calls onRequestSDCardPermissionFail. Any other
 * code and any rationale do nothing, and needShowRationale returns false for every code.
 */
package com.zaldenix.voa.activity.fragmentnew;

import com.zhy.m.permission.PermissionProxy;

@SuppressWarnings({"unchecked","all"}) public class NewsFragment$$PermissionProxy implements PermissionProxy<NewsFragment>  {

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 1:
      return false;
      default:
      return false;
    }

  }


  @Override
  public void grant(NewsFragment source, int requestCode) {
    switch (requestCode) {
      case 1:
      // Code 1 is REQUEST_SDCARD_PERMISSION, the code NewsFragment requests and puts on its two
      // annotated handlers.
      source.onRequestSDCardPermissionSuccess();
      break;
      default:
      break;
    }

  }

  @Override
  public void denied(NewsFragment source, int requestCode) {
    switch (requestCode) {
      case 1:
      source.onRequestSDCardPermissionFail();
      break;
      default:
      break;
    }

  }

  @Override
  public void rationale(NewsFragment source, int requestCode) {
    switch (requestCode) {
      case 1:
      break;
      default:
      break;
    }

  }
}
