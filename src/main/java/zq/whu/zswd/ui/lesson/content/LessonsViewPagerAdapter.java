/*
 * Supplies one lesson table fragment per pager page, passing position + 1 so page 0 shows week 1.
 */
package zq.whu.zswd.ui.lesson.content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LessonsViewPagerAdapter extends FragmentPagerAdapter {

	public LessonsViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return LessonsContentTableFragment.getInstance(position+1);
	}

	@Override
	public int getCount() {
		// A fixed count of 99 pages.
		return 99;
	}
	
	@Override
	public int getItemPosition(Object object) {   
	    // POSITION_NONE makes notifyDataSetChanged rebuild every page.
	    return POSITION_NONE;
	} 
}
