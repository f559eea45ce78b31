/*
 * Routes the fragment's permission results for request code 1 to its recording callbacks (grant to
 * requestAudioRecordingSuccess, denial to requestAudioRecordingFail) and ignores other codes; the
 * rationale hook does nothing, and needShowRationale always returns false.
 */
package com.zaldenix.voa.activity.fragmentnew;

import com.zhy.m.permission.PermissionProxy;

public class StudyReadEvaluateFragment$$PermissionProxy implements PermissionProxy<StudyReadEvaluateFragment> {
  @Override
  public void grant(StudyReadEvaluateFragment source, int requestCode) {
    switch(requestCode) {
      case 1:
      source.requestAudioRecordingSuccess();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(StudyReadEvaluateFragment source, int requestCode) {
    switch(requestCode) {
      case 1:
      source.requestAudioRecordingFail();
      break;
      default:
      break;
    }
  }

  @Override
  public void rationale(StudyReadEvaluateFragment source, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
