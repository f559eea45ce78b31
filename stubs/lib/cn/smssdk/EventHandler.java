// Stand-in for MobTech SMSSDK (not served by any registry): receives the outcome of SMSSDK calls.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE (2) or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE (3)
     * @param result SMSSDK.RESULT_COMPLETE (-1) or SMSSDK.RESULT_ERROR (0)
     * @param data   on success: Boolean (code sent) or a HashMap with "country" and "phone"
     *               (code verified); on error: the Throwable
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
