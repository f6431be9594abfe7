/*
 * Shows the campus network's type and on/off state and lets the user toggle it. init shows a
 * loading dialog and starts a thread that refreshes a token and then asks MeNetUtils for the wifi
 * status. The outcome is posted as a code to netManagerHandler, which redraws views from
 * SharedPreferencesTools or shows the no-network text. Flipping the switch records the target in
 * switchTo and asks for confirmation. Confirming runs switchStatus with the same
 * token-then-request order, and cancelling posts a code that redraws the views.
 */
package zq.whu.zswd.ui.life.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdwidget.ButtonIcon;
import zq.mdlib.mdwidget.Switch;
import zq.whu.zswd.net.me.MeNetUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.dialog.LoadingDialog;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * 上网管理
 * 
 */
public class NetManagerActivity extends ActionBarActivity {
	private static final int HANDLER_GET_STATUS_SUCCEED = 0;
	private static final int HANDLER_GET_STATUS_FAILED = 1;
	private static final int HANDLER_SWITCH_SUCCEED = 2;
	private static final int HANDLER_SWITCH_FAILED = 3;
	private static final int HANDLER_GET_CANCEL = 4;

	private ButtonIcon netManagerBack;
	private TextView netManagerStatus;
	private TextView netManagerType;
	private Switch netManagerSwitch;
	private TextView netManagerNoNet;
	private LinearLayout netManagerLinearLayout;
	private LoadingDialog mLoadingDialog;

