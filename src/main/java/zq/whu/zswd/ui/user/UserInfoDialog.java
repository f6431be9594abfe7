/*
 * Runs a login dialog that collects a student ID and service passwords, then signs the user in
 * through a chain of background requests. Three pages share one pager: a short form, a full form
 * and a loading page. Each OK button builds tempUser, records its page in visitedPage, shows the
 * loading page and calls startGetInfo. Every worker thread reports back through a callback that
 * posts a Message to userInfoHandler. The handler then starts the next request: term info, then
 * token, then lessons, then basic info. Any failure sends the pager back to visitedPage, and the
 * last success saves the credentials, broadcasts a refresh and closes the dialog.
 */
package zq.whu.zswd.ui.user;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.db.UserMannerDatabaseUtils;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.info.GetInfoBasicThread;
import zq.whu.zswd.net.info.GetTermInfoThread;
import zq.whu.zswd.net.info.XGRegisterThread;
import zq.whu.zswd.net.lesson.GetLessonsThread;
import zq.whu.zswd.net.lesson.LessonsNetUtils;
import zq.whu.zswd.net.token.GetTokenThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MainActivity;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;
import zq.whu.zswd.view.viewpager.UnScrollableViewPager;

/**
 * A Dialog whose pages are swapped in code rather than by swiping. Several calls cast mContext to
 * Activity for toasts, so the Context passed in must be an Activity or those casts throw
 * ClassCastException.
 */
public class UserInfoDialog extends Dialog {
    /**
     * Holds the three pages at positions PAGE_EDU, PAGE_MORE and PAGE_LOADING; only setCurrentItem
     * calls in this class move between them.
     */
    private UnScrollableViewPager mViewPager;

    /**
     * title ok cancel
     */
    private View eduPwdManagerView;
    private ButtonFlat eduManagerOk;
    private ButtonFlat eduManagerCancel;
    private EditText eduManagerPwd;
    private EditText eduManagerSid;
    private TextView eduManagerTitle;
    private TextView eduManagerSidText;
    private TextView eduManagerPwdText;
    private ButtonFlat eduManagerMore;

    private View allPwdManagerView;
    private EditText moreSportPwd;
    private EditText moreWifiPwd;
    private TextView moreSportPwdText;
    private TextView moreWifiPwdText;
    private TextView moreInfoPwdText;
    private EditText moreInfoPwd;
    private EditText moreEduPwd;
    private EditText moreLibPwd;
    private EditText moreManagerSid;
    private TextView moreManagerTitle;
    private ButtonFlat moreManagerOk;
    private ButtonFlat moreManagerBack;
    private ButtonFlat moreManagerCancel;
    private TextView moreSidText;
    private TextView moreEduPwdText;
    private TextView moreLibPwdText;
    /**
     * Third pager page, shown while the request chain runs; it is inflated from a layout and has
     * no listeners of its own.
     */
    private View loadingView;
    private TextView moreSidLoginText;
    private TextView moreEduLoginPwdText;
    private TextView moreInfoLoginPwdText;
    private TextView moreLibLoginPwdText;
    private TextView moreSportLoginPwdText;
    private TextView moreWifiLoginPwdText;

    private LayoutInflater mLayoutInflater;

    private Context mContext;
    /**
     * These thread references are kept in fields because each onFailed callback reads
     * getResponseCode() from the thread that just failed. A new thread replaces the field on every
     * attempt.
     */
    private GetTokenThread getTokenThread;
    private GetLessonsThread getLessonsThread;
    private GetInfoBasicThread getInfoBasicThread;
    private GetTermInfoThread getTermInfoThread;
    /**
     * The credentials of the current attempt, built by an OK handler before startGetInfo. The
     * handler reads it later for the token request, the push registration and the values saved on
     * success.
     */
    private User tempUser;
    private int hasLessons = 0;
    private int hasInfo = 0;
    private int hasTerm = 0;
    /**
     * Filled only by the full form's OK handler, from stored preferences or from the text fields.
     * The short form uses local variables with the same names instead.
     */
    String sid = "";
    String eduPwd = "";
    String infoPwd = "";
    String libPwd = "";
    String sportPwd = "";
    String wifiPwd = "";

