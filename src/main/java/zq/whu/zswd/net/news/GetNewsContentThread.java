/*
 * Downloads one news item by the id given to the constructor and reports through onFinished.
 * newsContent stays null after an empty download or a JSON error, which triggers onFailed;
 * otherwise getRes returns the parsed item.
 */
package zq.whu.zswd.net.news;

import org.json.JSONException;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.nodes.news.NewsContent;

/**
 * 获得新闻数据线程的类。
 * <br>
 */
public class GetNewsContentThread extends GetInfoThread {

    private NewsContent newsContent;
    private int id = 301;

    public GetNewsContentThread(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        try {
            newsContent = NewsNetUtils.getNewsContentById(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onFinished != null) {
            if (newsContent == null) {
                onFinished.onFailed();
            } else {
                onFinished.onSucceed();
            }
        }
    }

    public NewsContent getRes() {
        return newsContent;
    }

}
