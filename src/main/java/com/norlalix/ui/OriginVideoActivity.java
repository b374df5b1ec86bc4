/*
 * Plays a video full screen with playback controls. The layout and the intent-extra key holding
 * the address are passed to play, so a subclass reuses the whole setup with other values.
 */
package com.norlalix.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放m3u8直播视频，地址由extra "originVideo"传入
 */
public class OriginVideoActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		play(savedInstanceState, R.layout.video, "originVideo");
	}

	// 以给定布局播放extra中的视频地址
	protected void play(Bundle savedInstanceState, int layout, String extra) {
		// play calls Activity.onCreate and requests a window feature itself, so it must be the
		// first thing onCreate does, before any content is set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(layout);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(extra)));
		videoView.requestFocus();
		videoView.start();
	}
}
