/*
 * Converts a JSON array of areas into a map from each area_id to a flat list of room status
 * strings. A missing key, a field of the wrong type, or a room with fewer than four statuses makes
 * a JSON call throw, and the exception goes to the caller. If an area_id repeats, the later area
 * replaces the earlier one.
 */
package zq.whu.zswd.ui.life.appointroom;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomInfoParser {
    public static HashMap<Integer, ArrayList<String>> parseRoomInfo(String info) throws Exception{
        JSONArray array = new JSONArray(info);
        HashMap<Integer, ArrayList<String>> statusOfAllAreas = new HashMap<Integer, ArrayList<String>>();
        for (int i = 0; i < array.length(); i++){
            JSONObject object = new JSONObject(array.getString(i));
            int areaID = object.getInt("area_id");
            ArrayList<String> roomsStatusOfOneArea = new ArrayList<String>();
            JSONArray rooms = object.getJSONArray("rooms");
            // The list is ordered by status index first: with 3 rooms, index j*3+k holds status j
            // of room k, so index 5 is status 1 of room 2.
            for (int j = 0; j < 4; j++){
                for (int k = 0; k < rooms.length(); k++){
                    JSONObject roomItem = new JSONObject(rooms.getString(k));
                    String status = roomItem.getJSONArray("status").getString(j);
                    roomsStatusOfOneArea.add(status);
                }
            }
            statusOfAllAreas.put(areaID, roomsStatusOfOneArea);
        }
        return statusOfAllAreas;
    }
}
