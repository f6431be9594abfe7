/*
 * Collects an ID (sid) and password, runs a login thread and reports the result, using a four-page
 * pager that switches between the input form, a saved-account list, a delete-confirmation page and
 * a loading page. Starting on the form, the user can fill it from the saved list, remove a saved
 * account after a long press, or submit, which moves to the loading page and starts
 * LoginWifiThread. The thread's callbacks post a message to wifiLoginHandler, which saves the
 * account and closes the dialog on success or returns to the form on failure. If the dialog stops
 * without a successful login, a broadcast with "check" set to false goes out.
 */
package zq.whu.zswd.ui.life.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.db.WifiDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.wifi.LoginWifiThread;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;
import zq.whu.zswd.view.viewpager.UnScrollableViewPager;

/**
 * 用于登录WiFi的Dialog
 *
 */
public class WifiLoginDialog extends Dialog{
	
	/**
	 * Message codes sent by WifiLoginThreadImpl and read in wifiLoginHandler.
	 */
	private static final int HANDLER_LOGIN_SUCCEED = 0;
	private static final int HANDLER_LOGIN_FAILED = 1;
	
	/**
	 * Pager positions; getItem maps each to its view, and getCount must stay 4 to cover positions
	 * 0 through 3.
	 */
	private static final int INPUT_VIEW = 2;
	private static final int MORE_VIEW = 1;
	private static final int MANAGE_VIEW =0;
	private static final int LOAD_VIEW = 3;
	private Context mContext;
	
	private SimpleAdapter listAdapter;
	
	private View wifiInputView;
	private View wifiAccountManager;
	private View wifiLoadView;
	private View wifiMoreView;
	
	private ButtonFlat wifiInputOk;
	private ButtonFlat wifiInputCancel;
	private ButtonFlat wifiInputMore;
	private ButtonFlat wifiAccountOk;
	private ButtonFlat wifiAccountCancel;
	private ButtonFlat wifiMoreBack;
	
	private TextView wifiInputSidText;
	private TextView wifiInputPwdText;
	private TextView wifiInputTitle;
	private TextView wifiAccountSid;

	
	private EditText wifiInputSid;
	private EditText wifiInputPwd;
	
	private ListView wifiMoreList;
	
	private UnScrollableViewPager mViewPager;
	
	/**
	 * Rows loaded from the database; the adapter shows each row's "sid" value and item clicks also
	 * read "pwd", so any removal here must be followed by notifyDataSetChanged.
	 */
	private List<Map<String,String>> wifiList;
	
	private LayoutInflater mLayoutInflater;

	private LoginWifiThread mLoginWifiThread;
	
	/**
	 * Captured when OK is tapped; the handler saves these values, not the current text fields, so
	 * edits made while loading do not change what is stored.
	 */
	private String sid;
	private String pwd;
	/**
	 * Replaced by the thread's return string in each callback before its message is sent, so the
	 * toast shows the thread's text.
	 */
	private String returnString="登录失败";
	
	/**
	 * Set only on a successful login; onStop reads it to decide whether to send the unchecking
	 * broadcast.
	 */
	private boolean isLogonSucceed = false;
	
	/**
	 * Position from the last long press; the manage page's OK removes this index from wifiList, so
	 * it must still point at the row whose sid is shown there.
	 */
	private int deletePositon = 0;			//记录删除账号的位置
	
