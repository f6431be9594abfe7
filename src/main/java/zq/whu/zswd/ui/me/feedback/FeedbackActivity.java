/*
 * Shows one Umeng feedback conversation as a plain list of reply texts and lets the user append a
 * reply. The conversation is looked up once in onCreate from the id extra and kept in
 * mConversation. showReplies rebuilds the adapter from its reply list, first at startup and again
 * after each reply is added, so the list mirrors the conversation's current replies.
 */
package zq.whu.zswd.ui.me.feedback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

import zq.whu.zswd.tools.StringTools;
import zq.whu.zswd.ui.R;
import zq.whu.zswd.view.toast.ToastUtil;

/**
 * 反馈和建议：会话 id 由 extra "conversation_id" 传入，列出已有的回复，并可发送新的
 */
public class FeedbackActivity extends AppCompatActivity {

    private Conversation mConversation;
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        String id = getIntent().getStringExtra("conversation_id");
        mConversation = new FeedbackAgent(this).getConversationById(id);
        ListView listView = (ListView) findViewById(R.id.feedback_list);
        mInput = (EditText) findViewById(R.id.feedback_input);
        Button send = (Button) findViewById(R.id.feedback_send);
        // The adapter starts on an empty list that showReplies fills, and each row is one reply's
        // content string.
        mAdapter = new ArrayAdapter<String>(this, R.layout.feedback_list_item, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        showReplies();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty and is rejected with a
                // toast instead of being added.
                String content = mInput.getText().toString().trim();
                if (StringTools.isEmpty(content)) {
                    ToastUtil.showSystemToast(FeedbackActivity.this, "请输入反馈内容");
                    return;
                }
                mConversation.addUserReply(content);
                mInput.setText("");
                showReplies();
            }
        });
    }

    private void showReplies() {
        List<Reply> replies = mConversation.getReplyList();
        // Clearing before re-adding keeps replies from appearing twice when the list is rebuilt.
        mAdapter.clear();
        for (Reply reply : replies) {
            mAdapter.add(reply.content);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
