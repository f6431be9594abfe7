/*
 * Supplies the two borrowing pages to the ViewPager. A position that matches
 * CurrentRecordFragment.PAGE or HistoryRecordFragment.PAGE creates that fragment, and tab labels
 * are read from tabTitles by position.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BookBorrowViewpagerAdapter extends FragmentPagerAdapter {
    /**
     * 1 if the last getItem call built the current fragment, 0 for history. FragmentPagerAdapter
     * calls getItem only when a page is not yet in the FragmentManager, so this tracks the last
     * creation, not the visible tab.
     */
    private int isCurrent = 0;
    private final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"当前借阅", "历史借阅"};

    public BookBorrowViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case CurrentRecordFragment.PAGE:
                isCurrent = 1;
                fragment = CurrentRecordFragment.newInstance();
                break;
            case HistoryRecordFragment.PAGE:
                isCurrent = 0;
                fragment = HistoryRecordFragment.newInstance();
                break;
        }
        return fragment;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
