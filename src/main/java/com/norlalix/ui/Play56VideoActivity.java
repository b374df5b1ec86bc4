/*
 * Reuses OriginVideoActivity's player setup with the video56 layout and its own extra key.
 */
package com.norlalix.ui;

import android.os.Bundle;

/**
 * 播放flv视频，地址由extra "56videoPath"传入
 */
public class Play56VideoActivity extends OriginVideoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		play(savedInstanceState, R.layout.video56, "56videoPath");
	}
}
