/*
 * Sends a User's passwords on a worker thread through TokenUtils.updateToken to update the stored
 * token's permissions. An education captcha error leads to up to three attempts in total and, if
 * it persists, becomes TOKEN_NET_ERROR. Any other code ends the loop at once. Success or failure
 * goes to onFinished, and the code to getResponseCode.
 */
package zq.whu.zswd.net.token;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.nodes.user.User;

/**
 * 更新 Token 权限的线程
 */
public class UpdateTokenThread extends GetInfoThread {

    /* 参数 */
    private User user;

    /**
     * 响应码 ResponseCode
     */
    private int responseCode = TokenUtils.TOKEN_NET_ERROR;

    public UpdateTokenThread(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        // 得到 responseCode，验证码错误时最多重试三次
        for (int i=0; i<3; i++) {
            responseCode = TokenUtils.updateToken(user);
            if (responseCode != TokenUtils.TOKEN_EDU_CAPTCHA_ERROR) {
                // 不是验证码错误，就跳出循环
                break;
            }
        }

        if (responseCode == TokenUtils.TOKEN_EDU_CAPTCHA_ERROR) {
            // 如果怎么都错，就按网络错误吧
            responseCode = TokenUtils.TOKEN_NET_ERROR;
        }

        // 采取回调的方式返回结果
        if (onFinished != null) {
            if (responseCode == TokenUtils.TOKEN_SUCCEED) {
                onFinished.onSucceed();  // 成功了
            } else {
                onFinished.onFailed();  // 失败了
            }
        }

    }

    /**
     * 调用完了之后，再看看errorCode
     * 返回 TokenUtils 中的 errorCode
     * @return Token的 errorCode
     */
    public int getResponseCode() {
        return responseCode;
    }

}
