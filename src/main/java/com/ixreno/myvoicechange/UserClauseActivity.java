/*
 * Shows the user agreement in a titled screen with a back button; its six numbered sections are
 * built in code into one TextView.
 */
package com.ixreno.myvoicechange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.StatusBarUtils;

/**
 * The service terms.
 */
public class UserClauseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_clause);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);
        ((TextView) findViewById(R.id.title)).setText("用户协议");
        // Back finishes the screen and returns to the one below it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = (TextView) findViewById(R.id.user_clause_content);
        // The app name from resources goes into the greeting; the last section refers the reader
        // to the privacy policy by name only, with no link to it.
        content.setText("欢迎使用" + getString(R.string.app_name) + "！\n\n" +
                "1. 服务内容\n" +
                "本软件提供录音、录音文件管理与播放、以及对录音进行变声播放等功能。录音文件保存在您手机的存储中，由您自行管理。\n\n" +
                "2. 使用规则\n" +
                "您应遵守法律法规，不得利用本软件录制、变声或传播侵犯他人合法权益或违反法律法规的内容。因您的使用行为产生的责任由您自行承担。\n\n" +
                "3. 广告\n" +
                "本软件可能展示第三方广告，广告内容由广告主负责。\n\n" +
                "4. 免责声明\n" +
                "因设备、系统或不可抗力导致的录音丢失或功能异常，我们将尽力协助，但不承担由此产生的间接损失。重要录音请及时备份。\n\n" +
                "5. 协议的变更\n" +
                "我们可能适时修改本协议，修改后的协议在软件内公布后生效。您继续使用本软件即视为接受修改后的协议。\n\n" +
                "6. 隐私\n" +
                "我们如何处理您的个人信息，请参阅《隐私政策》。\n");
    }
}
