/*
 * Shows a full-screen splash that first gets privacy consent, then asks for missing runtime
 * permissions on API 23 and up, then loads a splash ad before opening VoiceChangeActivity. Consent
 * is stored in the "recorder" SPUtil preferences, so the dialog appears only while
 * isAgreePrivacy() is false. A 4000 ms Handler fallback, up to four ad refetches in onNoAD, and
 * the ad's dismiss callback compete to leave the screen. The canJump, isPaused and timerLeft
 * flags, updated by onPause and onResume, stop most of these exits while the activity is in the
 * background and hold them until the next resume.
 */
package com.ixreno.myvoicechange;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.myvoicechange.utils.AlertDialog;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.Utils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class MySplashActivity extends Activity implements SplashADListener {
    private ViewGroup container;
    private TextView skipView;
    private ImageView splashHolder;
    private static final String SKIP_TEXT = "点击跳过 %d";

    /**
     * Two-step gate shared by next() and the fallback runnable: onResume sets it and onPause
     * clears it. A callback that finds it false arms it instead of navigating.
     */
    public boolean canJump = false;

    /**
     * Records that onResume has run at least once; the fallback runnable navigates directly only
     * after that.
     */
    public boolean resumeBeCalled = false;
    public boolean pauseBeCalled = false;

    SPUtil spUtil;

    Handler handler = null;
    /**
     * Becomes true in onADPresent, which turns the 4000 ms fallback into a no-op.
     */
    private boolean hasAd = false;
    /**
     * Set when the fallback fires without an ad; after that, onADDismissed is ignored.
     */
    private boolean timerLeft = false;

    /**
     * Mirrors onPause/onResume; most navigation paths return early while it is true, so
     * startActivity is not called from the background.
     */
    private boolean isPaused = false;

    /**
     * Set only in onNoAD, after the retries run out while the activity is in the foreground.
     * onPause and onResume consult it for canJumpImmediately.
     */
    private boolean leftWithoutAd = false;
    public boolean canJumpImmediately = false;

    /**
     * Same two-step pattern as next(), keyed on canJumpImmediately: the first call arms the flag,
     * and a later call with it set opens VoiceChangeActivity unless paused.
     */
    private void jumpWhenCanClick() {
        if(this.canJumpImmediately) {
            if(this.isPaused) return;
            Intent intent = new Intent(this, VoiceChangeActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            this.canJumpImmediately = true;
        }
    }

    private void jump() {
        if(this.isPaused) return;
        Intent intent = new Intent(this, VoiceChangeActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Fallback if no ad has been presented within 4000 ms. It jumps directly if the activity has
     * been resumed and is in the foreground now. Otherwise it arms canJump, and onResume finishes
     * the job.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // hasAd is set by onADPresent, so once an ad has appeared this fallback does nothing.
            if (!hasAd) {
                if(handler!= null) {
                    handler.removeCallbacks(runnable);
                    handler = null;
                }
                // Marks the fallback as taken so a late onADDismissed cannot start a second
                // navigation.
                timerLeft = true;
                // Navigates directly only if the activity is resumed; otherwise arming canJump
                // lets onResume complete the jump through next().
                if(!isPaused && resumeBeCalled) {
                    startActivity(new Intent(MySplashActivity.this, VoiceChangeActivity.class));
                    finish();
                } else {
                    canJump = true;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        setContentView(R.layout.activity_splash);
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);

        handler = new Handler();

        spUtil = new SPUtil(this, "recorder");

        // The consent dialog cannot be cancelled, so the user must choose a button. Only agreeing
        // initialises the ad SDK and persists consent; rejecting goes through onBackPressed.
        if(!spUtil.isAgreePrivacy()) {
            new AlertDialog(this).builder()
                    .setCancelable(false)
                    .setTitle("服务条款和隐私政策提示")
                    .setMsg("欢迎使用本软件！\n在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。\n" +
                            "另外为了更好地使用产品功能，需征求您的允许，获得以下权限：\n" +
                            "访问麦克风，用于变声器录音所需的基础权限。\n" +
                            "存储。用户数据，比如数据文件的存储等。\n" +
                            "设备信息。用户根据不同的设备及系统版本来提供不同的功能和体验，获取产品的使用情况及bug信息，帮助我们不断改进产品功能和体验。\n" +
                            "访问网络wifi。用于检查更新或者请求数据服务。\n")
                    .setPositiveButton("同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores consent right after initialising, so the next launch skips
                            // the dialog and takes the else branch below.
                            GDTAdSdk.init(MySplashActivity.this, "YOUR_GDT_APP_ID");
                            spUtil.setIsAgreePrivacy(true);
                            // Runtime permissions exist only from API 23 (M); older devices go
                            // straight to the ad.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkAndRequestPermission();
                            } else {
                                showAdvertise();
                            }
                        }
                    })
                    .setNegativeButton("不同意并退出>>", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .show();

        } else {
            GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermission();
            } else {
                showAdvertise();
            }
        }
    }

    private void showAdvertise() {
        // When Utils.isDuringSpecificTime(spUtil, "splash") is true, no ad is fetched and the app
        // opens at once. Otherwise the fetch starts with the 4000 ms fallback, which is posted
        // only here and not again for onNoAD retries.
        if(!Utils.isDuringSpecificTime(spUtil, "splash")) {
            fetchSplashAD(this, container, getPosId(), this, 0);
            handler.postDelayed(runnable, 4000);
        } else {
            startActivity(new Intent(this, VoiceChangeActivity.class));
            finish();
        }
    }

    /**
     * Each call records the start time and replaces splashAD with a new SplashAD whose callbacks
     * return to this activity; every caller here passes a fetchDelay of 0.
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, String posId, SplashADListener adListener, int fetchDelay) {
        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(activity, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    @Override
    public void onADDismissed() {
        // Skipped once the fallback has already left, so a dismiss after the timeout cannot
        // navigate a second time.
        if(!timerLeft) {
            this.isADDismissed = true;
            next();
        }
    }

    @Override
    public void onADPresent() {
        hasAd = true;
        // Both this method and the fallback runnable null handler after removing the callback and
        // check for null first, so whichever runs second leaves it alone.
        if(handler!= null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
        // Hides the placeholder image so the ad drawn in container is visible.
        splashHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADLoaded(long l) {

    }

    private int noAdCount = 0;

    @Override
    public void onNoAD(AdError adError) {
        // noAdCount values 0 to 3 each trigger a refetch, so a failed first fetch is followed by
        // four retries. The fifth failure takes the else branch.
        if(noAdCount <= 3) {
            noAdCount++;
            fetchSplashAD(this, container, getPosId(), this, 0);
        } else {
            // While paused, nothing happens here. leftWithoutAd stays false, so onResume does not
            // take the no-ad path for this failure.
            if(!this.isPaused) {
                leftWithoutAd = true;
                startActivity(new Intent(this, VoiceChangeActivity.class));
                finish();
            }
        }
    }

    private boolean isADDismissed = false;

    /**
     * The first call, with canJump false, only arms canJump; the second call navigates. Because
     * onResume sets canJump true, a dismissal in the foreground navigates at once, while one after
     * onPause only arms it and onResume finishes the jump.
     */
    private void next() {
        if (canJump) {
            if(this.isPaused) return;
            this.startActivity(new Intent(this, VoiceChangeActivity.class));
            this.finish();
        } else {
            canJump = true;
        }
    }

    private SplashAD splashAD;

    @Override
    protected void onPause() {
        super.onPause();
        this.pauseBeCalled = true;
        this.isPaused = true;
        // Clearing canJump means a callback that arrives while in the background only arms the
        // gate. onResume then sees canJump true only if such a callback happened.
        canJump = false;
        if(leftWithoutAd) {
            this.canJumpImmediately = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumeBeCalled = true;
        this.isPaused = false;
        // Completes a navigation that was held back while paused; isPaused is already false, so
        // next() proceeds.
        if(canJump) {
            this.next();
        }
        // From here on the activity is in the foreground, so the next call to next() navigates
        // directly.
        this.canJump = true;
        if(this.canJumpImmediately && this.leftWithoutAd) {
            this.jumpWhenCanClick();
        }
        this.canJumpImmediately = true;
    }

    /** * 设置获取广告的起始时间 */
    private long fetchSplashADTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes BACK and HOME key-downs, so the back key cannot close the
        // splash; only the consent dialog's reject button calls onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private void checkCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(new Intent(this, VoiceChangeActivity.class));
            finish();
        } else {

            startActivity(new Intent(this, VoiceChangeActivity.class));
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void checkAndRequestPermission() {
        // A permission is asked for only if it is not granted and it was never requested (negative
        // stored time) or the last request is old enough: 172800 s for phone state, 86400 s for
        // storage and audio. For example, a request made 30 h ago gives 108000 s, so storage is
        // asked again but phone state is not. The time is stamped when the permission is added.
        List<String> lackedPermission = new ArrayList<>();
        // 未授权的权限在距上次申请超过间隔（秒）后才再次申请
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                && (spUtil.getApplyStatePerTime() < 0 || ((System.currentTimeMillis() - spUtil.getApplyStatePerTime()) / 1000 > 172800L))) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            spUtil.setApplyStatePerTime(System.currentTimeMillis());
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (spUtil.getApplyStoragePerTime() < 0 || ((System.currentTimeMillis() - spUtil.getApplyStoragePerTime()) / 1000 > 86400L))) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            spUtil.setApplyStoragePerTime(System.currentTimeMillis());
        }

        if (!(checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                && (spUtil.getApplyAudioPerTime() < 0 || ((System.currentTimeMillis() - spUtil.getApplyAudioPerTime()) / 1000 > 86400L))) {
            lackedPermission.add(Manifest.permission.RECORD_AUDIO);
            spUtil.setApplyAudioPerTime(System.currentTimeMillis());
        }


        // With nothing to ask for, the ad is shown directly; otherwise request code 1024 is used
        // and onRequestPermissionsResult continues the flow.
        if (lackedPermission.size() == 0) {
            showAdvertise();

        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }


    /**
     * Returns false at the first PERMISSION_DENIED entry; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Goes on to the ad whatever the grant results or request code, so a denial does not stop
        // the app.
        showAdvertise();
    }

    /**
     * 广告位ID
     * 开屏广告
     */
    private String getPosId() {
        return "YOUR_SPLASH_POS_ID";
    }
}