	/**
	 * Handler处理登录请求回调
	 * 1、登录成功，保存账号，Toast提示并关闭Dialog
	 * 2、登录失败，Toast提示错误，停留在当前页，切换InputView
	 */
	private Handler wifiLoginHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that built the dialog, so this
		// UI work runs there instead of on the login thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_LOGIN_SUCCEED:
				SharedPreferencesTools.getInstance().setDefaultWifiSid(sid);
				SharedPreferencesTools.getInstance().setDefaultWifiPwd(pwd);
				WifiDatabaseUtils.getInstances(mContext).onLoginWifi(sid, pwd);				
				// Must be set before dismiss(), because dismissing runs onStop, which would
				// otherwise broadcast an unchecked state after a good login.
				isLogonSucceed =true;
				ToastUtil.showSystemToast((Activity) mContext, returnString);
				dismiss();
				break;
			case HANDLER_LOGIN_FAILED:
				// Back to the form so the user can correct the input; the dialog stays open.
				mViewPager.setCurrentItem(INPUT_VIEW,true);
				ToastUtil.showSystemToast((Activity) mContext, returnString);
				break;
			}
		}
	};
	/**
	 * Private so callers always get the dialog theme through the one-argument constructor.
	 */
	private WifiLoginDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;	
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public WifiLoginDialog(Context context) {
		this(context,R.style.theme_dialog);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, which looks up the pager inside it.
		setContentView(R.layout.life_wifi_login_dialog);
		init();
	}
	
	/**
	 * 加载视图，初始化控件，绑定监听器。
	 */
	private void init() {
		setCanceledOnTouchOutside(false);
		mViewPager = (UnScrollableViewPager)findViewById(R.id.life_wifi_dialog_viewpager);
		// All four page views are inflated before the adapter is set, since instantiateItem
		// returns these fields directly.
		initInputView();
		initMoreView();
		initLoadView();
		initManagerView();

		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			public View getItem(int position) {
				
				 return position == MANAGE_VIEW ? wifiAccountManager :
					position == MORE_VIEW ? wifiMoreView :
					position == INPUT_VIEW ? wifiInputView :
					wifiLoadView;
				
				
			}
			

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {

			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = getItem(position);
				// destroyItem does nothing, so pages stay attached; the tag marks a view already
				// added, and adding it again would throw because it already has a parent.
				if (view.getTag() == null) {
					view.setTag(true);
					container.addView(view);
				}
				return view;
			}
		};	
		
		mViewPager.setAdapter(pagerAdapter);
		// Open on the form page without animation.
		mViewPager.setCurrentItem(INPUT_VIEW, false);
	}
	
	/**
	 * 初始化输入视图
	 */
	private void initInputView() {
		wifiInputView = mLayoutInflater.inflate(R.layout.life_wifi_dialog_input, null, false);
		wifiInputOk = (ButtonFlat) wifiInputView.findViewById(R.id.life_wifi_dialog_input_ok);
		wifiInputCancel = (ButtonFlat) wifiInputView.findViewById(R.id.life_wifi_dialog_input_cancel);
		wifiInputMore = (ButtonFlat) wifiInputView.findViewById(R.id.life_wifi_dialog_input_more);
		wifiInputSid = (EditText) wifiInputView.findViewById(R.id.life_wifi_dialog_input_sid);
		wifiInputPwd = (EditText) wifiInputView.findViewById(R.id.life_wifi_dialog_input_pwd);
		wifiInputTitle = (TextView) wifiInputView.findViewById(R.id.life_wifi_dialog_input_title);
		wifiInputSidText = (TextView) wifiInputView.findViewById(R.id.life_wifi_dialog_input_sid_text);
		wifiInputPwdText = (TextView) wifiInputView.findViewById(R.id.life_wifi_dialog_input_pwd_text);
		String defaultSid = SharedPreferencesTools.getInstance().getDefaultWifiSid();
		String defaultPwd = SharedPreferencesTools.getInstance().getDefaultWifiPwd();
		// Saved defaults are used only when both are non-empty; otherwise both fields come from
		// the general stored ID and Wi-Fi password.
		if(StringTools.isEmpty(defaultSid) || StringTools.isEmpty(defaultPwd)){
			wifiInputSid.setText(SharedPreferencesTools.getInstance().getSID());
			wifiInputPwd.setText(SharedPreferencesTools.getInstance().getPWD_WIFI());
		}else{
			wifiInputSid.setText(defaultSid);
			wifiInputPwd.setText(defaultPwd);
		}
		initInputViewText();
		initInputViewButton();
	}
	
	/**
	 * 初始化更多视图
	 */
	private void initMoreView() {
		wifiMoreView = mLayoutInflater.inflate(R.layout.life_wifi_dialog_more, null, false);
		wifiMoreBack = (ButtonFlat)wifiMoreView.findViewById(R.id.life_wifi_dialog_more_back);
		wifiMoreList = (ListView) wifiMoreView.findViewById(R.id.life_wifi_dialog_more_list);
		
		wifiList = WifiDatabaseUtils.getInstances(mContext).getAllWifiAccountInMap();
		
		// Backed by wifiList itself, so removing from that list and notifying refreshes the rows.
		listAdapter = new SimpleAdapter(mContext, wifiList, 
				R.layout.life_wifi_dialog_list_item, new String[]{"sid"}, new int[]{R.id.life_wifi_list_item_sid});

		wifiMoreList.setAdapter(listAdapter);
		
		wifiMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the chosen account into the form and returns to it; nothing is submitted
				// until OK is tapped.
				wifiInputSid.setText(wifiList.get(position).get("sid"));
				wifiInputPwd.setText(wifiList.get(position).get("pwd"));
				mViewPager.setCurrentItem(INPUT_VIEW,true);
			}
		});
		
		wifiMoreList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// wifiAccountSid is filled in by initManagerView, which runs after this method,
				// but it is only read once a long press happens. Returning true consumes the press
				// so the normal click does not also fire.
				mViewPager.setCurrentItem(MANAGE_VIEW,true);
				wifiAccountSid.setText(wifiList.get(position).get("sid"));
				deletePositon = position;
				return true;
			}
		});
		
		initMoreViewButton();
	}
	
	private void initLoadView() {
		wifiLoadView = mLayoutInflater.inflate(R.layout.life_wifi_dialog_loading, null, false);
	}
	
	private void initManagerView() {
		wifiAccountManager = mLayoutInflater.inflate(R.layout.life_wifi_dialog_manager, null, false);
		wifiAccountOk = (ButtonFlat) wifiAccountManager.findViewById(R.id.life_wifi_dialog_manager_ok);
		wifiAccountCancel = (ButtonFlat) wifiAccountManager.findViewById(R.id.life_wifi_dialog_manager_cancel);
		wifiAccountSid = (TextView) wifiAccountManager.findViewById(R.id.life_wifi_dialog_manager_sid);
		
		wifiAccountCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(MORE_VIEW, true);
			}
		});
		
		wifiAccountOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes from the database by the sid shown on this page, then removes the row at
				// deletePositon from the list; both refer to the same account only if the list is
				// unchanged since the long press.
				String sid = wifiAccountSid.getText().toString();
				WifiDatabaseUtils.getInstances(mContext).deleteWifiBySid(sid);
				wifiList.remove(deletePositon);
				listAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(MORE_VIEW, true);
			}
		});
		
	}
	
	/**
	 * 创建输入面板的假粗体提示语，并在获得焦点时改变提示语颜色
	 */
	private void initInputViewText() {
		TextPaint tpTitle = wifiInputTitle.getPaint();
		tpTitle.setFakeBoldText(true);
		
		TextPaint tpSid = wifiInputSidText.getPaint();
		tpSid.setFakeBoldText(true);
		
		TextPaint tpPwd = wifiInputPwdText.getPaint();
		tpPwd.setFakeBoldText(true);
		
		// The label takes one color while its field has focus and another when it loses focus.
		wifiInputSid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					wifiInputSidText.setTextColor(Color.parseColor("#009688"));
				}else{
					wifiInputSidText.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
		
		wifiInputPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					wifiInputPwdText.setTextColor(Color.parseColor("#009688"));
				}else{
					wifiInputPwdText.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
	}
	
	
	private void initInputViewButton() {
		wifiInputCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		wifiInputMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(MORE_VIEW, true);
			}
		});
		
		wifiInputOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 sid = wifiInputSid.getText().toString();
				 pwd = wifiInputPwd.getText().toString();
				 // The ID must be exactly 13 characters: a 12-character entry gets the ID prompt,
				 // a 13-character one with an empty password gets the password prompt, and only
				 // when both checks pass does a login start.
				 if(sid.length()!=13){
					 ToastUtil.showSystemToast((Activity)mContext,"请正确输入学号");
				 }else if(StringTools.isEmpty(pwd)){
					 ToastUtil.showSystemToast((Activity)mContext,"请输入密码");
				 }else{
					 // Shows the loading page first, then starts a new thread for each tap; its
					 // callbacks arrive on that thread, hence the handler.
					 mViewPager.setCurrentItem(LOAD_VIEW, true);
					 mLoginWifiThread = new LoginWifiThread(sid, pwd);
					 mLoginWifiThread.setOnFinishedInterface(new WifiLoginThreadImpl());
					 mLoginWifiThread.start();
				 }
			}
			
		});
	}
	
	private void initMoreViewButton() {
		wifiMoreBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(INPUT_VIEW,true);
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Reached after any dismissal, including Cancel; without a successful login the broadcast
		// below goes out with "check" false.
		if(isLogonSucceed == false){
			refreshCheckpage();
		}
	}
	
	/**
	 * 发送广播，若登录失败，取消CheckPage的CheckBox的选择
	 */
	private void refreshCheckpage() {
		Intent intent = new Intent("zq.whu.zswd.life.check");
		intent.putExtra("check", false);
		mContext.sendBroadcast(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Dialog's own key-down handling.
		return false;
	}
	
	@Override
	public void show() {
		super.show();
		// Paired with onPageEnd in dismiss so the analytics page span covers the time the dialog
		// is shown.
		MobclickAgent.onPageStart("WifiLoginDialog");
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		MobclickAgent.onPageEnd("WifiLoginDialog");
	}
	
	/**
	 * Runs on the login thread; it copies the thread's text into returnString and hands off to the
	 * handler, since the dialog's views must be changed on the UI thread.
	 */
	class WifiLoginThreadImpl implements GetInfoThread.OnFinished {
		
		@Override
		public void onSucceed() {
			returnString = mLoginWifiThread.getReturnString();
			Message msg = wifiLoginHandler.obtainMessage();
			msg.what = HANDLER_LOGIN_SUCCEED;
			wifiLoginHandler.sendMessage(msg);
		}

		@Override
		public void onFailed() {
			returnString = mLoginWifiThread.getReturnString();
			Message msg = wifiLoginHandler.obtainMessage();
			msg.what = HANDLER_LOGIN_FAILED;
			wifiLoginHandler.sendMessage(msg);
		}

		
	}
	
}
