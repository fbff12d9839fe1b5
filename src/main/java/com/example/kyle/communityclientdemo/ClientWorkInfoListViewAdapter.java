/*
 * Binds the order list to list rows and lets the user accept a pending order. Each row's holder
 * keeps its current position. Tapping the button opens a confirm dialog, and its OK button posts
 * the order id to the status endpoint. On success, the holder's handler marks that order as
 * waiting and redraws. The list is the object MainActivity clears and fills, so rows change once
 * notifyDataSetChanged runs.
 */
package com.example.kyle.communityclientdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import server.NetServer;

public class ClientWorkInfoListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ClientWorkInfoData> infoDataArrayList = null;
    private Context context;
    private String url = null;
    /**
     * Tab code set by MainActivity before each fetch: "1" shows the accept button and "3" hides
     * it. It must be non-null before the first row is drawn, because getView calls equals on it.
     */
    public String statusId;
    /**
     * Shared by every dialog; each button tap inflates a new view and points these fields at it.
     */
    private View alertDialogView;
    private TextView dialogTitleTextView;
    private TextView dialogContentTextView;

    /**
     * Keeps the caller's list itself rather than a copy, and points both singletons at this
     * context.
     */
    public ClientWorkInfoListViewAdapter(Context context,ArrayList<ClientWorkInfoData> infoDataArrayList){
        this.inflater = LayoutInflater.from(context);
        this.infoDataArrayList = infoDataArrayList;
        this.context = context;
        NetServer.getInstance().setContext(context);
        ShowTps.getInstance().setContext(context);
    }

    @Override
    public int getCount() {
        return infoDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item; the click handlers in this code read the list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates the layout once, caches its views in a holder and attaches the button
        // listener once. Recycled rows reuse all of that, so every value set below must be set
        // again for each position.
        if (convertView ==null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.client_info_listview_item,null);
            viewHolder.contentTextView = convertView.findViewById(R.id.content_text);
            viewHolder.titleTextView = convertView.findViewById(R.id.title_text);
            viewHolder.statusTextView = convertView.findViewById(R.id.status_text);
            viewHolder.completeButton = convertView.findViewById(R.id.complete_button);
            viewHolder.setCompleteButtonListener();
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(infoDataArrayList.get(position).title);
        viewHolder.contentTextView.setText(infoDataArrayList.get(position).content);
        // A statusId other than "1" or "3" leaves visibility as the recycled row last had it.
        if (statusId.equals("1")){
            viewHolder.completeButton.setVisibility(View.VISIBLE);
        }else if (statusId.equals("3")){
            viewHolder.completeButton.setVisibility(View.GONE);
        }
        // Order status "2" means accepted and awaiting confirmation, so the button is gray and not
        // clickable. Status "1" makes it the active accept button. Any other status keeps the
        // recycled row's look.
        if (infoDataArrayList.get(position).status.equals("2")){
            viewHolder.completeButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
            viewHolder.completeButton.setText("等待确认");
            viewHolder.completeButton.setClickable(false);
        }else if (infoDataArrayList.get(position).status.equals("1")){
            viewHolder.completeButton.setBackgroundColor(context.getResources().getColor(R.color.button_background_color));
            viewHolder.completeButton.setText("确认接单");
            viewHolder.completeButton.setClickable(true);
        }
        // Stored so the one click listener acts on the row this holder shows now, not the one it
        // was created for.
        viewHolder.position = position;
        return convertView;
    }

    private class ViewHolder {
        public TextView contentTextView;
        public TextView titleTextView;
        public TextView statusTextView;
        public TextView completeButton;
        public int position;
        /** The order whose accept request is out; its reply updates this order. */
        private ClientWorkInfoData accepted;

        //设置完成通知
        public void setCompleteButtonListener(){
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //修改已完成状态
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    // Not cancelable, so only the two buttons close the dialog.
                    dialogBuilder.setCancelable(false);
                    alertDialogView = inflater.inflate(R.layout.alertdialog,null);
                    dialogTitleTextView = alertDialogView.findViewById(R.id.title);
                    dialogContentTextView = alertDialogView.findViewById(R.id.content);
                    dialogBuilder.setView(alertDialogView);
                    dialogTitleTextView.setText("确认接单？");
                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // url is an adapter field, so the last confirm in any row sets it.
                            url = "http://www.community-service.example/Home/PersonnelChange/changestatus";
                            Map<String, String> map = new HashMap<String, String>();
                            // The order is read at confirm time and saved, so the reply updates
                            // this object even if the holder is later bound to another row. A
                            // second confirm from the same holder before the first reply replaces
                            // it.
                            accepted = infoDataArrayList.get(position);
                            map.put("id",accepted.id);
                            NetServer.getInstance().sendPostRequest(handler,url,map);
                        }
                    });
                    dialogBuilder.setNegativeButton("取消",null);
                    // getButton returns the buttons only after the dialog is shown, so the styling
                    // follows show().
                    final AlertDialog alertDialog = dialogBuilder.show();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFF077DFF);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFF077DFF);
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
                    alertDialog.show();
                }
            });
        }

        /**
         * One handler per holder. The reply updates the order that was accepted, wherever its row
         * now is.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply lacking "status" or "message" throws JSONException, which is only
                // printed, so no toast appears.
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    if (jsonObject.getString("status").equals("1")){
                        // Setting the shared object to "2" and notifying redraws its row with the
                        // gray waiting button. The server's message is shown as a toast whether or
                        // not the change succeeded.
                        accepted.status = "2";
                        notifyDataSetChanged();
                    }
                    ShowTps.getInstance().showToast(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
