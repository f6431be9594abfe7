/*
 * Shows the returned-books history, loading it from HistoryBookDatabaseUtils when the view is
 * created and again whenever a REFRESH_FINISH local broadcast arrives. The receiver is registered
 * in onCreate and removed in onDestroy, so it lives as long as the fragment rather than its view.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import zq.whu.zswd.db.HistoryBookDatabaseUtils;
import zq.whu.zswd.nodes.book.HistoryBook;
import zq.whu.zswd.ui.R;

public class HistoryRecordFragment extends Fragment
{
    public static final int PAGE=1;
    private RecyclerView recyclerView;

    private HistoryRecordAdapter adapter;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver br;

    public static HistoryRecordFragment newInstance()
    {
        return new HistoryRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //注册到刷新Fragment的事件
        localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("zq.whu.zswd.ui.life.bookborrow.REFRESH_FINISH");
        br=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshViews();
            }
        };
        // CurrentRecordFragment listens for the same REFRESH_FINISH action, so one broadcast
        // refreshes both lists.
        localBroadcastManager.registerReceiver(br,intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.life_book_borrow_history_frag,container,false);

        ArrayList<HistoryBook>historyBooks=HistoryBookDatabaseUtils.getInstances(getContext()).getAllHistoryBooks();
        //显示在RecyclerView中
        recyclerView=(RecyclerView)view.findViewById(R.id.book_borrow_history_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter sorts this list in place by return date before it is shown.
        adapter=new HistoryRecordAdapter(historyBooks);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver registered in onCreate is removed here, as in CurrentRecordFragment.
        localBroadcastManager.unregisterReceiver(br);
    }

    public void refreshViews()
    {
        ArrayList<HistoryBook> historyBooks= HistoryBookDatabaseUtils.getInstances(getContext()).getAllHistoryBooks();
        // A fresh adapter is needed because sorting happens only in HistoryRecordAdapter's
        // constructor. refreshViews reads recyclerView from onCreateView, so the view must exist
        // when it runs.
        adapter=new HistoryRecordAdapter(historyBooks);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }
}
