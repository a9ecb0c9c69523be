/*
 * Declares an indicator that also receives page-change events, binds to a pager, optionally at a
 * starting page, and refreshes when the data changes.
 */
package com.dalrovik.scroll.viewpager;

import android.support.v4.view.ViewPager;

/**
 * Indicator that follows the pages of a {@link HackyViewPager}.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(HackyViewPager view);

    public void setViewPager(HackyViewPager view, int initialPosition);

    public void notifyDataSetChanged();

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
