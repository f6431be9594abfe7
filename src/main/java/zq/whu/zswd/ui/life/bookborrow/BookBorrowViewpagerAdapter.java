package zq.whu.zswd.ui.life.bookborrow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two fixed pages, current then history. The order must match tabTitles and the position checks in
 * BookBorrowActivity.
 */
public class BookBorrowViewpagerAdapter extends FragmentPagerAdapter {
    private int isHistory = 0;
    private final int PAGE_COUNT = 2;
    private String tabTitles[] = new String[]{"当前借阅", "历史借阅"};

    public BookBorrowViewpagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null. getCount limits the pager to those two.
        Fragment mFragment = null;
        switch (position) {
            case 0:
                isHistory = 1;
                mFragment = CurrentRecordFragment.newInstance();
                break;
            case 1:
                isHistory = 0;
                mFragment = HistoryRecordFragment.newInstance();
                break;
        }
        return mFragment;
    }

    public int getIsHistory() {
        return isHistory;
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
