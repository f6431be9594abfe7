/*
 * Fetches current and history borrow records and posts renewal requests to one REST host, each
 * call returning one of the BOOK_* codes. The two fetches parse a JSON array and write rows to the
 * current-book or history-book database. The renewal builds a readable summary kept in a static
 * field that getPostResult returns. Each call does its network work on the calling thread, and the
 * thread classes in this package wrap them.
 */
package zq.whu.zswd.net.book;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.db.CurrentBookDatabaseUtils;
import zq.whu.zswd.db.HistoryBookDatabaseUtils;
import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.nodes.book.HistoryBook;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.MyApplication;

public class BookNetUtils {
    /**
     * SUCCEED follows a 200 whose body was fully processed, FAILED any other HTTP status,
     * JSON_ERROR a processing exception, and NET_ERROR a null response or an empty 200 body.
     */
    public static final int BOOK_SUCCEED = 0;
    public static final int BOOK_FAILED = 1;
    public static final int BOOK_NET_ERROR = 2;
    public static final int BOOK_JSON_ERROR = 3;

    private static final String BASE_URL = "https://api.ziqiang.net.cn";
    private static final String CURRENT_URL = "/book/borrow/current_record/";
    private static final String HISTORY_URL = "/book/borrow/history_record/";
    private static final String RENEW_URL = "/book/borrow/renew/";

    /**
     * Shared by all callers and replaced only by a fully processed renewal; it starts empty and
     * keeps the last good summary after a failed renewal.
     */
    private static String postResult = "";

    public static int getCurrentBooks() {
        String url = BASE_URL + CURRENT_URL;
        // A null response skips straight to BOOK_NET_ERROR.
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(url);
        if (httpResponse != null) {
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    // An IOException here leaves res empty, so a 200 with an unreadable body also
                    // returns BOOK_NET_ERROR rather than BOOK_FAILED.
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try{
                        // A malformed body, a missing field or a non-numeric index gives
                        // BOOK_JSON_ERROR.
                        processCurrentBooksData(res);
                        return BOOK_SUCCEED;
                    }catch(Exception e){
                        e.printStackTrace();
                        return BOOK_JSON_ERROR;
                    }
                }
            } else {
                return BOOK_FAILED;
            }
        }
        return BOOK_NET_ERROR;
    }

    public static int getHistoryBooks() {
        String url = BASE_URL + HISTORY_URL;
        // Same status mapping as getCurrentBooks; only the parser differs.
        HttpResponse httpResponse = CustomNetUtils.GET_HttpResponse_HEADER(url);
        if (httpResponse != null) {
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try{
                        // A malformed body or a missing field gives BOOK_JSON_ERROR.
                        processHistoryBooksData(res);
                        return BOOK_SUCCEED;
                    }catch(Exception e){
                        e.printStackTrace();
                        return BOOK_JSON_ERROR;
                    }
                }
            } else {
                return BOOK_FAILED;
            }
        }
        return BOOK_NET_ERROR;
    }

    /**
     * Sends books_index as the single form field of a POST; the string goes through unchanged, so
     * its format is whatever the caller built.
     */
    public static int postRenewBooks(final String books_index){
        String url = BASE_URL + RENEW_URL;
        // Fixed field name; the value is captured from the final parameter.
        NameValuePair booksIndexPair = new NameValuePair() {
            @Override
            public String getName() {
                return "books_index";
            }

            @Override
            public String getValue() {
                return books_index;
            }
        };

        System.out.println(booksIndexPair.getValue());

        List<NameValuePair> values = new ArrayList<>();
        values.add(booksIndexPair);

        HttpResponse httpResponse = CustomNetUtils.POST_HttpResponse_HEADER(url,values);
        if(httpResponse != null){
            String res = "";
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                try {
                    res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringTools.isEmpty(res)) {
                    try {
                        // On BOOK_SUCCEED the summary is ready in getPostResult.
                        processRenewResponseData(res);
                        return BOOK_SUCCEED;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return BOOK_JSON_ERROR;
                    }
                }
            } else {
                return BOOK_FAILED;
            }
        }
        return BOOK_NET_ERROR;
    }

    /**
     * Builds the text read by getPostResult. Each failure becomes a line such as
     * "失败——name(原因:reason)\n"; success lines such as "成功——name" follow, one per line.
     */
    private static void processRenewResponseData(String res){
        String result = "";
        // Both "fail" and "success" arrays must be present, or the JSONException reaches
        // postRenewBooks as BOOK_JSON_ERROR.
        try{
            JSONObject jsonObject = new JSONObject(res);
            JSONArray fail = jsonObject.getJSONArray("fail");
            JSONArray success = jsonObject.getJSONArray("success");

            // Failures are listed first, then successes.
            for(int i = 0 ; i < fail.length() ; i++){
                JSONObject book = fail.getJSONObject(i);
                String name = book.getString("name");
                String failReason = book.getString("fail_reason");
                result += "失败——" + name + "(原因:" + failReason + ")\n";
            }

            for(int i = 0 ; i < success.length() ; i++){
                JSONObject book = success.getJSONObject(i);
                String name = book.getString("name");
                // Example: fail holding A with reason R and success holding B and C gives
                // "失败——A(原因:R)\n成功——B\n成功——C"; with both arrays empty the text is an empty string.
                result += (i > 0 ? "\n" : "") + "成功——" + name;
            }

        }catch (JSONException e){
            // Rethrown unchecked so the catch of Exception in postRenewBooks maps it to
            // BOOK_JSON_ERROR.
            throw new RuntimeException(e);
        }
        System.out.println(result);
        // Stored only when the whole response was read.
        postResult = result;
    }

    /**
     * Returns the last fully processed renewal summary, or an empty string if none has finished
     * yet.
     */
    public static String getPostResult(){
        return postResult;
    }

    /**
     * Expects a bare JSON array. Nothing is deleted before inserting, and an error mid-array
     * leaves the earlier rows inserted and reaches getHistoryBooks as BOOK_JSON_ERROR.
     */
    private static void processHistoryBooksData(String res) {
        try {
            // A body that is a JSON object rather than an array throws here.
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String returnDate = jsonObject.getString("return_date");
                HistoryBook historyBook = new HistoryBook();
                historyBook.name = name;
                historyBook.returnDate = returnDate;
                HistoryBookDatabaseUtils.getInstances(MyApplication.getInstance()).insert(historyBook);
                Log.i("test",name);
                Log.i("test",returnDate);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects a bare JSON array; once it parses, the stored rows are replaced by its rows.
     */
    private static void processCurrentBooksData(String res) {
        try {
            JSONArray jsonArray = new JSONArray(res);
            // insert skips an index already stored, so old rows would keep returned books and
            // due dates from before a renewal.
            CurrentBookDatabaseUtils.getInstances(MyApplication.getInstance()).deleteAllCurrentBooks();
            // The delete has already run, so a bad row part-way through leaves only the rows
            // before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // index may come as a JSON number or string but must parse as an int; "12a" throws
                // NumberFormatException, which getCurrentBooks also maps to BOOK_JSON_ERROR.
                int index = Integer.parseInt(jsonObject.getString("index"));
                String name = jsonObject.getString("name");
                String shouldReturnDate = jsonObject.getString("should_return_date");
                CurrentBook currentBook = new CurrentBook();
                currentBook.index = index;
                currentBook.name = name;
                currentBook.shouldReturnDate = shouldReturnDate;
                CurrentBookDatabaseUtils.getInstances(MyApplication.getInstance()).insert(currentBook);
                Log.i("test2", String.valueOf(index));
                Log.i("test2",name);
                Log.i("test2",shouldReturnDate);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
