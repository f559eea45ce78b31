// Stand-in for MobTech SMSSDK (not served by any registry): no SMS is sent. getVerificationCode
// makes a random 4-digit code for the phone, keeps it (tests read it with lastCode(phone); a run
// shows it in the log as the "SMS") and reports the code as sent; submitVerificationCode accepts
// only that code. Answers reach every registered EventHandler on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> sHandlers = new ArrayList<>();
    private static final Map<String, String> sCodes = new HashMap<>();

    private SMSSDK() {
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(phone)) {
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("country and phone are required"));
            return;
        }
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        synchronized (SMSSDK.class) {
            sCodes.put(phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": verification code " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean matches;
        synchronized (SMSSDK.class) {
            String sent = sCodes.get(phone);
            matches = sent != null && sent.equals(code);
            if (matches) {
                sCodes.remove(phone);
            }
        }
        if (matches) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("wrong verification code"));
        }
    }

    /** The code last sent to this phone and not yet used, or null. */
    public static synchronized String lastCode(String phone) {
        return sCodes.get(phone);
    }

    private static void answer(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<>(sHandlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
