/*
 * Fetches current borrow records on this thread via BookNetUtils.getCurrentBooks, then, if a
 * listener is set, calls onSucceed for BOOK_SUCCEED and onFailed for any other code.
 */
package zq.whu.zswd.net.book;

import zq.whu.zswd.net.GetInfoThread;

public class GetCurrentBookThread extends GetInfoThread {
    private int responseCode = BookNetUtils.BOOK_NET_ERROR;

    @Override
    public void run() {
        responseCode = BookNetUtils.getCurrentBooks();
        if (onFinished != null) {
            if (responseCode == BookNetUtils.BOOK_SUCCEED) {
                onFinished.onSucceed();
            } else {
                onFinished.onFailed();
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
