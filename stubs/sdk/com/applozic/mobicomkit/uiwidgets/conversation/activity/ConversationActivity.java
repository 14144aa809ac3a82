// Stand-in for Applozic's uiwidgets.conversation.activity.ConversationActivity (mobicomkitui is not served): a plain screen naming the conversation, no chat.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("groupName");
        TextView view = new TextView(this);
        view.setText(name != null ? name : getIntent().getStringExtra("userId"));
        setContentView(view);
    }
}
