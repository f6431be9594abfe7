/*
 * Shows the current loans list and swaps its RecyclerView between two adapters in response to
 * local broadcasts. onCreate registers three receivers: REFRESH_FINISH and CHANGE_TO_CURRENT both
 * reload the books and install a fresh CurrentRecordAdapter, while CHANGE_TO_RENEW installs a
 * RenewRecordAdapter over the same books. onCreateView builds the first list, and onDestroy
 * unregisters all three receivers.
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

import zq.whu.zswd.db.CurrentBookDatabaseUtils;
import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.ui.R;

public class CurrentRecordFragment extends Fragment
{
    public static final int PAGE=0;
    private RecyclerView recyclerView;

    private CurrentRecordAdapter currentRecordAdapter;
    private RenewRecordAdapter renewRecordAdapter;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver brRefresh;
    private BroadcastReceiver brChangeToRenew;
    private BroadcastReceiver brChangeBack;

    public static CurrentRecordFragment newInstance()
    {
        return new CurrentRecordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //注册到刷新Fragment的事件
        localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilterRefresh=new IntentFilter();
        intentFilterRefresh.addAction("zq.whu.zswd.ui.life.bookborrow.REFRESH_FINISH");
        brRefresh=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshViews();
            }
        };
        // Registration happens in onCreate, before onCreateView sets recyclerView, so the handlers
        // rely on the view existing by the time a broadcast arrives.
        localBroadcastManager.registerReceiver(brRefresh,intentFilterRefresh);

        IntentFilter intentFilterChange=new IntentFilter();
        intentFilterChange.addAction("zq.whu.zswd.ui.life.bookborrow.CHANGE_TO_RENEW");
        brChangeToRenew=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                changeToRenew();
            }
        };
        localBroadcastManager.registerReceiver(brChangeToRenew,intentFilterChange);

        IntentFilter intentFilterChangeBack=new IntentFilter();
        intentFilterChangeBack.addAction("zq.whu.zswd.ui.life.bookborrow.CHANGE_TO_CURRENT");
        // Returning from renew mode reuses refreshViews, which replaces whatever adapter is
        // attached with a newly sorted CurrentRecordAdapter.
        brChangeBack=new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshViews();
            }
        };
        localBroadcastManager.registerReceiver(brChangeBack,intentFilterChangeBack);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.life_book_borrow_current_frag,container,false);

        // The database is read on each view creation, so a recreated view reloads the list.
        ArrayList<CurrentBook> currentBooks= CurrentBookDatabaseUtils.getInstances(getActivity()).getAllCurrentBooks();
        //显示在RecyclerView中
        recyclerView=(RecyclerView)view.findViewById(R.id.book_borrow_current_recycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        currentRecordAdapter=new CurrentRecordAdapter(currentBooks);
        recyclerView.setAdapter(currentRecordAdapter);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each receiver registered in onCreate is removed here, so they live as long as the
        // fragment rather than its view.
        localBroadcastManager.unregisterReceiver(brRefresh);
        localBroadcastManager.unregisterReceiver(brChangeToRenew);
        localBroadcastManager.unregisterReceiver(brChangeBack);
    }

    public void refreshViews()
    {
        // A new adapter is built rather than updating the old one because CurrentRecordAdapter
        // sorts only in its constructor; setAdapter then makes the list rebind from the new data.
        ArrayList<CurrentBook> currentBooks= CurrentBookDatabaseUtils.getInstances(getActivity()).getAllCurrentBooks();
        currentRecordAdapter=new CurrentRecordAdapter(currentBooks);
        currentRecordAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(currentRecordAdapter);
    }

    public void changeToRenew()
    {
        ArrayList<CurrentBook> currentBooks=CurrentBookDatabaseUtils.getInstances(getActivity()).getAllCurrentBooks();
        // currentRecordAdapter stays as it was and is shown again only when refreshViews runs.
        renewRecordAdapter=new RenewRecordAdapter(currentBooks,getActivity());
        recyclerView.setAdapter(renewRecordAdapter);
    }
}
