/*
 * Maps class periods 1-13 to clock times, and decides which lessons fall in a given week or come
 * next today.
 */
package zq.whu.zswd.tools.lessons;

import java.util.Calendar;
import java.util.List;

import zq.whu.zswd.nodes.lessons.Lessons;

public class LessonsTools {
    /** Clock times of class periods 1-13. */
    private static final String[] START_TIMES = {"08:00", "08:50", "09:50", "10:40", "11:30",
            "14:05", "14:55", "15:45", "16:40", "17:30", "18:30", "19:20", "20:10"};
    private static final String[] END_TIMES = {"08:45", "09:35", "10:35", "11:25", "12:15",
            "14:50", "15:40", "16:30", "17:25", "18:15", "19:15", "20:05", "20:55"};

    /** A lesson is held in week_from..week_to, every `repeats` weeks from week_from. */
    public static boolean isThisWeekLesson(Lessons lesson, int week) {
        // With week_from 2, week_to 16 and repeats 2, the lesson is held in weeks 2, 4, …, 16. A
        // repeats of 0 or 1 means every week in the range.
        return week >= lesson.week_from && week <= lesson.week_to
                && (lesson.repeats <= 1 || (week - lesson.week_from) % lesson.repeats == 0);
    }

    /** The index of today's ongoing or next lesson by the clock; the last one when all are over. */
    public static int getCurrentLessonIndex(List<Lessons> lessons) {
        Calendar now = Calendar.getInstance();
        // Zero-padded "HH:mm" strings, so compareTo orders them as clock times.
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int current = -1;
        for (int i = 0; i < lessons.size(); i++) {
            Lessons lesson = lessons.get(i);
            // A lesson counts until its last period ends, and among those the earliest start wins.
            // At 10:00, a lesson of periods 3-4 (ends 11:25) is chosen over one of periods 5-6.
            if (getEndTime(lesson.class_over).compareTo(time) > 0
                    && (current < 0 || lesson.class_begin < lessons.get(current).class_begin)) {
                current = i;
            }
        }
        // An empty list gives -1.
        return current < 0 ? lessons.size() - 1 : current;
    }

    public static String getStartTime(int period) {
        // Periods outside 1-13 are clamped: 0 reads as period 1 and 20 as period 13.
        return START_TIMES[Math.max(1, Math.min(period, 13)) - 1];
    }

    public static String getEndTime(int period) {
        return END_TIMES[Math.max(1, Math.min(period, 13)) - 1];
    }
}
