/*
 * Android service that turns notification action intents (play/pause, stop, previous, next) into
 * calls on the player activity registered through setContext. The activity reference is static and
 * shared, so every command is ignored until setContext has run.
 */
package com.seldatra.aresmp3musicplayer;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service {

	static String ACTION_PLAYPAUSE = "com.seldatra.aresmp3musicplayer.action.play_pause";
	static String ACTION_STOP = "com.seldatra.aresmp3musicplayer.action.stop";
	static String ACTION_PREVIOUS = "com.seldatra.aresmp3musicplayer.action.previous";
	static String ACTION_NEXT = "com.seldatra.aresmp3musicplayer.action.next";
	/**
	 * Set only by setContext; while null, onStartCommand does nothing.
	 */
	static PlayerMainActivity playerMainActivity;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && playerMainActivity != null) {
				// A null action throws here, which the catch below absorbs.
				if (intent.getAction().equals(ACTION_PLAYPAUSE)) {
					// If the streaming item's song id equals the id at play_position, status
					// becomes PLAY_PAUSE; otherwise, including an out-of-range position, it
					// becomes PLAY_STOP, and setSongToPlayer acts on that status.
					if (Constant.PLAY_LIST != null && PlayerMainActivity.play_position >= 0 && PlayerMainActivity.play_position <= Constant.PLAY_LIST.size() - 1) {
						if(StreamService.stream != null && StreamService.sItem != null && StreamService.sItem.getSongId() == 
								Constant.PLAY_LIST.get(PlayerMainActivity.play_position).getSongId()) {
							PlayerMainActivity.status = playerMainActivity.PLAY_PAUSE;
						} else {
							PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
						}
					} else {
						PlayerMainActivity.status = playerMainActivity.PLAY_STOP;
					}
					playerMainActivity.setSongToPlayer();
				} else if (intent.getAction().equals(ACTION_STOP)) {
					StreamService.mShowingNotification = false;
					stopService(new Intent(NotificationService.this, StreamService.class));
				} else if (intent.getAction().equals(ACTION_PREVIOUS)) {
					playerMainActivity.playPrevious();

				} else if (intent.getAction().equals(ACTION_NEXT)) {
					playerMainActivity.playNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the system kills and later restarts the service, it may pass a null intent, which the
		// null check skips.
		return START_STICKY;
	}

	public static void setContext(Activity context) {
		// Throws ClassCastException unless the activity is a PlayerMainActivity.
		playerMainActivity = (PlayerMainActivity) context;
	}
}
