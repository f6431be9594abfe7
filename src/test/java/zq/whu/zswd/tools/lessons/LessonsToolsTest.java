/*
 * Unit-tests two static helpers of LessonsTools on Lessons records built in memory. The first
 * checks whether a lesson falls in a given week; the second picks the index of the day's current
 * lesson from a list.
 */
package zq.whu.zswd.tools.lessons;

import org.junit.Test;

import java.util.Arrays;

import zq.whu.zswd.nodes.lessons.Lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LessonsToolsTest {

    /**
     * Sets only the period range, the week range and the repeat step; every other field keeps its
     * default, and these tests rely on nothing else.
     */
    private static Lessons lesson(int begin, int over, int weekFrom, int weekTo, int repeats) {
        Lessons l = new Lessons();
        l.class_begin = begin;
        l.class_over = over;
        l.week_from = weekFrom;
        l.week_to = weekTo;
        l.repeats = repeats;
        return l;
    }

    @Test
    public void aLessonFallsInItsWeeksEveryRepeatsWeeksFromItsFirst() {
        // Weekly from week 3 to 8 with both ends counted, so week 2 and week 9 fall outside.
        Lessons weekly = lesson(1, 2, 3, 8, 1);
        assertFalse(LessonsTools.isThisWeekLesson(weekly, 2));
        assertTrue(LessonsTools.isThisWeekLesson(weekly, 3));
        assertTrue(LessonsTools.isThisWeekLesson(weekly, 8));
        assertFalse(LessonsTools.isThisWeekLesson(weekly, 9));

        // Weeks 3 to 9 every second week are 3, 5, 7 and 9, so 5 and 9 pass and 6 does not.
        Lessons everyOther = lesson(1, 2, 3, 9, 2);
        assertTrue(LessonsTools.isThisWeekLesson(everyOther, 5));
        assertFalse(LessonsTools.isThisWeekLesson(everyOther, 6));
        assertTrue(LessonsTools.isThisWeekLesson(everyOther, 9));
    }

    @Test
    public void theCurrentLessonIsTheEarliestNotYetOver() {
        // Both end with period 13; at any hour the one that began first (or, once the day is
        // over, the last one) is current: index 1 either way, whatever the list order says.
        assertEquals(1, LessonsTools.getCurrentLessonIndex(Arrays.asList(lesson(13, 13, 1, 20, 1),
                lesson(1, 13, 1, 20, 1))));
        // A list of one lesson gives index 0 at any hour.
        assertEquals(0, LessonsTools.getCurrentLessonIndex(Arrays.asList(lesson(1, 13, 1, 20, 1))));
    }
}
