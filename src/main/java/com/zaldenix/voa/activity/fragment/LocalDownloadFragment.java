/*
 * Lists downloaded articles and lets a tap play one on the study screen. onResume rebuilds the
 * list each time from the download manager's completed tasks in the Voa category. It keeps tasks
 * whose file still exists and whose tag resolves to a stored Voa, then toggles the empty hint. A
 * tap starts StudyNewActivity and posts the whole list with the tapped position.
 */
package com.zaldenix.voa.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.adapter.NewCardListAdapter;
import com.zaldenix.voa.event.PlayOneInListEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的文章：下载完成且文件仍在的音频，最近下载的在前；点击在学习页播放本地文件
 */
public class LocalDownloadFragment extends Fragment {
    private ListView mList;
    private TextView mEmpty;
    private NewCardListAdapter mAdapter;
    private VoaOp mVoaOp;

    public static LocalDownloadFragment newInstance() {
        return new LocalDownloadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_local_download, container, false);
        mList = (ListView) root.findViewById(R.id.local_download_list);
        mEmpty = (TextView) root.findViewById(R.id.local_download_empty);
        mVoaOp = new VoaOp();
        mAdapter = new NewCardListAdapter(getActivity());
        // 下载模式：不显示收藏与下载按钮
        mAdapter.modeDownload = true;
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), StudyNewActivity.class));
                // The adapter's list is the one built in onResume, so the position indexes the
                // same order the user sees.
                EventBus.getDefault().post(new PlayOneInListEvent<Voa>(mAdapter.getList(), position));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<DLTaskInfo> tasks = DLManager.getInstance(getActivity())
                .getDLTaskInfosByCategoryAndState(Voa.getDownloadCategory(), DLTaskInfo.STATE_COMPLETED);
        List<Voa> voas = new ArrayList<>();
        // Walks the tasks backwards, so the last task returned is listed first.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DLTaskInfo task = tasks.get(i);
            // Completed tasks whose file has since been removed are skipped.
            if (!task.isFileExist()) {
                continue;
            }
            Voa voa = mVoaOp.findDataById(voaidOf(task.tag));
            // Only articles found in the local table are shown.
            if (voa != null) {
                voas.add(voa);
            }
        }
        mAdapter.setList(voas);
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(voas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Voa.getDownloadTag() 为 "分类_voaid" */
    private static int voaidOf(String tag) {
        // Parses the text after the last underscore, so "news_5021" gives 5021. A tag without an
        // underscore, such as "abc", is parsed whole and fails; that case, and a null tag, both
        // return -1.
        try {
            return Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