    /**
     * Values of Message.what sent by the four callback classes and dispatched in userInfoHandler;
     * each request has one success code and one failure code.
     */
    private static final int GET_TOKEN_SUCCEED = 0;
    private static final int GET_TOKEN_FAILED = 1;
    private static final int GET_LESSONS_SUCCEED = 2;
    private static final int GET_LESSONS_FAILED = 3;
    private static final int GET_INFO_SUCCEED = 4;
    private static final int GET_INFO_FAILED = 5;
    private static final int GET_TERM_INFO_SUCCEED = 6;
    private static final int GET_TERM_INFO_FAILED = 7;

    /**
     * Must match the positions handled by the adapter's getItem, because they are passed straight
     * to setCurrentItem.
     */
    private static final int PAGE_EDU = 0;
    private static final int PAGE_MORE = 1;
    private static final int PAGE_LOADING = 2;

    private static final int STATE_NONE = 0;
    private static final int STATE_FALSE = 1;
    private static final int STATE_TRUE = 2;

    /**
     * Public so callers can choose the start page: GET_TOKEN_ALL opens the full password form, and
     * any other value opens the short form.
     */
    public static final int GET_TOKEN_LESSONS = 0;
    public static final int GET_TOKEN_ALL = 1;

    /**
     * The form page the last OK came from, so a failed request can return the user to the same
     * form with its input still in place.
     */
    private int visitedPage = PAGE_EDU;
    private int tokenType = GET_TOKEN_LESSONS;


    public UserInfoDialog(Context context) {
        super(context, R.style.theme_dialog);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    /**
     * Stores the page choice that init() reads once the dialog is created. The one-argument
     * constructor keeps the GET_TOKEN_LESSONS default.
     */
    public UserInfoDialog(Context context, int type) {
        this(context);
        tokenType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_dialog);
        init();
    }

