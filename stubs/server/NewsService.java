package server;

/*
 * Replaces the news server (http://203.0.113.10:8001/news/...): categories, a paged timeline per
 * category (newest first) and the articles of campus.json. Images are served by this server under
 * /static/, so "{server}" in the data becomes the address the request came to.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import server.CampusServer.Req;
import server.CampusServer.Res;

import static server.CampusServer.detail;

final class NewsService implements CampusServer.Service {

    private final JSONObject news;

    NewsService(CampusServer server) throws Exception {
        news = server.data.getJSONObject("news");
    }

    @Override
    public Res handle(Req r) throws Exception {
        switch (r.path) {
            case "/news/categories": {
                JSONArray out = new JSONArray();
                JSONArray cats = news.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    out.put(new JSONObject().put("category", c.getString("category")).put("id", c.getInt("id")));
                }
                return Res.json(200, out.toString());
            }
            case "/news/categories/timeline":
                return timeline(r);
            case "/news/show": {
                JSONObject a = article(CampusServer.toInt(String.valueOf(r.query.get("id")), -1));
                if (a == null) return Res.json(404, detail("Not found."));
                JSONObject item = summary(a, r).put("source_url", a.getString("source_url"))
                        .put("share_url", a.getString("source_url"))
                        .put("content", a.getString("content").replace("{server}", r.base()))
                        .put("show_thumb", true);
                return Res.json(200, new JSONArray().put(item).toString());
            }
            default:
                return null;
        }
    }

    /** GET /news/categories/timeline/?category=&page=: page n of the category, newest first. */
    private Res timeline(Req r) throws Exception {
        int category = CampusServer.toInt(String.valueOf(r.query.get("category")), -1);
        int page = CampusServer.toInt(r.query.get("page") == null ? "1" : r.query.get("page"), -1);
        if (categoryName(category) == null || page < 1) return Res.json(404, detail("Not found."));
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = news.getJSONArray("articles");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("category") == category) items.add(all.getJSONObject(i));
        }
        items.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        int size = news.getInt("page_size");
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) out.put(summary(items.get(i), r));
        return Res.json(200, out.toString());
    }

    private JSONObject summary(JSONObject a, Req r) throws Exception {
        return new JSONObject().put("id", a.getInt("id")).put("title", a.getString("title"))
                .put("author", a.getString("author")).put("image", r.base() + "/static/news" + a.getInt("id") + ".png")
                .put("published", a.getString("published")).put("category", categoryName(a.getInt("category")))
                .put("tag", a.getString("tag"));
    }

    private JSONObject article(int id) throws Exception {
        JSONArray all = news.getJSONArray("articles");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    private String categoryName(int id) throws Exception {
        JSONArray cats = news.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getInt("id") == id) return cats.getJSONObject(i).getString("category");
        }
        return null;
    }
}
