package com.zaldenix.voa.activity.fragmentnew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.event.PlayItemEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Study page 0: the information of the article the player is on (title, Chinese title,
 * picture, date, read count and summary), from the sticky PlayItemEvent.
 */
public class StudyInfoFragment extends Fragment {
    private static final String TAG = StudyInfoFragment.class.getSimpleName();

    ImageView mPicImage;
    TextView mTitleText;
    TextView mTitleCnText;
    TextView mTimeText;
    TextView mReadCountText;
    TextView mDescText;

    public static StudyInfoFragment newInstance() {
        return new StudyInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_study_info, container, false);
        mPicImage = (ImageView) root.findViewById(R.id.study_info_pic);
        mTitleText = (TextView) root.findViewById(R.id.study_info_title);
        mTitleCnText = (TextView) root.findViewById(R.id.study_info_title_cn);
        mTimeText = (TextView) root.findViewById(R.id.study_info_time);
        mReadCountText = (TextView) root.findViewById(R.id.study_info_readcount);
        mDescText = (TextView) root.findViewById(R.id.study_info_desc);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the views are bound: the sticky item is delivered at once.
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
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayItemEvent<Voa> event) {
        Voa voa = event.item;
        if (voa == null) {
            return;
        }
        mTitleText.setText(voa.title);
        mTitleCnText.setText(voa.title_cn);
        mTimeText.setText(voa.creattime);
        mReadCountText.setText(getString(R.string.study_info_readcount, voa.readcount));
        mDescText.setText(voa.desccn);
        if (voa.pic != null && voa.pic.length() > 0) {
            mPicImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(voa.pic, mPicImage);
        } else {
            mPicImage.setVisibility(View.GONE);
        }
    }
}
