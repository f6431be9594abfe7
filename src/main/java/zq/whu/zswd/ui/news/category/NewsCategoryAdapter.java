/*
 * Pager adapter with one page per news category, each page titled with the category name and
 * filled by a list fragment built from the category's id. The base class may call getItem again
 * for a position, so a page must be fully rebuilt from that id.
 */
package zq.whu.zswd.ui.news.category;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import zq.whu.zswd.nodes.news.NewsCategory;

/**
 * 新闻每一个分类的适配器
 */
public class NewsCategoryAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "NewsCategoryAdapter";
    private Context mContext;
    private List<NewsCategory> cateList;
    private FragmentManager mFragmentManager;

    public NewsCategoryAdapter(Context context, List<NewsCategory> cateList, FragmentManager fm){
        super(fm);

        mContext = context;
        mFragmentManager = fm;
        this.cateList = cateList;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call, keyed only by the category id.
        return NewsCategoryListFragment.getInstance(cateList.get(position).id);
    }

    @Override
    public int getCount() {
        return cateList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return cateList.get(position).category;
    }
}
