/*
 * Shows the sentence list for voice evaluation of one Voa item. A sticky PlayItemEvent switches
 * the page to its loading layout and looks up the item's details in the local database on a
 * LightTaskManager task. If none are found, it fetches them with a DetailRequest on the
 * application's Volley queue. The details then become ReadEvaluateItems in the adapter. A
 * RefreshVoaDetailEvent for the same voaid replaces the list in place. EventBus registration spans
 * onViewCreated to onDestroyView because both handlers touch the views and adapter, and becoming
 * visible asks for the RECORD_AUDIO permission.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.SenListNewAdapter;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.RefreshVoaDetailEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.LightTaskManager;
import com.zaldenix.voa.protocol.DetailRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语音评测 fragment
 * 
 */
public class StudyReadEvaluateFragment extends Fragment {

    private static final String TAG = StudyReadEvaluateFragment.class.getSimpleName();
    private static final int REQUEST_RECORDING_PERMISSION = 1;
    private VoaDetailOp mVdop;// 段落数据处理
    ListView senListView;
    SenListNewAdapter senListAdapter;
    View readLayout;
    View loadingLayout;

    /**
     * Only the refresh handler reads this, to decide whether playback must be stopped before the
     * list is swapped.
     */
    private boolean mIsVisibleToUser = false;// fragement 是否显示

    /**
     * 创建一个新的实例 StudyReadEvaluateFragment.
     */
    public static StudyReadEvaluateFragment newInstance() {
        StudyReadEvaluateFragment fragment = new StudyReadEvaluateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVdop = new VoaDetailOp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.read_evaluate, null);
        readLayout = view.findViewById(R.id.read_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        senListView = (ListView) view.findViewById(R.id.sen_list);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty; the PlayItemEvent path fills it later through setData.
        senListAdapter = new SenListNewAdapter(getActivity(), new ArrayList<ReadEvaluateItem>());
        senListView.setAdapter(senListAdapter);

        // This must come after the views and adapter exist: a sticky PlayItemEvent is delivered as
        // soon as the fragment registers, and its handler uses readLayout, loadingLayout and
        // senListAdapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view means no handler runs against views that have been
        // torn down.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVdop != null) {
            mVdop = null;
        }
        if (senListAdapter != null) {
            // The adapter holds a record/player manager, and its resources are released only here.
            senListAdapter.releaseRecordManagerPlayer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        // The request is issued every time the fragment becomes visible, not just once.
        if (isVisibleToUser) {
            MPermissions.requestPermissions(StudyReadEvaluateFragment.this,
                    REQUEST_RECORDING_PERMISSION, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets MPermissions invoke the annotated grant or denial method below through
        // the permission proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_RECORDING_PERMISSION)
    public void requestAudioRecordingSuccess() {

    }

    @PermissionDenied(REQUEST_RECORDING_PERMISSION)
    public void requestAudioRecordingFail() {
        // The denial message says evaluation cannot work properly without the permission.
        CustomToast.showToast(getActivity(), "申请权限失败,无法正常进行评测!", 2000);
    }

    /**
     * Because the event is sticky, the last PlayItemEvent posted before registration is still
     * delivered, so a freshly created page gets the current item.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final PlayItemEvent<Voa> event) {
        final Voa voa = event.item;
        // onDestroy clears the field; the queued lookup may run after it.
        final VoaDetailOp vdop = mVdop;
        // Loading stays visible until doDataGotAction swaps the two layouts back.
        readLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The database lookup is queued ahead of other LightTaskManager tasks. View changes are
        // posted back with postToMain rather than made from this task.
        LightTaskManager.getInstance().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                final List<VoaDetail> details = vdop.findDataByVoaId(voa.voaid);
                // A null or empty result from the database falls through to the network request.
                if (details != null && details.size() > 0) {
                    LightTaskManager.getInstance().postToMain(new Runnable() {
                        @Override
                        public void run() {
                            doDataGotAction(details, voa);
                        }
                    });
                } else {
                    Response.ErrorListener el = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // getActivity() is null once the fragment is detached, so the toast is
                            // skipped then.
                            if (!isAdded()) return; // the page is gone
                            Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                        }
                    };

                    DetailRequest request = new DetailRequest(event.item.voaid, el, new RequestCallBack() {
                        @Override
                        public void requestResult(Request result) {
                            DetailRequest rq = (DetailRequest) result;
                            // When the request does not report success, nothing changes here and
                            // the loading layout stays shown.
                            if (rq.isRequestSuccessful()) {
                                doDataGotAction(rq.voaDetails, voa);
                            }
                        }
                    });

                    CrashApplication.getInstance().getQueue().add(request);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshVoaDetailEvent event) {
        // The list is only replaced when the event's voaid equals that of the Voa the adapter
        // holds. setList swaps the sentences but keeps that Voa.
        if (event.voaid == senListAdapter.getItemsVoa().voaid) {
            if (mIsVisibleToUser) {
                // Playback is stopped only while the page is visible, before its rows are
                // replaced.
                senListAdapter.stopAll();
            }
            List<ReadEvaluateItem> newdata = transfer(event.details);
            senListAdapter.setList(newdata);
            senListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The database path calls this through postToMain and the network path from the request
     * callback. Unlike the refresh path, it passes the Voa to the adapter along with the
     * sentences.
     */
    private void doDataGotAction(List<VoaDetail> details, Voa voa) {
        readLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        List<ReadEvaluateItem> data = transfer(details);
        senListAdapter.setData(data, voa);
        senListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one item per detail, in list order, with a 1-based order and times converted from
     * seconds to milliseconds. An empty list gives an empty result.
     */
    private List<ReadEvaluateItem> transfer(List<VoaDetail> details) {
        List<ReadEvaluateItem> items = new ArrayList<ReadEvaluateItem>();
        for (int i = 0; i < details.size(); i++) {
            ReadEvaluateItem item = new ReadEvaluateItem();
            VoaDetail detail = details.get(i);
            item.order = i + 1;
            item.sentence = detail.sentence;
            item.sentenceCN = detail.sentence_cn;
            item.paraID = detail.paraid;
            item.indexID = detail.idindex;
            // The cast truncates toward zero: a startTime of 12.5 seconds becomes 12500 ms.
            item.startTime = (long) (detail.startTime * 1000);
            // An endTime of 0 counts as missing. The next sentence's start is used instead, so a
            // next start of 15.2 gives 15200. The last sentence gets its own start plus 250 ms, so
            // 30.0 gives 30250.
            if (detail.endTime != 0) {
                item.endTime = (long) (detail.endTime * 1000);
            } else {
                if (i < details.size() - 1) {
                    item.endTime = (long) (details.get(i + 1).startTime * 1000);
                } else {
                    item.endTime = (long) (detail.startTime * 1000) + 250;
                }
            }
            items.add(item);
        }
        return items;
    }
}
