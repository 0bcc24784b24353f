package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PlayerMainActivity activity;

	// Three songs of 30, 40 and 30 seconds, the first one playing
	@Before
	public void playFirstSong() throws Exception
	{
		File music = tmp.getRoot();
		// 480128 / 16 gives 30008 ms for alpha and gamma; beta's 640128 bytes give 40008 ms.
		Host.song(music, "alpha.mp3", "Alpha", "Ann", "First", 480000);
		Host.song(music, "beta.mp3", "Beta", "Bob", "Second", 640000);
		Host.song(music, "gamma.mp3", "Gamma", "Cid", "Third", 480000);
		Host.boot(music);
		activity = Host.launch();
		play(0);
	}

	void play(int row)
	{
		ListView list = Host.list(activity);
		list.performItemClick(null, row, row);
		Host.idle(10);
	}

	String playing()
	{
		// Null when no player exists or nothing is playing.
		return StreamService.stream != null && StreamService.stream.isPlaying() ? StreamService.sItem.getSongName() : null;
	}

	@Test
	public void controlsPlayPauseSkipAndSeek()
	{
		assertEquals("alpha", playing());
		assertEquals("alpha", activity.txtSongTitleBottom.getText().toString());
		assertEquals("Ann", activity.txtSongArtistBottom.getText().toString());
		Host.idle(2000);
		assertEquals("00:30", activity.txtEndTime.getText().toString());
		assertEquals("00:01", activity.txtStartTime.getText().toString());
		// Kept so the next song can be shown to release this lock and hold a new one.
		PowerManager.WakeLock lock = StreamService.wl;
		assertTrue(lock.isHeld());

		Host.click(activity.imgPlayBottom);
		assertNull(playing());
		assertEquals(StreamService.State.Paused, StreamService.mState);
		assertFalse(lock.isHeld());
		Host.click(activity.imgPlayFullplayer);
		assertEquals("alpha", playing());
		assertTrue(lock.isHeld());

		Host.click(activity.imgNextBottom);
		assertEquals("beta", playing());
		assertFalse(lock.isHeld());
		assertTrue(StreamService.wl.isHeld());
		// one updater: the one waiting is the only one
		activity.handler.removeCallbacks(activity.notification);
		String shown = activity.txtStartTime.getText().toString();
		Host.idle(2000);
		// The time must not move; if it did, a second updater was running.
		assertEquals(shown, activity.txtStartTime.getText().toString());
		Host.click(activity.imgNextFullplayer);
		assertEquals("gamma", playing());
		assertEquals("gamma", activity.txtSongTitlePlayer.getText().toString());
		Host.click(activity.imgpreviousBottom);
		assertEquals("beta", playing());

		activity.seekbarProgress.setProgress(50);
		// setProgress alone does not seek; the seek happens when tracking stops.
		shadowOf(activity.seekbarProgress).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekbarProgress);
		Host.pump();
		// Progress 50 on beta, about 40 s long, lands at 20000 ms.
		assertEquals(20000, StreamService.stream.getCurrentPosition());
	}

	@Test
	public void playOrderCyclesAndPicksTheSongAfterTheEnd()
	{
		// Boot sets LISTCYCLE, so each tap moves one step and four taps come back to it.
		String[] toasts = { "Single cycle", "Order", "Shuffle", "List cycle" };
		int[] states = { Constant.SINGLECYCLE, Constant.ORDER, Constant.SHUFFLE, Constant.LISTCYCLE };
		for (int i = 0; i < toasts.length; i++)
		{
			Host.click(activity.imgPlayOrder);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(states[i], Constant.repeateActiveState);
		}

		play(2);
		// 31000 ms is past gamma's 30008 ms, so exactly one end is reached.
		Host.idle(31000);
		assertEquals("List cycle goes back to the first", "alpha", playing());

		// Set directly, so no toast or tap is involved.
		Constant.repeateActiveState = Constant.ORDER;
		// Alpha ends, and Order moves to beta.
		Host.idle(31000);
		assertEquals("beta", playing());
		play(2);
		Host.idle(31000);
		assertNull("Order stops after the last", playing());
		assertFalse(StreamService.wl.isHeld());
		// Stopping at the end leaves the last song's title shown.
		assertEquals("gamma", activity.txtSongTitleBottom.getText().toString());
	}

	// a song the player fails on stops with a message, not over and over
	@Test
	public void playerErrorStopsAndSaysSo()
	{
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(new File(tmp.getRoot(), "gamma.mp3").getPath()))
				.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		play(2);
		// The error comes at 1000 ms; the remaining time would show a restart if one happened.
		Host.idle(3000);
		assertNull(StreamService.stream);
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
		assertFalse(StreamService.wl.isHeld());
	}

	// a screen made anew while a song plays takes over the updater, which plays on when the song ends
	@Test
	public void newScreenTakesOverTheUpdater()
	{
		// The old screen is fully torn down while alpha plays. Alpha ends within the 31000 ms, and
		// list cycle moves to beta under the new screen.
		Host.controller.pause().stop().destroy();
		activity = Host.launch();
		Host.idle(31000);
		assertEquals("beta", playing());
		assertEquals("beta", activity.txtSongTitleBottom.getText().toString());
	}

	@Test
	public void nowPlayingListHighlightsAndPlays()
	{
		Host.click(activity.imgPlaylist);
		ListView songs = (ListView) activity.popupWindowSongs.getContentView().findViewById(R.id.listView1);
		assertEquals(3, songs.getCount());
		View current = songs.getAdapter().getView(0, null, songs);
		// Only the current song's row gets this background; the others get none.
		assertEquals(0xffc4c4c4, ((ColorDrawable) current.getBackground()).getColor());
		assertNull(songs.getAdapter().getView(1, null, songs).getBackground());

		songs.performItemClick(null, 2, 2);
		Host.idle(10);
		assertEquals("gamma", playing());
		assertFalse(activity.popupWindowSongs.isShowing());
	}

	@Test
	public void notificationActsOnPlaybackUntilTheAppReturns()
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stopping the activity posts the notification under id 13.
		Host.controller.pause().stop();
		Host.pump();
		Notification notification = shadowOf(manager).getNotification(13);
		View big = notification.bigContentView.apply(activity, null);
		// Title, artist and duration, then the button labels, joined by " | ".
		assertEquals("alpha | Ann | 00:30 | Prev | Play/Pause | Next | Exit", Host.texts(big));

		big.findViewById(R.id.notification_large_imageview_next).performClick();
		Host.idle(10);
		assertEquals("beta", playing());
		assertEquals("beta | Bob | 00:40 | Prev | Play/Pause | Next | Exit", Host.texts(shadowOf(manager).getNotification(13).bigContentView.apply(activity, null)));
		// The view built from the first notification still controls the player after a newer
		// notification replaces it.
		big.findViewById(R.id.notification_large_imageview_playpause).performClick();
		Host.idle(10);
		assertNull(playing());
		big.findViewById(R.id.notification_large_imageview_previous).performClick();
		Host.idle(10);
		assertEquals("alpha", activity.txtSongTitleBottom.getText().toString());

		// Bringing the app back removes the notification.
		Host.controller.restart().resume();
		Host.pump();
		assertNull(shadowOf(manager).getNotification(13));

		// Playing again makes stopping post the notification once more, for the exit test.
		play(0);
		Host.controller.pause().stop();
		Host.pump();
		shadowOf(manager).getNotification(13).bigContentView.apply(activity, null)
				.findViewById(R.id.notification_large_imageview_exit).performClick();
		Host.idle(10);
		assertNull(StreamService.stream);
		assertNull(shadowOf(manager).getNotification(13));
	}

	@Test
	public void phoneCallPausesAndResumes()
	{
		// A ringing call pauses playback; idle then resumes it.
		call(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(playing());
		call(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals("alpha", playing());
	}

	void call(String state)
	{
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Lets the receiver run and hand any service start to the one instance.
		Host.idle(10);
	}
}
