/*
 * Shows borrowed books as cards colored by the days left until each due date, and lets the user
 * tick yellow and green cards to pick books. The constructor sorts the list once. getItemViewType
 * picks red, yellow or green from daysBetween, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the texts from getText and getReminder. Tick state lives in
 * checkResults, keyed by each book's index field rather than its list position, and every change
 * is also written through CheckBookDatabaseUtils. Red cards only show text; bind attaches no tick
 * handling to them.
 */
package zq.whu.zswd.ui.life.bookborrow;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import zq.whu.zswd.db.CheckBookDatabaseUtils;
import zq.whu.zswd.nodes.book.CurrentBook;
import zq.whu.zswd.ui.R;

public class RenewRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<CurrentBook> mCurrentBookList;
    private static final int RED_CARD = 0;  //超期的图书
    private static final int YELLOW_CARD = 1;   //7天内到期的图书
    private static final int GREEN_CARD = 2;    //7天之后到期的图书
    /**
     * Keys are CurrentBook.index values. A missing key means not ticked, which is why bind reads
     * it with Boolean.TRUE.equals instead of unboxing it.
     */
    private Map<Integer, Boolean> checkResults = new HashMap<Integer, Boolean>();    //用于编号返回booknumber，用于选中状态返回true或false
    private Context mContext;

    /**
     * View references for the red card layout; onBindViewHolder sets only its three texts.
     */
    public class redCardViewHolder extends RecyclerView.ViewHolder{
        TextView bookName;
        TextView warning;
        TextView reminder;
        CheckBox checkBox;

        public redCardViewHolder(View itemView){
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.red_title_checkbox);
            warning = (TextView) itemView.findViewById(R.id.red_text_checkbox);
            reminder = (TextView) itemView.findViewById(R.id.red_remind_checkbox);
            checkBox = (CheckBox) itemView.findViewById(R.id.red_check);
        }
    }

    /**
     * View references for the yellow card: right is the icon shown while the box is ticked, and
     * yellowCard is the card whose click toggles the box.
     */
    public class yellowCardViewHolder extends RecyclerView.ViewHolder{
        TextView bookName;
        TextView returnDate;
        TextView reminder;
        CheckBox checkBox;
        ImageView right;
        CardView yellowCard;

        public yellowCardViewHolder(View itemView){
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.yellow_title_checkbox);
            returnDate = (TextView) itemView.findViewById(R.id.yellow_text_checkbox);
            reminder = (TextView) itemView.findViewById(R.id.yellow_remind_checkbox);
            checkBox = (CheckBox) itemView.findViewById(R.id.yellow_check);
            right = (ImageView) itemView.findViewById(R.id.yellow_right);
            yellowCard = (CardView) itemView.findViewById(R.id.yellow_card_checkbox);
        }
    }

    /**
     * Same roles as the yellow holder, bound to the green layout's ids.
     */
    public class greenCardViewHolder extends RecyclerView.ViewHolder{
        TextView bookName;
        TextView returnDate;
        TextView reminder;
        CheckBox checkBox;
        ImageView right;
        CardView greenCard;

        public greenCardViewHolder(View itemView){
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.green_title_checkbox);
            returnDate = (TextView) itemView.findViewById(R.id.green_text_checkbox);
            reminder = (TextView) itemView.findViewById(R.id.green_remind_checkbox);
            checkBox = (CheckBox) itemView.findViewById(R.id.green_check);
            right = (ImageView) itemView.findViewById(R.id.green_right);
            greenCard = (CardView) itemView.findViewById(R.id.green_card_checkbox);
        }
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered too; every position used
     * below refers to this sorted order.
     */
    public RenewRecordAdapter(ArrayList<CurrentBook> currentBookList, Context context){
        this.mCurrentBookList = currentBookList;
        Collections.sort(mCurrentBookList, new CurrentRecordAdapter.SortByDay());
        mContext = context;
    }

    /**
     * Returns the live map rather than a copy, so callers see later ticks, and bind sees any
     * change they make.
     */
    public Map<Integer, Boolean> getCheckResults() {
        return checkResults;
    }

    /**
     * Parses the date as local midnight, subtracts the current instant and integer-divides by the
     * milliseconds in a day, which truncates toward zero. With the time now at 15:00, a book due
     * tomorrow gives +9 hours, so 0. One due today gives −15 hours, still 0. One due yesterday
     * gives −39 hours, so −1. A book counts as overdue only once a full day has passed since the
     * midnight that starts its due date.
     */
    private static int daysBetween(String returnDate) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); //the return date
        Date realReturnDate = dateFormat.parse(returnDate);
        Date today = new Date();    //now

        return (int) ((realReturnDate.getTime() - today.getTime()) / (60 * 60 * 24 * 1000));
    }

    private String getText(int position){
        String text = null;
        int days = 0;
        String returnDate = mCurrentBookList.get(position).shouldReturnDate;
        // If parsing fails, days stays 0, so the book is worded like one due in 0 days.
        try {
            days = daysBetween(returnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Overdue books get a fixed message. Otherwise the raw yyyyMMdd string is cut into year
        // (chars 0–3), month (4–5) and day (6–7) and joined with 年, 月 and 日, without reparsing.
        if (days < 0)
            text = "超期图书不可续借";
        else if (days >= 0)
            text = "将于" +returnDate.substring(0,4) + "年"+returnDate.substring(4,6)
                + "月"+ returnDate.substring(6,8) + "日到期";
        return text;
    }

    private String getReminder(int position){
        String remind = null;
        int finalDays;
        int days = 0;
        String returnDate = mCurrentBookList.get(position).shouldReturnDate;
        try {
            days = daysBetween(returnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses the same truncated day count as getItemViewType: −3 gives 超期3天, while 0 and 5 give
        // 剩余0天 and 剩余5天.
        if (days < 0){
            finalDays = Math.abs(days);
            remind = "超期" + finalDays + "天";
        }
        else if (days >= 0){
            finalDays = days;
            remind = "剩余" + finalDays + "天";
        }
        return remind;
    }

    @Override
    public int getItemViewType(int position){
        String shouldReturnDate = mCurrentBookList.get(position).shouldReturnDate;
        int days = 0;
        try {
            days = daysBetween(shouldReturnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Negative means overdue. 0 to 7 inclusive is yellow, so a book due today is yellow, and 8
        // or more is green. For example, 7 days and 23 hours left truncates to 7, which is yellow.
        if (days < 0){
            return RED_CARD;
        }

        if (days >= 0){
            if (days <= 7)
                return YELLOW_CARD;
            if (days > 7)
                return GREEN_CARD;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Inflates with attachToRoot false because RecyclerView adds the returned view to parent
        // itself.
        if (viewType == RED_CARD) {   //已经超期的图书 红卡
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.life_book_borrow_red_card_checkbox, parent, false);
            holder = new redCardViewHolder(view);
        }

        else if (viewType == YELLOW_CARD) {   //七天内到期的图书 橙卡
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.life_book_borrow_yellow_card_checkbox, parent, false);
            holder = new yellowCardViewHolder(view);
        }

        else if (viewType == GREEN_CARD) {   //七天后到期的图书 绿卡
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.life_book_borrow_green_card_checkbox, parent, false);
            holder = new greenCardViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final CurrentBook currentBook = mCurrentBookList.get(position);
        String bookName = currentBook.name;
        String text = getText(position);
        String reminder = getReminder(position);
        // The book's index, not its position, keys both checkResults and the database rows, so a
        // tick stays with its book whatever its position.
        final int index = currentBook.index;

        if (holder instanceof redCardViewHolder){
            ((redCardViewHolder) holder).bookName.setText(bookName);
            ((redCardViewHolder) holder).warning.setText(text);
            ((redCardViewHolder) holder).reminder.setText(reminder);
        }

        else if (holder instanceof yellowCardViewHolder){
            ((yellowCardViewHolder) holder).bookName.setText(bookName);
            ((yellowCardViewHolder) holder).returnDate.setText(text);
            ((yellowCardViewHolder) holder).reminder.setText(reminder);

            ((yellowCardViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // This listener replaces the one a recycled holder kept for another book, so
                    // the setChecked call during bind writes under this book's index. Each change,
                    // including that one, stores the state in the database and in checkResults
                    // before the icon is shown or hidden.
                    CheckBookDatabaseUtils.getInstances(mContext).insert(index, isChecked);
                    checkResults.put(index, isChecked);
                    if (isChecked)
                        ((yellowCardViewHolder)holder).right.setVisibility(View.VISIBLE);
                    else
                        ((yellowCardViewHolder) holder).right.setVisibility(View.INVISIBLE);
                }
            });
            // A recycled card shows this book's state; a change runs the listener above, which sets the icon.
            ((yellowCardViewHolder) holder).checkBox.setChecked(Boolean.TRUE.equals(checkResults.get(index)));

            ((yellowCardViewHolder) holder).yellowCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the box fires the checkbox listener first, which already stores and
                    // inserts the new state. The lines after it repeat the map write and, when
                    // unticking, delete the book's row by index.
                    if (!((yellowCardViewHolder) holder).checkBox.isChecked()){
                        ((yellowCardViewHolder) holder).checkBox.setChecked(true);
                        checkResults.put(index, true);
                        CheckBookDatabaseUtils.getInstances(mContext).insert(index, true);
                    }
                    else {
                        ((yellowCardViewHolder) holder).checkBox.setChecked(false);
                        checkResults.put(index, false);
                        CheckBookDatabaseUtils.getInstances(mContext).deleteCheckByIndex(index);
                    }
                }
            });
        }

        else if (holder instanceof greenCardViewHolder){
            ((greenCardViewHolder) holder).bookName.setText(bookName);
            ((greenCardViewHolder) holder).returnDate.setText(text);
            ((greenCardViewHolder) holder).reminder.setText(reminder);

            ((greenCardViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Same as the yellow listener, except that the map is updated before the
                    // database.
                    checkResults.put(index, isChecked);
                    CheckBookDatabaseUtils.getInstances(mContext).insert(index, isChecked);
                    if (isChecked)
                        ((greenCardViewHolder)holder).right.setVisibility(View.VISIBLE);
                    else
                        ((greenCardViewHolder)holder).right.setVisibility(View.INVISIBLE);
                }
            });
            // A recycled card shows this book's state; a change runs the listener above, which sets the icon.
            ((greenCardViewHolder) holder).checkBox.setChecked(Boolean.TRUE.equals(checkResults.get(index)));

            ((greenCardViewHolder) holder).greenCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the yellow card's click handler.
                    if (!((greenCardViewHolder) holder).checkBox.isChecked()){
                        ((greenCardViewHolder) holder).checkBox.setChecked(true);
                        checkResults.put(index, true);
                        CheckBookDatabaseUtils.getInstances(mContext).insert(index, true);
                    }
                    else {
                        ((greenCardViewHolder) holder).checkBox.setChecked(false);
                        checkResults.put(index, false);
                        CheckBookDatabaseUtils.getInstances(mContext).deleteCheckByIndex(index);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One card per book in the sorted list.
        return mCurrentBookList.size();
    }

}
