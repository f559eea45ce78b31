package com.zaldenix.voa.activity.fragmentnew;

import android.content.Context;

import com.yalantis.contextmenu.lib.MenuObject;
import com.zaldenix.voa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章分类：菜单第 i 项对应 names[i] 与服务器的 parentID codes[i]；第 0 项“全部”为默认分类
 */
public class CategoryDataAssembler {
    private final String[] mNames;
    private final int[] mCodes;

    public CategoryDataAssembler(Context context) {
        mNames = context.getResources().getStringArray(R.array.news_category_names);
        mCodes = context.getResources().getIntArray(R.array.news_category_codes);
    }

    public int getDefaultCategoryCode() {
        return mCodes[0];
    }

    public List<MenuObject> buildCategoryMenuObjects() {
        List<MenuObject> objects = new ArrayList<>();
        for (String name : mNames) {
            objects.add(new MenuObject(name));
        }
        return objects;
    }

    public String getCategoryName(int position) {
        return mNames[position];
    }

    public int getCategoryCode(int position) {
        return mCodes[position];
    }
}
