/*
 * Shows a fixed usage-help screen. The window drops its title bar and keeps the screen on. The XML
 * layout supplies the header, the back button and the first section, and the remaining text and
 * screenshots are created in code and appended to one RelativeLayout. Each added view gets an id
 * from R.id before it is added, and the next view's BELOW rule points at that id, so the views
 * form one vertical chain. Reordering or removing a view means re-pointing the BELOW rule of the
 * view after it; otherwise two views anchor to the same sibling and overlap.
 */
package com.ixreno.myvoicechange;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserGuiderActivity extends AppCompatActivity {

    private ImageView mBackIV;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window refuses a feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//不要标题栏
        // Keeps the display awake while this help screen is in front; the flag is set on this
        // activity's window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_user_guider);

        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText("使用帮助");

        mBackIV = (ImageView) findViewById(R.id.back);

        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this activity, so the user returns to the screen that started it.
                finish();
            }
        });

        // Holds the chain; the heading and first body text come from the XML layout, and
        // everything after them is added in code.
        RelativeLayout rll = (RelativeLayout) findViewById(R.id.user_clause_content_rl);
        TextView tv1 = (TextView) findViewById(R.id.user_clause_content_tv1);
        tv1.setText("1." + "录音功能");
        TextView tv3 = (TextView) findViewById(R.id.privacy_content_tv3);
        tv3.setText("点击主界面上的麦克风按钮，开始录制音频。\n" +
                        "录制完毕后，保存音频文件。\n");
        // The first screenshot hangs below the XML text view tv3. It must receive
        // privacy_content_im_0 because the next heading's BELOW rule refers to that id.
        ImageView tv3_im = new ImageView(this);
        tv3_im.setId(R.id.privacy_content_im_0);
        RelativeLayout.LayoutParams tv3_im0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setMargins takes raw pixels, not dp. The gaps used here (5 before an image, 10 before
        // body text, 50 before a section heading) therefore change physical size with screen
        // density, while the text sizes below are in dip.
        tv3_im0.setMargins(0, 5, 0, 0);
        tv3_im0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv3);
        tv3_im.setLayoutParams(tv3_im0);
        tv3_im.setImageDrawable(getResources().getDrawable(R.drawable.ly_mkf1));
        // Lets the ImageView adjust its bounds to keep the drawable's aspect ratio.
        tv3_im.setAdjustViewBounds(true);
        rll.addView(tv3_im);

        TextView tv4 = new TextView(this);
        tv4.setId(R.id.privacy_content_tv4);
        RelativeLayout.LayoutParams tv4_tv0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 50-pixel top gap separates a new numbered section from the screenshot above it.
        tv4_tv0.setMargins(0, 50, 0, 0);
        tv4_tv0.addRule(RelativeLayout.BELOW, R.id.privacy_content_im_0);
        tv4.setLayoutParams(tv4_tv0);
        tv4.setTextColor(getResources().getColor(R.color.black));
        // Size is in dip, so 15 dip renders as 30 px on a screen with density 2.0.
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv4.setText("2 文件管理");
        tv4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rll.addView(tv4);

        TextView tv5 = new TextView(this);
        tv5.setId(R.id.privacy_content_tv5);
        RelativeLayout.LayoutParams tv5_tv0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv5_tv0.setMargins(0, 10, 0, 0);
        tv5_tv0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv4);
        tv5.setLayoutParams(tv5_tv0);
        tv5.setTextColor(getResources().getColor(R.color.black));
        tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv5.setText("在主界面中点击最下方的“管理”按钮，软件进入到文件管理的界面。" +
                "录制的音频文件按时间先后顺序由下至上排列，最上面为最新录制的文件（图中示例为文件A），" +
                "同时也是软件默认的变声文件。\n");

        rll.addView(tv5);

        // The second screenshot hangs below the section 2 body text through privacy_content_tv5.
        ImageView tv5_im = new ImageView(this);
        tv5_im.setId(R.id.privacy_content_im_1);
        RelativeLayout.LayoutParams tv5_im0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv5_im0.setMargins(0, 5, 0, 0);
        tv5_im0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv5);
        tv5_im.setLayoutParams(tv5_im0);
        tv5_im.setImageDrawable(getResources().getDrawable(R.drawable.moren_file1));
        tv5_im.setAdjustViewBounds(true);
        rll.addView(tv5_im);

        TextView tv6 = new TextView(this);
        tv6.setId(R.id.privacy_content_tv6);
        RelativeLayout.LayoutParams tv6_tv0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Section 3 repeats the heading, body and screenshot pattern of section 2. A new section
        // copies this block and points its first BELOW rule at the last image id.
        tv6_tv0.setMargins(0, 50, 0, 0);
        tv6_tv0.addRule(RelativeLayout.BELOW, R.id.privacy_content_im_1);
        tv6.setLayoutParams(tv6_tv0);
        tv6.setTextColor(getResources().getColor(R.color.black));
        tv6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv6.setText("3 选择变声文件");
        tv6.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rll.addView(tv6);

        TextView tv7 = new TextView(this);
        tv7.setId(R.id.privacy_content_tv7);
        RelativeLayout.LayoutParams tv7_tv0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv7_tv0.setMargins(0, 10, 0, 0);
        tv7_tv0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv6);
        tv7.setLayoutParams(tv7_tv0);
        tv7.setTextColor(getResources().getColor(R.color.black));
        tv7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv7.setText("如果需要将某一录音档设为变声游戏的文件，可以直接点击此文件右边的点状条，" +
                "在显示的菜单中选择设为变声文件即可。\n");

        rll.addView(tv7);

        ImageView tv7_im = new ImageView(this);
        tv7_im.setId(R.id.privacy_content_im_2);
        RelativeLayout.LayoutParams tv7_im0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv7_im0.setMargins(0, 5, 0, 0);
        tv7_im0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv7);
        tv7_im.setLayoutParams(tv7_im0);
        tv7_im.setImageDrawable(getResources().getDrawable(R.drawable.change_voice1));
        tv7_im.setAdjustViewBounds(true);
        rll.addView(tv7_im);

        // 开发者署名，右对齐
        TextView tv50 = new TextView(this);
        tv50.setId(R.id.privacy_content_tv_50);
        // Full width is what lets Gravity.RIGHT show. With WRAP_CONTENT the view would hug its
        // text and stay at the left edge.
        RelativeLayout.LayoutParams tv50_rp0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv50_rp0.setMargins(0, 10, 0, 0);
        tv50_rp0.addRule(RelativeLayout.BELOW, R.id.privacy_content_im_2);
        tv50.setLayoutParams(tv50_rp0);
        tv50.setTextColor(getResources().getColor(R.color.black));
        tv50.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv50.setText("示例开发团队");
        tv50.setGravity(Gravity.RIGHT);
        rll.addView(tv50);

        // A trailing single-space line adds a 10 px gap and one empty text line after the
        // signature, at the bottom of the chain.
        TextView tv51 = new TextView(this);
        tv51.setId(R.id.privacy_content_tv_51);
        RelativeLayout.LayoutParams tv51_rp0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv51_rp0.setMargins(0, 10, 0, 0);
        tv51_rp0.addRule(RelativeLayout.BELOW, R.id.privacy_content_tv_50);
        tv51.setLayoutParams(tv51_rp0);
        tv51.setTextColor(getResources().getColor(R.color.black));
        tv51.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv51.setText(" ");
        rll.addView(tv51);
    }
}
