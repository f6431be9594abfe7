/*
 * Feeds a list view with one row per room, showing each room name beside its empty-time text, and
 * reuses inflated rows through a Holder stored as the view's tag.
 */
package zq.whu.zswd.ui.life.emptyRoom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zq.whu.zswd.ui.R;

/**
 * Lists empty rooms. Row i pairs room_names[i] with empty_time[i].
 */
public class EmptyInfoAdapter extends BaseAdapter{
    LayoutInflater inflater;
    ArrayList<String> empty_time;
    ArrayList<String> room_names;
    /**
     * Caches the two text views of a row, so a recycled row skips findViewById.
     */
    public class Holder
    {
        TextView room;
        TextView empty_time;
    }
    /**
     * Keeps both lists as given, without copying, so they must stay index-aligned for as long as
     * the adapter is in use.
     */
    public EmptyInfoAdapter(Context context,ArrayList<String> room_names,ArrayList<String> empty_time)
    {
        this.empty_time=empty_time;
        this.room_names=room_names;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from room_names alone. empty_time must have at least as many entries,
        // or getView throws.
        return room_names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a room name; the item id is the position too.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means a new row: inflate it, find its views once and tag it with the
        // holder. Otherwise the recycled row's tag is reused.
        if (convertView==null)
        {
            convertView=inflater.inflate(R.layout.life_empty_info,parent,false);
            holder=new Holder();
            holder.room = (TextView) convertView.findViewById(R.id.room);
            holder.empty_time = (TextView) convertView.findViewById(R.id.empty_time);
            convertView.setTag(holder);
        }
        else
            holder = (Holder) convertView.getTag();
        holder.room.setText(room_names.get(position));
        holder.empty_time.setText(empty_time.get(position));
        return convertView;
    }
}
