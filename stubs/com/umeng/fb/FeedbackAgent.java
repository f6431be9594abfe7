/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), whose service can't be reached here.
 * It keeps each conversation's replies on the device (SharedPreferences "umeng_fb"); nothing is
 * sent anywhere and no answers are made up.
 */
package com.umeng.fb;

import android.content.Context;

import java.util.UUID;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    static final String PREFS = "umeng_fb";
    private static final String KEY_DEFAULT = "default_conversation_id";

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The conversation of this device, made on first use. */
    public Conversation getDefaultConversation() {
        String id = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEFAULT, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DEFAULT, id).commit();
        }
        return new Conversation(mContext, id);
    }

    public Conversation getConversationById(String id) {
        return new Conversation(mContext, id);
    }
}
