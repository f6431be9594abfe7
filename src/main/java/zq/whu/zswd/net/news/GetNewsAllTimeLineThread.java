/*
 * Fetches page 1 of the timeline for each category in the given list on the calling thread, adding
 * each non-null list to res in order, and then reports through onFinished. Call getRes only after
 * onSucceed.
 */
package zq.whu.zswd.net.news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.nodes.news.NewsTimeLine;

/**
 * 获得新闻数据线程的类。
 * <br>
 */
public class GetNewsAllTimeLineThread extends GetInfoThread {

    private List<NewsCategory> cateList;
    private List<List<NewsTimeLine>> res;

    public GetNewsAllTimeLineThread(List<NewsCategory> cateList) {
        this.cateList = cateList;
        res = new ArrayList<List<NewsTimeLine>>();
    }

    @Override
    public void run() {
        try {
            // Empty downloads are skipped, so an index in res need not match an index in cateList.
            // A JSONException stops the loop, but pages fetched before it are kept.
            for (int i = 0; i < cateList.size(); i++) {
                List<NewsTimeLine> list = NewsNetUtils.getNewsTimeLine(cateList.get(i).id, 1);
                if (list != null) {
                    res.add(list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onFinished != null) {
            // This fails only when no category produced a list. For example, if one of three
            // categories succeeded, onSucceed is called.
            if (res == null || res.size() == 0) {
                onFinished.onFailed();
            } else {
                onFinished.onSucceed();
            }
        }
    }

    public List<List<NewsTimeLine>> getRes() {
        return res;
    }

}
