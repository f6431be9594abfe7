/*
 * Lets the user pick a date with three wheel pickers in a window anchored to the bottom, and
 * writes that date back to AppointRoomData on confirm. The pickers start at the date held in
 * AppointRoomData. When the year or month changes, the day picker switches among four prebuilt
 * lists of 28 to 31 days and the chosen day is clamped into the new range. Every picker listener
 * recomputes the weekday label from the three selected values. Nothing is stored until confirm,
 * which also sets isHaveToRefresh; cancel discards the selection.
 */
package zq.whu.zswd.ui.life.appointroom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import zq.mdlib.mdwidget.ButtonFlat;
import zq.whu.zswd.ui.R;

public class SelectDateActivity extends Activity {
    /**
     * Working copy of the date, seeded from AppointRoomData when the activity is constructed. The
     * shared values change only in the confirm listener.
     */
    private int selectedYear = AppointRoomData.currentYear;
    private int selectedMonth = AppointRoomData.currentMonth;
    private int selectedDay = AppointRoomData.currentDay;
    /**
     * Weekday text without its prefix; the label puts "周" in front of it.
     */
    private String showDayOfWeek = AppointRoomData.dayOfWeek;

    private ButtonFlat confirm;
    private ButtonFlat cancel;
    private AppointRoomPicker yearPicker;
    private AppointRoomPicker monthPicker;
    private AppointRoomPicker dayPicker;
    private TextView dayOfWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        setContentView(R.layout.appointroom_select_date_activity_layout);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        findViewsById();

        // The first label uses the stored weekday as given; it is recomputed only after a picker
        // selection.
        dayOfWeek.setText("周" + showDayOfWeek);

        int i;
        List<String> yearData = new ArrayList<String>();
        // Year choices run from 2014 to the year after the shown date, and at least to 2020.
        for (i = 2014; i <= Math.max(2020, selectedYear + 1); i++) {
            yearData.add(Integer.toString(i) + "年");
        }
        yearPicker.setData(yearData);

        List<String> monthData = new ArrayList<String>();
        for (i = 1; i <= 12; i++) {
            monthData.add(Integer.toString(i) + "月");
        }
        monthPicker.setData(monthData);

        // The four lists are built once and reused. The listeners compare the picker's current
        // list by reference, so swaps must pass these same objects for the comparison to skip
        // redundant resets.
        final List<String> dayData28 = new ArrayList<String>();
        for (i = 1; i <= 28; i++) {
            dayData28.add(Integer.toString(i) + "日");
        }
        final List<String> dayData29 = new ArrayList<String>();
        for (i = 1; i <= 29; i++) {
            dayData29.add(Integer.toString(i) + "日");
        }
        final List<String> dayData30 = new ArrayList<String>();
        for (i = 1; i <= 30; i++) {
            dayData30.add(Integer.toString(i) + "日");
        }
        final List<String> dayData31 = new ArrayList<String>();
        for (i = 1; i <= 31; i++) {
            dayData31.add(Integer.toString(i) + "日");
        }

        // Pick the day list before selecting an index. February gets 29 days in leap years and 28
        // otherwise.
        if (new GregorianCalendar().isLeapYear(selectedYear) && selectedMonth == 2) {
            dayPicker.setData(dayData29);
        }
        if (!new GregorianCalendar().isLeapYear(selectedYear) && selectedMonth == 2) {
            dayPicker.setData(dayData28);
        }
        // Months 1 to 12 each match exactly one of the four branches, so the day picker always
        // gets a list before its index is set.
        if (selectedMonth != 2 && (selectedMonth == 1 || selectedMonth == 3 || selectedMonth == 5
                || selectedMonth == 7 || selectedMonth == 8 || selectedMonth == 10 || selectedMonth == 12)) {
            dayPicker.setData(dayData31);
        }
        if (selectedMonth != 2 && (selectedMonth == 2 || selectedMonth == 4 || selectedMonth == 6
                || selectedMonth == 9 || selectedMonth == 11)) {
            dayPicker.setData(dayData30);
        }

