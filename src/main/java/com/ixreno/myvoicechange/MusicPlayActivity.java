/*
 * Plays one stored recording and shows its details. onCreate loads the record list through SPUtil,
 * maps the incoming musicPosition extra to an index counted from the end of that list, fills the
 * detail labels, starts and binds MusicService, and registers a receiver for progress and
 * completion broadcasts. The play button cycles through stopped, playing and paused, kept in two
 * booleans and sent to the service through the bound MusicInterface; the seek bar sends seeks the
 * same way. The completion broadcast resets that state and, when cycle play is on, restarts by
 * simulating a click.
 */
package com.ixreno.myvoicechange;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.models.MusicInterface;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.ShareFileUtils;
import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;

import java.util.List;

public class MusicPlayActivity extends AppCompatActivity {

	//点击状态
	boolean isPlaying = false;
	/**
	 * True only while isPlaying is also true and playback is paused; both flags are cleared
	 * together on completion.
	 */
	boolean isPlayingAndPause = false;
	static final int TIME = 0;
	/**
	 * Set only in onServiceConnected; the click, seek and receiver handlers call it, so they rely
	 * on the binding having finished first.
	 */
	private MusicInterface control;
	private TextView totalTimeTv;
	private SeekBar bar;
	private MyConnection connection;
	private Intent intent;
	private TextView currentTimeTv;
	private SPUtil spUtil;
	private List<DataHolder> listData;
	private TextView musicNameTv;
	private TextView fileSizeTv;
	private TextView fileAbsPathTv;
	private TextView createTimeTv;
	private TextView musicLengthTv;
	private ImageView previousBtn;
	private ImageView playOrStopOrContinueBtn;
	private ImageView nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//打开屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_music_play);
		StatusBarUtils.setWindowStatusBarColor(MusicPlayActivity.this, R.color.music_play_background);
		//初始化广播接收器并注册
		playbackReceiver = new PlaybackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixreno.myvoicechange.msg");
		filter.addAction("com.ixreno.myvoicechange.music_completed");
		registerReceiver(playbackReceiver,filter);

		ImageView backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		connection = new MyConnection();
		// The service is both started and bound, so unbinding in onDestroy does not by itself end
		// it.
		intent = new Intent(this,MusicService.class);
		//开启服务
		startService(intent);
		//绑定服务
		bindService(intent,connection, Context.BIND_AUTO_CREATE);