	/**
	 * Written by the switch listener and cancel buttons on the UI thread, and read by the worker
	 * thread in switchStatus.
	 */
	private int switchTo = 1;// 0-关闭,1-开启

	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity; worker
	 * threads post result codes here so views are only touched on that thread.
	 */
	private Handler netManagerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including HANDLER_GET_CANCEL, which is sent without the dialog
			// having been shown.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case HANDLER_GET_STATUS_SUCCEED:
				refreshViews();
				break;
			case HANDLER_GET_STATUS_FAILED:
				// A failed status read hides the controls and shows the no-network text; nothing
				// in this activity shows the controls again.
				netManagerLinearLayout.setVisibility(View.GONE);
				netManagerNoNet.setVisibility(View.VISIBLE);
				break;
			case HANDLER_SWITCH_SUCCEED:
				refreshViews();
				break;
			case HANDLER_SWITCH_FAILED:
				// Redrawing from stored values returns the switch to its last known position,
				// undoing the user's flip.
				refreshViews();
				ToastUtil.showSystemToast(NetManagerActivity.this, "网络错误");
				break;
			case HANDLER_GET_CANCEL:
				// Falls through into default, which only breaks; the redraw moves the switch back
				// to its stored state.
				refreshViews();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.colorPrimary));
		}
		setContentView(R.layout.net_manager_activity);
		init();
	}

	private void init() {
		findViews();
		// Must exist before initViews, which shows it at once.
		mLoadingDialog = new LoadingDialog(this);
		initViews();
		setListener();
	}

	private void findViews() {
		netManagerBack = (ButtonIcon) findViewById(R.id.net_manager_back);
		netManagerStatus = (TextView) findViewById(R.id.net_manager_status);
		netManagerType = (TextView) findViewById(R.id.net_manager_type);
		netManagerSwitch = (Switch) findViewById(R.id.net_manager_switch);
		netManagerNoNet = (TextView) findViewById(R.id.net_manager_no_net);
		netManagerLinearLayout = (LinearLayout) findViewById(R.id.net_manager_linearlayout);
	}

	/**
	 * 依据sharedPreference里面的数据刷新对应的textView和switch的状态 需要在handler里面调用
	 */
	private void refreshViews() {
		String status = SharedPreferencesTools.getInstance().getWifiStatus();
		// Any stored type other than "ruijie" gets the second label.
		if (SharedPreferencesTools.getInstance().getWifiType()
				.equals("ruijie")) {
			netManagerType.setText("锐捷");
		} else {
			netManagerType.setText("神州数码");
		}

		// Only an exact "resume" counts as on; any other stored status shows paused with the
		// switch unchecked.
		if (status.equals("resume")) {
			netManagerStatus.setText("正常使用");
			netManagerSwitch.setChecked(true);
		} else {
			netManagerStatus.setText("暂停");
			netManagerSwitch.setChecked(false);
		}
	}

	private void setListener() {
		netManagerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		netManagerSwitch
				.setOnCheckListener(new zq.mdlib.mdwidget.Switch.OnCheckListener() {

					@Override
					public void onCheck(boolean check) {
						// The switch has already moved when this fires; the dialog either confirms
						// that position or reverts it.
						switchTo = check ? 1 : 0;
						if (switchTo == 1) {
							AlertDialog.Builder ab;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ab = new AlertDialog.Builder(
										NetManagerActivity.this,
										android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
								ab = new AlertDialog.Builder(
										NetManagerActivity.this);
							}
							ab.setTitle("提示");
							ab.setMessage("确定开启校园网？");
							// Not cancelable, so the user must press a button; closing it another
							// way would leave the switch flipped with no request sent and no
							// revert.
							ab.setCancelable(false);
							ab.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switchStatus();
										}
									});
							ab.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Restores the value from before the flip, and the
											// cancel message makes refreshViews move the switch
											// back.
											switchTo = 0;
											Message msg = netManagerHandler
													.obtainMessage();
											msg.what = HANDLER_GET_CANCEL;
											netManagerHandler.sendMessage(msg);
										}
									});
							ab.show();
						} else {
							AlertDialog.Builder ab;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ab = new AlertDialog.Builder(
										NetManagerActivity.this,
										android.R.style.Theme_Material_Light_Dialog_Alert);
							} else {
								ab = new AlertDialog.Builder(
										NetManagerActivity.this);
							}
							ab.setTitle("提示");
							ab.setMessage("确定关闭校园网？");
							ab.setCancelable(false);
							ab.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switchStatus();
										}
									});
							ab.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switchTo = 1;
											Message msg = netManagerHandler
													.obtainMessage();
											msg.what = HANDLER_GET_CANCEL;
											netManagerHandler.sendMessage(msg);
										}
									});
							ab.show();
						}
					}
				});
	}

	/**
	 * 获取状态
	 */
	private void initViews() {
		// Shown before the thread starts; the handler dismisses it on success or failure.
		mLoadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = netManagerHandler.obtainMessage();
				// The token must refresh before the status request; a failure at either step sends
				// the same failed code.
				int stateCode = TokenUtils.refreshToken();
				if (stateCode != TokenUtils.TOKEN_SUCCEED) {
					msg.what = HANDLER_GET_STATUS_FAILED;
					netManagerHandler.sendMessage(msg);
				} else {
					// On success, refreshViews then reads the type and status from
					// SharedPreferencesTools.
					if (MeNetUtils.getWifiStatus() != MeNetUtils.ME_SUCCEED) {
						msg.what = HANDLER_GET_STATUS_FAILED;
						netManagerHandler.sendMessage(msg);
					} else {
						msg.what = HANDLER_GET_STATUS_SUCCEED;
						netManagerHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 改变校园网状态
	 */
	private void switchStatus() {
		mLoadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Obtained before the network calls and sent once on whichever of the three paths
				// is taken.
				Message msg = netManagerHandler.obtainMessage();
				int stateCode = TokenUtils.refreshToken();
				if (stateCode != TokenUtils.TOKEN_SUCCEED) {
					msg.what = HANDLER_SWITCH_FAILED;
					netManagerHandler.sendMessage(msg);
				} else {
					// switchTo is read here, after the confirm click, on the worker thread.
					if (MeNetUtils.switchWifiStatus(switchTo) != MeNetUtils.ME_SUCCEED) {
						msg.what = HANDLER_SWITCH_FAILED;
						netManagerHandler.sendMessage(msg);
					} else {
						msg.what = HANDLER_SWITCH_SUCCEED;
						netManagerHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call for Umeng session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
