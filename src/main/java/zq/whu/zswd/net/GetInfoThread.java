/*
 * Thread base holding an optional listener that subclass run methods notify of success or failure.
 */
package zq.whu.zswd.net;

public class GetInfoThread extends Thread {
    public interface OnFinished {
        void onSucceed();
        void onFailed();
    }

    protected OnFinished onFinished;

    public void setOnFinishedInterface(OnFinished onFinished) {
        this.onFinished = onFinished;
    }
}
