/*
 * A dialog that asks for one of several account passwords, chosen by updateType, and submits it in
 * the background. It holds two pages in a ViewPager: an input page with student ID and password
 * fields, and a loading page. Pressing OK builds a User from the saved SID and the entered
 * password, starts an UpdateTokenThread and moves to the loading page. The thread's callbacks post
 * messages to updateHandler, which dismisses the dialog on success, or returns to the input page
 * with an error toast. show and dismiss also mark the page start and end for Umeng analytics.
 */
package zq.whu.zswd.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.net.token.UpdateTokenThread;
import zq.whu.zswd.nodes.user.User;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;
import zq.whu.zswd.view.viewpager.UnScrollableViewPager;

public class UserUpdateDialog extends Dialog {

    /**
     * The UPDATE_TYPE values choose the title and which password field of User gets the input. Any
     * other int keeps the layout's default title and sets no password field.
     */
    public static final int UPDATE_TYPE_EDU = 0;
    public static final int UPDATE_TYPE_INFO = 1;
    public static final int UPDATE_TYPE_WIFI = 2;
    public static final int UPDATE_TYPE_LIB = 3;
    public static final int UPDATE_TYPE_SPORT = 4;
    /**
     * Used only as Message.what codes between UpdateTokenThreadImpl and updateHandler.
     */
    public static final int HANDLER_UPDATE_SUCCEED = 5;
    public static final int HANDLER_UPDATE_FAILED = 6;
    /**
     * Must be an Activity, because the handler and the OK button cast it to one to show toasts.
     */
    private Context mContext;

    private int updateType = UPDATE_TYPE_INFO; // 更新类型

    private UnScrollableViewPager mViewPager;
    private LayoutInflater mLayoutInflater;

    /* input界面的所有元素 */
    private View userUpdateInputView;
    private ButtonFlat userUpdateInputCancel;
    private ButtonFlat userUpdateInputOk;
    private TextView userUpdateInputTitle;
    private EditText userUpdateInputSid;
    private TextView userUpdateInputSidText;
    private TextView userUpdateInputPwdText;
    private EditText userUpdateInputPwd;

    /* load 界面的所有元素 */
    private View userUpdateLoadView;

