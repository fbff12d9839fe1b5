/*
 * Shows the orders of the user whose id is stored in preferences, in two tabs: pending (status
 * "1") and completed (status "3"). Tapping a row opens the detail screen. Each tab tap highlights
 * its button, sets the adapter's tab, empties the list and posts the id and status, keeping the
 * number the post returns. The handler ignores replies carrying any other number, appends the
 * parsed orders and redraws.
 */
package com.example.kyle.communityclientdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import datasave.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.NetServer;

public class MainActivity extends InstrumentedActivity implements View.OnClickListener{

    private TextView settleButton;
    private TextView unsettleButton;
    private ListView infoListView;
    private ImageView backButton;
    private TextView titleTextView;
    private ClientWorkInfoListViewAdapter adapter;
    private String url = null;
    private String statusId = null;
    /** The number of the latest list fetch; replies to earlier ones are dropped. */
    private int request;
    /**
     * Reused by both fetches; each one overwrites the same two keys, userId and status.
     */
    private Map<String,String> map = new HashMap<String, String>();
    /**
     * The list the adapter draws from; this class only clears it and adds to it, never replaces
     * it.
     */
    private ArrayList<ClientWorkInfoData> infoDataArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NetServer.getInstance().setContext(this);
        ShowTps.getInstance().setContext(this);
        // Both tab fetches post to this one endpoint and differ only in the status field.
        url = "http://www.community-service.example/Home/PersonnelInfo";
        initView();
    }

    private void initView(){
        settleButton = findViewById(R.id.settled_button);
        unsettleButton = findViewById(R.id.unsettled_button);
        infoListView = findViewById(R.id.client_info_listview);
        backButton = findViewById(R.id.back_button);
        titleTextView = findViewById(R.id.title_textview);
        titleTextView.setText("首页");
        // The adapter is created before the first fetch so that getUnSettledInfo can set its
        // statusId.
        adapter = new ClientWorkInfoListViewAdapter(this,infoDataArrayList);
        infoListView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The tapped order is passed to the detail screen under the key "workInfo".
                bundle.putSerializable("workInfo",infoDataArrayList.get(position));
                intent.putExtras(bundle);
                intent.setClass(MainActivity.this,WorkInfoDetailActivity.class);
                startActivity(intent);
            }
        });

        // The pending tab starts selected: both buttons are reset, the pending one is highlighted
        // and its list is fetched. The tab listeners are attached only after this first fetch is
        // sent.
        clearBackgroundColor();
        unsettleButton.setBackgroundColor(getResources().getColor(R.color.button_background_color));
        unsettleButton.setTextColor(getResources().getColor(R.color.white));
        getUnSettledInfo();
        unsettleButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);
    }

    //获取已完成单信息
    private void getSettledInfo(){
        // The adapter's tab is set first, so any redraw already uses the completed-tab button
        // rule.
        adapter.statusId = "3";
        // The list is emptied at once and stays empty until the reply to this fetch comes.
        infoDataArrayList.clear();
        statusId = "3";
        // Reads the stored user id, or an empty string when none is saved.
        map.put("userId",SharedPreferencesUtils.getParam(this,"id","").toString());
        map.put("status",statusId);
        // Keeping the returned number lets the handler tell this reply apart from an older one
        // still in flight.
        request = NetServer.getInstance().sendPostRequest(handler,url,map);
    }

    //获取待完成单信息
    private void getUnSettledInfo(){
        adapter.statusId = "1";
        infoDataArrayList.clear();
        statusId = "1";
        map.put("userId",SharedPreferencesUtils.getParam(this,"id","").toString());
        map.put("status",statusId);
        request = NetServer.getInstance().sendPostRequest(handler,url,map);
    }

    private void clearBackgroundColor(){
        unsettleButton.setBackgroundColor(getResources().getColor(R.color.white));
        unsettleButton.setTextColor(getResources().getColor(R.color.button_background_color));
        settleButton.setBackgroundColor(getResources().getColor(R.color.white));
        settleButton.setTextColor(getResources().getColor(R.color.button_background_color));
    }

    @Override
    public void onClick(View v) {
        // Both tabs are reset before the tapped one is highlighted; tapping the current tab
        // fetches it again.
        clearBackgroundColor();
        switch (v.getId()) {
            case R.id.unsettled_button://待完成单
                unsettleButton.setBackgroundColor(getResources().getColor(R.color.button_background_color));
                unsettleButton.setTextColor(getResources().getColor(R.color.white));
                getUnSettledInfo();
                break;
            case R.id.settled_button://已完成单
                settleButton.setBackgroundColor(getResources().getColor(R.color.button_background_color));
                settleButton.setTextColor(getResources().getColor(R.color.white));
                getSettledInfo();
                break;
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: a pending fetch gets number 5, then a completed fetch gets 6. When reply 5
            // arrives late it is dropped, so pending rows never land in the completed list.
            if (msg.arg1 != request){
                return;
            }
            JSONObject result = (JSONObject) msg.obj;
            try {
                // Only status "1" fills the list. Any other status leaves it empty, and it is
                // still redrawn below.
                if (result.getString("status").equals("1")){
                    JSONArray jsonArray = result.getJSONArray("data");
                    // Rows are appended as they are parsed. If row 3 lacks a key, rows 1 and 2
                    // stay in the list and the rest are skipped.
                    for (int i = 0;i<jsonArray.length();i++){
                        ClientWorkInfoData data = new ClientWorkInfoData();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        data.detail = jsonObject.getString("detail");
                        data.status = jsonObject.getString("status");
                        data.tel = jsonObject.getString("tel");
                        data.type = jsonObject.getString("type");
                        data.content = jsonObject.getString("content");
                        data.feedback = jsonObject.getString("feedback");
                        data.id = jsonObject.getString("id");
                        // time and create_time arrive as nested objects, and only their date field
                        // is kept.
                        data.time = jsonObject.getJSONObject("time").getString("date");
                        data.address = jsonObject.getString("address");
                        data.from_id = jsonObject.getString("from_id");
                        // The server key is spelled titile, and it fills title.
                        data.title = jsonObject.getString("titile");
                        data.name = jsonObject.getString("name");
                        data.employee_num = jsonObject.getString("employee_num");
                        data.create_time = jsonObject.getJSONObject("create_time").getString("date");
                        data.com_name = jsonObject.getString("com_name");
                        data.ROW_NUMBER=jsonObject.getString("ROW_NUMBER");
                        infoDataArrayList.add(data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after success, a failed status and a parse error alike, so the list shows
            // whatever was added.
            adapter.notifyDataSetChanged();
        }
    };


}
