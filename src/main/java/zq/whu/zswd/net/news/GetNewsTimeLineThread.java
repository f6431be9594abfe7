package zq.whu.zswd.net.news;

import java.util.List;

import org.json.JSONException;

import zq.whu.zswd.net.GetInfoThread;
import zq.whu.zswd.nodes.news.NewsTimeLine;

/**
 * 获得新闻数据线程的类。
 * <br>
 */
public class GetNewsTimeLineThread extends GetInfoThread {

    private List<NewsTimeLine> res;
    private int cate;
    private int page;

    /**
     * cate is the category id and page the page number. Both go into the request query unchanged.
     */
    public GetNewsTimeLineThread(int cate, int page) {
        this.cate = cate;
        this.page = page;
    }

    @Override
    public void run() {
        try {
            res = NewsNetUtils.getNewsTimeLine(cate, page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // res is null after an empty download or a parse error, which calls onFailed. An empty
        // page counts as success.
        if (onFinished != null) {
            if (res == null) {
                onFinished.onFailed();
            } else {
                onFinished.onSucceed();
            }
        }
    }


    public List<NewsTimeLine> getRes() {
        return res;
    }

}
