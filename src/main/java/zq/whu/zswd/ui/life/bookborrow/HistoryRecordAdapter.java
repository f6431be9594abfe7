/*
 * Lists returned books in a RecyclerView with a single card type showing each title and when it
 * was returned. The constructor sorts the given list in place by return date, most recent first,
 * and onBindViewHolder turns each yyyyMMdd date into a sentence.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import zq.whu.zswd.nodes.book.HistoryBook;
import zq.whu.zswd.ui.R;

public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.ViewHolder>
{
    private ArrayList<HistoryBook> mHistoryBookList;

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView bookName;
        TextView returnDate;

        public ViewHolder(View itemView)
        {
            super(itemView);
            bookName=(TextView)itemView.findViewById(R.id.history_name);
            returnDate=(TextView)itemView.findViewById(R.id.history_time);
        }
    }

    public HistoryRecordAdapter(ArrayList<HistoryBook> historyBooks)
    {
        mHistoryBookList=historyBooks;
        Collections.sort(mHistoryBookList,new SortByDay());
    }

    static class SortByDay implements Comparator<HistoryBook>
    {
        /**
         * Compares day counts from today, larger first: a book returned 3 days ago, count -3,
         * comes before one returned 10 days ago, count -10. Dates that fail to parse compare as
         * equal.
         */
        @Override
        public int compare(HistoryBook book1, HistoryBook book2)
        {
            String returnDate1=book1.returnDate;
            String returnDate2=book2.returnDate;
            try
            {
                int day1=daysBetween(returnDate1);
                int day2=daysBetween(returnDate2);
                return ((day1<day2)
                        ?1:(day1>day2)?-1:0);
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
            return 0;
        }
    }

    //计算两个日期之间的天数
    private static int daysBetween(String date) throws ParseException
    {
        // Same truncating count as in CurrentRecordAdapter: whole days from now to the date's
        // midnight, rounded toward zero.
        DateFormat df=new SimpleDateFormat("yyyyMMdd");
        Date returnDate=df.parse(date);
        Date today=new Date();
        return (int) ((returnDate.getTime()-today.getTime())/(1000*3600*24));
    }

    private String getReturnDate(String date)
    {
        // Cuts the string at fixed offsets, so yyyyMMdd becomes yyyy年MM月dd日已还 with any leading
        // zeros kept; it needs at least eight characters.
        return date.substring(0,4)+"年"+date.substring(4,6)+"月"
                +date.substring(6,8)+"日已还";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.life_book_borrow_history_card,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        HistoryBook historyBook=mHistoryBookList.get(position);
        holder.bookName.setText(historyBook.name);
        holder.returnDate.setText(getReturnDate(historyBook.returnDate));
    }

    @Override
    public int getItemCount()
    {
        return mHistoryBookList.size();
    }
}
