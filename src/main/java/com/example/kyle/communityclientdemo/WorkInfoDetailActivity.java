/*
 * Displays one order's fields read-only: onCreate titles the screen, wires the back button to
 * close it, and copies seven fields of the serialized ClientWorkInfoData extra into matching text
 * views.
 */
package com.example.kyle.communityclientdemo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

/**
 * Shows the order that MainActivity hands over in the extra "workInfo".
 */
public class WorkInfoDetailActivity extends InstrumentedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_info_detail);
        ((TextView) findViewById(R.id.title_textview)).setText("详情");
        // Finishing returns to the screen that started this one; nothing is handed back.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is read after the content view is set, since the text views exist only once
        // the layout is inflated.
        ClientWorkInfoData data = (ClientWorkInfoData) getIntent().getSerializableExtra("workInfo");
        ((TextView) findViewById(R.id.detail_title)).setText(data.title);
        ((TextView) findViewById(R.id.detail_content)).setText(data.content);
        ((TextView) findViewById(R.id.detail_detail)).setText(data.detail);
        ((TextView) findViewById(R.id.detail_name)).setText(data.name);
        ((TextView) findViewById(R.id.detail_tel)).setText(data.tel);
        ((TextView) findViewById(R.id.detail_address)).setText(data.address);
        ((TextView) findViewById(R.id.detail_time)).setText(data.time);
    }
}