        // Pickers are zero-based: 2016 maps to index 2, March to 2, the 15th to 14. The stored
        // date must fall in the year list and fit its month's list.
        yearPicker.setSelected(selectedYear - 2014);
        monthPicker.setSelected(selectedMonth - 1);
        dayPicker.setSelected(selectedDay - 1);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only here does the picked date reach AppointRoomData, together with the
                // isHaveToRefresh flag.
                AppointRoomData.currentYear = selectedYear;
                AppointRoomData.currentMonth = selectedMonth;
                AppointRoomData.currentDay = selectedDay;
                AppointRoomData.dayOfWeek = showDayOfWeek;
                AppointRoomData.isHaveToRefresh = true;
                SelectDateActivity.this.finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectDateActivity.this.finish();
            }
        });

        yearPicker.setOnSelectListener(new AppointRoomPicker.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Labels are parsed by cutting at the unit character: "2016年" gives 2016.
                selectedYear = Integer.parseInt(text.split("年")[0]);
                // A year change matters only for February. Moving from 2015 to 2016 while February
                // is selected swaps 28 days for 29. Branches whose list is already shown are
                // skipped by the reference check.
                if (new GregorianCalendar().isLeapYear(selectedYear) && (selectedMonth == 2)
                        && dayPicker.getData() != dayData29) {
                    dayPicker.setData(dayData29);
                    // Clamp before selecting: day 29 moving into the 28-day list becomes 28, so
                    // the picker index is 27.
                    selectedDay = (selectedDay <= dayData29.size()) ? selectedDay : dayData29.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (!new GregorianCalendar().isLeapYear(selectedYear) && (selectedMonth == 2)
                        && dayPicker.getData() != dayData28) {
                    dayPicker.setData(dayData28);
                    selectedDay = (selectedDay <= dayData28.size()) ? selectedDay : dayData28.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (selectedMonth != 2 && (selectedMonth == 1 || selectedMonth == 3 || selectedMonth == 5
                        || selectedMonth == 7 || selectedMonth == 8 || selectedMonth == 10 || selectedMonth == 12)
                        && dayPicker.getData() != dayData31) {
                    dayPicker.setData(dayData31);
                    selectedDay = (selectedDay <= dayData31.size()) ? selectedDay : dayData31.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (selectedMonth != 2 && (selectedMonth == 2 || selectedMonth == 4 || selectedMonth == 6
                        || selectedMonth == 9 || selectedMonth == 11)
                        && dayPicker.getData() != dayData30) {
                    dayPicker.setData(dayData30);
                    selectedDay = (selectedDay <= dayData30.size()) ? selectedDay : dayData30.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                // The weekday is computed from the clamped day, so the label matches the day
                // picker.
                showDayOfWeek = AppointRoomTools.getDayOfWeek(selectedYear, selectedMonth, selectedDay);
                dayOfWeek.setText("周" + showDayOfWeek);
            }
        });

        monthPicker.setOnSelectListener(new AppointRoomPicker.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same list switching and clamping as the year listener. For example, going from
                // January 31 to February in 2015 turns the day into 28.
                selectedMonth = Integer.parseInt(text.split("月")[0]);
                if (new GregorianCalendar().isLeapYear(selectedYear) && (selectedMonth == 2)
                        && dayPicker.getData() != dayData29) {
                    dayPicker.setData(dayData29);
                    selectedDay = (selectedDay <= dayData29.size()) ? selectedDay : dayData29.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (!new GregorianCalendar().isLeapYear(selectedYear) && (selectedMonth == 2)
                        && dayPicker.getData() != dayData28) {
                    dayPicker.setData(dayData28);
                    selectedDay = (selectedDay <= dayData28.size()) ? selectedDay : dayData28.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (selectedMonth != 2 && (selectedMonth == 1 || selectedMonth == 3 || selectedMonth == 5
                        || selectedMonth == 7 || selectedMonth == 8 || selectedMonth == 10 || selectedMonth == 12)
                        && dayPicker.getData() != dayData31) {
                    dayPicker.setData(dayData31);
                    selectedDay = (selectedDay <= dayData31.size()) ? selectedDay : dayData31.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                if (selectedMonth != 2 && (selectedMonth == 2 || selectedMonth == 4 || selectedMonth == 6
                        || selectedMonth == 9 || selectedMonth == 11)
                        && dayPicker.getData() != dayData30) {
                    dayPicker.setData(dayData30);
                    selectedDay = (selectedDay <= dayData30.size()) ? selectedDay : dayData30.size();
                    dayPicker.setSelected(selectedDay - 1);
                }
                showDayOfWeek = AppointRoomTools.getDayOfWeek(selectedYear, selectedMonth, selectedDay);
                dayOfWeek.setText("周" + showDayOfWeek);
            }
        });

        dayPicker.setOnSelectListener(new AppointRoomPicker.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // A day change never replaces the list; only the weekday label is refreshed.
                selectedDay = Integer.parseInt(text.split("日")[0]);
                showDayOfWeek = AppointRoomTools.getDayOfWeek(selectedYear, selectedMonth, selectedDay);
                dayOfWeek.setText("周" + showDayOfWeek);
            }
        });
    }

    /**
     * Binds the pickers, buttons and weekday label. It must run after setContentView and before
     * onCreate touches any of these fields.
     */
    private void findViewsById() {
        confirm = (ButtonFlat) this.findViewById(R.id.appointroom_select_date_confirm);
        cancel = (ButtonFlat) this.findViewById(R.id.appointroom_select_date_cancel);
        yearPicker = (AppointRoomPicker) this.findViewById(R.id.selectYearPicker);
        monthPicker = (AppointRoomPicker) this.findViewById(R.id.selectMonthPicker);
        dayPicker = (AppointRoomPicker) this.findViewById(R.id.selectDayPicker);
        dayOfWeek = (TextView) this.findViewById(R.id.dayOfWeekTextView);
    }
}
