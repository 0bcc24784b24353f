/*
 * Two static helpers: one reads the boolean tunnel.decode system property by reflection, because
 * android.os.SystemProperties is not in the public SDK; the other starts a looping player of the
 * bundled silence clip.
 */
package com.seldatra.aresmp3musicplayer.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.seldatra.aresmp3musicplayer.R;

import java.lang.reflect.Method;

public class TunnelPlayerWorkaround {

	public static boolean isTunnelDecodeEnabled(Context context) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
			return (Boolean) getBoolean.invoke(null, "tunnel.decode", false);
		} catch (Exception e) {
			System.out.println("Could not read tunnel.decode: " + e);
			return false;
		}
	}

	public static MediaPlayer createSilentMediaPlayer(Context context) {
		// MediaPlayer.create returns null when the clip cannot be prepared; null is then passed on
		// to the caller.
		MediaPlayer player = MediaPlayer.create(context, R.raw.silence);
		if (player == null) {
			System.out.println("Could not create silent media player");
			return null;
		}
		player.setLooping(true);
		player.start();
		return player;
	}
}
