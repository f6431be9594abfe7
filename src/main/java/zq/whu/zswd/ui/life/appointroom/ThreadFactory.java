/*
 * Builds, but does not start, background threads for three study-room calls: a GET for one day's
 * room status, and POSTs to book or cancel a slot. Each thread signs its request with a fresh
 * TOTPUtils signature and adds the saved token as an Authorization header. It sends the request
 * through an HTTPS client from CustomNetUtils and turns the status code into a constant sent to
 * WaitingDialog.handler. For 200, 400 and 401 the body is stored in AppointRoomData.result first;
 * other codes send only the constant. A WaitingDialog must have been created, so that its handler
 * exists, before a returned thread is started.
 */
package zq.whu.zswd.ui.life.appointroom;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.net.TOTPUtils;
import zq.whu.zswd.net.token.TokenUtils;
import zq.whu.zswd.nodes.user.Signature;
import zq.whu.zswd.tools.SharedPreferencesTools;

public class ThreadFactory {
    /**
     * Returns a thread that loads room usage for the given date. Year, month and day go into the
     * query string as given, with no encoding.
     */
    public static Thread createCheckRoomThread(final String year, final String month,final String day){
        //加载研修室使用情况的线程
        return new Thread(){
            @Override
            public void run() {
                // Only the first load after isFirstIn is set refreshes the token. The flag is
                // cleared before the refresh, so later loads reuse the saved token.
                if (AppointRoomData.isFirstIn){
                    AppointRoomData.isFirstIn = false;
                    //刷新一次Token
                    TokenUtils.refreshToken();
                }
                //签名
                Signature signature = TOTPUtils.getSignature();
                //获取当前保存的Token
                String token = SharedPreferencesTools.getInstance().getTOKEN();

                //设置请求头所需的数据
                String x_zswd_signature = signature.sign;
                String x_zswd_timestamp = signature.timestamp;
                String x_zswd_nonce = signature.nonce;
                // The header value is the word Token, one space, then the saved token.
                String Authorization = "Token "+ token;

                //创建客户端
                HttpClient httpClient = CustomNetUtils.getNewHttpClientForHttps();
                //获取研修室使用情况的URL
                HttpGet httpGet = new HttpGet("https://api.studyroom.example/meeting_room/status"+"?year="+year+"&month="+month+"&day="+day);
                httpGet.addHeader("x-zswd-signature",x_zswd_signature);
                httpGet.addHeader("x-zswd-timestamp",x_zswd_timestamp);
                httpGet.addHeader("x-zswd-nonce",x_zswd_nonce);
                httpGet.addHeader("Authorization",Authorization);

                //执行请求
                try {
                    //执行请求，得到响应
                    HttpResponse response = httpClient.execute(httpGet);
                    // Status codes map to constants: 200 to GET_CHECK_INFO_SUCCEEDED, 400 to
                    // STATUS_CODE_400, 401 to REQUEST_UNAUTHORIZED, 403 to REQUEST_FORBIDDEN, 422
                    // to STATUS_CODE_422 and 404 to STATUS_CODE_404. Any other code gives
                    // UNKNOWN_ERROR.
                    switch (response.getStatusLine().getStatusCode()){
                        case HttpStatus.SC_OK:
                            // The body is stored before the message is sent, because the handler
                            // reads result on its own thread when the message arrives.
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.GET_CHECK_INFO_SUCCEEDED);
                            break;
                        case HttpStatus.SC_BAD_REQUEST:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_400);
                            break;
                        case HttpStatus.SC_UNAUTHORIZED:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_UNAUTHORIZED);
                            break;
                        // No body is read for 403, 422 and 404, so result keeps the text of an
                        // earlier response.
                        case HttpStatus.SC_FORBIDDEN:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_FORBIDDEN);
                            break;
                        case HttpStatus.SC_UNPROCESSABLE_ENTITY:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_422);
                            break;
                        case HttpStatus.SC_NOT_FOUND:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_404);
                            break;
                        default:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                }

            }
        };
    }

    /**
     * Returns a thread that books room room_id for the given date and time slot. Only the
     * user-typed tel, email and description are URL-encoded; the other values go in as given.
     * Unlike the status thread, it never refreshes the token.
     */
    public static Thread createAppointThread(final String room_id, final String year, final String month, final String day,
                                             final String time, final String tel, final String email, final String description){
        //预约研修室线程
        return new Thread(){
            @Override
            public void run() {
                // The whole body is inside the try, so an encoding failure from encode is caught
                // along with network errors.
                try {
                    Signature signature = TOTPUtils.getSignature();
                    //获取当前保存的Token
                    String token = SharedPreferencesTools.getInstance().getTOKEN();
                    //设置请求头所需的数据
                    String x_zswd_signature = signature.sign;
                    String x_zswd_timestamp = signature.timestamp;
                    String x_zswd_nonce = signature.nonce;
                    String Authorization = "Token "+ token;
                    //创建客户端
                    HttpClient httpClient = CustomNetUtils.getNewHttpClientForHttps();
                    //预约研修室的URL
                    HttpPost httpPost = new HttpPost("https://api.studyroom.example/meeting_room/book"+"/"+"?roomid="+room_id+"&year="+year+
                            "&month="+month+"&day="+day+"&time="+time+"&tel="+encode(tel)+"&email="+encode(email)+"&description="+encode(description));
                    httpPost.addHeader("x-zswd-signature",x_zswd_signature);
                    httpPost.addHeader("x-zswd-timestamp",x_zswd_timestamp);
                    httpPost.addHeader("x-zswd-nonce",x_zswd_nonce);
                    httpPost.addHeader("Authorization",Authorization);

                    //执行请求,得到响应对象
                    HttpResponse response = httpClient.execute(httpPost);
                    switch (response.getStatusLine().getStatusCode()){
                        case HttpStatus.SC_OK:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            // A 200 only means the server answered. The handler decides whether
                            // the booking succeeded by searching the stored body text.
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.GET_APPOINT_INFO_SUCCEEDED);
                            break;
                        case HttpStatus.SC_BAD_REQUEST:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_400);
                            break;
                        case HttpStatus.SC_UNAUTHORIZED:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_UNAUTHORIZED);
                            break;
                        case HttpStatus.SC_FORBIDDEN:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_FORBIDDEN);
                            break;
                        case HttpStatus.SC_UNPROCESSABLE_ENTITY:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_422);
                            break;
                        case HttpStatus.SC_NOT_FOUND:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_404);
                            break;
                        default:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                }
            }
        };
    }

    /**
     * Returns a thread that cancels the booking of room_id at the given date and slot. All values
     * go into the query as given, so no encoding step is involved.
     */
    public static Thread createCancelThread(final String room_id, final String year, final String month, final String day,
                                          final String time){
        //取消预约研修室的线程
        return new Thread(){
            @Override
            public void run() {
                try {
                    Signature signature = TOTPUtils.getSignature();
                    //获取当前保存的Token
                    String token = SharedPreferencesTools.getInstance().getTOKEN();
                    //设置请求头所需的数据
                    String x_zswd_signature = signature.sign;
                    String x_zswd_timestamp = signature.timestamp;
                    String x_zswd_nonce = signature.nonce;
                    String Authorization = "Token "+ token;
                    //创建客户端
                    HttpClient httpClient = CustomNetUtils.getNewHttpClientForHttps();
                    //取消预约的URL
                    HttpPost httpPost = new HttpPost("https://api.studyroom.example/meeting_room/cancel"+"/"+"?roomid="+room_id+"&year="+year+
                            "&month="+month+"&day="+day+"&time="+time);
                    httpPost.addHeader("x-zswd-signature",x_zswd_signature);
                    httpPost.addHeader("x-zswd-timestamp",x_zswd_timestamp);
                    httpPost.addHeader("x-zswd-nonce",x_zswd_nonce);
                    httpPost.addHeader("Authorization",Authorization);

                    //执行请求,得到响应对象
                    HttpResponse response = httpClient.execute(httpPost);
                    switch (response.getStatusLine().getStatusCode()){
                        case HttpStatus.SC_OK:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            // As with booking, the handler checks the stored 200 body for a
                            // success marker.
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.GET_CANCEL_INFO_SUCCEEDED);
                            break;
                        case HttpStatus.SC_BAD_REQUEST:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_400);
                            break;
                        case HttpStatus.SC_UNAUTHORIZED:
                            AppointRoomData.result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_UNAUTHORIZED);
                            break;
                        case HttpStatus.SC_FORBIDDEN:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.REQUEST_FORBIDDEN);
                            break;
                        case HttpStatus.SC_UNPROCESSABLE_ENTITY:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_422);
                            break;
                        case HttpStatus.SC_NOT_FOUND:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.STATUS_CODE_404);
                            break;
                        default:
                            WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                            break;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    WaitingDialog.handler.sendEmptyMessage(AppointRoomData.UNKNOWN_ERROR);
                }
            }
        };
    }

    //对用户填写的参数进行URL编码
    private static String encode(String value) throws UnsupportedEncodingException {
        // A null value is returned as null instead of raising an error.
        if (value == null) {
            return null;
        }
        // URLEncoder applies form encoding, so a space becomes + and each non-ASCII character
        // becomes its UTF-8 bytes as %XX escapes. For example, two common Chinese characters
        // become six escapes.
        return URLEncoder.encode(value, HTTP.UTF_8);
    }
}
