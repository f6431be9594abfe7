/*
 * Renders an HTML article body into a LinearLayout as a vertical run of TextView paragraphs and
 * ImageViews. showContentFromHtml cleans the raw string, parses it with Jsoup and passes the body
 * to analyseNode, which walks block tags (body, section, div, p, img) and decides what becomes a
 * paragraph and what becomes an image. getStrFromNode flattens the inline content of each
 * paragraph into one styled CharSequence, turning strong, em, br and span style declarations into
 * Android spans. Views are appended in document order; each image view is added empty at once and
 * filled later by CustomImageLoaderListener when the shared ImageLoader finishes.
 */
package zq.whu.zswd.ui.news.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Debug;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import zq.whu.zswd.tools.DisplayTools;
import zq.whu.zswd.tools.ImageLoaderOptions;
import zq.whu.zswd.ui.R;

public class NewsContentShowUtils {

    public static void showContentFromHtml(String content,
                                           LinearLayout contentLayout, Context context) {
        // An empty string, a missing layout or a missing context returns before any view is added;
        // content itself must not be null, since isEmpty is called on it first.
        if (content.isEmpty() || contentLayout == null || context == null) {
            return;
        }
        // 配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).build();
        // ImageLoader is a process-wide singleton and must be initialized before addImage calls
        // loadImage on it later in this walk.
        ImageLoader.getInstance().init(config);
        // 把字面量“\\r\\n”换成换行符
        content = content.replace("\\r\\n", "\n");
        // 过滤掉只含&nbsp;的空段落
        content = content.replace("<p>&nbsp;</p>", "");
        // 过滤掉&nbsp; &nbsp; &nbsp;的空格
        content = content.replace("<p>&nbsp; &nbsp; &nbsp;</p>", "");
        // The two empty-paragraph filters above match those exact strings only; a p tag with
        // attributes or different spacing is kept and reaches analyseNode as a normal paragraph.
        Log.e("######HTML", content);
        // Jsoup wraps a fragment in html, head and body, so the article content always ends up
        // under doc.body() whether or not the string had those tags.
        Document doc = Jsoup.parse(content);
        // The walk starts at body, whose branch only forwards each child element; text lying
        // directly in body outside any element is not rendered, because children() returns
        // elements only.
        analyseNode(doc.body(), contentLayout, context);

    }

