/*
 * Streams the current song's URL through one static MediaPlayer, driven by "cmd" string extras
 * sent to onStartCommand, and mirrors playback state into the player activity's buttons and an
 * ongoing notification. setSongItem must run first: it fills sItem, whose URL createMediaPlayer
 * and initMediaPlayer load, and stores the activity that every callback calls into. Play, next and
 * most pause commands rebuild the player and prepare it asynchronously. onPrepared then takes a
 * wake lock, starts playback, sets mState to Playing and rebuilds the notification. The
 * notification is drawn only while mShowingNotification is true; otherwise update requests cancel
 * it.
 */
package com.seldatra.aresmp3musicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;

@SuppressLint("NewApi")
public class StreamService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * One ID is shared by notify, cancel and the Picasso targets, so image loads redraw the same
	 * notification that the service posts.
	 */
	private static final int PLAYBACKSERVICE_NOTIFICATION_ID = 13;

	/**
	 * When false, updateNotification and updateNotificationPlayState return at once, and the
	 * update and pause commands cancel the notification instead.
	 */
	static boolean mShowingNotification;

	/**
	 * Set in onCreate; onPrepared uses it to reach the power service and string resources.
	 */
	static StreamService mInstance = null;
	/**
	 * Set by setSongItem; it must be non-null before any playback callback runs, because they all
	 * dereference it to toggle buttons.
	 */
	static PlayerMainActivity playerMainActivity;

	/**
	 * Replaced by createMediaPlayer, and set to null by streamErrorHandler and onDestroy.
	 */
	public static MediaPlayer stream;
	public static int serviceAvailable;
	/**
	 * A fresh lock is created in each onPrepared; pause, completion, stop, error and player
	 * replacement release it.
	 */
	public static PowerManager.WakeLock wl;

	String cmdStr;

	/**
	 * These strings are compared against the "cmd" extra in setCommand.
	 */
	static String ACTION_PLAY = "com.seldatra.aresmp3musicplayer.action.PLAY";
	static String ACTION_PAUSE = "com.seldatra.aresmp3musicplayer.action.PAUSE";
	static String ACTION_STOP = "com.seldatra.aresmp3musicplayer.action.STOP";

	static String ACTION_NEXT = "com.seldatra.aresmp3musicplayer.action.NEXT";
	static String ACTION_PREVIOUS = "com.seldatra.aresmp3musicplayer.action.PREVIOUS";
	static String ACTION_UPDATE_NOTIFICATION = "com.seldatra.aresmp3musicplayer.action.UPDATE";

	private Notification mNotification;
	private RemoteViews mLargeNotificationView;
	private RemoteViews mSmallNotificationView;

	private static String songTitle = "";
	/**
	 * The service keeps its own SongModel and copies field values into it, so the caller's object
	 * is not held.
	 */
	static SongModel sItem = new SongModel();

	/**
	 * Retrieving is the initial state, Preparing follows prepareAsync, Playing is set by
	 * onPrepared and startMusic, Paused by pauseMusic and Stopped by stop.
	 */
	static enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	}

	static State mState = State.Retrieving;

	/**
	 * Passed to toggleButtons: PLAY while not playing, STOP once playback runs.
	 */
	static String PLAY = "play";
	static String STOP = "stop";
	static String PAUSE = "pause";

    /**
     * Changed only through setBufferPosition; onBufferingUpdate leaves it as is.
     */
    private int mBufferPosition;

	@Override
	public void onCreate() {
		mInstance = this;

	}

	public void toggleButtons(ImageView button, String toggleButtonState) {
		playerMainActivity.toggleButtons(button, toggleButtonState);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after killing it, and that restart can
		// deliver a null intent, hence the check. Any exception from a command cancels the
		// notification.
		try {
			if (intent != null) {
				cmdStr = intent.getStringExtra("cmd");
				if (cmdStr != null)
					setCommand(cmdStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			gotoIdleState();
		}

		return START_STICKY;
		
	}

	/**
	 * String commands that match no branch do nothing. Exceptions are printed and swallowed, so a
	 * failing command leaves state wherever it stopped.
	 */
	public void setCommand(String cmd) {
		try {
			if (cmd.equals(ACTION_UPDATE_NOTIFICATION)) {
				if (mShowingNotification) {
					updateNotification();
				} else {
					gotoIdleState();
				}
			} else if (cmd.equals(ACTION_PLAY)) {
				System.out.println("ACTION_ PLAY Service");

				createMediaPlayer();
				initMediaPlayer();

			} else if (cmd.equals(ACTION_STOP)) {
				System.out.println("ACTION_STOP Service");

				// Only a player that is actually playing is stopped; a paused one is left as is.
				if (stream != null && stream.isPlaying()) {
					stop(true);
				}

			} else if (cmd.equals(ACTION_PAUSE)) {
				// Acts as a toggle. Paused resumes and Playing pauses; any other state
				// (Retrieving, Preparing, Stopped) reloads sItem's URL. For example, the first tap
				// after launch finds Retrieving and starts loading.
				if (mState.equals(State.Paused)) {
					System.out.println("Music start");
					startMusic();
					if (mShowingNotification) {updateNotification();
					}  else {gotoIdleState();}
					
				} else if (mState.equals(State.Playing)) {
					System.out.println("Music Pause");
					pauseMusic();
					if (mShowingNotification) {updateNotification();
					} else {gotoIdleState();}
					

				} else {
					System.out.println("music is restarted");
					createMediaPlayer();
					initMediaPlayer();
				}

			} else if (cmd.equals(ACTION_NEXT)) {

				createMediaPlayer();
				initMediaPlayer();
			}


		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The cast throws ClassCastException if the activity is not a PlayerMainActivity.
	 */
	public static void setSongItem(SongModel site, Activity activity) {

		sItem.setSongId(site.getSongId());
		sItem.setSongName(site.getSongName());
		sItem.setSongArtistName(site.getSongArtistName());
		sItem.setImageUrl(site.getImageUrl());
		sItem.setSongUrl(site.getSongUrl());
		sItem.setInList(site.getIsInList());

		playerMainActivity = (PlayerMainActivity) activity;

	}

	/**
	 * The old player and wake lock are released before replacement so the previous song's
	 * resources do not linger; this service is registered for all four callbacks.
	 */
	void createMediaPlayer() {
		if (stream != null) {
			stream.release();
		}
		releaseWakeLock();

		stream = new MediaPlayer();
		stream.setOnPreparedListener(this);
		stream.setOnCompletionListener(this);
		stream.setOnErrorListener(this);
		stream.setOnBufferingUpdateListener(this);
		stream.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	/**
	 * reset returns the player to idle, and a data source is set only when the URL is non-empty.
	 * Failures from setDataSource and prepareAsync are ignored, and mState still becomes
	 * Preparing, so startMusic refuses to resume until onPrepared runs.
	 */
	private void initMediaPlayer() {

		try {
			stream.reset();

			if (!sItem.getSongUrl().equals("")) {
				System.out.println(sItem.getSongUrl());
				stream.setDataSource(sItem.getSongUrl());

			}

		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {

		} catch (IOException e) {

		}
		try {
			stream.prepareAsync();
		} catch (IllegalStateException e) {

		}

		mState = State.Preparing;

	}

	/**
	 * Releases the player and wake lock, nulls both fields so the static references do not outlive
	 * the service, and removes the notification.
	 */
	@Override
	public void onDestroy() {
		System.out.println("service is destroy");

		if (stream != null) {
			stream.release();
			stream = null;
		}
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
		gotoIdleState();
	}

	/**
	 * Shows a long toast near the top, 100 pixels down, and resets both play buttons. It then
	 * releases the player and nulls it, so the next play command must build a new one through
	 * createMediaPlayer.
	 */
	public void streamErrorHandler() {
		Toast t = Toast.makeText(this, "Network error", Toast.LENGTH_LONG);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		t.show();

		toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
		toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);
		serviceAvailable = 0;
		stream.stop();
		stream.release();
		stream = null;
		releaseWakeLock();

	}

	/**
	 * Only the wake lock is dropped; mState stays Playing.
	 */
	@Override
	public void onCompletion(MediaPlayer _mediaPlayer) {
		releaseWakeLock();
	}

	private void releaseWakeLock() {
		if (wl != null && wl.isHeld()) {
			wl.release();
		}
	}

	/**
	 * Each preparation creates a new screen-dim wake lock, tagged with the app name, which keeps
	 * the screen on at low brightness during playback.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaplayer) {

		PowerManager pm = (PowerManager) mInstance
				.getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, mInstance
				.getResources().getString(R.string.app_name));

		wl.acquire();

		stream.start();

		
		playerMainActivity.initTunnelPlayerWorkaround();
		
		playerMainActivity.init();

		// Setting the service use state
		mState = State.Playing;
		
		// The duration must reach the activity before updateNotification, because the large view
		// formats it as the total-time text.
		playerMainActivity.mediaFileLengthInMilliseconds = stream
				.getDuration();
		updateNotification();

		System.out.println("Song Duration ="
				+ playerMainActivity.mediaFileLengthInMilliseconds);

		// Switch the buttons to the "Stop" state
		toggleButtons(playerMainActivity.imgPlayBottom, STOP);
		toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);

		try {
			playerMainActivity.primarySeekBarProgressUpdater();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {

	}

	/**
	 * Returning false reports the error to MediaPlayer as unhandled after the local cleanup.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// releasing the mediaplayer and telling the user.

		streamErrorHandler();

		return false;

	}

	/**
	 * Has no effect unless Playing. Only the notification's play/pause icon is redrawn, not the
	 * whole notification.
	 */
	public void pauseMusic() {
		if (mState.equals(State.Playing)) {
			stream.pause();
			releaseWakeLock();
			 mState = State.Paused;
			 updateNotificationPlayState();
			toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
			toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);

		}
	}

	/**
	 * Returns early while the player is still loading. Otherwise it re-acquires the lock created
	 * in onPrepared.
	 */
	public void startMusic() {

		if (mState.equals(State.Preparing) || mState.equals(State.Retrieving)) {
			return;
		}

		stream.start();
		wl.acquire();
		mState = State.Playing;
		updateNotificationPlayState();
		toggleButtons(playerMainActivity.imgPlayBottom, STOP);
		toggleButtons(playerMainActivity.imgPlayFullplayer, STOP);

		try {
			playerMainActivity.primarySeekBarProgressUpdater();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The player is released but the field keeps the reference, and the notification is cancelled.
	 */
	private void stop(boolean remove_status_icon) {
		if (stream != null) {

			// Stopping the stream
			stream.stop();
			stream.release();
			releaseWakeLock();

			mState = State.Stopped;

			toggleButtons(playerMainActivity.imgPlayBottom, PLAY);
			toggleButtons(playerMainActivity.imgPlayFullplayer, PLAY);

			gotoIdleState();

		}
	}

	/**
	 * Queries the live player each time, so it needs a prepared, non-null stream.
	 */
	public int getMusicDuration() {
		return stream.getDuration();
	}

	public int getBufferPercentage() {
		return mBufferPosition;
	}

	protected void setBufferPosition(int progress) {
		mBufferPosition = progress;
	}

	private String TAG = "Notification Player";
	Handler mNotificationHandelr = new Handler();

	/**
	 * Rebuilds the whole notification on each call. The four PendingIntents share request code 0
	 * but carry different actions, so they stay distinct and do not overwrite one another.
	 */
	public void updateNotification() {
		if (!mShowingNotification) {
			return;
		}

		Log.d(TAG, "updateNotification");

		String artistName = "Untitle";
		String songName = "Untitle";

		if (sItem != null) {
			artistName = sItem.getSongArtistName();
			songName = sItem.getSongName();
		}

		NotificationService.setContext(playerMainActivity);

		Intent previous = new Intent(NotificationService.ACTION_PREVIOUS, null,
				this, NotificationService.class);
		PendingIntent previousPendingIntent = PendingIntent.getService(this, 0,
				previous, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent playPause = new Intent(NotificationService.ACTION_PLAYPAUSE,
				null, this, NotificationService.class);
		PendingIntent playPausePendingIntent = PendingIntent.getService(this,
				0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent next = new Intent(NotificationService.ACTION_NEXT, null, this,
				NotificationService.class);
		PendingIntent nextPendingIntent = PendingIntent.getService(this, 0,
				next, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent exit = new Intent(NotificationService.ACTION_STOP, null, this,
				NotificationService.class);
		PendingIntent exitPendingIntent = PendingIntent.getService(this, 0,
				exit, PendingIntent.FLAG_UPDATE_CURRENT);

		// From Jelly Bean on, the regular small layout is used; older versions get the compat
		// layout.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mSmallNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_small);

		} else {
			mSmallNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_small_compat);
		}

		mSmallNotificationView.setTextViewText(
				R.id.notification_small_textview, songName);

		 if (TextUtils.isEmpty(songName))
		 mSmallNotificationView.setTextViewText(
		 R.id.notification_small_textview2,
		 artistName);
		 else
		 mSmallNotificationView.setTextViewText(R.id.notification_small_textview2,
		 artistName);

		// The button shows the action available: pause while playing, play otherwise.
		if (mState == State.Playing) {
			mSmallNotificationView
					.setImageViewResource(
							R.id.notification_small_imageview_playpause,
							R.drawable.btnpauseselector);
		} else {
			mSmallNotificationView
					.setImageViewResource(
							R.id.notification_small_imageview_playpause,
							R.drawable.btnplayselector);

		}

		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_playpause, playPausePendingIntent);
		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_next, nextPendingIntent);
		
		mSmallNotificationView.setOnClickPendingIntent(
				R.id.notification_small_imageview_exit, exitPendingIntent);

		// Ongoing keeps the user from swiping the notification away while it plays.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(songName)
				.setContentText("Content Name").setOngoing(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContent(mSmallNotificationView);

		// SINGLE_TOP reuses the player activity when it is already on top instead of stacking
		// another copy.
		Intent notificationIntent = new Intent(this, PlayerMainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(resultPendingIntent);

		mNotification = builder.build();

		// The expanded view and album art are built only on Jelly Bean and later, where
		// bigContentView is shown.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mLargeNotificationView = new RemoteViews(getPackageName(),
					R.layout.notification_large);

			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview, songName);
			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview2, artistName);

			mLargeNotificationView.setTextViewText(
					R.id.notification_large_textview3,
					Constant.getTotleDuration(
							playerMainActivity.mediaFileLengthInMilliseconds));

			if (mState == State.Playing) {
				mLargeNotificationView
						.setImageViewResource(
								R.id.notification_large_imageview_playpause,
								R.drawable.btnpauseselector);
			} else {
				mLargeNotificationView
						.setImageViewResource(
								R.id.notification_large_imageview_playpause,
								R.drawable.btnplayselector);

			}

			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_previous,
					previousPendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_playpause,
					playPausePendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_next, nextPendingIntent);
			mLargeNotificationView.setOnClickPendingIntent(
					R.id.notification_large_imageview_exit, exitPendingIntent);

			mNotification.bigContentView = mLargeNotificationView;

			// Picasso's into call is posted to the main looper. Art is fetched as 50-pixel squares
			// and arrives after the text notification is posted below, redrawing it under the same
			// ID.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					loadImageIntoNotification(getApplicationContext(), sItem.getImageUrl(), mSmallNotificationView, R.id.notification_small_imageview_albumart, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true); 
					loadImageIntoNotification(getApplicationContext(),sItem.getImageUrl(), mLargeNotificationView, R.id.notification_large_imageview_albumart, PLAYBACKSERVICE_NOTIFICATION_ID, mNotification, 50, true);

				}
			});
		}

		NotificationManager mnotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting with the fixed ID replaces the previous notification rather than adding another.
		mnotificationManager.notify(PLAYBACKSERVICE_NOTIFICATION_ID,
				mNotification);

	}

	/**
	 * Swaps only the play/pause drawable through Picasso, which re-posts the existing
	 * notification. Views that updateNotification has not yet built are skipped.
	 */
	public void updateNotificationPlayState() {
		if (!mShowingNotification) {
			return;
		}

		Log.d(TAG, "updateNotificationPlayState()");

		final int resId = (mState == State.Playing) ? R.drawable.btnpauseselector
				: R.drawable.btnplayselector;

		if (mLargeNotificationView != null) {		
			loadDrawableIntoNotification(this.getApplicationContext(), resId,
					mLargeNotificationView,
					R.id.notification_large_imageview_playpause,
					PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
		}

		if (mSmallNotificationView != null) {
			loadDrawableIntoNotification(this.getApplicationContext(), resId,
					mSmallNotificationView,
					R.id.notification_small_imageview_playpause,
					PLAYBACKSERVICE_NOTIFICATION_ID, mNotification);
		}
	}

	public static void loadDrawableIntoNotification(Context context, int resId,
			RemoteViews remoteViews, int viewId, int notificationId,
			Notification notification) {
		Picasso.with(context).load(resId)
				.into(remoteViews, viewId, notificationId, notification);
	}

	/**
	 * A missing URL falls back to the blank-art drawable, and both images are resized to an
	 * explicitWidth square.
	 */
	public static void loadImageIntoNotification(Context context, String url,
			RemoteViews remoteViews, int viewId, int notificationId,
			Notification notification, int explicitWidth, boolean circleCrop) {
		if (url == null || TextUtils.isEmpty(url)) {

			Picasso.with(context)
					.load(R.drawable.songs_blankart).resize(explicitWidth, explicitWidth).into(remoteViews, viewId, notificationId,
							notification);
		} else {

			Picasso.with(context).load(url).resize(explicitWidth, explicitWidth)
					.into(remoteViews, viewId, notificationId, notification);

		}

	}

	/**
	 * Cancels the notification only; playback is not affected.
	 */
	private void gotoIdleState() {
		System.out.println("Notification go to idle state");
		NotificationManager mnotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mnotificationManager.cancel(PLAYBACKSERVICE_NOTIFICATION_ID);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		gotoIdleState();
	}
}
