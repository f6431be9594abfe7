/*
 * Shows which classrooms are free over a chosen span of class periods, for one district and
 * building picked on four wheels. Today's data is cached as a JSON file in app storage, one file
 * per weekday. A cached copy is shown at once, and whenever a network is up a GET with signed
 * headers replaces the file and rebuilds the screen. readCache turns the file into the wheel
 * lists, and init binds the wheels and restores the saved picks. Each finished wheel change posts
 * a Handler message that corrects the period range and calls updateAdapter to refilter, and finish
 * saves the wheel indexes again.
 */
package zq.whu.zswd.ui.life.emptyRoom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jp.wheelview.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zq.mdlib.mdwidget.Button;
import zq.whu.zswd.net.CustomNetUtils;
import zq.whu.zswd.net.TOTPUtils;
import zq.whu.zswd.nodes.user.Signature;
import zq.whu.zswd.tools.SharedPreferencesTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

public class EmptyRoomActivity extends ActionBarActivity {
    ListView empty_room;
    WheelView district;
    WheelView building;
    WheelView from;
    WheelView to;
    Button back;

    /**
     * Set in onCreate from Calendar's day of week, 1 to 7 with Sunday as 1, so each weekday has
     * its own cache file; a Tuesday gives emptyInfo3.txt.
     */
    static String FILE_NAME = null;
    static String week = null;

    EmptyInfoAdapter emptyAdapter;

    /**
     * Raw JSON text of the cache, parsed again on each updateAdapter call. Its shape is district
     * code, then building, then room, then an array of per-period numbers, where 0 at index p-1
     * means the room is free in period p.
     */
    String jsonInfo;
    /**
     * Period labels "1" to "15" for the from and to wheels, so wheel index i shows period i+1.
     */
    ArrayList<String> start;
    ArrayList<String> end;

    /**
     * District display names in JSON key order. buildingList holds that district's building names
     * at the same index, so a district wheel index picks its building list.
     */
    ArrayList<String> districList;
    ArrayList<ArrayList<String>> buildingList;

    /**
     * Parallel lists given to the adapter at construction. updateAdapter clears and refills these
     * same objects, so the adapter keeps seeing them only while they are not replaced.
     */
    ArrayList<String> list_room_name;
    ArrayList<String> list_empty_time;

    /**
     * Current filter. query_district holds a display name after init and a district code once
     * updateAdapter converts it; from and to hold period numbers as text.
     */
    String query_district;
    String query_from;
    String query_to;
    String query_building;

    /**
     * Wheel indexes copied in finish for saving; nothing here reads them back.
     */
    private int dPos;
    private int bPos;
    private int fromPos;
    private int toPos;