    /**
     * 根据node.tagName进行分支
     *
     * @param node
     * @param contentLayout
     * @param context
     */
    private static void analyseNode(Element node, LinearLayout contentLayout,
                                    Context context) {
        // Dispatch is on the tag name, and each branch either appends views to contentLayout or
        // recurses. Tags not listed here, such as h1, table or ul, reach the last branch and
        // produce nothing, including their content.
        String nodeName = node.tagName();
        if (nodeName.equals("body")) {
            Elements elements = node.children();
            for (Element element : elements) {
                analyseNode(element, contentLayout, context);
            }
        } else if (nodeName.equals("section")) {
            // Every child element of a section is recursed into. A child section with no child
            // elements and non-empty own text is also turned into a paragraph first, because the
            // section branch itself never renders text; the centering flag is read from the
            // enclosing section's style.
            Elements elements = node.children();
            for (Element element : elements) {
                if (element.tagName().equals("section")) {
                    if (element.children().size() == 0
                            && !element.ownText().equals("")) {
                        Log.e("#####ownText", "+++++++" + element.ownText());
                        addParagraph(element.ownText(), contentLayout, context,
                                node.attr("style").contains("center"));
                    }
                }
                Log.e("#####section-child node", element.tagName());
                // For such a leaf section the recursion finds no children and adds nothing, so its
                // text is emitted only once.
                analyseNode(element, contentLayout, context);
                Log.e("#####section-child node", "</" + element.tagName());
            }
        } else if (nodeName.equals("div")) {
            // 判断是否有段落在其中
            boolean isPThere = false;
            // A div becomes a single paragraph only when none of its direct child elements is a p.
            // For example, <div>a<strong>x</strong></div> gives one TextView "ax" with a bold x,
            // while <div><p>a</p>b</div> recurses into the p only and the loose "b" is dropped.
            Elements elements_default = node.children();
            for (Element element : elements_default) {
                if (element.tagName().equals("p")) {
                    isPThere = true;
                    break;
                }
            }
            if (!isPThere) {
                // 如果没有段落在里面，就将它当做段落解析
                addParagraph(getStrFromNode(node), contentLayout, context,
                        node.attr("style").contains("center"));
            } else {
                // 如果段落在其中
                for (Element element : elements_default) {
                    analyseNode(element, contentLayout, context);
                }
            }

        } else if (nodeName.equals("p")) {
            // Only the first child element is checked. When it is an img, just that image is
            // rendered and the rest of the paragraph is skipped. When text comes before the image,
            // the whole p goes to getStrFromNode, where img counts as an unknown tag and yields
            // "". A style such as "text-align: center;" contains "center", so the paragraph is
            // centered.
            Elements elements = node.children();
            // 判断图片标签是否在段落里
            if (!elements.isEmpty() && elements.get(0).tagName().equals("img")) {
                analyseNode(elements.get(0), contentLayout, context);
            } else {
                // 如果段落中没有图片标签，说明这个段落是一个连续流，需要转成一个Str对象
                addParagraph(getStrFromNode(node), contentLayout, context,
                        node.attr("style").contains("center"));
            }
        } else if (nodeName.equals("img")) {
            // 新建一个ImageView对象放到父容器中
            addImage(node.attr("src"), contentLayout, context);
        } else {
            // 未知的标签名称
            if (Debug.isDebuggerConnected()) {
                // Unknown tags are logged only while a debugger is attached; otherwise they are
                // dropped silently.
                Log.e("解析节点时发生错误", "NewSUtil.analyseNode(156)"
                        + ":未知的tag名称" + node.tagName());
            }
        }
    }

