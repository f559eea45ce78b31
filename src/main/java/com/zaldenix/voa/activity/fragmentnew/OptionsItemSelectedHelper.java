package com.zaldenix.voa.activity.fragmentnew;

import android.app.Activity;
import android.view.MenuItem;

import com.zaldenix.voa.R;

/**
 * 新闻页工具栏菜单：搜索项打开搜索面板，分类项打开分类菜单
 */
public class OptionsItemSelectedHelper {
    public static SearchCallback mScb;
    public static CategoryCallback mCcb;

    public interface SearchCallback {
        void call();
    }

    public interface CategoryCallback {
        void call();
    }

    public static void deal(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            if (mScb != null) {
                mScb.call();
            }
        } else if (id == R.id.action_category) {
            if (mCcb != null) {
                mCcb.call();
            }
        }
    }
}
