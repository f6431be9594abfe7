/*
 * Fetches news categories, timeline pages and single articles from a news server and parses the
 * JSON into node objects. Non-empty category and timeline downloads are written to FileCache keyed
 * by their exact URL. The FromCache variants rebuild the same URL to read them back, so both sides
 * must format URLs identically. An empty string from either source becomes null, and malformed
 * JSON throws JSONException to the caller. Article content is never cached.
 */
package zq.whu.zswd.net.news;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.nodes.news.NewsCategory;
import zq.whu.zswd.nodes.news.NewsContent;
import zq.whu.zswd.nodes.news.NewsTimeLine;
import zq.whu.zswd.tools.FileCache;
import zq.whu.zswd.tools.StringTools;

public class NewsNetUtils {

    public static List<NewsCategory> getNewsCategory() throws JSONException {
        final String URL = "http://203.0.113.10:8001/news/categories/";
        String jsonData = CustomNetUtils.downloadJsonByGET(URL);
        if (StringTools.isEmpty(jsonData)) {
            return null;
        } else {
            // The cache is written before parsing, so a malformed body is still cached and a later
            // getNewsCategoryFromCache call throws on it too.
            FileCache.getInstance().setUrlCache(URL, jsonData);
            return processCate(jsonData);
        }
    }

    /**
     * No network is used: this returns null until getNewsCategory has cached a non-empty body.
     */
    public static List<NewsCategory> getNewsCategoryFromCache() throws JSONException {
        final String URL = "http://203.0.113.10:8001/news/categories/";
        String jsonData = FileCache.getInstance().getUrlCache(URL);
        if (StringTools.isEmpty(jsonData)) {
            return null;
        } else {
            return processCate(jsonData);
        }
    }

    /**
     * Expects an array of objects, each with string fields category and id. The id is trimmed and
     * then parsed, so " 7 " becomes 7, but a non-numeric id throws NumberFormatException instead.
     * An empty array gives an empty list, not null.
     */
    private static List<NewsCategory> processCate(String jsonData) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonData);
        List<NewsCategory> list = new ArrayList<NewsCategory>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            NewsCategory newsCategory = new NewsCategory(
                    jsonObject.getString("category").trim(),
                    Integer.parseInt(jsonObject.getString("id").trim()));
            list.add(newsCategory);
        }
        return list;
    }

    public static List<NewsTimeLine> getNewsTimeLine(int cateid, int page) throws JSONException {
        // For cateid 3 and page 2 the URL ends in "?category=3&page=2". That full string is also
        // the cache key.
        final String URL = "http://203.0.113.10:8001/news/categories/timeline/?category=" +
                cateid + "&page=" + page;
        String jsonData = CustomNetUtils.downloadJsonByGET(URL);
        if (StringTools.isEmpty(jsonData)) {
            return null;
        } else {
            FileCache.getInstance().setUrlCache(URL, jsonData);
            return processTimeLine(jsonData);
        }
    }

    /**
     * This must build exactly the same URL as getNewsTimeLine, or the cache lookup misses and null
     * is returned.
     */
    public static List<NewsTimeLine> getNewsTimeLineFromCache(int cateid, int page) throws JSONException {
        final String URL = "http://203.0.113.10:8001/news/categories/timeline/?category=" +
                cateid + "&page=" + page;
        String jsonData = FileCache.getInstance().getUrlCache(URL);
        if (StringTools.isEmpty(jsonData)) {
            return null;
        } else {
            return processTimeLine(jsonData);
        }
    }

    public static NewsContent getNewsContentById(int id) throws JSONException {
        String url = "http://203.0.113.10:8001/news/show/?id=" + id ;
        String jsonData = CustomNetUtils.downloadJsonByGET(url);
        // Unlike the other fetches, this result is not cached, so there is no cache fallback for
        // an article.
        return StringTools.isEmpty(jsonData) ? null : processNewsContent(jsonData);
    }

    /**
     * All seven fields are required and trimmed. The id string is parsed the same way as in
     * processCate.
     */
    private static List<NewsTimeLine> processTimeLine(String jsonData) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonData);
        List<NewsTimeLine> list = new ArrayList<NewsTimeLine>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            NewsTimeLine newsTimeLine = new NewsTimeLine(
                    Integer.parseInt(jsonObject.getString("id").trim()),
                    jsonObject.getString("title").trim(),
                    jsonObject.getString("author").trim(),
                    jsonObject.getString("image").trim(),
                    jsonObject.getString("published").trim(),
                    jsonObject.getString("category").trim(),
                    jsonObject.getString("tag").trim());
            list.add(newsTimeLine);
        }
        return list;
    }

    private static NewsContent processNewsContent(String jsonData) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonData);
        // Only the first element of the array is used, and an empty array throws JSONException
        // here.
        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
        // Unlike the other parsers, values are not trimmed. id is read with getInt, and show_thumb
        // must be a JSON boolean.
        return new NewsContent(
                jsonObject.getInt("id"),
                jsonObject.getString("image"),
                jsonObject.getString("tag"),
                jsonObject.getString("title"),
                jsonObject.getString("author"),
                jsonObject.getString("published"),
                jsonObject.getString("category"),
                jsonObject.getString("source_url"),
                jsonObject.getString("content"),
                jsonObject.getBoolean("show_thumb"),
                jsonObject.getString("share_url")
        );
    }

}
