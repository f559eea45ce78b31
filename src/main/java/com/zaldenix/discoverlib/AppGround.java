/*
 * Lists recommended app names from one of two string arrays, chosen by the "title" extra, and
 * opens Web when a name is tapped. The same resource id is used as the screen title. Any value
 * other than discover_exam, including a missing extra, gives the news list.
 */
package com.zaldenix.discoverlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 应用广场：按 extra "title"（字符串资源 id：discover_news 或 discover_exam）列出推荐的应用，点一项打开其介绍网页
 */
public class AppGround extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra("title", R.string.discover_news);
        setTitle(title);
        final String[] apps = getResources().getStringArray(
                title == R.string.discover_exam ? R.array.appground_exam_apps : R.array.appground_news_apps);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, apps));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AppGround.this, Web.class);
                // Every row opens the same page; only the title handed to Web differs by position.
                intent.putExtra("url", "http://app.langstudy.example/android");
                intent.putExtra("title", apps[position]);
                startActivity(intent);
            }
        });
        setContentView(listView);
    }
}
