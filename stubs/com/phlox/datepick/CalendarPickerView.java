// Stand-in for com.phlox.datepick.CalendarPickerView (date picker library); the real library is
// not served here. A month title with previous/next month buttons above a CalendarNumbersView;
// starts on the current month. Tapping a day reports it to the listener.
package com.phlox.datepick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarPickerView extends LinearLayout {

    private final TextView title;
    private final CalendarNumbersView numbers;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("Prev");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText("Next");
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        numbers = new CalendarNumbersView(context);
        addView(numbers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showTitle();

        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
    }

    public void setListener(CalendarNumbersView.DateSelectionListener listener) {
        numbers.setListener(listener);
    }

    private void moveMonth(int delta) {
        Calendar month = numbers.getShownMonth();
        month.add(Calendar.MONTH, delta);
        numbers.setShownMonth(month);
        showTitle();
    }

    private void showTitle() {
        title.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault())
                .format(numbers.getShownMonth().getTime()));
    }
}