		spUtil = new SPUtil(this, "recorder");
		listData = spUtil.getData();
		final int intExtra = getIntent().getIntExtra("musicPosition", 0);
		// The extra is counted from the end of the stored list: with 5 records, musicPosition 0
		// gives index 4 and musicPosition 4 gives index 0; a missing extra defaults to 0, so the
		// last record.
		final int musicPosition = listData.size() - 1 - intExtra;
		musicNameTv = (TextView) findViewById(R.id.music_name);
		fileSizeTv = (TextView) findViewById(R.id.file_size);
		fileAbsPathTv = (TextView) findViewById(R.id.file_abs_path);
		createTimeTv = (TextView) findViewById(R.id.create_time);
		musicLengthTv = (TextView) findViewById(R.id.music_length);
		currentTimeTv = (TextView) findViewById(R.id.playcurrenttime);
		totalTimeTv = (TextView) findViewById(R.id.playtime);
		playOrStopOrContinueBtn = (ImageView) findViewById(R.id.musicplay);
		previousBtn = (ImageView) findViewById(R.id.musicprevious);
		nextBtn = (ImageView) findViewById(R.id.musicnext);
		//界面初始化
		previousBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		// Shows the stored time span until the first progress broadcast replaces it with the
		// formatted duration.
		totalTimeTv.setText(listData.get(musicPosition).getTime_span());
		musicNameTv.setText("录音名称：" + listData.get(musicPosition).getName());
		fileSizeTv.setText("文件大小：" + listData.get(musicPosition).getFile_size());
		fileAbsPathTv.setText("文件路径：" + listData.get(musicPosition).getAbs_path());
		createTimeTv.setText("创建时间：" + listData.get(musicPosition).getCreate_time_str());
		musicLengthTv.setText("录音时长：" + listData.get(musicPosition).getTime_span() + " s");
		//播放按钮
		playOrStopOrContinueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Not playing leads to play from the file's start, playing leads to pause,
					// paused leads to continue; the icon is pause_btn_bai while sound runs and
					// bofang_btn_bai otherwise.
					if(!isPlaying){ //如果尚未播放，点击后开始播放
                        control.play(listData.get(musicPosition).getAbs_path());
						isPlaying = true;
						isPlayingAndPause = false;
						playOrStopOrContinueBtn.setImageResource(R.drawable.pause_btn_bai);
					}else if(isPlaying){          //如果当前正在播放，点击后暂停播放
						if(!isPlayingAndPause){//如果当前不是暂停状态，点击后暂停播放
							control.pause();
							isPlayingAndPause = true;
							playOrStopOrContinueBtn.setImageResource(R.drawable.bofang_btn_bai);
						}else{ //如果当前是暂停状态，点击后继续播放
							control.continuePlay();
							isPlayingAndPause = false;
							playOrStopOrContinueBtn.setImageResource(R.drawable.pause_btn_bai);
						}
					}
			}
		});

		ImageView shareIv = (ImageView) findViewById(R.id.music_share_iv);
		shareIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareFileUtils.shareFile(MusicPlayActivity.this, Utils.restorePath(listData.get(musicPosition).getAbs_path()));
			}
		});
		// The share button is hidden whenever Utils.isDuringSpecificTime reports true for the
		// share_button key read through spUtil.
		if (Utils.isDuringSpecificTime(spUtil, "share_button")){
			shareIv.setVisibility(View.GONE);
		}
		previousBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Utils.popShortShow(MusicPlayActivity.this,"previous");
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					Utils.popShortShow(MusicPlayActivity.this,"next");
			}
		});

		bar = (SeekBar) findViewById(R.id.MusicProgress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) { //操作进度条
				//获得SeekBar当前显示的位置
				int progress = bar.getProgress();
				// Seeking happens only on release, so a drag sends one seekTo; the progress uses
				// the same units as the duration broadcasts, because setMax takes that value.
				control.seekTo(progress); //调用MusicService中的跳转方法
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	//服务连接需要的对象
	class MyConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			//获得MusicService中的MusicControl对象，通过它可以调用服务中的方法
			control = (MusicService.MusicControl) service;
		}
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@Override
	protected void onDestroy() {
		// isPlaying stays true while paused, so paused playback is also stopped here.
		if(isPlaying){
			control.stop();
		}
		//解绑服务
		unbindService(connection);
		//取消注册
		unregisterReceiver(playbackReceiver);
		super.onDestroy();
	}

	PlaybackReceiver playbackReceiver;

	public class PlaybackReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (actionStr.equals("com.ixreno.myvoicechange.msg")) {
				// Duration defaults to 1, which keeps the bar's max above zero if the extra is
				// missing.
				int duration = intent.getIntExtra("duration", 1);
				int currentPosition = intent.getIntExtra("currentPosition", 0);
				bar.setMax(duration);
				bar.setProgress(currentPosition);

				// Milliseconds are rounded up to whole seconds: 1500 gives 2, 3000 gives 3, and 0
				// gives 0.
				int currentValue = currentPosition % 1000 != 0 ? currentPosition / 1000 + 1 : currentPosition / 1000;

				String formatCurrentTime = Utils.formatTime(currentValue, true);
				currentTimeTv.setText(formatCurrentTime);

				// Same rounding for the total, e.g. 61001 ms becomes 62 seconds before
				// Utils.formatTime formats it.
				int durationValue = duration % 1000 != 0 ? duration / 1000 + 1 : duration / 1000;
				String formatTime = Utils.formatTime(durationValue, true);
				totalTimeTv.setText(formatTime);
			} else if (actionStr.equals("com.ixreno.myvoicechange.music_completed")){
				bar.setProgress(0);
				playOrStopOrContinueBtn.setImageResource(R.drawable.bofang_btn_bai);
				isPlaying = false;
				isPlayingAndPause = false;
				currentTimeTv.setText("00:00");
				// Both stop and stopTimer are sent to the service before any restart below.
				control.stop();
				control.stopTimer();
				// Cycle play restarts through the button's own click handler; because isPlaying
				// was just cleared, that handler takes the play branch and starts the same file
				// from the beginning.
				if (spUtil.isCyclePlay()){
					playOrStopOrContinueBtn.callOnClick();
				}
			}
		}
	}
}
