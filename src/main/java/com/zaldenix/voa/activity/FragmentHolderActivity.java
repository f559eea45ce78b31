/*
 * Hosts one of two list pages, chosen by a string extra, and sets the matching action bar title
 * and an up arrow that simply closes the activity. Any other or missing value finishes the
 * activity at once without showing anything.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.fragment.LocalDownloadFragment;
import com.zaldenix.voa.activity.fragment.WordBookFragment;

/**
 * 按 extra "fragmentname" 显示一个页面："localdownload" 已下载文章，"word" 生词本
 */
public class FragmentHolderActivity extends AppCompatActivity {
    /**
     * Callers put "word" or "localdownload" under this key; the comparisons below are exact and
     * case-sensitive.
     */
    public static final String EXTRA_FRAGMENT_NAME = "fragmentname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT_NAME);
        Fragment fragment;
        int title;
        if ("word".equals(name)) {
            fragment = WordBookFragment.newInstance();
            title = R.string.fragment_holder_word;
        } else if ("localdownload".equals(name)) {
            fragment = LocalDownloadFragment.newInstance();
            title = R.string.local_download;
        } else {
            // Returns right away so the unset title and fragment are never used.
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the fragment added earlier, so the
        // transaction runs only on first creation, and the instance built above is then unused.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
