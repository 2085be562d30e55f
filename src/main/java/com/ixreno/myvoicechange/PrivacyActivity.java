/*
 * Shows the privacy policy in a titled screen with a back button; the policy text is built in code
 * and set on one TextView.
 */
package com.ixreno.myvoicechange;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.StatusBarUtils;

/**
 * The privacy policy: what the app uses (microphone, storage, device information, network) and
 * why, as the launch dialog tells it.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);
        ((TextView) findViewById(R.id.title)).setText("隐私政策");
        // Back only finishes this screen and returns to the one that opened it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView content = (TextView) findViewById(R.id.privacy_content);
        // The app name is read from resources and put in front, so the text follows
        // R.string.app_name; blank lines split the numbered sections.
        content.setText(getString(R.string.app_name) + "非常重视您的个人信息保护。本政策说明我们使用哪些权限和信息，以及使用的目的。\n\n" +
                "1. 麦克风\n" +
                "用于录音，这是变声器的基础功能。仅在您点击录音按钮后才会录音。\n\n" +
                "2. 存储\n" +
                "用于保存、读取和管理您的录音文件。录音文件只保存在您的手机中，我们不会上传。\n\n" +
                "3. 设备信息\n" +
                "根据不同的设备及系统版本提供不同的功能和体验，并了解产品的使用情况及问题信息，帮助我们改进产品功能和体验。\n\n" +
                "4. 网络\n" +
                "用于检查更新、请求数据服务和展示广告。第三方广告服务可能依据其隐私政策收集必要的设备信息。\n\n" +
                "5. 您的权利\n" +
                "您可以在系统设置中随时关闭上述权限，关闭后相应功能将无法使用；您也可以随时在软件中删除录音文件。\n\n" +
                "6. 意见反馈\n" +
                "如您对本政策有任何疑问，可通过设置中的“意见反馈”与我们联系。\n");
    }
}