    /**
     * Taps outside the dialog are ignored, and onKeyDown also swallows keys, so the dialog closes
     * only through its buttons or a successful login. The three page views must exist before the
     * adapter is set, because instantiateItem reads the view fields.
     */
    private void init() {
        setCanceledOnTouchOutside(false);
        mViewPager = (UnScrollableViewPager) findViewById(R.id.user_info_dialog_viewpager);
        initEduView();
        initMoreView();
        initLoadingView();
        // Always serves exactly three pages, each a view built once and reused, with the view
        // itself used as the page key.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // A local helper, not a PagerAdapter override, that maps a position to its view. Any
            // position other than 0 or 1 yields loadingView.
            public View getItem(int position) {
                return position == PAGE_EDU ? eduPwdManagerView :
                        (position == PAGE_MORE ? allPwdManagerView :
                                loadingView);
            }

            // Left empty, so pages are never removed from the container. Every view therefore
            // stays attached after its first instantiateItem.
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            public Object instantiateItem(ViewGroup container, final int position) {
                View view = getItem(position);
                // The tag marks a view that is already in the container. Because destroyItem never
                // removes it, adding it a second time would fail, as a view that already has a
                // parent can't be added again. Only the first request for each page adds it.
                if (view.getTag() == null) {
                    view.setTag(true);
                    container.addView(view);
                }
                return view;
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // For example, a dialog built with type 1 (GET_TOKEN_ALL) opens on the full form, while
        // new UserInfoDialog(context) opens on the short form.
        if (tokenType == GET_TOKEN_ALL) {
            mViewPager.setCurrentItem(PAGE_MORE);
        } else {
            mViewPager.setCurrentItem(PAGE_EDU);
        }
    }

    /**
     * Inflated without a parent, so the view is attached only when the pager adapter adds it.
     */
    private void initEduView() {
        eduPwdManagerView = mLayoutInflater.inflate(R.layout.user_info_dialog_edu, null, false);
        eduManagerOk = (ButtonFlat) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_ok);
        eduManagerCancel = (ButtonFlat) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_cancel);
        eduManagerMore = (ButtonFlat) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_more);
        eduManagerSid = (EditText) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_sid);
        eduManagerPwd = (EditText) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_pwd);
        eduManagerTitle = (TextView) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_title);
        eduManagerSidText = (TextView) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_sid_text);
        eduManagerPwdText = (TextView) eduPwdManagerView.findViewById(R.id.user_info_dialog_edu_pwd_text);
        initEduViewText();
        initEduViewButton();
    }
    /**
     * Labels are drawn in fake bold. Each input's label switches between the two colours as the
     * input gains or loses focus, giving the user a focus cue.
     */
    private void initEduViewText(){
        TextPaint tpTitle = eduManagerTitle.getPaint();
        tpTitle.setFakeBoldText(true);
        TextPaint tpSid = eduManagerSidText.getPaint();
        tpSid.setFakeBoldText(true);
        TextPaint tpPwd = eduManagerPwdText.getPaint();
        tpPwd.setFakeBoldText(true);
        //编辑框焦点获取改变文字颜色
        eduManagerSid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    eduManagerSidText.setTextColor(Color.parseColor("#009688"));
                } else {
                    eduManagerSidText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        eduManagerPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    eduManagerPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    eduManagerPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }
    /**
     * Looks up both an editable input and a read-only "login" text for each credential.
     * initMoreViewButton then shows one or the other depending on stored permissions.
     */
    private void initMoreView() {
        allPwdManagerView = mLayoutInflater.inflate(R.layout.user_info_dialog_more, null, false);
        moreManagerOk = (ButtonFlat) allPwdManagerView.findViewById(R.id.user_info_dialog_more_ok);
        moreManagerBack = (ButtonFlat) allPwdManagerView.findViewById(R.id.user_info_dialog_more_back);
        moreManagerCancel = (ButtonFlat) allPwdManagerView.findViewById(R.id.user_info_dialog_more_cancel);
        moreManagerSid = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sid);
        moreEduPwd = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_edu_pwd);
        moreInfoPwd = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_info_pwd);
        moreLibPwd = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_lib_pwd);
        moreSportPwd = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sport_pwd);
        moreWifiPwd = (EditText) allPwdManagerView.findViewById(R.id.user_info_dialog_more_wifi_pwd);
        moreManagerTitle = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_title);
        moreSidText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sid_text);
        moreEduPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_edu_pwd_text);
        moreInfoPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_info_pwd_text);
        moreLibPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_lib_pwd_text);
        moreSportPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sport_pwd_text);
        moreWifiPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_wifi_pwd_text);
        moreSidLoginText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sid_login);
        moreEduLoginPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_edu_pwd_login);
        moreInfoLoginPwdText=(TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_info_pwd_login);
        moreLibLoginPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_lib_pwd_login);
        moreSportLoginPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_sport_pwd_login);
        moreWifiLoginPwdText = (TextView) allPwdManagerView.findViewById(R.id.user_info_dialog_more_wifi_pwd_login);
        initMoreViewText();
        initMoreViewButton();
    }
    private void initMoreViewText(){
        TextPaint tpTitle = moreManagerTitle.getPaint();
        tpTitle.setFakeBoldText(true);
        TextPaint tpSid = moreSidText.getPaint();
        tpSid.setFakeBoldText(true);
        TextPaint tpEdu = moreEduPwdText.getPaint();
        tpEdu.setFakeBoldText(true);
        TextPaint tpInfo = moreInfoPwdText.getPaint();
        tpInfo.setFakeBoldText(true);
        TextPaint tpLib = moreLibPwdText.getPaint();
        tpLib.setFakeBoldText(true);
        TextPaint tpSport = moreSportPwdText.getPaint();
        tpSport.setFakeBoldText(true);
        TextPaint tpWifi = moreWifiPwdText.getPaint();
        tpWifi.setFakeBoldText(true);

        moreManagerSid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreSidText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreSidText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        moreEduPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreEduPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreEduPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        moreInfoPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreInfoPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreInfoPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        moreLibPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreLibPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreLibPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        moreSportPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreSportPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreSportPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
        moreWifiPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moreWifiPwdText.setTextColor(Color.parseColor("#009688"));
                } else {
                    moreWifiPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });
    }
    private void initLoadingView() {
        loadingView = mLayoutInflater.inflate(R.layout.user_info_dialog_load, null, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returning false without calling super skips Dialog's own key handling, including the Back
     * key that would normally cancel it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Cancel closes the dialog, More switches to the full form, and OK checks the input and starts
     * the request chain.
     */
    private void initEduViewButton() {
        eduManagerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        eduManagerMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(PAGE_MORE, true);
            }
        });
        eduManagerOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the sid and eduPwd fields, so the short form never changes
                // the fields used by the full form.
                String sid = eduManagerSid.getText().toString();
                String eduPwd = eduManagerPwd.getText().toString();
                // The ID must be exactly 13 characters: 12 or 14 characters show a toast and start
                // nothing. The password is checked only after the ID passes.
                if (sid.length() != 13) {
                    ToastUtil.showSystemToast((Activity) mContext, "请正确输入学号");
                } else if (StringTools.isEmpty(eduPwd)) {
                    ToastUtil.showSystemToast((Activity) mContext, "请输入密码");
                } else {
                    mViewPager.setCurrentItem(PAGE_LOADING, true);
                    // Only the edu password is set here. The other password fields of User are
                    // left as the User constructor sets them.
                    tempUser = new User(sid);
                    tempUser.pwd_edu = eduPwd;
                    visitedPage = PAGE_EDU;
                    startGetInfo();
                }
            }
        });
    }
    /**
     * Sets up the full form. Which inputs it shows depends on the permissions already in
     * SharedPreferencesTools when the dialog is created, and they are not checked again while it
     * stays open.
     */
    private void initMoreViewButton() {
        moreManagerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        moreManagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(PAGE_EDU, true);
            }
        });
        // Without the EDU permission the back button is hidden. With it, the ID and edu password
        // inputs give way to read-only texts, and the ID text shows the stored SID.
        if(!SharedPreferencesTools.getInstance().hasPermissionEDU()) {
            //返回按钮隐藏
            moreManagerBack.setVisibility(View.GONE);
        }
        else {
            moreManagerBack.setVisibility(View.VISIBLE);
            String name=SharedPreferencesTools.getInstance().getSID();
            moreManagerSid.setVisibility(View.GONE);
            moreSidLoginText.setText(name);
            moreSidLoginText.setVisibility(View.VISIBLE);
            moreEduPwd.setVisibility(View.GONE);
            moreEduLoginPwdText.setVisibility(View.VISIBLE);
        }
        // The same pattern applies to each other service: a held permission hides the input and
        // shows its login text, and otherwise only the input stays visible.
        if(!SharedPreferencesTools.getInstance().hasPermissionINFO()) {
            moreInfoLoginPwdText.setVisibility(View.GONE);
        }
        else {
            moreInfoPwd.setVisibility(View.GONE);
            moreInfoLoginPwdText.setVisibility(View.VISIBLE);
        }
        if(!SharedPreferencesTools.getInstance().hasPermissionLIB()) {
            moreLibLoginPwdText.setVisibility(View.GONE);
        }
        else {
            moreLibPwd.setVisibility(View.GONE);
            moreLibLoginPwdText.setVisibility(View.VISIBLE);
        }
        if(!SharedPreferencesTools.getInstance().hasPermissionSPORT()) {
            moreSportLoginPwdText.setVisibility(View.GONE);
        }
        else {
            moreSportPwd.setVisibility(View.GONE);
            moreSportLoginPwdText.setVisibility(View.VISIBLE);
        }
        if(!SharedPreferencesTools.getInstance().hasPermissionWIFI()) {
            moreWifiLoginPwdText.setVisibility(View.GONE);
        }
        else {
            moreWifiPwd.setVisibility(View.GONE);
            moreWifiLoginPwdText.setVisibility(View.VISIBLE);
        }
        // Clears the stored login and the local database, flags the main pages for refresh,
        // relaunches MainActivity, and then closes the dialog with a toast.
        moreManagerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesTools.getInstance().logoutSharedPreferences();
                //清空数据库
                UserMannerDatabaseUtils.ClearUnAutoDatabase(mContext);
                //刷新里面的主界面
                SharedPreferencesTools.getInstance().setRefreshMainPages(true);
                Intent intent=new Intent();
                intent.setClass(mContext,MainActivity.class);
                mContext.startActivity(intent);
                dismiss();
                Toast.makeText(mContext, "注销成功", Toast.LENGTH_SHORT).show();
            }
        });

        moreManagerOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For each credential a non-empty stored value wins over the text field. With a
                // saved SID, whatever is typed into the ID field is ignored. This lets hidden
                // inputs fall back to the saved values.
                if(!"".equals(SharedPreferencesTools.getInstance().getSID())){
                    sid=SharedPreferencesTools.getInstance().getSID();
                }
                else{sid= moreManagerSid.getText().toString();}
                if(!"".equals(SharedPreferencesTools.getInstance().getPWD_EDU())){
                    eduPwd=SharedPreferencesTools.getInstance().getPWD_EDU();
                }
                else{eduPwd = moreEduPwd.getText().toString();}
                if(!"".equals(SharedPreferencesTools.getInstance().getPWD_INFO())){
                    infoPwd=SharedPreferencesTools.getInstance().getPWD_INFO();
                }
                else{infoPwd = moreInfoPwd.getText().toString();}
                if(!"".equals(SharedPreferencesTools.getInstance().getPWD_LIB())){
                    libPwd=SharedPreferencesTools.getInstance().getPWD_LIB();
                }
                else{libPwd = moreLibPwd.getText().toString();}
                if(!"".equals(SharedPreferencesTools.getInstance().getPWD_SPORT())){
                    sportPwd=SharedPreferencesTools.getInstance().getPWD_SPORT();
                }
                else{sportPwd = moreSportPwd.getText().toString();}
                if(!"".equals(SharedPreferencesTools.getInstance().getPWD_WIFI())){
                    wifiPwd=SharedPreferencesTools.getInstance().getPWD_WIFI();
                }
                else{wifiPwd = moreWifiPwd.getText().toString();}
                // Input is checked only when the EDU permission is missing. With the permission,
                // the saved SID and edu password are sent without checking their length or
                // content.
                if(!SharedPreferencesTools.getInstance().hasPermissionEDU()){
                    if (sid.length() != 13) {
                        ToastUtil.showSystemToast((Activity) mContext, "请正确输入学号");
                        return;
                    } else if (StringTools.isEmpty(eduPwd)) {
                        ToastUtil.showSystemToast((Activity) mContext, "请输入教务系统密码");
                        return;
                    }
                }
                // Unlike the short form, the full form copies every password into tempUser, using
                // saved or typed values as chosen above.
                mViewPager.setCurrentItem(PAGE_LOADING, true);
                tempUser = new User(sid);
                tempUser.pwd_edu = eduPwd;
                tempUser.pwd_lib = libPwd;
                tempUser.pwd_sport = sportPwd;
                tempUser.pwd_wifi = wifiPwd;
                tempUser.pwd_info = infoPwd;
                // A failure later in the chain returns to the full form rather than the short one.
                visitedPage = PAGE_MORE;
                startGetInfo();
            }
        });
    }

    /**
     * The first step of the chain, called only after an OK handler has built tempUser. The
     * term-info result reaches userInfoHandler and starts the token request from there.
     */
    private void startGetInfo() {
        getTermInfoThread = new GetTermInfoThread();
        getTermInfoThread.setOnFinishedInterface(new GetTermInfoThreadImpl());
        getTermInfoThread.start();
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the dialog. Callbacks from worker threads post here, and all view and dialog changes
     * happen on that thread. Each success code starts the next request, and each failure code
     * returns to visitedPage.
     */
    private Handler userInfoHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                // A token is only the third step; the lessons request comes next, and the push
                // registration runs on its own thread alongside it.
                case GET_TOKEN_SUCCEED:
                    new XGRegisterThread(mContext, tempUser.sid).start();     //用户每登录一次就注册信鸽推送
                    getLessonsThread = new GetLessonsThread();
                    getLessonsThread.setOnFinishedInterface(new GetLessonsThreadImpl());
                    getLessonsThread.start();
                    break;
                case GET_TOKEN_FAILED:
                    // msg.arg1 carries the token thread's response code, which TokenUtils turns
                    // into the message shown to the user.
                    mViewPager.setCurrentItem(visitedPage, true);
                    ToastUtil.showSystemToast((Activity)mContext, TokenUtils.getWrongInfo(msg.arg1));
                    break;
                // Lessons succeeded, so the basic-info request is the last step. Lesson failures
                // are translated by LessonsNetUtils from the code in arg1.
                case GET_LESSONS_SUCCEED:
                    getInfoBasicThread = new GetInfoBasicThread();
                    getInfoBasicThread.setOnFinishedInterface(new GetInfoBasicThreadImpl());
                    getInfoBasicThread.start();
                    break;
                case GET_LESSONS_FAILED:
                    mViewPager.setCurrentItem(visitedPage, true);
                    ToastUtil.showSystemToast((Activity)mContext, LessonsNetUtils.getWrongInfo(msg.arg1));
                    break;
                // Credentials are saved only here, after every step has succeeded. Earlier
                // failures leave the stored values as they were, so for example a wrong password
                // never overwrites a working one.
                case GET_INFO_SUCCEED:
                    SharedPreferencesTools.getInstance().setSID(tempUser.sid);
                    SharedPreferencesTools.getInstance().setPWD_EDU(tempUser.pwd_edu);
                    SharedPreferencesTools.getInstance().setPWD_INFO(tempUser.pwd_info);
                    SharedPreferencesTools.getInstance().setPWD_LIB(tempUser.pwd_lib);
                    SharedPreferencesTools.getInstance().setPWD_SPORT(tempUser.pwd_sport);
                    SharedPreferencesTools.getInstance().setPWD_WIFI(tempUser.pwd_wifi);
                    // After saving, other components are told to refresh through the broadcast
                    // action, and the dialog closes itself.
                    SharedPreferencesTools.getInstance().setIsFirstTimeGetGrade(true);
                    Intent intentSucceed = new Intent("zq.whu.zswd.refresh");
                    mContext.sendBroadcast(intentSucceed);         //发送广播出去
                    dismiss();
                    break;
                // Unlike earlier failures, this one also broadcasts the refresh action and resets
                // every stored permission, after the user is returned to the form.
                case GET_INFO_FAILED:
                    mViewPager.setCurrentItem(visitedPage, true);
                    Intent intentFailed = new Intent("zq.whu.zswd.refresh");
                    mContext.sendBroadcast(intentFailed);         //发送广播出去
                    SharedPreferencesTools.getInstance().resetAllPermission();
                    ToastUtil.showSystemToast((Activity) mContext, "获取失败");
                    break;

                case GET_TERM_INFO_FAILED:
                    mViewPager.setCurrentItem(visitedPage, true);
                    ToastUtil.showSystemToast((Activity)mContext,"获取学期信息失败，请检查网络连接");
                    break;
                // Term info is the first step; the token request depends on tempUser, so a missing
                // user stops the chain here with a toast.
                case GET_TERM_INFO_SUCCEED:
                    if (tempUser == null) {
                        ToastUtil.showSystemToast((Activity)mContext,"请检查输入");
                        mViewPager.setCurrentItem(visitedPage, true);
                        break;
                    }
                    getTokenThread = new GetTokenThread(tempUser);
                    getTokenThread.setOnFinishedInterface(new GetTokenThreadImpl());
                    getTokenThread.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * show and dismiss bracket one analytics page, so every path that closes the dialog also ends
     * the page record.
     */
    @Override
    public void show() {
        super.show();
        MobclickAgent.onPageStart("UserInfoDialog");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MobclickAgent.onPageEnd("UserInfoDialog");
    }

    /**
     * Each callback class runs on its worker thread and only posts a Message, leaving all UI work
     * to userInfoHandler. The four classes differ only in their codes and in which thread field
     * supplies the response code.
     */
    class GetTokenThreadImpl implements GetInfoThread.OnFinished{
        @Override
        public void onSucceed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_TOKEN_SUCCEED;
            userInfoHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_TOKEN_FAILED;
            // Reads the field at the time of the callback, which holds the thread started for the
            // current attempt.
            msg.arg1 = getTokenThread.getResponseCode();
            userInfoHandler.sendMessage(msg);
        }
    }

    class GetLessonsThreadImpl implements GetInfoThread.OnFinished{
        @Override
        public void onSucceed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_LESSONS_SUCCEED;
            userInfoHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_LESSONS_FAILED;
            msg.arg1 = getLessonsThread.getResponseCode();
            userInfoHandler.sendMessage(msg);
        }
    }

    class GetInfoBasicThreadImpl implements GetInfoThread.OnFinished{
        @Override
        public void onSucceed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_INFO_SUCCEED;
            userInfoHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_INFO_FAILED;
            msg.arg1 = getInfoBasicThread.getResponseCode();
            userInfoHandler.sendMessage(msg);
        }
    }

    class GetTermInfoThreadImpl implements GetInfoThread.OnFinished{

        @Override
        public void onSucceed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_TERM_INFO_SUCCEED;
            userInfoHandler.sendMessage(msg);
        }

        @Override
        public void onFailed() {
            Message msg = userInfoHandler.obtainMessage();
            msg.what = GET_TERM_INFO_FAILED;
            msg.arg1 = getTermInfoThread.getResponseCode();
            userInfoHandler.sendMessage(msg);
        }
    }

}
