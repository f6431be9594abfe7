/*
 * Shows the lessons tab as a RecyclerView whose adapter depends on the user's state: no EDU
 * permission, permission but no lessons today, or lessons today. The inflated root view is kept
 * across onCreateView calls, so the layout and layout manager are set up once. Later calls only
 * rebuild the adapter from freshly read data. Analytics page timing starts in onResume and ends in
 * onPause.
 */
package zq.whu.zswd.ui.lesson;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import zq.mdlib.mdviewpager.MaterialViewPagerHelper;
import zq.whu.zswd.db.LessonsDatabaseUtils;
import zq.whu.zswd.nodes.lessons.Lessons;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.lessons.LessonsTools;
import zq.whu.zswd.ui.BaseFragment;
import zq.whu.zswd.ui.R;

/**
 * Lessons Tab Fragment
 */
public class LessonTabFragment extends BaseFragment {

    private static final String TAG = "LessonTabFragment";

    private View rootView;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private LessonsTabRecyclerViewAdapter lessonsTabRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        // rootView outlives the view while the fragment instance lives. On a later call the same
        // view is returned and only initData runs, so today's lessons are read again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lessons_tab_fragment, container,
                    false);
            init();


        } else {
            initData();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * findViews must come first because every later step uses mRecyclerView. The layout manager is
     * set before initData attaches the adapter.
     */
    private void init() {
        // set recyclerview
        findViews();
        mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        initData();
        // bind recyclerview
        MaterialViewPagerHelper.registerRecyclerView(getActivity(),
                mRecyclerView, null);

    }


    /**
     * Builds a new adapter on each call and picks the flag that decides which lesson card it
     * inflates. Without EDU permission it uses FLAG_NO_USER with an empty list. If today's list is
     * null or empty it uses FLAG_NO_LESSONS. Otherwise it uses FLAG_COMMON with the start page
     * from LessonsTools.getCurrentLessonIndex. The first two cases pass 0, which their cards never
     * read.
     */
    private void initData() {
        List<Lessons> list = new ArrayList<>();
        // init lessonsList
        if (!SharedPreferencesTools.getInstance().hasPermissionEDU()) {
            lessonsTabRecyclerViewAdapter = new LessonsTabRecyclerViewAdapter
                    (getActivity(), list,
                            LessonsTabRecyclerViewAdapter.FLAG_NO_USER, 0);
        } else {
            list = LessonsDatabaseUtils.getInstances(getActivity())
                    .getLessonsOfCurrentDate();
            if (list == null || list.isEmpty() || list.size() == 0) {
                lessonsTabRecyclerViewAdapter = new LessonsTabRecyclerViewAdapter
                        (getActivity(), list,
                                LessonsTabRecyclerViewAdapter.FLAG_NO_LESSONS, 0);
            } else {
                lessonsTabRecyclerViewAdapter = new LessonsTabRecyclerViewAdapter
                        (getActivity(), list,
                                LessonsTabRecyclerViewAdapter.FLAG_COMMON, LessonsTools.getCurrentLessonIndex
                                (list));
            }
        }
        // A new adapter makes the RecyclerView drop its old rows and bind all three again.
        mRecyclerView.setAdapter(lessonsTabRecyclerViewAdapter);
    }



    private void findViews() {
        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.lessons_tab_recyclerview);
    }

    @Override
    public void update() {

    }

    /**
     * umeng
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd so the analytics page session is paired.
        MobclickAgent.onPageStart("LessonsTabFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LessonsTabFragment");
    }
}
