// Stand-in for com.ogaclejapan.smarttablayout.SmartTabLayout (ogaclejapan SmartTabLayout): a scrolling
// strip with one tab per ViewPager page, titled by the adapter's getPageTitle. Tapping a tab selects
// its page; the selected tab is marked selected and underlined. A tab is a TextView, or the layout
// named by the XML attributes stl_customTabTextLayoutId / stl_customTabTextViewId (the title goes to
// that TextView).
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int customTabLayoutId;
    private int customTabTextViewId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private int selectedPosition;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Only these two attributes are read; the library's other stl_ attributes (indicator
        // colour and thickness, dividers, distributeEvenly) are ignored, so the indicator is
        // always 2dp in one fixed colour.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("stl_customTabTextLayoutId".equals(attrs.getAttributeName(i))) {
                    customTabLayoutId = attrs.getAttributeResourceValue(i, 0);
                } else if ("stl_customTabTextViewId".equals(attrs.getAttributeName(i))) {
                    customTabTextViewId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        indicatorHeight = dp(2);
        indicatorPaint.setColor(0xFF33B5E5);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = createTabView(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Every tab gets an equal share of the width, where the library sizes tabs to their
            // content unless stl_distributeEvenly is set.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    private View createTabView(CharSequence title) {
        if (customTabLayoutId != 0) {
            View tab = LayoutInflater.from(getContext()).inflate(customTabLayoutId, tabStrip, false);
            TextView text = (TextView) (customTabTextViewId != 0 ? tab.findViewById(customTabTextViewId) : tab);
            if (text != null) {
                text.setText(title);
            }
            return tab;
        }
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setAllCaps(true);
        text.setPadding(dp(16), dp(12), dp(16), dp(12));
        text.setText(title);
        return text;
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    private void select(int position) {
        selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab != null) {
            int bottom = getHeight() - getPaddingBottom();
            canvas.drawRect(tab.getLeft(), bottom - indicatorHeight, tab.getRight(), bottom, indicatorPaint);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        /**
         * The indicator does not follow a swipe: only onPageSelected moves it, where the library
         * slides it along with positionOffset.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
