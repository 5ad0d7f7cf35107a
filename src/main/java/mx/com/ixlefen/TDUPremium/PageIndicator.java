/*
 * Declares a page indicator that attaches to a ViewPager, follows its page changes and can pass
 * them on to one extra listener.
 */
package mx.com.ixlefen.TDUPremium;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
