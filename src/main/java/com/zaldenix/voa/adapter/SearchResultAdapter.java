/*
 * Lists user search results, each row showing an avatar, a username and a follow button; a follow
 * click passes that row's uid to the callback the owner registered through setFollowUserCallback.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.SearchItem;
import com.zaldenix.voa.activity.widget.RoundAngleImageView;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private ArrayList<SearchItem> mList = new ArrayList<SearchItem>();
    private LayoutInflater mInflater;
    private FollowUserCallback mCB;

    public SearchResultAdapter(Context c, ArrayList<SearchItem> list) {
        mInflater = LayoutInflater.from(c);
        mList = list;
    }

    public void setFollowUserCallback(FollowUserCallback cb) {
        mCB = cb;
    }

    /**
     * setList swaps in a new list reference, and addList appends to whichever list is current;
     * neither calls notifyDataSetChanged.
     */
    public void setList(ArrayList<SearchItem> list) {
        mList = list;
    }

    public void addList(ArrayList<SearchItem> list) {
        mList.addAll(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItem item = mList.get(position);
        if (convertView == null) convertView = mInflater.inflate(R.layout.searchlist_item, null);
        TextView username = ViewHolder.get(convertView, R.id.searchlist_username);
        RoundAngleImageView userImageView = ViewHolder.get(convertView, R.id.searchlist_portrait);
        Button followButton = ViewHolder.get(convertView, R.id.follow_button);

        username.setText(item.username);
        // The avatar URL is Constant.getUserimage() + uid + "&size=middle"; for uid 42 the prefix
        // is followed by "42&size=middle".
        ImageLoader.getInstance().displayImage(Constant.getUserimage() + item.uid + "&size=middle", userImageView);
        // The listener is rebound on every bind so a recycled row sends the current item's uid;
        // with no callback set, clicks are ignored.
        followButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCB != null) mCB.call(item.uid);
            }
        });
        return convertView;
    }

    /**
     * Called with the uid of the user whose follow button was clicked.
     */
    public interface FollowUserCallback {
        public void call(String uid);
    }

}
