/*
 * Shows a modal waiting message while a request thread runs. Through a static Handler it turns the
 * thread's result constants into toasts, follow-up messages to other screens and its own
 * dismissal. The handler is created in onCreate on the thread showing the dialog, so messages from
 * worker threads are handled there. Each new dialog replaces the static handler, so results go to
 * the most recently created one. Bodies for 200, 400 and 401 results are matched against
 * AppointRoomData.result by substring.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * 显示等待消息的对话框
 */
public class WaitingDialog extends Dialog {

    private String msg = "";
    private TextView msgTextView;
    /**
     * Stays null until the first dialog's onCreate runs, so no request thread may send before
     * then.
     */
    public static Handler handler;

    /**
     * The context must be an Activity: it is cast here and kept as the owner that every toast
     * uses.
     */
    public WaitingDialog(Context context, String msg) {
        this(context, R.style.theme_dialog);
        this.msg = msg;
        this.setOwnerActivity((Activity) context);
    }

    /**
     * Private, so the public constructor always applies R.style.theme_dialog.
     */
    private WaitingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointroom_wait_dialog_layout);
        // Together with onKeyDown, this keeps the dialog open until a result message dismisses it.
        setCanceledOnTouchOutside(false);
        msgTextView = (TextView) findViewById(R.id.msgTextView);
        msgTextView.setText(msg);

        // A Handler built without a looper argument binds to the current thread's looper, which is
        // the thread running onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {

                    case AppointRoomData.GET_CHECK_INFO_SUCCEEDED:
                        //更新界面数据的Handler
                        FragmentHolderActivity.fragmentHandler.sendEmptyMessage(AppointRoomData.REFRESH_AREA_FRAGMENT);
                        dismiss();
                        break;
                    case AppointRoomData.UNKNOWN_ERROR:
                        ToastUtil.showSystemToast(getOwnerActivity(),"未知错误");
                        dismiss();
                        break;
                    case AppointRoomData.REQUEST_FORBIDDEN:
                        ToastUtil.showSystemToast(getOwnerActivity(),"请重试~(403)");
                        dismiss();
                        break;
                    case AppointRoomData.STATUS_CODE_422:
                        ToastUtil.showSystemToast(getOwnerActivity(),"验证错误");
                        dismiss();
                        break;
                    case AppointRoomData.REQUEST_UNAUTHORIZED:
                        // Both checks run independently, so a body containing both words shows two
                        // toasts.
                        if (AppointRoomData.result.contains("invalid")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"Token无效");
                        }
                        if (AppointRoomData.result.contains("expired")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"Token已过期");
                        }
                        dismiss();
                        break;
                    case AppointRoomData.STATUS_CODE_404:
                        ToastUtil.showSystemToast(getOwnerActivity(),"Token值不存在或非法");
                        dismiss();
                        break;
                    case AppointRoomData.GET_APPOINT_INFO_SUCCEEDED:
                        // A success body notifies AppointActivity and leaves early. Otherwise each
                        // known failure phrase adds its own toast, and a body with none of them
                        // closes with no message.
                        if (AppointRoomData.result.contains("success")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"预约成功");
                            AppointActivity.handler.sendEmptyMessage(AppointRoomData.APPOINT_SUCCEEDED);
                            dismiss();
                            break;
                        }
                        if(AppointRoomData.result.contains("repeat reservation")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"已有已预约的研修室,不能重复预约~");
                        }
                        if(AppointRoomData.result.contains("have been booked")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"研修室已被他人预约");
                        }
                        if(AppointRoomData.result.contains("unknown error")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"未知错误");
                        }
                        dismiss();
                        break;
                    // Checks the stored 400 body against three phrases independently, so up to
                    // three toasts can appear.
                    case AppointRoomData.STATUS_CODE_400:
                        if (AppointRoomData.result.contains("password error")) {
                            ToastUtil.showSystemToast(getOwnerActivity(),"图书馆密码错误,请在账户管理处填入正确密码");
                        }
                        if (AppointRoomData.result.contains("system is not available")) {
                            ToastUtil.showSystemToast(getOwnerActivity(),"图书馆系统暂时不可用");
                        }if(AppointRoomData.result.contains("unknown error")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"未知错误");
                        }
                        dismiss();
                        break;
                    case AppointRoomData.GET_CANCEL_INFO_SUCCEEDED:
                        if (AppointRoomData.result.contains("success")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"取消预约成功");
                            CancelAppointmentActivity.handler.sendEmptyMessage(AppointRoomData.CANCEL_SUCCEEDED);
                            dismiss();
                            break;
                        }
                        if (AppointRoomData.result.contains("not yours")){
                            ToastUtil.showSystemToast(getOwnerActivity(),"这个研修室不属于你,不能取消~");
                        }
                        dismiss();
                        break;
                    // An unlisted constant leaves the dialog open.
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false means the dialog does not handle key presses, so the back key does not
        // close it.
        return false;
    }
}
