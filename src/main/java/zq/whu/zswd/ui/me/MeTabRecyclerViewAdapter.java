/*
 * Adapter for the "me" tab's fixed rows. Position 0 is a placeholder inflated from
 * material_viewpager_placeholder. Position 1 is a card with the user's name and SID plus a
 * password management entry, and any later position is a settings list that opens the about, help
 * and feedback screens. getItemViewType maps a position to a type, onCreateViewHolder inflates one
 * layout per type, and the holder constructor finds the views and wires their listeners once per
 * holder. onBindViewHolder measures each row and pads the bottom margin of the last row, so the
 * rows fill at least the screen height and the list can still scroll.
 */
package zq.whu.zswd.ui.me;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.ui.me.about.AboutActivity;
import zq.whu.zswd.ui.me.feedback.FeedbackActivity;
import zq.whu.zswd.ui.me.help.HelpActivity;
import zq.whu.zswd.ui.user.UserInfoDialog;
import zq.whu.zswd.view.imageview.CircleImageView;

/**
 * Class intro： RecyclerView的三个项
 */
public class MeTabRecyclerViewAdapter extends RecyclerView.Adapter<MeTabRecyclerViewAdapter.MeCardViewHolder> {

    /**
     * Set once in the constructor from the display metrics, and used as the minimum total height
     * that the rows should reach.
     */
    private int windowHeight; //屏幕高度(px)
    /**
     * Total of the measured heights of bound items, each position counted once with its latest
     * height (kept in itemHeights), so rebinds do not add to it again.
     */
    private int sumHeight; //当前三项视图的高度(px)
    /**
     * Last measured height per position. get returns 0 for a position not yet bound, so the first
     * bind of a position adds its full height to sumHeight.
     */
    private SparseIntArray itemHeights = new SparseIntArray();
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * getItemViewType maps position 0 to the placeholder, position 1 to the info card, and every
     * other position to the help list.
     */
    private static final int TYPE_PLACEHOLDER = 0;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_HELP= 2;

    private String name;
    private String sid;

    public class MeCardViewHolder extends RecyclerView.ViewHolder {

        public View viewOfItem; // 项目的基视图

        /*
         * info
         */
        public CircleImageView meInfoHeader; // 头像
        public TextView meInfoName;
        public TextView meInfoSid;
        public RelativeLayout mePwdMag;

        /*
         * setting
         */
        public ListView listView;



