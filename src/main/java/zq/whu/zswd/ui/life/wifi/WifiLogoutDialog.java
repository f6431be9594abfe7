/*
 * Logs out as soon as the dialog is created: init starts LogoutWifiThread, whose callbacks copy
 * its message into returnString and post to wifiLogoutHandler. The handler shows that message and
 * dismisses the dialog for success and failure alike, so the dialog serves as a waiting screen for
 * one logout attempt.
 */
package zq.whu.zswd.ui.life.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.wifi.LogoutWifiThread;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class WifiLogoutDialog extends Dialog {
	
	private static final int HANDLER_LOGOUT_SUCCEED = 0;
	private static final int HANDLER_LOGOUT_FAILED = 1;
	private Context mContext;
	
	private LogoutWifiThread mLogoutWifiThread;
	/**
	 * Overwritten by the thread's text in either callback before the handler reads it.
	 */
	private String returnString="下线失败";
	
	/**
	 * 记录下线结果的Handler
	 */
	private Handler wifiLogoutHandler = new Handler() {
		// Both outcomes toast the thread's text and close the dialog.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_LOGOUT_SUCCEED:
				ToastUtil.showSystemToast((Activity)mContext, returnString);
				dismiss();
				break;
			case HANDLER_LOGOUT_FAILED:
				ToastUtil.showSystemToast((Activity)mContext, returnString);
				dismiss();
				break;
			}
		}
	};
	private WifiLogoutDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	public WifiLogoutDialog(Context context) {
		this(context, R.style.theme_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_wifi_logout_dialog);
		init();
	}
	
	private void init() {
		setCanceledOnTouchOutside(false);
		// Each creation of the dialog starts one logout thread; outside touches are ignored while
		// it runs.
		mLogoutWifiThread = new LogoutWifiThread();
		mLogoutWifiThread.setOnFinishedInterface(new WifiLogoutThreadImpl());
		mLogoutWifiThread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key-down handling is not passed on to Dialog.
		return false;
	}
	
	/**
	 * 发送广播，将CheckPage的CheckBox设为选中
	 */
	private void refreshCheckpage() {
		Intent intent = new Intent("zq.whu.zswd.life.check");
		intent.putExtra("check",true);
		mContext.sendBroadcast(intent);
	}
	
	
	/**
	 * Called on the logout thread, so it passes the result to the handler instead of touching the
	 * dialog.
	 */
	class WifiLogoutThreadImpl implements GetInfoThread.OnFinished {
		
		@Override
		public void onSucceed() {
			returnString = mLogoutWifiThread.getReturnString();
			Message msg = wifiLogoutHandler.obtainMessage();
			msg.what = HANDLER_LOGOUT_SUCCEED;
			wifiLogoutHandler.sendMessage(msg);
		}

		@Override
		public void onFailed() {
			returnString = mLogoutWifiThread.getReturnString();
			Message msg = wifiLogoutHandler.obtainMessage();
			msg.what = HANDLER_LOGOUT_FAILED;
			wifiLogoutHandler.sendMessage(msg);
		}

		
	}
}
