/*
 * Tests NewsContentShowUtils.showContentFromHtml, which fills a LinearLayout with one TextView per
 * HTML block. It checks that bold, italic, colour, underline and strike-through become spans over
 * exactly the styled characters, that centred paragraphs get centre gravity, and that br becomes a
 * line break. It also checks that colour forms it cannot read still leave the text in place.
 */
package zq.whu.zswd.ui.news.content;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsContentShowUtilsTest {

    private static void assertSpan(Spanned text, Object span, String covered) {
        // Checks that the span covers exactly the given characters, no more and no fewer.
        assertEquals(covered, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    }

    @Test
    public void paragraphsKeepTheirStyles() {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        // Four blocks go in, but the assertion below expects three views: the paragraph holding
        // only a non-breaking space yields no view.
        NewsContentShowUtils.showContentFromHtml("<p>&nbsp;</p>"
                + "<p>甲<strong>粗</strong><em>斜</em><span style=\"color: #ff0000; text-decoration: underline;\">红</span>"
                + "<span style=\"text-decoration:line-through;\">删</span></p>"
                + "<p style=\"text-align: center;\">中</p><div>上<br>下</div>", layout, RuntimeEnvironment.getApplication());

        assertEquals(3, layout.getChildCount());
        TextView first = (TextView) layout.getChildAt(0);
        Spanned text = (Spanned) first.getText();
        assertEquals("甲粗斜红删", text.toString());
        // Exactly two StyleSpans are expected, one bold and one italic. Their order is not fixed,
        // so the loop picks the expected text by each span's style.
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, styles.length);
        for (StyleSpan s : styles) {
            assertSpan(text, s, s.getStyle() == Typeface.BOLD ? "粗" : "斜");
        }
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // "#ff0000" must become exactly Color.RED, the same ARGB value.
        assertEquals(Color.RED, colour.getForegroundColor());
        assertSpan(text, colour, "红");
        assertSpan(text, text.getSpans(0, text.length(), UnderlineSpan.class)[0], "红");
        assertSpan(text, text.getSpans(0, text.length(), StrikethroughSpan.class)[0], "删");

        TextView centred = (TextView) layout.getChildAt(1);
        assertEquals("中", centred.getText().toString());
        // "text-align: center" maps to Gravity.CENTER on the whole TextView, not to a span.
        assertEquals(Gravity.CENTER, centred.getGravity());
        // The br inside the div becomes a newline within a single TextView.
        assertEquals("上\n下", ((TextView) layout.getChildAt(2)).getText().toString());
    }

    @Test
    public void colourFormsItCannotReadLeaveTheText() {
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        NewsContentShowUtils.showContentFromHtml("<p><span style=\"background-color: transparent;"
                + " color: rgb(51,51,51);\">灰</span></p>", layout, RuntimeEnvironment.getApplication());
        // Only the text is checked, so "transparent" and "rgb(...)" may be ignored, but must not
        // drop or break the paragraph.
        assertEquals("灰", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