    /* Handler用来在主线程中处理更新线程返回的结果 */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the thread that builds the dialog,
            // normally the main thread, so these branches can touch views even though the messages
            // start in the update thread.
            switch (msg.what) {
                case HANDLER_UPDATE_SUCCEED:
                    // 提取Token成功
                    ToastUtil.showSystemToast((Activity) mContext, "绑定成功，请继续操作");
                    dismiss();
                    break;

                // The pager slides back to the input page with the typed password still in place,
                // and arg1 carries the response code that TokenUtils turns into the toast text.
                case HANDLER_UPDATE_FAILED:
                    // 绑定失败
                    mViewPager.setCurrentItem(0, true);
                    ToastUtil.showSystemToast(((Activity) mContext), TokenUtils.getWrongInfo(msg.arg1));
                    break;
            }
        }
    };


    /**
     * Kept as a field so that onFailed can read its response code; each OK press replaces it with
     * a new thread.
     */
    private UpdateTokenThread updateTokenThread;

    public UserUpdateDialog(Context context, int updateType) {
        super(context, R.style.theme_dialog);
        this.mContext = context;
        this.updateType = updateType;
        // The inflater is kept for onCreate, where both pages are built from it.
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_dialog);
        // init must run after setContentView, because it looks up the ViewPager inside that
        // layout.
        init();
    }

    /**
     * FOCUS:对dialog的所有属性进行初始化
     */
    private void init() {
        // 设置dialog显示的属性
        setCanceledOnTouchOutside(false);

        // 初始化ViewPager
        mViewPager = (UnScrollableViewPager) findViewById(R.id.user_update_dialog_viewpager);

        // 初始化两个界面
        initInputView();
        // Both pages are inflated before the adapter is set, because instantiateItem returns these
        // same instances rather than creating new ones.
        initLoadView();

        // 初始化ViewPager的adapter
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                // Exactly two pages: position 0 is the input page and position 1 is the loading
                // page.
                return 2;
            }

            // 根据position决定显示的页面，同时通过tag标记是否被初始化过
            public View getItem(int position) {
                if (position == 0) {
                    return userUpdateInputView;
                } else {
                    return userUpdateLoadView;
                }
            }

            // Pages stay attached, so the pager may ask for a page again. The tag check in
            // instantiateItem then stops the same view from being added twice, which would throw
            // because the view already has a parent.
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // 不做destroy操作，页面一直保留在container中
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getItem(position);
                // A null tag means the view has not yet been put into the container; setting it
                // marks it as added.
                if (view.getTag() == null) {
                    view.setTag(true);
                    container.addView(view);
                }
                return view;
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * FOCUS：初始化input界面
     */
    private void initInputView() {
        userUpdateInputView = mLayoutInflater.inflate(
                R.layout.user_update_dialog_input, null, false);
        userUpdateInputCancel = (ButtonFlat) userUpdateInputView
                .findViewById(R.id.user_update_dialog_input_cancel);
        userUpdateInputOk = (ButtonFlat) userUpdateInputView
                .findViewById(R.id.user_update_dialog_input_ok);
        userUpdateInputTitle = (TextView) userUpdateInputView
                .findViewById(R.id.user_update_dialog_input_title);
        userUpdateInputSidText = (TextView) userUpdateInputView.findViewById(R.id.user_update_dialog_input_sid_text);
        userUpdateInputPwdText = (TextView) userUpdateInputView.findViewById(R.id.user_update_dialog_input_pwd_text);
        userUpdateInputSid = (EditText) userUpdateInputView
                .findViewById(R.id.user_update_dialog_input_sid);
        userUpdateInputPwd = (EditText) userUpdateInputView
                .findViewById(R.id.user_update_dialog_input_pwd);

        initInputViewText();
        initInputButton();
    }

    /**
     * 初始化input界面的TextView
     */
    private void initInputViewText() {
        // The title and both field labels are drawn in fake bold through their paints.
        TextPaint tpTitle = userUpdateInputTitle.getPaint();
        tpTitle.setFakeBoldText(true);

        TextPaint tpSid = userUpdateInputSidText.getPaint();
        tpSid.setFakeBoldText(true);

        TextPaint tpPwd = userUpdateInputPwdText.getPaint();
        tpPwd.setFakeBoldText(true);

        // Only the password field changes its label's color when it gains or loses focus; the SID
        // label has no such listener.
        userUpdateInputPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    userUpdateInputPwdText.setTextColor(Color.parseColor("#009688"));
                }else{
                    userUpdateInputPwdText.setTextColor(Color.parseColor("#333333"));
                }
            }
        });

        // The title names the account type; a type not listed keeps the title from the layout.
        switch (updateType) {
            case UPDATE_TYPE_EDU:
                userUpdateInputTitle.setText("绑定教务系统密码");
                break;
            case UPDATE_TYPE_INFO:
                userUpdateInputTitle.setText("绑定信息门户密码");
                break;

            case UPDATE_TYPE_SPORT:
                userUpdateInputTitle.setText("绑定体育部密码");
                break;

            case UPDATE_TYPE_LIB:
                userUpdateInputTitle.setText("绑定图书馆密码");
                break;

            case UPDATE_TYPE_WIFI:
                userUpdateInputTitle.setText("绑定校园网密码");
                break;

        }
        // The SID field is prefilled from saved preferences; the OK handler also takes the SID
        // from preferences when it builds the User.
        userUpdateInputSid.setText(SharedPreferencesTools.getInstance().getSID());
    }

    /**
     * FOCUS：初始化Ok和Cancel按钮
     */
    private void initInputButton() {
        userUpdateInputCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        userUpdateInputOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = userUpdateInputPwd.getText().toString();
                // An empty password only shows a toast and leaves the dialog on the input page.
                if (StringTools.isEmpty(pwd)) {
                    ToastUtil.showSystemToast((Activity) mContext,
                            "请正确输入密码");
                } else {
                    // The User gets the stored SID and empty strings for the other fields; the
                    // switch then fills exactly one password field.
                    User user = new User(SharedPreferencesTools
                            .getInstance().getSID(), "", "", "", "",
                            "");
                    // 判断当前更新类型，并设置对应的password
                    switch (updateType) {
                        case UPDATE_TYPE_EDU:
                            user.pwd_edu = pwd;
                            break;
                        case UPDATE_TYPE_INFO:
                            user.pwd_info = pwd;
                            break;
                        case UPDATE_TYPE_SPORT:
                            user.pwd_sport = pwd;
                            break;

                        case UPDATE_TYPE_LIB:
                            user.pwd_lib = pwd;
                            // For the library type, the password is also saved to preferences and
                            // read back into the User.
                            SharedPreferencesTools.getInstance().setPWD_LIB(pwd);
                            user.pwd_lib = SharedPreferencesTools.getInstance()
                                    .getPWD_LIB();
                            break;

                        case UPDATE_TYPE_WIFI:
                            user.pwd_wifi = pwd;
                            break;

                    }
                    // The listener is set before start(), so no callback can arrive before the
                    // thread knows where to report.
                    updateTokenThread = new UpdateTokenThread(user);
                    updateTokenThread.setOnFinishedInterface(new UpdateTokenThreadImpl());
                    updateTokenThread.start();
                    // The loading page is shown as soon as the thread starts; only the handler
                    // moves the pager back.
                    mViewPager.setCurrentItem(1, true);
                }
            }
        });
    }

    /**
     * FOCUS：初始化第二界面
     */
    private void initLoadView() {
        userUpdateLoadView = mLayoutInflater.inflate(
                R.layout.user_update_dialog_load, null, false);
    }

    /**
     * Returning false without calling super skips the Dialog's own key handling for every key, not
     * only Back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键，只能通过取消按钮自行关闭
        return false;
    }

    @Override
    public void show() {
        super.show();
        // The page start and end are paired through show and dismiss, and dismiss also runs on
        // success and on the cancel button.
        MobclickAgent.onPageStart("UserUpdateDialog");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MobclickAgent.onPageEnd("UserUpdateDialog");
    }

    /**
     * FOCUS 用来实现Thread到Handler之间的接口回调
     */
    class UpdateTokenThreadImpl implements GetInfoThread.OnFinished {
        /**
         * These callbacks touch no views; they only build a message and hand it to updateHandler,
         * which handles it on its own Looper.
         */
        @Override
        public void onSucceed() {
            // 更新完成后通过updateHandler发送消息
            Message m = updateHandler.obtainMessage();
            m.what = HANDLER_UPDATE_SUCCEED;
            updateHandler.sendMessage(m);
        }

        @Override
        public void onFailed() {
            Message m = updateHandler.obtainMessage();
            m.what = HANDLER_UPDATE_FAILED;

            // 通过arg1参数返回错误类型
            m.arg1 = updateTokenThread.getResponseCode();
            updateHandler.sendMessage(m);
        }
    }
}
