/*
 * Steps through bilingual sentences by id from a local database, showing one English and Chinese
 * pair at a time. The helper is opened in onCreate and closed in onDestroy. show is the only place
 * that changes currentId, and it does so only when a row exists.
 */
package com.zaldenix.discoverlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldenix.discoverlib.db.SayingsOp;
import com.zaldenix.discoverlib.model.Sayings;

/**
 * 双语美文：逐句显示内置数据库 sayings 表中的英文与中文
 */
public class Saying extends BasicActivity {

    private SayingsOp sayingsOp;
    private TextView english, chinese;
    /**
     * Id of the sentence on screen, taken from the row returned rather than from the id requested.
     */
    private int currentId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discoverlib_saying);
        setTitle(R.string.discover_saying);
        english = (TextView) findViewById(R.id.saying_english);
        chinese = (TextView) findViewById(R.id.saying_chinese);
        sayingsOp = new SayingsOp(this);
        sayingsOp.onCreate(this);
        findViewById(R.id.saying_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 到最后一句后回到第一句
                if (!show(currentId + 1)) {
                    show(1);
                }
            }
        });
        findViewById(R.id.saying_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentId > 1) {
                    show(currentId - 1);
                }
            }
        });
        show(1);
    }

    private boolean show(int id) {
        Sayings sayings = sayingsOp.findDataById(id);
        if (sayings == null) {
            return false;
        }
        currentId = sayings.id;
        english.setText(sayings.english);
        chinese.setText(sayings.chinese);
        return true;
    }

    @Override
    protected void onDestroy() {
        sayingsOp.onDestory();
        super.onDestroy();
    }
}
