/*
 * Stand-in for the Umeng feedback SDK's conversation: its replies are kept on the device
 * (see com.umeng.fb.FeedbackAgent).
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final SharedPreferences mPrefs;
    private final String mId;

    public Conversation(Context context, String id) {
        mPrefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** The replies so far, oldest first. */
    public List<Reply> getReplyList() {
        List<Reply> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(mPrefs.getString("conversation_" + mId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject reply = array.getJSONObject(i);
                list.add(new Reply(reply.getString("content"), reply.getString("type"), reply.getLong("created_at")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void addUserReply(String content) {
        try {
            JSONArray array = new JSONArray(mPrefs.getString("conversation_" + mId, "[]"));
            JSONObject reply = new JSONObject();
            reply.put("content", content);
            reply.put("type", Reply.TYPE_USER_REPLY);
            reply.put("created_at", System.currentTimeMillis());
            array.put(reply);
            mPrefs.edit().putString("conversation_" + mId, array.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
