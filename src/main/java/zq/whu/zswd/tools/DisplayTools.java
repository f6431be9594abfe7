/*
 * Both methods pass the URL through CustomNetUtils.serverUrl and ignore the Context, so they
 * return identical results; a null URL comes back as null.
 */
package zq.whu.zswd.tools;

import android.content.Context;

import zq.whu.zswd.net.CustomNetUtils;

/**
 * Addresses of the images the news screens show. The images come from the same server as the
 * news, so the written address goes through the zswd.server setting like every request.
 */
public class DisplayTools {

    /**
     * The small image of a timeline entry (cards of the news tab, rows of a category).
     */
    public static String getSmallImageUrl(Context context, String url) {
        return CustomNetUtils.serverUrl(url);
    }

    /**
     * An image of an article: its thumbnail or an img of its body.
     */
    public static String getArticleImageUrl(Context context, String url) {
        return CustomNetUtils.serverUrl(url);
    }
}
