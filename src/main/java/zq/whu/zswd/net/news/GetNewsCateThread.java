/*
 * Loads the news category list over the network when run and signals onFinished. res stays null
 * after an empty download or a JSON error, and that case calls onFailed.
 */
package zq.whu.zswd.net.news;

import java.util.List;

import org.json.JSONException;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.nodes.news.NewsCategory;

/**
 * 获得新闻数据线程的类。
 * <br>
 */
public class GetNewsCateThread extends GetInfoThread {

    private List<NewsCategory> res;

    @Override
    public void run() {
        try {
            res = NewsNetUtils.getNewsCategory();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onFinished != null) {
            if (res == null) {
                onFinished.onFailed();
            } else {
                onFinished.onSucceed();
            }
        }
    }

    public List<NewsCategory> getRes() {
        return res;
    }

}
