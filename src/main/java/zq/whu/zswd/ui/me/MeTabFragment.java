/*
 * Shows the "me" tab as a vertical RecyclerView driven by MeTabRecyclerViewAdapter, built from the
 * user name and SID stored in SharedPreferencesTools. The inflated root view is kept across
 * onCreateView calls. The first call inflates it and runs init(), which sets up the list, binds
 * data and registers the list with MaterialViewPagerHelper. Later calls only rebuild the adapter.
 * onResume and onPause bracket page tracking with MobclickAgent.
 */
package zq.whu.zswd.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import zq.mdlib.mdviewpager.MaterialViewPagerHelper;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.BaseFragment;
import zq.whu.zswd.ui.R;

public class MeTabFragment extends BaseFragment {

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;

    private View rootView;

    private MeTabRecyclerViewAdapter meTabRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // On a repeat call the kept view is reused without inflating or registering again, and
        // only initData runs, so a login made in the meantime shows up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.me_tab_fragment, container, false);
            init();
        }else{
            initData();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化
     */
    private void init() {
        // Must run first because the following lines use mRecyclerView.
        findViews();
        // recyclerView
        mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter always reports three items, so the list size does not change with its
        // content.
        mRecyclerView.setHasFixedSize(true);
        initData();
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView, null);
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.me_tab_recyclerview);
    }

    /**
     * A new adapter is built on each call because the adapter only takes name and SID in its
     * constructor and reads them when its holders are created.
     */
    private void initData(){
        String name = SharedPreferencesTools.getInstance().getUserName();
        String sid = SharedPreferencesTools.getInstance().getSID();
        meTabRecyclerViewAdapter = new MeTabRecyclerViewAdapter(getActivity(), name, sid);
        mRecyclerView.setAdapter(meTabRecyclerViewAdapter);
    }

    @Override

    public void update() {

    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the pair to be
        // counted as one visit.
        MobclickAgent.onPageStart("MeTabFragment");//统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeTabFragment");
    }
}