        /**
         * Only the fields for the given viewType are looked up. The fields for the other types
         * stay null in this holder.
         */
        public MeCardViewHolder(View itemView, int viewType) {
            super(itemView);

            viewOfItem = itemView;

            switch (viewType) {
                case TYPE_PLACEHOLDER: {

                    break;
                }
                case TYPE_INFO: {

                    meInfoName = (TextView) viewOfItem.findViewById(R.id.me_tab_info_name);
                    meInfoSid = (TextView) viewOfItem.findViewById(R.id.me_tab_info_sid);
                    meInfoHeader = (CircleImageView) viewOfItem.findViewById(R.id.me_tab_info_header);
                    mePwdMag = (RelativeLayout) viewOfItem.findViewById(R.id.me_tab_info_pwd_mag);

                    // Shows the login prompt when the name or SID is empty or the EDU permission
                    // is missing. The values come from the adapter's fields at holder creation, so
                    // later changes need a new adapter.
                    if (StringTools.isEmpty(name) ||
                            StringTools.isEmpty(sid) ||
                            !SharedPreferencesTools.getInstance().hasPermissionEDU()) {
                        meInfoName.setText("未登录，点击登录");
                        meInfoName.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
                        meInfoSid.setText("");
                        // This tap-to-login listener is set only in the logged-out branch. When
                        // logged in, the name is shown as plain text.
                        meInfoName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 登录
                                new UserInfoDialog(mContext).show();
                            }
                        });
                    } else {
                        meInfoName.setText(name);
                        meInfoName.setTextColor(mContext.getResources().getColor(R.color.List_Title_color));
                        meInfoSid.setText(sid);
                    }
                    // Set in both states. The password row always opens the dialog in
                    // GET_TOKEN_ALL mode.
                    mePwdMag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UserInfoDialog(mContext, UserInfoDialog.GET_TOKEN_ALL).show();
                        }
                    });
                    break;
                }
                case TYPE_HELP: {

                    listView = (ListView) viewOfItem.findViewById(R.id.me_tab_setting_list);
                    // The array order must match the cases in onItemClick: 0 opens about, 1 opens
                    // help, 2 opens feedback.
                    String [] entries={"关于","帮助","反馈和建议"};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,R.layout.tab_setting_list_item,entries);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    mContext.startActivity(new Intent(mContext, AboutActivity.class));
                                    break;
                                case 1:
                                    mContext.startActivity(new Intent(mContext, HelpActivity.class));
                                    break;
                                case 2:
                                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                                    // The feedback screen receives the id of the FeedbackAgent
                                    // default conversation under the "conversation_id" extra.
                                    intent.putExtra("conversation_id",new FeedbackAgent(mContext).getDefaultConversation().getId());
                                    mContext.startActivity(intent);
                                    break;
                            }
                        }
                    });

                    break;

                }
            }

        }
    }

    /**
     * sumHeight starts at 0 and is built up only as rows are bound.
     */
    public MeTabRecyclerViewAdapter(Context context, String name, String sid) {
        mContext = context;
        this.name = name;
        this.sid = sid;
        mLayoutInflater = LayoutInflater.from(mContext);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        windowHeight = dm.heightPixels;
        sumHeight = 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (position) {

            case 0: {
                viewType = TYPE_PLACEHOLDER;
                break;
            }
            case 1: {
                viewType = TYPE_INFO;
                break;
            }
            default:
                viewType = TYPE_HELP;
                break;
        }
        return viewType;
    }

    /**
     * Any type other than placeholder or info falls through to the settings card layout.
     */
    @Override
    public MeCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MeCardViewHolder holder;

        switch (viewType) {
            case TYPE_PLACEHOLDER: {
                holder = new MeCardViewHolder(mLayoutInflater.inflate(
                        R.layout.material_viewpager_placeholder, parent, false), TYPE_PLACEHOLDER);
                break;
            }
            case TYPE_INFO: {
                holder = new MeCardViewHolder(mLayoutInflater.inflate(
                        R.layout.me_tab_info_card, parent, false), TYPE_INFO);
                break;
            }

            case TYPE_HELP:
            default: {

                holder = new MeCardViewHolder(mLayoutInflater.inflate(
                        R.layout.me_tab_setting_card, parent, false), TYPE_HELP);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(MeCardViewHolder holder, int position) {

        // UNSPECIFIED specs in both directions let the row report its natural size, not a size
        // bounded by the parent.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.viewOfItem.measure(widthMeasureSpec, heightMeasureSpec);

        // Adds only the change since this position was last measured. For example, position 1
        // first measures 300 and adds 300 - 0; a rebind at 320 adds 20, so the total counts 320
        // once.
        sumHeight += holder.viewOfItem.getMeasuredHeight() - itemHeights.get(position);
        itemHeights.put(position, holder.viewOfItem.getMeasuredHeight());
        // Example: windowHeight 1920 and rows of 200, 400 and 300 give sumHeight 900, so the last
        // row gets a bottom margin of 1020. When sumHeight is at least windowHeight, the existing
        // bottom margin is kept.
        if (position == getItemCount() - 1) {  //解决页数太少无法滑动的问题
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.viewOfItem.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
                    windowHeight > sumHeight ? windowHeight - sumHeight : lp.bottomMargin);
            holder.viewOfItem.setLayoutParams(lp);
        }
    }

    /**
     * Fixed at three rows, and getItemViewType and onBindViewHolder's last-row check both rely on
     * this count.
     */
    @Override
    public int getItemCount() {

        //占位图片、个人信息、设置帮助
        return 3;
    }

}
