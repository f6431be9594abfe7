/*
 * Posts one renewal request for the index string given at construction, keeps the BOOK_* code for
 * getResponseCode, and reports it through the listener like the fetch threads.
 */
package zq.whu.zswd.net.book;

import zq.whu.zswd.net.GetInfoThread;

public class PostRenewBooksThread extends GetInfoThread {
    /**
     * Reads BOOK_NET_ERROR until run has stored the real code.
     */
    private int responseCode = BookNetUtils.BOOK_NET_ERROR;
    private String mBooksIndex;

    public PostRenewBooksThread(String books_index){
        mBooksIndex = books_index;
    }

    @Override
    public void run() {
        responseCode = BookNetUtils.postRenewBooks(mBooksIndex);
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