    /**
     * Built with the activity, so it is bound to the looper of the thread that creates it. The
     * endSelect callbacks post here, and the range corrections and refilter run after those
     * callbacks return.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case DISTRICT_CHANGED:
                    building.resetData((ArrayList<String>) msg.obj);
                    building.setDefault(0);
                    updateAdapter();
                    break;
                case FROM_CHANGED:
                    // The wheel index is zero-based, while the texts are periods 1 to 15. Setting
                    // the to wheel to index id selects period id+1. For example, from index 9
                    // (period 10) with to at "8" moves to to index 9 and sets query_to to "10".
                    // The start is past the end when id+1 > query_to, that is id >= query_to.
                    int id = (int) msg.obj;
                    if(id >= Integer.valueOf(query_to)){
                        to.setDefault(id);
                        query_to = String.valueOf(id+1);
                    }
                    updateAdapter();
                    break;
                case TO_CHANGED:
                    // End wheel index query_from-1 shows period query_from, so an end before the
                    // start snaps onto it. For example, from 7 with to 5 gives to index 6 and
                    // query_to "7".
                    if(Integer.valueOf(query_to) < Integer.valueOf(query_from)){
                        to.setDefault(Integer.valueOf(query_from)-1);
                        query_to = String.valueOf(Integer.valueOf(query_from));
                    }
                    updateAdapter();
                    break;
                case ONLY_UPDATE:
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * Message codes for mHandler. Being final with constant initializers, they are constant
     * expressions as the switch labels need, even though they are declared below the handler.
     */
    final int DISTRICT_CHANGED = 0;
    final int FROM_CHANGED = 1;
    final int TO_CHANGED = 3;
    final int ONLY_UPDATE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set StatusBar style
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.life_empty_room);
        list_room_name = new ArrayList<>();
        list_empty_time = new ArrayList<>();
        emptyAdapter = new EmptyInfoAdapter(this,list_room_name,list_empty_time);

        Calendar cal = Calendar.getInstance();
        week = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        FILE_NAME = String.format("emptyInfo%s.txt",week);

        File emptyInfo = new File(getFilesDir(),FILE_NAME);

        // With a cache for today, the screen is built at once, before any network answer.
        if (emptyInfo.exists()) {
            readCache();
            init();
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Offline without a cache for today, the activity finishes. districList is still null here,
        // so the overridden finish stores no selection. Online, the fetch below fills the screen.
        if (info == null || !info.isAvailable()) { if (!emptyInfo.exists()) finish(); return; }
        // The request goes out whenever a network is up, even when a cache is already shown; on
        // success readCache and init run again over the new file.
        final RequestQueue rq = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET,
                CustomNetUtils.serverUrl("https://api.campus.example/classroom/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves this one request only: its threads end with the answer.
                        rq.stop();
                        try {
                            // Volley decodes the body with the response charset, defaulting to
                            // ISO-8859-1. Encoding back to ISO-8859-1 recovers the raw bytes,
                            // which are then decoded as UTF-8.
                            String content = new String(response.getBytes("ISO-8859-1"), "utf-8");
                            FileOutputStream fos = EmptyRoomActivity.this.openFileOutput(
                                    FILE_NAME, Context.MODE_PRIVATE);
                            // getBytes uses the platform charset, UTF-8 on Android, which matches
                            // the UTF-8 decoding in readCache.
                            fos.write(content.getBytes());
                            fos.flush();
                            fos.close();
                            // Parsing the new file and binding again replaces the lists and wheel
                            // data built from any older cache.
                            readCache();
                            init();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rq.stop();
                // Any cached screen stays as it was. Without a cache, init never ran, so the
                // wheels stay unbound and only the toast shows.
                ToastUtil.showSystemToast(EmptyRoomActivity.this,"请连网获取本日空教室信息");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> TOTP_Header = new HashMap<>();
                Signature signature = TOTPUtils.getSignature();
                String token = SharedPreferencesTools.getInstance().getTOKEN();
                String x_zswd_signature = signature.sign;
                String x_zswd_timestamp = signature.timestamp;
                String x_zswd_nonce = signature.nonce;
                String Authorization = "Token "+token;
                TOTP_Header.put("x-zswd-signature",x_zswd_signature);
                TOTP_Header.put("x-zswd-timestamp",x_zswd_timestamp);
                TOTP_Header.put("x-zswd-nonce",x_zswd_nonce);
                TOTP_Header.put("Authorization",Authorization);
                return TOTP_Header;
            }
        };
        // 1500 ms timeout and one retry. With a multiplier of 1.0, Volley adds the current timeout
        // to itself, so the retry waits 3000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                1500,
                1,
                1.0f));
        rq.add(sr);
    }
    /**
     * Needs readCache to have filled start, end, districList and buildingList first. The wheels
     * get their data and then the saved indexes, and the building wheel takes the list of
     * whichever district is selected. The query fields are read back from the wheels, so the first
     * refilter matches what is shown.
     */
    public void init(){
        empty_room = (ListView)findViewById(R.id.empty_room);
        district = (WheelView)findViewById(R.id.district);
        building = (WheelView)findViewById(R.id.building);
        from = (WheelView)findViewById(R.id.from);
        to = (WheelView)findViewById(R.id.to);
        back = (Button)findViewById(R.id.empty_room_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        from.setData(start);
        from.setDefault(SharedPreferencesTools.getInstance().getEmptyFrom());
        to.setData(end);
        to.setDefault(SharedPreferencesTools.getInstance().getEmptyTo());

        district.setData(districList);
        district.setDefault(SharedPreferencesTools.getInstance().getEmptyDistrict());
        building.setData(buildingList.get(district.getSelected()));
        building.setDefault(SharedPreferencesTools.getInstance().getEmptyBuilding());


        query_district = district.getSelectedText();
        query_building = building.getSelectedText();
        query_from = from.getSelectedText();
        query_to = to.getSelectedText();

        setListener();
        updateAdapter();
        empty_room.setAdapter(emptyAdapter);
    }
    /**
     * Reads the whole file into one buffer sized by available(), then rebuilds the four wheel
     * lists from scratch. A district key "0" is skipped; any other unknown code is kept, with the
     * code itself as its name. On an I/O or JSON error the stack trace is printed and the lists
     * stay as far as they got.
     */
    public void readCache(){
        try{
            FileInputStream fis = openFileInput(FILE_NAME);
            byte []buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            jsonInfo = new String(buffer,"utf-8");
            JSONObject jo = new JSONObject(jsonInfo);
            start = new ArrayList<>(15);
            end = new ArrayList<>(15);
            districList = new ArrayList<>();
            buildingList = new ArrayList<>();
            // Runs for i from 1 to 15 inclusive, giving 15 labels on each wheel.
            for(int i = 1;i < 16; ++i){
                start.add(String.valueOf(i));
                end.add(String.valueOf(i));
            }

            Iterator<String > iterator = jo.keys();
            while(iterator.hasNext()){
                String dcode = iterator.next();
                String distric = GetDName(dcode);
                if(distric.equals("0")) continue;
                districList.add(distric);

                JSONObject districtInfo = jo.getJSONObject(dcode);
                Iterator<String> buildingNames = districtInfo.keys();
                ArrayList<String> buildings = new ArrayList<>();
                while(buildingNames.hasNext()){
                    buildings.add(buildingNames.next());
                }
                buildingList.add(buildings);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            System.out.println("JSON READER ERRO");
            e.printStackTrace();
        }
    }
    /**
     * selecting runs while a wheel scrolls and gives live feedback. endSelect sets the query field
     * and posts the message whose handler finishes the range check and refilters.
     */
    public void setListener(){
        district.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                query_district = text;
                // The handler resets the building wheel to index 0, so the query takes that
                // district's first building now.
                query_building = buildingList.get(id).get(0);
                Message msg = new Message();
                msg.what = DISTRICT_CHANGED;
                msg.obj = buildingList.get(id);
                mHandler.sendMessage(msg);
            }

            @Override
            public void selecting(int id, String text) {
                // Swaps the building list live while the district wheel scrolls; the building
                // query is set only in endSelect.
                building.resetData(buildingList.get(id));
                building.setDefault(0);
            }
        });
        building.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                query_building = text;
                Message msg = new Message();
                msg.what = ONLY_UPDATE;
                mHandler.sendMessage(msg);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        from.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                query_from = text;
                Message msg = new Message();
                msg.what = FROM_CHANGED;
                // id is boxed to an Integer, which the FROM_CHANGED case unboxes as the start's
                // wheel index.
                msg.obj = id;
                mHandler.sendMessage(msg);
            }

            @Override
            public void selecting(int id, String text) {
                // While scrolling, a start past the end moves the end one period past the start.
                // For example, from index 8 (period 9) with to at "8" moves to to index 9 and sets
                // query_to to "10". query_to is read back from the wheel: at period 15 there is no
                // later period, the end stays and endSelect then moves it onto the start.
                if (id >= Integer.valueOf(query_to)) {
                    to.setDefault(id + 1);
                    query_to = to.getSelectedText();
                }
                query_from = text;
            }
        });
        to.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                query_to = text;
                Message msg = new Message();
                msg.what = TO_CHANGED;
                mHandler.sendMessage(msg);
            }

            @Override
            public void selecting(int id, String text) {
                // While the wheel scrolls, an index below the start's number pushes the end wheel
                // to index query_from. query_to still takes the scrolled text, and the TO_CHANGED
                // check after endSelect settles the final end.
                if (id < Integer.valueOf(query_from)) {
                    to.setDefault(Integer.valueOf(query_from));
                }
                query_to = text;
            }
        });
    }
    /**
     * Keeps a room when its numbers are 0 for every period from query_from to query_to inclusive.
     * For example, from 3 to 4 checks array indexes 2 and 3: [1,0,0,0,2] is listed with "3-4" and
     * [0,0,1,0] is not. A JSON error, such as an unknown building, leaves the lists cleared
     * without a notify.
     */
    public void updateAdapter(){
        list_room_name.clear();
        list_empty_time.clear();
        // Turns the selected name into its JSON key. A value that is already a code maps to itself
        // through the default case, so repeated calls leave it unchanged.
        query_district = GetDCode(query_district);
        try{
            JSONObject jo = new JSONObject(jsonInfo).getJSONObject(query_district).getJSONObject(query_building);
            Iterator<String> iterator = jo.keys();
            while(iterator.hasNext()){
                String roomName = iterator.next();
                JSONArray ja = jo.getJSONArray(roomName);
                boolean isEmpty = true;
                // Both bounds are reparsed on each pass; period i sits at array index i-1.
                for(int i = Integer.valueOf(query_from);i <= Integer.valueOf(query_to);++i){
                    if(ja.getInt(i-1) != 0) isEmpty = false;
                }
                if(isEmpty){
                    list_room_name.add(roomName);
                    list_empty_time.add(query_from+"-"+query_to);
                }
            }
            // Names that are all digits compare as numbers, so "101" comes before "205". If either
            // name fails to parse, the first characters decide and then the last ones; "A12"
            // against "B3" gives 'A'-'B' = -1.
            Comparator<String> cmp = new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    int result = 0;
                    try{
                        result = Integer.valueOf(lhs) - Integer.valueOf(rhs);
                    }catch (Exception e){
                        result = lhs.charAt(0) - rhs.charAt(0);
                        if (result == 0){
                            result = lhs.charAt(lhs.length()-1) - rhs.charAt(rhs.length()-1);
                        }
                    }
                    return result;
                }
            };
            // Only the names are sorted. The pairing with list_empty_time still holds because every
            // entry added to list_empty_time in this pass is the same "from-to" string.
            Collections.sort(list_room_name,cmp);
            emptyAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Maps district codes "1" to "4" to their display names; any other code comes back unchanged.
     * GetDCode below does the reverse, so the two round-trip for these four.
     */
    public String GetDName(String dcode){
        String result = null;
        switch (dcode){
            case "1":
                result = "文理学部";
                break;
            case "2":
                result = "工学部";
                break;
            case "3":
                result = "信息学部";
                break;
            case "4":
                result = "医学部";
                break;
            default:
                result = dcode;
        }
        return result;
    }
    /**
     * Names outside the four map to themselves, which lets district codes pass through as they
     * are.
     */
    public String GetDCode(String dname){
        String result = null;
        switch (dname){
            case "文理学部":
                result = "1";
                break;
            case "工学部":
                result = "2";
                break;
            case "信息学部":
                result = "3";
                break;
            case "医学部":
                result = "4";
                break;
            default:
                result = dname;
        }
        return result;
    }
    @Override
    public void finish() {
        // super.finish runs first. The selection is saved only once readCache has created
        // districList, and init, which binds the wheels, is called right after every readCache
        // call here. These indexes are the ones init restores on the next launch.
        super.finish();
        if(districList != null){
            // 保存当前的选择
            // district building from to
            dPos = district.getSelected();
            bPos = building.getSelected();
            fromPos = from.getSelected();
            toPos = to.getSelected();
            SharedPreferencesTools.getInstance().setEmptyQuery(dPos, bPos, fromPos, toPos);
        }
    }
}
