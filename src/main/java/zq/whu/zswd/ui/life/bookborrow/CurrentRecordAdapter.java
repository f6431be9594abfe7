/*
 * Shows the books currently on loan in a RecyclerView, each as a card coloured by how far its due
 * date lies from today. The constructor sorts the given list in place so the latest due date comes
 * first. getItemViewType picks red, yellow or green from the day count, onCreateViewHolder
 * inflates the matching card layout, and onBindViewHolder fills the card's three text views. Every
 * day count comes from daysBetween, which compares a yyyyMMdd string against the current clock, so
 * the same book can change colour and text between binds as time passes.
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

import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.ui.R;

public class CurrentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; red, yellow
     * and green each select a different card layout.
     */
    private static final int RED_POINT = 0;
    private static final int YELLOW_POINT = 1;
    private static final int GREEN_POINT = 2;
    private static final int BLANK_POINT = 4;

    /**
     * Holds the caller's list itself, not a copy, and the constructor reorders it in place, so the
     * caller sees the sorted order too.
     */
    private ArrayList<CurrentBook> mCurrentBookList;

    public CurrentRecordAdapter(ArrayList<CurrentBook> currentBooks)
    {
        mCurrentBookList = currentBooks;
        // Sorting happens only here, so every position used later by getItemViewType and
        // onBindViewHolder refers to the sorted order.
        Collections.sort(mCurrentBookList, new SortByDay());
    }

    static class SortByDay implements Comparator<CurrentBook>
    {
        /**
         * Orders books by days left, most first: with 3 days for book1 and 10 for book2, day1<day2
         * returns 1 and book1 goes after book2. If either date fails to parse, the pair counts as
         * equal.
         */
        @Override
        public int compare(CurrentBook book1, CurrentBook book2)
        {
            String returnDate1=book1.shouldReturnDate;
            String returnDate2=book2.shouldReturnDate;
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
        // The due date parses to local midnight while now includes the hour, so the millisecond
        // gap divided by 86,400,000 truncates toward zero: due tomorrow with now at 15:00 gives 9
        // hours and 0, due today gives -15 hours and also 0, and due yesterday gives -39 hours and
        // -1.
        DateFormat df=new SimpleDateFormat("yyyyMMdd");
        Date returnDate=df.parse(date);
        Date today=new Date();
        return (int) ((returnDate.getTime()-today.getTime())/(1000*3600*24));
    }

    //根据截至日期获取正文内容
    private String getText(int position)
    {
        String date=mCurrentBookList.get(position).shouldReturnDate;
        // Stays 0 if the date does not parse, which selects the 将于 wording below.
        int day=0;
        try
        {
            day=daysBetween(date);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        String text=null;
        // A negative count means the due date has passed. The yyyyMMdd string is cut at fixed
        // offsets, so it needs at least eight characters.
        if(day<0)
        {
            text="已于"+date.substring(0,4)+"年"+date.substring(4,6)+"月"+date.substring(6,8)+"日到期";
        }
        else if(day>=0)
        {
            text="将于"+date.substring(0,4)+"年"+date.substring(4,6)+"月"+date.substring(6,8)+"日到期";
        }
        return text;
    }

    //根据截至日期获取提醒内容
    private String getReminder(int position)
    {
        String date=mCurrentBookList.get(position).shouldReturnDate;
        int day=0;
        try
        {
            day=daysBetween(date);
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        String reminder=null;
        if(day<0)
        {
            // Made positive so a count of -3 reads 超期3天.
            day=Math.abs(day);
            reminder="超期"+day+"天";
        }
        else if(day>=0)
        {
            // Zero also takes this branch, so a book due today shows 剩余0天 because of the
            // truncation in daysBetween.
            reminder="剩余"+day+"天";
        }
        return reminder;
    }

    @Override
    public int getItemViewType(int position)
    {
        // An empty list reports BLANK_POINT without reading any element.
        if(mCurrentBookList.size()==0)
        {
            return BLANK_POINT;
        }
        else
        {
            String date=mCurrentBookList.get(position).shouldReturnDate;
            int day=0;//日期期限距离今天的天数
            try
            {
                day=daysBetween(date);
            }
            catch(ParseException e)
            {
                e.printStackTrace();
            }
            if(day<0)//日期已过
            {
                return RED_POINT;
            }
            else if(day>=0)//日期未到
            {
                // The bound is inclusive: a count of 7 gives yellow and 8 gives green.
                if(day<=7)//日期7天内
                {
                    return YELLOW_POINT;
                }
                else if(day>7)//日期距离今天超过7天
                {
                    return GREEN_POINT;
                }
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Each colour has its own layout and holder class because the three layouts use different
        // view ids.
        if(viewType==RED_POINT)
        {
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.life_book_borrow_red_card,parent,false);
            return new redPointViewHolder(v);
        }
        else if(viewType==YELLOW_POINT)
        {
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.life_book_borrow_yellow_card,parent,false);
            return new yellowPointViewHolder(v);
        }
        else if(viewType==GREEN_POINT)
        {
            View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.life_book_borrow_green_card,parent,false);
            return new greenPointViewHolder(v);
        }
        return null;
    }

    /**
     * Finds the holder's concrete class to reach its views; all three get the same name, due-date
     * sentence and reminder, so the colour comes only from the layout chosen by view type. getText
     * and getReminder each call daysBetween again.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        //获取当前书籍对象
        CurrentBook currentBook=mCurrentBookList.get(position);

        //获取书籍名称
        String bookName=currentBook.name;
        //获取正文内容
        String text=getText(position);
        //获取提醒内容
        String reminder=getReminder(position);

        //设置各个组件的内容
        if(holder instanceof redPointViewHolder)
        {
            ((redPointViewHolder) holder).bookName.setText(bookName);
            ((redPointViewHolder) holder).returnDate.setText(text);
            ((redPointViewHolder) holder).reminder.setText(reminder);
        }
        else if(holder instanceof yellowPointViewHolder)
        {
            ((yellowPointViewHolder) holder).bookName.setText(bookName);
            ((yellowPointViewHolder) holder).returnDate.setText(text);
            ((yellowPointViewHolder) holder).reminder.setText(reminder);
        }
        else if(holder instanceof greenPointViewHolder)
        {
            ((greenPointViewHolder) holder).bookName.setText(bookName);
            ((greenPointViewHolder) holder).returnDate.setText(text);
            ((greenPointViewHolder) holder).reminder.setText(reminder);
        }
    }

    @Override
    public int getItemCount()
    {
        return mCurrentBookList.size();
    }

    /**
     * Finds the red card's title, text and remind views; the yellow and green holders below do the
     * same with their own id prefixes.
     */
    public class redPointViewHolder extends RecyclerView.ViewHolder
    {
        TextView bookName;
        TextView returnDate;
        TextView reminder;
        public redPointViewHolder(View itemView)
        {
            super(itemView);
            bookName=(TextView)itemView.findViewById(R.id.red_title);
            returnDate=(TextView)itemView.findViewById(R.id.red_text);
            reminder=(TextView)itemView.findViewById(R.id.red_remind);
        }
    }

    public class yellowPointViewHolder extends RecyclerView.ViewHolder
    {
        TextView bookName;
        TextView returnDate;
        TextView reminder;
        public yellowPointViewHolder(View itemView)
        {
            super(itemView);
            bookName=(TextView)itemView.findViewById(R.id.yellow_title);
            returnDate=(TextView)itemView.findViewById(R.id.yellow_text);
            reminder=(TextView)itemView.findViewById(R.id.yellow_remind);
        }
    }

    public class greenPointViewHolder extends RecyclerView.ViewHolder
    {
        TextView bookName;
        TextView returnDate;
        TextView reminder;
        public greenPointViewHolder(View itemView)
        {
            super(itemView);
            bookName=(TextView)itemView.findViewById(R.id.green_title);
            returnDate=(TextView)itemView.findViewById(R.id.green_text);
            reminder=(TextView)itemView.findViewById(R.id.green_remind);
        }
    }
}
