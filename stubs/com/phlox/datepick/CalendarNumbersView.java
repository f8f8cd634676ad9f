// Stand-in for com.phlox.datepick.CalendarNumbersView (date picker library); the real library is
// not served here. Shows the days of one month as rows of seven day cells (TextViews);
// tapping a day marks it and reports it to the listener.
package com.phlox.datepick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarNumbersView extends LinearLayout {

    public interface DateSelectionListener {
        void onDateSelected(Calendar date);
    }

    private static final int SELECTED_BACKGROUND = 0xFF1E88E5;

    private DateSelectionListener listener;
    /** First day of the shown month, at midnight. */
    private final Calendar shownMonth = Calendar.getInstance();
    private Calendar selectedDate;

    public CalendarNumbersView(Context context) {
        this(context, null);
    }

    public CalendarNumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setShownMonth(Calendar.getInstance());
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    public Calendar getShownMonth() {
        return (Calendar) shownMonth.clone();
    }

    /** Shows the month that contains the given date. */
    public void setShownMonth(Calendar month) {
        shownMonth.clear();
        shownMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        build();
    }

    private void build() {
        removeAllViews();

        LinearLayout names = newRow();
        SimpleDateFormat dayName = new SimpleDateFormat("EE", Locale.getDefault());
        Calendar c = (Calendar) shownMonth.clone();
        int firstDayOfWeek = c.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            c.set(Calendar.DAY_OF_WEEK, (firstDayOfWeek - 1 + i) % 7 + 1);
            TextView name = newCell(dayName.format(c.getTime()));
            name.setTextColor(Color.GRAY);
            names.addView(name);
        }

        int leading = (shownMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < leading + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
            }
            if (cell < leading) {
                row.addView(newCell(""));
                continue;
            }
            final int day = cell - leading + 1;
            TextView dayCell = newCell(String.valueOf(day));
            dayCell.setClickable(true);
            if (isSelected(day)) {
                dayCell.setBackgroundColor(SELECTED_BACKGROUND);
                dayCell.setTextColor(Color.WHITE);
            } else {
                dayCell.setTextColor(Color.BLACK);
            }
            dayCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDay(day);
                }
            });
            row.addView(dayCell);
        }
        while (row != null && row.getChildCount() < 7) {
            row.addView(newCell(""));
        }
    }

    private void selectDay(int day) {
        Calendar date = (Calendar) shownMonth.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        selectedDate = date;
        build();
        if (listener != null) {
            listener.onDateSelected((Calendar) date.clone());
        }
    }

    private boolean isSelected(int day) {
        return selectedDate != null
                && selectedDate.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                && selectedDate.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH)
                && selectedDate.get(Calendar.DAY_OF_MONTH) == day;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int pad = Math.round(6 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return cell;
    }
}
