/*
 * Singleton that fetches a lesson's detail through the shared Volley queue and saves any non-empty
 * result with VoaDetailOp, and that adds lessons to the collection or removes them through VoaOp.
 */
package com.zaldenix.voa.manager;

import com.android.volley.Request;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.DetailRequest;

public class VoaDataManager {
    private static final String TAG = VoaDataManager.class.getSimpleName();
    private VoaDetailOp vdop;
    private VoaOp vOp;

    private static VoaDataManager instance;

    private VoaDataManager() {
        vdop = new VoaDetailOp();
        vOp = new VoaOp();
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first calls still build only
     * one instance.
     */
    public synchronized static VoaDataManager getInstance() {
        if (instance == null) {
            instance = new VoaDataManager();
        }
        return instance;
    }

    /**
     * Returns at once; the details are stored later, from the callback.
     */
    public void getNetDetail(final Voa voa) {
        DetailRequest request = new DetailRequest(voa.voaid, null, new RequestCallBack() {

            @Override
            public void requestResult(Request result) {
                DetailRequest tr = (DetailRequest) result;
                // A failed, null or empty reply saves nothing and reports nothing to the caller.
                if (tr.isRequestSuccessful() && tr.voaDetails != null && tr.voaDetails.size() != 0) {
                    vdop.saveData(tr.voaDetails);
                }
            }

        });
        CrashApplication.getInstance().getQueue().add(request);
    }

    public void deleteDataByCollection(int voaid) {
        vOp.deleteDataByCollection(voaid);
    }

    public void addDataToCollection(int voaid) {
        vOp.updateDataByCollection(voaid);
    }
}
