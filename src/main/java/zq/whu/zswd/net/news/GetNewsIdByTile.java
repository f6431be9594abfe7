package zq.whu.zswd.net.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.nodes.news.NewsContent;
import zq.whu.zswd.ui.news.content.NewsContentActivity;

/**
 * Finds the id of the news item whose title equals params[0] and opens it in NewsContentActivity.
 * Returns 301 when no title matches.
 */
public class GetNewsIdByTile extends AsyncTask<String, Void, Integer> {

    Context context;

    public GetNewsIdByTile(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... params) {

        int id = 301;
        try {
            List<NewsCategory> cates = NewsNetUtils.getNewsCategory();
            // The first entry on page 1 of each category is taken as that category's newest id.
            // The starting value keeps id at 301 or above, also when no categories came back.
            for (int i = 0; cates != null && i < cates.size(); i++) {
                final String URL = "http://203.0.113.10:8001/news/categories/timeline/?category="
                        + cates.get(i).id
                        + "&page=1";
                String jsonData = CustomNetUtils.downloadJsonByGET(URL);
                // An empty download makes this throw. The scan then starts from the highest id
                // found so far.
                int newestId = new JSONArray(jsonData).getJSONObject(0).getInt("id");
                if (newestId > id) {
                    id = newestId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Walk down from the newest id until a news item with the given title is found
        while (id > 300) {
            try {
                NewsContent nc = NewsNetUtils.getNewsContentById(id);
                // An empty download gives null: that id is skipped
                if (nc != null && nc.title.equals(params[0])) {
                    return nc.id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The loop stops once id reaches 300, so ids of 300 and below are never checked.
            id--;
        }
        return 301;
    }

    @Override
    protected void onPostExecute(Integer newsId) {
        super.onPostExecute(newsId);
        // Runs on the UI thread with the Context passed to the constructor.
        Intent intent = new Intent(context, NewsContentActivity.class);
        intent.putExtra("news_id", newsId);
        context.startActivity(intent);
    }
}
