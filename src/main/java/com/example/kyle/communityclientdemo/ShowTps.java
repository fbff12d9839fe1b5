/*
 * Shows toasts and writes error logs through one lazily built instance, created under a class
 * lock. setContext must run before the first showToast. The single static toast is built from the
 * context held then. Later messages only change its text and show it again.
 */
package com.example.kyle.communityclientdemo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ShowTps {

	private  static  ShowTps instance;
	private Context context;
	private  static Toast toast;
	//控制是否为发布发布模式
	private static boolean ISPUBLISH = false;

	public void setContext(Context context){
		this.context = context;
	}

	public synchronized static ShowTps getInstance() {
		if (instance == null) {
			instance = new ShowTps();
		}
		return instance;
	}

	private ShowTps(){
	}


	/**
	 * 弹出提示框
	 * @param msg 显示内容
	 */
	public void showToast(String msg){

		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.show();
		} else{
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * 日志输出
	 * @param TAG 标签类名
	 * @param msg 显示内容
	 */
	public void log_E(String TAG,String msg){
		// Error logs are written only while ISPUBLISH stays false.
		if (!ISPUBLISH){
			Log.e(TAG,msg);
		}
	}



}
