/*
 * Shows a feedback form whose back button closes the screen and whose send button checks the typed
 * text and, when it holds more than blanks, sends it by ACTION_SEND as plain text, with a subject
 * built from the app name.
 */
package com.ixreno.myvoicechange;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;

/**
 * Feedback form. The text is handed to an app the user picks, such as a mail or chat app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Final so that the send listener below can read the field when send is tapped, not when
        // the screen is built.
        final EditText feedbackEt = (EditText) findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes text of only spaces or line breaks count as empty, so it gets the
                // toast and no intent is sent.
                String content = feedbackEt.getText().toString().trim();
                if (content.isEmpty()) {
                    Utils.popShortShow(FeedbackActivity.this, "反馈内容不可为空哦，请重试。");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                // The chooser has the user pick the receiving app rather than going to a default
                // one.
                startActivity(Intent.createChooser(intent, "发送反馈"));
            }
        });
    }
}