    /**
     * 从一个段落节点（p）中提取其中的字符串str,根据节点类型向下递归
     *
     * @param node
     * @return
     */
    private static CharSequence getStrFromNode(Node node) {
        // Returns the plain text for a text node, and for an element a SpannableStringBuilder
        // holding the styled text of all its descendants; "\n" and "" cover the special cases
        // below. Spans set on an inner element survive being appended into the outer builder, so
        // text in a strong inside a colored span gets both styles.
        List<Node> childNodes = node.childNodes();
        CharSequence str = null;
        if (node instanceof TextNode) {
            // getWholeText keeps the whitespace as written, with entities already decoded by
            // Jsoup, so &nbsp; arrives as a no-break space.
            str = ((TextNode) node).getWholeText();

        } else if (node instanceof Element) {
            // 这里需要解析格式

            // 新建SpannableStringBuilder,用来存放嵌套格式后的CharSequence
            SpannableStringBuilder spannable = new SpannableStringBuilder();

            str = spannable;

            // 把子元素都append进去
            for (Node nd : childNodes) {
                // Children are appended before this element's own span is set, so the span can
                // cover the full range 0..length(); an element with no text gets a zero-length
                // span.
                spannable.append(getStrFromNode(nd));
            }

            // 解析元素自身
            // 判断节点名称
            // 在spannable的基础上进行操作

            if (((Element) node).tagName().equals("br")) {
                // br has no children, so the empty builder is dropped and a single newline is
                // returned instead.
                str = "\n";
            } else if (((Element) node).tagName().equals("strong")) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (((Element) node).tagName().equals("em")) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                        spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (((Element) node).tagName().equals("span")) {
                // 如果是span标签，则需要对其style属性进行解析
                // 在spannable的基础上继续操作
                if (node.hasAttr("style")) {
                    // 创建一个Map来存放样式名称，样式值
                    Map<String, String> styleMap = new HashMap<String, String>();
                    // 正则表达式匹配
                    Pattern pattern = Pattern
                            .compile("\\s*([^:\\s]+)\\s*:\\s*([^;\\s]+)\\s*;\\s*");
                    // The pattern captures name:value pairs that each end in a semicolon. For
                    // style="color: #ff0000; text-decoration: underline;" the map gets
                    // color=#ff0000 and text-decoration=underline. A last declaration without a
                    // trailing semicolon is not captured, and a repeated property keeps its last
                    // value because put overwrites.
                    Matcher matcher = pattern
                            .matcher(node.attr("style"));
                    while (matcher.find()) {
                        styleMap.put(matcher.group(1), matcher.group(2));
                    }

                    // 遍历Map，并对对应的属性进行解析
                    for (Map.Entry<String, String> mapData : styleMap
                            .entrySet()) {
                        // parseColor takes #RRGGBB, #AARRGGBB and a fixed set of color names. Any
                        // other value throws and is caught below, so that property leaves the text
                        // unstyled.
                        if (mapData.getKey().equals("background-color")) {
                            try {
                                spannable.setSpan(new BackgroundColorSpan(Color
                                                .parseColor(mapData.getValue())), 0,
                                        spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (IllegalArgumentException e) {
                                // parseColor不认识的颜色（如transparent、rgb(...)）不设置背景色
                            }
                        } else if (mapData.getKey().equals("color")) {
                            // 如果color为inherit直接转为默认颜色
                            if (mapData.getValue().equals("inherit")) {
                                // inherit becomes black before parsing, since parseColor would
                                // reject the word.
                                mapData.setValue("#000000");
                            }
                            try {
                                spannable.setSpan(new ForegroundColorSpan(Color
                                                .parseColor(mapData.getValue())), 0,
                                        spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (IllegalArgumentException e) {
                                // parseColor不认识的颜色（如transparent、rgb(...)）保持默认颜色
                            }
                        } else if (mapData.getKey().equals("text-decoration")) {
                            // Only underline and line-through add a span; other text-decoration
                            // values, such as none, are ignored.
                            if (mapData.getValue().equals("underline")) {
                                spannable.setSpan(new UnderlineSpan(), 0,
                                        spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (mapData.getValue().equals("line-through")) {
                                spannable.setSpan(new StrikethroughSpan(), 0,
                                        spannable.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // Other properties, such as font-size, are ignored and are logged only
                            // while a debugger is attached.
                            if (Debug.isDebuggerConnected()) {
                                Log.e("解析节点时发生错误",
                                        "NewSUtil.getStrFormNode(213)"
                                                + ":未知的style属性名");
                            }
                        }
                    }
                }
            } else if (!((Element) node).tagName().equals("p") && !((Element) node).tagName().equals("div")) {
                // Any element other than br, strong, em, span, p and div returns "", which
                // discards the text of all its descendants: <a>link</a> or <b>x</b> yields
                // nothing. p and div skip this branch and keep their children's text with no extra
                // style.
                if (Debug.isDebuggerConnected()) {
                    Log.e("解析节点时发生错误", "NewsUtil.getStrFormNode(241)"
                            + ":未知的tag名称" + ((Element) node).tagName());
                }
                str = "";
            }
        } else {
            if (Debug.isDebuggerConnected()) {
                Log.e("解析节点时发生错误", "NewsUtil.getStrFormNode(246)"
                        + ":Node的实例类型未知");
            }
            // Nodes that are neither text nor elements, such as comments or data nodes, contribute
            // nothing.
            str = "";

        }
        return str;
    }

    /**
     * 将CharSquence以段落的方式加入到页面中
     *
     * @param str
     * @param contentLayout
     * @param context
     * @param isCenter
     */
    private static void addParagraph(CharSequence str,
                                     LinearLayout contentLayout, Context context, boolean isCenter) {
        // Each call appends a new full-width TextView at the end of contentLayout, so paragraphs
        // appear in the order analyseNode visits them.
        TextView textview_content = new TextView(context);
        // 设置高度为自适应，宽度为匹配父容器
        LinearLayout.LayoutParams params_tv = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置段落间距
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources()
                        .getDisplayMetrics());
        // The 4dp margin is converted to pixels for the screen density, 8px at density 2.0.
        // LinearLayout does not merge margins, so two adjacent paragraphs are 8dp apart.
        params_tv.setMargins(0, margin, 0, margin);
        textview_content.setLayoutParams(params_tv);
        // 设置字体大小
        textview_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 将行距调整为1.5倍
        textview_content.setLineSpacing(0, 1.5f);
        // 是否居中
        if (isCenter) {
            // Gravity.CENTER centers each line horizontally; without it the TextView keeps its
            // default start alignment.
            textview_content.setGravity(Gravity.CENTER);
        }

        // 直接设置样式好了
        textview_content.setText(str);
        contentLayout.addView(textview_content);
    }

    /**
     * 新建一个ImageView将图片加入到contentLayout中
     *
     * @param url
     * @param contentLayout
     * @param context
     */
    private static void addImage(String url, LinearLayout contentLayout,
                                 Context context) {
        // 新建一个ImageView对象放到父容器中
        ImageView imageview_content = new ImageView(context);
        // 设置图片缩放类型，防止图片拉伸变形
        imageview_content.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is added before loading starts, so the image keeps its place among the
        // paragraphs even though the bitmap arrives later. Until then it shows the placeholder set
        // in onLoadingStarted.
        contentLayout.addView(imageview_content);

        // 好了，图片的来源有了，来配置图片加载设置吧
        ImageLoader.getInstance().loadImage(
                DisplayTools.getArticleImageUrl(context, url),
                ImageLoaderOptions.getInstance(),
                new CustomImageLoaderListener(context, imageview_content, contentLayout));
    }


    /**
     * Focus：自定义的ImageLoaderListener
     * 完成ImageLoaderListener的接口回调
     */
    private static class CustomImageLoaderListener implements ImageLoadingListener {
        /**
         * Holds the target view and its container, so the callback, which runs after addImage has
         * returned, can size the image to the container's width.
         */
        private Context context;
        private ImageView imageView;
        private LinearLayout contentLayout;

        public CustomImageLoaderListener(Context context,
                                         ImageView imageView, LinearLayout contentLayout) {
            super();
            this.context = context;
            this.imageView = imageView;
            this.contentLayout = contentLayout;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Shown while the download is in progress.
            imageView.setImageResource(R.drawable.img_system_pic);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failure and cancellation both show the same fallback drawable.
            imageView.setImageResource(R.drawable.img_system_pic_l);
        }

        /**
         * The height keeps the bitmap's aspect ratio at the container's current width: a 1080px
         * wide layout and a 600x400 bitmap give 1080*400/600 = 720px. Multiplying before dividing
         * keeps the integer result from losing precision.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap bitmap) {
            // 图片解析后得到Bitmap
            // 计算bitmap的真实宽高，并根据父布局长度设置图片长宽
            LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(
                    contentLayout.getWidth(), contentLayout.getWidth()
                    * bitmap.getHeight() / bitmap.getWidth());

            // 设置间距
            int imgMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, context
                            .getResources().getDisplayMetrics());
            // The 20dp margins, 40px at density 2.0, space images further apart than the 4dp
            // paragraph margins.
            params_img.setMargins(0, imgMargin, 0, imgMargin);
            // ScaleType已在addImage中设置
            imageView.setLayoutParams(params_img);
            // The layout params are set before the bitmap, so the view is measured at the computed
            // box and FIT_CENTER scales the bitmap into it without distortion.
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // The same fallback as a failure.
            imageView.setImageResource(R.drawable.img_system_pic_l);
        }

    }

}
