// Stand-in for com.smarteist.autoimageslider.SliderLayout (auto image slider 1.1.1); the real
// library is not served here. A FrameLayout holding a ViewPager with one page per added
// SliderView (image loaded with Glide, caption at the bottom) and a row of page dots; pages
// advance on their own every setScrollTimeInSec seconds while the layout is attached.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /** How the page dots show the current page. FILL: the current page's dot is filled. */
    public enum Animations {
        FILL
    }

    private final List<SliderView> sliderViews = new ArrayList<SliderView>();
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Animations indicatorAnimation = Animations.FILL;
    private int scrollTimeInSec;
    private boolean attached;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = sliderViews.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleAdvance();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new SliderAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = dp(8);
        addView(indicator, lp);
    }

    public void setIndicatorAnimation(Animations animation) {
        indicatorAnimation = animation;
        updateIndicator();
    }

    /** Seconds between automatic page changes; 0 or less stops them. */
    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
        scheduleAdvance();
    }

    public void addSliderView(SliderView sliderView) {
        sliderViews.add(sliderView);
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleAdvance();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private void scheduleAdvance() {
        handler.removeCallbacks(advance);
        if (attached && scrollTimeInSec > 0) {
            handler.postDelayed(advance, scrollTimeInSec * 1000L);
        }
    }

    private void updateIndicator() {
        int count = sliderViews.size();
        while (indicator.getChildCount() > count) {
            indicator.removeViewAt(indicator.getChildCount() - 1);
        }
        while (indicator.getChildCount() < count) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(new View(getContext()), lp);
        }
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(dp(1), Color.WHITE);
            // FILL: only the current page's dot is filled, the others are rings.
            dot.setColor(indicatorAnimation == Animations.FILL && i == current
                    ? Color.WHITE : Color.TRANSPARENT);
            indicator.getChildAt(i).setBackground(dot);
        }
        indicator.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliderViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SliderView sliderView = sliderViews.get(position);
            Context context = container.getContext();

            FrameLayout page = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(sliderView.getImageScaleType());
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            if (!TextUtils.isEmpty(sliderView.getDescription())) {
                TextView caption = new TextView(context);
                caption.setText(sliderView.getDescription());
                caption.setTextColor(Color.WHITE);
                caption.setBackgroundColor(0x99000000);
                caption.setPadding(dp(8), dp(4), dp(8), dp(4));
                caption.setSingleLine(true);
                caption.setEllipsize(TextUtils.TruncateAt.END);
                page.addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }

            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sliderView.getOnSliderClickListener() != null) {
                        sliderView.getOnSliderClickListener().onSliderClick(sliderView);
                    }
                }
            });

            container.addView(page);
            Glide.with(image).load(sliderView.getImageUrl()).into(image);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
