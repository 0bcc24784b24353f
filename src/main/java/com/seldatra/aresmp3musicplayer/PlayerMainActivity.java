/*
 * Runs the music player's main screen: a navigation drawer swaps library fragments into one
 * container, and a bottom mini-player bar opens a full-screen player panel with a seek bar, a
 * visualizer and a track popup. Buttons, swipes on the panel, accelerometer shakes and popup picks
 * all set the static play_position and status. They then call setSongToPlayer, which loads the
 * song into the views and StreamService; playPuaseAudio then maps status to a "cmd" extra sent
 * through startService. While the stream plays, primarySeekBarProgressUpdater re-posts itself
 * every 900 ms to refresh times, move the seek bar and advance tracks. Playback state is shared
 * through statics in Constant and StreamService.
 */
package com.seldatra.aresmp3musicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.seldatra.aresmp3musicplayer.utils.TunnelPlayerWorkaround;
import com.seldatra.aresmp3musicplayer.visualizer.VisualizerView;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.BarGraphRenderer;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.CircleBarRenderer;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.CircleRenderer;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.LineRenderer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * One instance handles drawer selections, every button click (routed by view id in onClick) and
 * accelerometer events for shake-to-skip.
 */
public class PlayerMainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, OnClickListener, SensorEventListener {


	/**
	 * Looked up in initializeView and wired to the drawer in onCreate, so onCreate must call
	 * initializeView first.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Static, so the header bar and title can be reached without an instance; both are assigned in
	 * initializeView and reassigned on each new activity instance.
	 */
	static RelativeLayout id_heder;
	static TextView headerText;
	DrawerLayout drawerLayout;
	ImageView drawer_btn;
	/**
	 * The last position passed to changeFragment; onBackPressed uses it to tell a top-level list
	 * from the same fragment class reached as a detail screen.
	 */
	int drawerposition;
    ImageView imgSearch;
	ImageView imgpreviousBottom, imgPlayBottom, imgNextBottom,
	imgpreviousFullplayer, imgPlayFullplayer, imgNextFullplayer, imgPlayOrder;
	ImageView imgSkinPlayerSetting, imgPlaylist, ImgFadePlayButton;

	RelativeLayout relBottomPlayerBar;
	ImageView imgSongAlbumArtBottom;
	TextView txtSongTitleBottom, txtSongArtistBottom;
	SeekBar seekbarProgress;
	TextView txtStartTime, txtEndTime;
	RelativeLayout reltiveFullPlayer;
	ImageView playerSkin;
	TextView txtSongTitlePlayer, txtSongArtistPlayer, txtSwipText;
	/**
	 * Main-thread handler that runs the seek bar polling loop.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the currently scheduled polling runnable so it can be removed before a new one is
	 * posted, which keeps at most one loop pending.
	 */
	Runnable notification;



	/**
	 * Static handle to the latest instance, used by the polling runnable and by
	 * setSongDataToPlayer for Picasso and StreamService.setSongItem.
	 */
	static PlayerMainActivity context;

    /**
     * One of the command strings below, set just before setSongToPlayer and read by
     * playPuaseAudio; it starts empty, which playPuaseAudio treats as a plain play.
     */
    static String status = "";
    /**
     * Index into Constant.PLAY_LIST of the selected song; being static, it outlives the activity,
     * and setSongToPlayer resets values outside the list to 0.
     */
    static int play_position;
    /**
     * The command values are compared with equals in playPuaseAudio, so the popup's literal
     * "specific" matches SPECIFIC.
     */
    String NEXT = "next";
    String PREVIOUS = "previous";
    String SPECIFIC = "specific";
    String PLAY_PAUSE = "play_pause";
    String PLAY_STOP = "play_stop";
    /**
     * Cached track length, assigned only in primarySeekBarProgressUpdater while it is still zero
     * or less and the stream is playing; the seek bar and end-of-track test both divide or compare
     * against it.
     */
    int mediaFileLengthInMilliseconds;
    PopupWindow popupWindowSongs;
    LinearLayout linearAdsBanner;
    InterstitialAd mInterstitialAd;



    /**
     * Assigned only in init(), so it stays null until init runs; every renderer change checks it
     * for null first.
     */
    private VisualizerView mVisualizerView;

    /**
     * Created by initTunnelPlayerWorkaround and released and cleared in cleanUp.
     */
    private MediaPlayer mSilentPlayer; // Used only for tunneled playback
    // workaround

    private SensorManager mSensorManager;
    /**
     * Default accelerometer, registered in initializeView and onResume and unregistered in
     * onPause.
     */
    private Sensor mAccelerometer;
    /**
     * The previous reading, which each new event is compared against.
     */
    private float mLastX, mLastY, mLastZ;
    /**
     * False until the first sensor event stores a baseline; initializeView resets it so a new
     * instance starts fresh.
     */
    private boolean mInitialized;

    /**
     * Per-axis change below this is treated as zero in onSensorChanged.
     */
    private final float NOISE = (float) 2.0;





    /**
     * The layout must be set before initializeView looks up views, and listeners and the drawer
     * setup need those fields, so the order of the first calls matters.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_main_activity);
		initializeView();
		setListenerToView();
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

		seekbarProgress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				System.out
				.println("onStopTrackingTouch:" + seekBar.getProgress());

				// Maps a 0–100 seek bar position to milliseconds, dividing before multiplying; for
				// a length of 200000 ms and progress 37, (200000 / 100) * 37 = 74000 ms.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
				// The stream is null before anything has played, in which case dragging the bar
				// does nothing.
				if (StreamService.stream != null) {
					StreamService.stream.seekTo(playPositionInMillisecconds);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// Opens the all-songs list at start; any exception is only printed, leaving the container
		// empty.
		try {
			changeFragment(0);
		} catch (Exception e) {
			e.printStackTrace();
		}


		//--- Store Skin backgrounds to SD Card ---//
		File f = new File(Constant.SKIN_BG_PATH);

		// Copies skins when the folder is missing or holds five files or fewer;
		// storeSkinBackgroundToSD writes six, so a complete folder skips the copy.
		if (!f.exists() || f.listFiles().length <= 5) {
			// File writes and bitmap decoding run on a background thread so onCreate does not
			// block on storage.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					storeSkinBackgroundToSD();
					return null;
				}
			}.execute();
		}


        // Swipes on the full player: right goes to the previous track and left to the next, each
        // briefly fading in the song title overlay; vertical swipes are consumed with no action.
        reltiveFullPlayer.setOnTouchListener(new OnSwipeTouchListener() {
        public boolean onSwipeTop() {
            return true;
        }
        // playPrevious runs first, so the title overlay already shows the new song, since
        // setSongDataToPlayer sets txtSwipText.
        public boolean onSwipeRight() {
            playPrevious();
            final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
            final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
            txtSwipText.setAnimation(animationFadeIn);
            txtSwipText.setVisibility(View.VISIBLE);
            animationFadeIn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the fade-in ends, the fade-out is attached and the view is set GONE, so
                    // the overlay vanishes after one fade cycle.
                    txtSwipText.setAnimation(animationFadeOut);
                    txtSwipText.setVisibility(View.GONE);
                }
            });

            return true;
        }
        // Mirrors the right swipe, but calls playNext, which respects shuffle and stops at the
        // last track.
        public boolean onSwipeLeft() {
            playNext();
            final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
            final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
            txtSwipText.setAnimation(animationFadeIn);
            txtSwipText.setVisibility(View.VISIBLE);
            animationFadeIn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtSwipText.setAnimation(animationFadeOut);
                    txtSwipText.setVisibility(View.GONE);
                }
            });
            return true;
        }
        public boolean onSwipeBottom() {
            return true;
        }

    });


	}

	/**
	 * Each return to the foreground re-registers the shake listener and tells the service that the
	 * activity is visible again, by clearing mShowingNotification and sending
	 * ACTION_UPDATE_NOTIFICATION.
	 */
	@Override
	protected void onResume() {

	
		// onPause unregisters the listener, so registering here restores shake handling after
		// every pause, on top of the registration done during onCreate.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		try {
			StreamService.mShowingNotification = false;
			Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
			in.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
			startService(in);
		} catch (Exception e) {
			e.printStackTrace();
			super.onResume();
		}
		super.onResume();
	}

	/**
	 * Every control routes to this activity's onClick; this must run after initializeView, since
	 * the fields are null before then.
	 */
	private void setListenerToView() {
		drawer_btn.setOnClickListener(this);
		relBottomPlayerBar.setOnClickListener(this);
		imgpreviousBottom.setOnClickListener(this);
		imgpreviousFullplayer.setOnClickListener(this);
		imgPlayBottom.setOnClickListener(this);
		imgPlayFullplayer.setOnClickListener(this);
		imgNextBottom.setOnClickListener(this);
		imgNextFullplayer.setOnClickListener(this);
		imgPlayOrder.setOnClickListener(this);
		imgPlaylist.setOnClickListener(this);
		imgSkinPlayerSetting.setOnClickListener(this);

        imgSearch.setOnClickListener(this);
	}

	/**
	 * Binds views and sensors, adds the banner ad, syncs the play-order icon, and restores the
	 * selected song into the views. If the stream is playing, it also shows pause icons, starts
	 * the polling loop and rebuilds the renderers.
	 */
	void initializeView() {
		id_heder = (RelativeLayout) findViewById(R.id.id_heder);
		headerText = (TextView) findViewById(R.id.header_text);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer_btn = (ImageView) findViewById(R.id.btn_drawwer);
		// Set before the restore block below, because setSongDataToPlayer and the polling runnable
		// use this static.
		context = this;


        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        linearAdsBanner = (LinearLayout) findViewById(R.id.linearAdsBanner);

        // Resetting here makes the first reading after creation a baseline rather than a shake.
        mInitialized = false;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);


		initializeBottomBar();
		initializeFullPlayerView();

        addBannnerAds();

		// Shows the icon of the play order stored in Constant; if the value matches none of the
		// four modes, the layout's default image stays.
		if (Constant.repeateActiveState == Constant.SHUFFLE) {
			imgPlayOrder.setImageResource(R.drawable.shuffle);
		} else if (Constant.repeateActiveState == Constant.ORDER) {
			imgPlayOrder.setImageResource(R.drawable.order);
		} else if (Constant.repeateActiveState == Constant.SINGLECYCLE) {
			imgPlayOrder.setImageResource(R.drawable.singlecycle);
		} else if (Constant.repeateActiveState == Constant.LISTCYCLE) {
			imgPlayOrder.setImageResource(R.drawable.list_cycle);
		}

		// Restores only when play_position is a valid index into a non-null play list, so a stale
		// index from a shorter list is skipped.
		if (play_position != -1) {
			if (Constant.PLAY_LIST != null) {
				if (play_position < Constant.PLAY_LIST.size()) {
					setSongDataToPlayer(Constant.PLAY_LIST.get(play_position));
					if (StreamService.stream != null) {
						if (StreamService.stream.isPlaying()) {

						// STOP maps to the pause image in toggleButtons, so a playing stream shows
						// a pause button.
						toggleButtons(imgPlayBottom,
								StreamService.STOP);
						toggleButtons(
								imgPlayFullplayer,
								StreamService.STOP);

						// Starts the 900 ms polling loop; exceptions are printed and the loop is
						// not scheduled.
						try {
						primarySeekBarProgressUpdater();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Renderers are rebuilt only when init() has already assigned
						// mVisualizerView; position 4 stacks all four renderer types, and 5 or any
						// other value adds none.
						if (Constant.visulaizerPosition == 0) {
							if (StreamService.stream != null && mVisualizerView != null) {
								mVisualizerView.clearRenderers();
								addBarGraphRenderers();
							}

						}
						else if (Constant.visulaizerPosition == 1) {
							if (StreamService.stream != null && mVisualizerView != null) {
								mVisualizerView.clearRenderers();
								addCircleRenderer();
							}
						} else if (Constant.visulaizerPosition == 2) {
							if (StreamService.stream != null && mVisualizerView != null) {
								mVisualizerView.clearRenderers();
								addCircleBarRenderer();}
						} else if (Constant.visulaizerPosition == 3) {
							if (StreamService.stream != null && mVisualizerView != null) {
								mVisualizerView.clearRenderers();
								addLineRenderer();}
						} else if (Constant.visulaizerPosition == 4) {
							if (StreamService.stream != null && mVisualizerView != null) {
								mVisualizerView.clearRenderers();
								addBarGraphRenderers();
								addLineRenderer();
								addCircleRenderer();
								addCircleBarRenderer();
							}

						}
						}
					}
				}
			}
		}
	}

	/**
	 * Creates a smart-banner AdView with the unit id from resources, adds it to the banner
	 * container and starts loading; a new view is added on each call.
	 */
	void addBannnerAds() {
		// Banner
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getResources().getString(R.string.ads_banner_id));
		AdRequest adRequest = new AdRequest.Builder().build();
		linearAdsBanner.addView(mAdView);
		mAdView.loadAd(adRequest);
	}


	/**
	 * Binds the mini-player views; this must run before initializeFullPlayerView, which calls
	 * setSelected on the bottom title and artist views.
	 */
	void initializeBottomBar() {
		relBottomPlayerBar = (RelativeLayout) findViewById(R.id.relBottomPlayerBar);
		imgSongAlbumArtBottom = (ImageView) findViewById(R.id.imgSongAlbumArtBottom);
		txtSongTitleBottom = (TextView) findViewById(R.id.txtSongTitleBottom);
		txtSongArtistBottom = (TextView) findViewById(R.id.txtSongArtistBottom);
		imgpreviousBottom = (ImageView) findViewById(R.id.imgpreviousBottom);
		imgPlayBottom = (ImageView) findViewById(R.id.imgPlayBottom);
		imgNextBottom = (ImageView) findViewById(R.id.imgNextBottom);

	}

	/**
	 * Binds the full-player views and loads the saved skin image into the background view.
	 */
	void initializeFullPlayerView() {
		reltiveFullPlayer = (RelativeLayout) findViewById(R.id.reltiveFullPlayer);
		playerSkin = (ImageView) findViewById(R.id.playerSkin);
		txtSongTitlePlayer = (TextView) findViewById(R.id.txtSongTitlePlayer);
		txtSongArtistPlayer = (TextView) findViewById(R.id.txtSongArtistPlayer);
		imgSkinPlayerSetting = (ImageView) findViewById(R.id.imgSkinPlayerSetting);

		seekbarProgress = (SeekBar) findViewById(R.id.seekbarProgress);
		txtStartTime = (TextView) findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		imgPlayOrder = (ImageView) findViewById(R.id.imgPlayOrder);
		imgpreviousFullplayer = (ImageView) findViewById(R.id.imgpreviousFullplayer);
		imgPlayFullplayer = (ImageView) findViewById(R.id.imgPlayFullplayer);
		imgNextFullplayer = (ImageView) findViewById(R.id.imgNextFullplayer);
		imgPlaylist = (ImageView) findViewById(R.id.imgPlaylist);
		txtSwipText = (TextView) findViewById(R.id.txtSwipText);
		ImgFadePlayButton = (ImageView) findViewById(R.id.ImgFadePlayButton);

		// A TextView only runs a marquee while it is selected, so the titles and artists are
		// selected up front to scroll when they are too long.
		txtSongTitlePlayer.setSelected(true);
		txtSongArtistPlayer.setSelected(true);

		txtSongTitleBottom.setSelected(true);
		txtSongArtistBottom.setSelected(true);

		// The saved skin path is used only when it is non-null and non-empty; otherwise the
		// layout's own background stays.
		if (Constant.getSkinPathToPref(PlayerMainActivity.this) != null && !Constant.getSkinPathToPref(PlayerMainActivity.this).equals("")) {
			Picasso.with(PlayerMainActivity.this).load(new File(Constant.getSkinPathToPref(PlayerMainActivity.this))).into(playerSkin);
		}

	}

	/**
	 * Wrapped in try/catch so a failing transaction or external intent in changeFragment cannot
	 * crash the drawer.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		try {
			changeFragment(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions 0–6 replace the container fragment and set the header. Position 7 opens a web page
	 * and leaves the header empty; 8 opens this app's store listing; 9 finishes the activity. Any
	 * other value just clears the header.
	 */
	public void changeFragment(int position) {
		String header = "";
        imgSearch.setVisibility(View.VISIBLE);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pending back-stack entries are popped first, so a drawer pick always starts from a
		// top-level list.
		clearBackstate();
		id_heder.setVisibility(View.VISIBLE);
		drawerposition = position;
		switch (position) {
		case 0:
			header = getResources().getString(R.string.allSong);
			fragmentManager.beginTransaction().replace(R.id.container, new AllMusicFragment(), "AllMusicFragment").commit();
			break;

		case 1:
			header = getResources().getString(R.string.artist);
			fragmentManager.beginTransaction().replace(R.id.container, new ArtistFragment(), "ArtistFragment").commit();
			break;

		case 2:
			header = getResources().getString(R.string.albums);
			fragmentManager.beginTransaction().replace(R.id.container, new AlbumsFragment(), "AlbumsFragment").commit();
			break;

		case 3:
			header = getResources().getString(R.string.folder);
			fragmentManager.beginTransaction().replace(R.id.container, new FolderFragment(), "FolderFragment").commit();
			break;

		case 4:
			header = getResources().getString(R.string.playlist);
			fragmentManager.beginTransaction().replace(R.id.container, new PlaylistFragment(), "PlaylistFragment").commit();
			break;

		case 5:
			header = getResources().getString(R.string.player_skin);
			fragmentManager.beginTransaction().replace(R.id.container, new PlayerSkinFragment(), "PlayerSkinFragment").commit();
			break;

		case 6:
			header = getResources().getString(R.string.setting);
			fragmentManager.beginTransaction().replace(R.id.container, new SettingFragment(), "SettingFragment").commit();
			break;

		case 7:

			 // Opens an external page through ACTION_VIEW; if no app can handle it, startActivity
			 // throws ActivityNotFoundException, which both callers catch.
			 Intent inMoreapp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                     startActivity(inMoreapp);
			break;

		case 8:
			header = getResources().getString(R.string.more_app);
			 // The market scheme with this package name opens the app's own store listing.
			 Intent rateus = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName()));
			 
			 startActivity(rateus);
			break;

		case 9:
			// Closes the activity; the code below still runs and clears the header.
			finish();

			break;

		}
		// The skin and settings screens have no search box, so the icon is hidden for positions 5
		// and 6.
		if (drawerposition == 6 || drawerposition == 5) {
            imgSearch.setVisibility(View.GONE);
        } else {
            imgSearch.setVisibility(View.VISIBLE);
        }

		if (headerText != null) {
			headerText.setText(header);
		}
	}

	/**
	 * popBackStack is asynchronous, so the count does not fall during the loop; one pop is queued
	 * per existing entry, and exceptions are only printed.
	 */
	public void clearBackstate() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				fm.popBackStack();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With an empty back stack, Back closes the full player if it is open, steps a detail screen
	 * up to its parent list, or else leaves the activity. Before leaving while music plays, it
	 * tells the service to show its notification.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("Back stack Entry count " + getSupportFragmentManager().getBackStackEntryCount());
		// A non-empty back stack is handled in the else branch: close the full player if open,
		// otherwise pop one entry.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

			if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
				hideFullPlayer();

			} else {
				
				
				Fragment f = (Fragment) getSupportFragmentManager().findFragmentById(R.id.container);
				// With drawerposition 1 and AllMusicFragment shown, Back loads AlbumsFragment. A
				// second Back, still at position 1, turns that into ArtistFragment, and a third
				// falls through to leaving the activity.
				if (f instanceof AllMusicFragment && drawerposition != 0) {

					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
							.replace(R.id.container, new AlbumsFragment(), "AlbumsFragment").commit();
					id_heder.setVisibility(View.VISIBLE);

				} else if (f instanceof AlbumsFragment && drawerposition != 2) {

					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
					.replace(R.id.container, new ArtistFragment(), "ArtistFragment").commit();
					id_heder.setVisibility(View.VISIBLE);

				} else if (f instanceof FolderMusicFragment) {

					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
					.replace(R.id.container, new FolderFragment(), "FolderFragment").commit();
					id_heder.setVisibility(View.VISIBLE);

				} else if (f instanceof PlaylistMusicFragment) {

					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
					.replace(R.id.container, new PlaylistFragment(), "PlaylistFragment").commit();
					id_heder.setVisibility(View.VISIBLE);

				} else if (f instanceof AddSongToPlaylistFragment) {
					// Returns from the add-songs screen to the playlist it came from, rebuilt from
					// Constant.playlistID and passed as the "playlistid" argument.
					PlaylistMusicFragment frag = new PlaylistMusicFragment();
					Bundle b = new Bundle();
					b.putInt("playlistid", Constant.playlistID);
					frag.setArguments(b);

					getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out)
					.replace(R.id.container, frag, "PlaylistMusicFragment").commit();
					id_heder.setVisibility(View.VISIBLE);

				} else if (StreamService.stream != null && StreamService.stream.isPlaying()) {
					
					try{
						// Setting the flag before the update command tells the service that the
						// activity is going away while audio keeps playing.
						StreamService.mShowingNotification = true;
						Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
						in.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
						startService(in);
						}catch(Exception e)
						{e.printStackTrace();}
					
					// Default handling, which finishes the activity; the service keeps its stream.
					super.onBackPressed();
					
				} else {
					super.onBackPressed();
					
				}
			}
		} else {

			if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
				hideFullPlayer();

			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	protected void onStop() {
		// Only a playing stream triggers the notification update; onResume clears the flag again.
		if (StreamService.stream != null && StreamService.stream.isPlaying()) {
			try {
				StreamService.mShowingNotification = true;
				Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
				in.putExtra("cmd", StreamService.ACTION_UPDATE_NOTIFICATION);
				startService(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();

	}

	//--- Store Skin BackGround to SD Card ---//
	void storeSkinBackgroundToSD() {
		// Copies six skin PNGs from the asset folder "skin/" into SKIN_BG_PATH, skipping files
		// already present. It runs on the AsyncTask thread started in onCreate.
		String[] fileName = { "one.png", "two.png", "three.png", "four.png", "five.png", "six.png" };

		// The bound of 6 must match the length of fileName.
		for (int i = 0; i < 6; i++) {
			File dir = new File(Constant.SKIN_BG_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName[i]);

			// Existing files are kept, so a partly copied folder is only filled in.
			if (!file.exists()) {
				//--- Copy File to SD Card ---//
				try {
					// The output file is created before the asset is decoded; getBitmapFromAsset
					// returns null when the asset cannot be opened.
					FileOutputStream fOut = new FileOutputStream(file);
					Bitmap bmp = getBitmapFromAsset("skin/" + fileName[i]);
					// PNG is lossless, so Bitmap.compress ignores the quality value 85.
					bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Each run resets the saved skin to one.png, replacing any path saved before.
		Constant.setSkinPathToPref(PlayerMainActivity.this, Constant.SKIN_BG_PATH + "one.png");
	}

	//--- Create Bitmap From Assets Folder ---//
	public Bitmap getBitmapFromAsset(String filePath) {
		// Decodes an asset into a bitmap; an IOException is swallowed and null is returned.
		AssetManager assetManager = getAssets();
		Bitmap bitmap = null;
		InputStream istr;

		try {
			istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * One handler for every control registered in setListenerToView, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_drawwer:

			// Toggles the left drawer.
			if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);
			}

			break;

        case R.id.imgSearch:
            // Forwards the search toggle to whichever list fragment is in the container; other
            // fragments ignore it, and on the skin and settings screens the icon is hidden.
            Fragment f = (Fragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (f instanceof AllMusicFragment) {
                ((AllMusicFragment) f).setEditTextVisibility();
            } else if (f instanceof AlbumsFragment) {
                ((AlbumsFragment) f).setEditTextVisibility();
            } else if (f instanceof ArtistFragment) {
                ((ArtistFragment) f).setEditTextVisibility();
            } else if (f instanceof FolderMusicFragment) {
                ((FolderMusicFragment) f).setEditTextVisibility();
            } else if (f instanceof FolderFragment) {
                ((FolderFragment) f).setEditTextVisibility();
            } else if (f instanceof PlaylistFragment) {
                ((PlaylistFragment) f).setEditTextVisibility();
            }else if (f instanceof PlaylistMusicFragment) {
                ((PlaylistMusicFragment) f).setEditTextVisibility();
            }

            break;

		//Bottom Bar part

		case R.id.relBottomPlayerBar:
			// Reloads the skin each time the panel opens, so a skin chosen since creation shows.
			if (Constant.getSkinPathToPref(PlayerMainActivity.this) != null && !Constant.getSkinPathToPref(PlayerMainActivity.this).equals("")) {
				Picasso.with(PlayerMainActivity.this).load(new File(Constant.getSkinPathToPref(PlayerMainActivity.this))).into(playerSkin);
			}
				showFullPlayer();

			break;

		case R.id.imgpreviousBottom:
		case R.id.imgpreviousFullplayer:

			// Steps back one track, then flashes the previous icon over the player for one fade
			// cycle.
			playPrevious();
			final Animation animationFadeIn1 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
			final Animation animationFadeOut1 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

			ImgFadePlayButton.setImageResource(R.drawable.previous_default);
			ImgFadePlayButton.setAnimation(animationFadeIn1);
			ImgFadePlayButton.setVisibility(View.VISIBLE);
			animationFadeIn1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ImgFadePlayButton.setAnimation(animationFadeOut1);
					ImgFadePlayButton.setVisibility(View.GONE);
				}
			});

			break;

		case R.id.imgPlayBottom:
		case R.id.imgPlayFullplayer:

			// Tapping play on the song the service already holds (same song id) becomes a pause
			// toggle. Any other song, or an invalid index, becomes PLAY_STOP, which stops a
			// playing stream or starts playback.
			if (Constant.PLAY_LIST != null && play_position >= 0 && play_position <= Constant.PLAY_LIST.size() - 1) {
				if (StreamService.stream != null && StreamService.sItem != null
						&& StreamService.sItem.getSongId() == Constant.PLAY_LIST.get(play_position).getSongId()) {
					status = PLAY_PAUSE;
				} else {
					status = PLAY_STOP;
				}
			} else {
				status = PLAY_STOP;
			}

			setSongToPlayer();

			// startService delivers its command later, so isPlaying still shows the state before
			// the tap: a playing stream is being paused, and the overlay shows the play icon.
			if (StreamService.stream != null && StreamService.stream.isPlaying()) {
				final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.play_default);
				ImgFadePlayButton.setAnimation(animationFadeIn);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
			} else {

				final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.pause_default);
				ImgFadePlayButton.setAnimation(animationFadeIn);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
			}

			break;

		case R.id.imgNextBottom:
		case R.id.imgNextFullplayer:

			// Advances by playNext's rules (random in shuffle, no move past the last track) and
			// flashes the next icon.
			playNext();
			final Animation animationFadeIn2 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
			final Animation animationFadeOut2 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

			ImgFadePlayButton.setImageResource(R.drawable.next_default);
			ImgFadePlayButton.setAnimation(animationFadeIn2);
			ImgFadePlayButton.setVisibility(View.VISIBLE);
			animationFadeIn2.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ImgFadePlayButton.setAnimation(animationFadeOut2);
					ImgFadePlayButton.setVisibility(View.GONE);
				}
			});

			break;

		// Opens the visualizer picker dialog.
		case R.id.imgSkinPlayerSetting:

			showVisualizerAlert();

			break;

		case R.id.imgPlayOrder:

			// Switches on the raw value of repeateActiveState. Each of cases 0–3 assigns one named
			// mode with its icon, toast and overlay, so the cycle order depends on those
			// constants' values in Constant; any other value leaves the mode unchanged.
			switch (Constant.repeateActiveState) {
			case 1:
				Constant.repeateActiveState = Constant.SHUFFLE;
				imgPlayOrder.setImageResource(R.drawable.shuffle);
				showToast("Shuffle");

				final Animation animationFadeIn3 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut3 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.shuffle);
				ImgFadePlayButton.setAnimation(animationFadeIn3);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn3.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut3);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});

				break;

			case 2:
				Constant.repeateActiveState = Constant.LISTCYCLE;
				imgPlayOrder.setImageResource(R.drawable.list_cycle);
				showToast("List cycle");

				final Animation animationFadeIn4 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut4 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.list_cycle);
				ImgFadePlayButton.setAnimation(animationFadeIn4);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn4.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut4);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
				break;

			case 3:
				Constant.repeateActiveState = Constant.SINGLECYCLE;
				imgPlayOrder.setImageResource(R.drawable.singlecycle);
				showToast("Single cycle");

				final Animation animationFadeIn5 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut5 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.singlecycle);
				ImgFadePlayButton.setAnimation(animationFadeIn5);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn5.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut5);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});

				break;

			case 0:
				Constant.repeateActiveState = Constant.ORDER;
				imgPlayOrder.setImageResource(R.drawable.order);
				showToast("Order");

				final Animation animationFadeIn6 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
				final Animation animationFadeOut6 = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);

				ImgFadePlayButton.setImageResource(R.drawable.order);
				ImgFadePlayButton.setAnimation(animationFadeIn6);
				ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn6.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut6);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
				break;
			}
			break;

		// A new popup is built on each tap so it lists the current PLAY_LIST, and it is kept in
		// the field so hideFullPlayer and item clicks can dismiss it.
		case R.id.imgPlaylist:
			popupWindowSongs = popupWindowSongs();
			// Anchored below the tapped button, shifted 5 pixels left.
			popupWindowSongs.showAsDropDown(v, -5, 0);
			break;

		}
	}

	/**
	 * The duration argument is passed straight through to Toast.makeText.
	 */
	void showToast(String msg) {
		Toast.makeText(this, msg, 100).show();
	}

	/**
	 * Does nothing if the panel is already visible. Otherwise it hides the header, slides the
	 * panel in and locks the drawer closed, and if music is playing it rebuilds the renderers for
	 * the chosen visualizer.
	 */
	void showFullPlayer() {
		if (reltiveFullPlayer.getVisibility() != View.VISIBLE) {
			Animation slid_top = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.slide_in_top);
			id_heder.setVisibility(View.GONE);
			reltiveFullPlayer.setVisibility(View.VISIBLE);
			reltiveFullPlayer.setAnimation(slid_top);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
			
			if (StreamService.stream != null && StreamService.stream.isPlaying()) {
			
			// Cases 0–4 return right after adding renderers; case 5 clears and breaks to the clear
			// below, as does any value not listed.
			switch (Constant.visulaizerPosition) {
			case 0: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();
				addBarGraphRenderers();}
			return;
			case 1: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();
				addCircleRenderer();}
			return;
			case 2: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();
				addCircleBarRenderer();}
			return;
			case 3: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();
				addLineRenderer();}
			return;
			case 4: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();
				addBarGraphRenderers();
				addLineRenderer();
				addCircleRenderer();
				addCircleBarRenderer(); }
			return;
			case 5: if (StreamService.stream != null && mVisualizerView != null) {
				mVisualizerView.clearRenderers();

			}
			break;
			}
			if (mVisualizerView != null) {
				mVisualizerView.clearRenderers();

			}
			}
		}
	}

	/**
	 * Reverses showFullPlayer and unlocks the drawer; an open track popup is dismissed so it does
	 * not float over the list screens.
	 */
	void hideFullPlayer() {
		Animation slid_bottom = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.slide_out_bottom);
		id_heder.setVisibility(View.VISIBLE);
		reltiveFullPlayer.setVisibility(View.GONE);
		reltiveFullPlayer.setAnimation(slid_bottom);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		
		if (popupWindowSongs != null) {
			if (popupWindowSongs.isShowing()) {
				popupWindowSongs.dismiss();
			}
		}

	}

	/**
	 * Refreshes the times and seek bar from the service's stream and starts the next track near
	 * the end. It re-posts itself every 900 ms only while playing, so pausing or stopping ends the
	 * loop until something calls it again.
	 */
	public void primarySeekBarProgressUpdater() throws Exception {

		if (StreamService.stream != null) {

			// The length is read only while unknown and playing, since getDuration is only
			// reliable once playback has started.
			if (mediaFileLengthInMilliseconds <= 0 && StreamService.stream.isPlaying()) {

				mediaFileLengthInMilliseconds = StreamService.stream.getDuration();
			}
			int progUpdate = 0;
			if (StreamService.stream != null) {
				// Percentage of the track played: 30000 ms of 120000 gives 0.25 * 100 = 25. With a
				// length of 0, the float division gives NaN at position 0 (cast to 0) and Infinity
				// after that (cast to Integer.MAX_VALUE).
				progUpdate = (int) (((float) StreamService.stream.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100);
			}
			txtEndTime.setText(Constant.getTotleDuration(mediaFileLengthInMilliseconds));

			txtStartTime.setText(Constant.getTotleDuration(StreamService.stream
					.getCurrentPosition()));
			// End test: with a length of 180000 ms, this fires once the position passes 179995.
			int currentPosi = StreamService.stream.getCurrentPosition();
			// song has reached its end: pick the next one by play order
			if(currentPosi> mediaFileLengthInMilliseconds-5)
			{
				toggleButtons(imgPlayBottom,
						StreamService.PLAY);
				toggleButtons(
						imgPlayFullplayer,
						StreamService.PLAY);
				// Shuffle picks nextInt(size) + 1, which ranges from 1 to size. For 10 songs a
				// pick of 10 is out of range, and setSongToPlayer then turns it into 0 unless the
				// mode is SINGLECYCLE.
				if (Constant.repeateActiveState == Constant.SHUFFLE) {
					Random random = new Random();
					int sizeSong=Constant.PLAY_LIST.size();
					// nextInt throws IllegalArgumentException for a bound of 0, so an empty list
					// is treated as size 1.
					if(sizeSong<=0)
					{
						sizeSong=1;
					}
					int randomNumber =random.nextInt(sizeSong) + 1;
					playSpecific(randomNumber);
				} else if (Constant.repeateActiveState == Constant.LISTCYCLE) {
					// List cycle wraps from the last index back to 0.
					if (play_position == Constant.PLAY_LIST.size() - 1) {
						play_position = 0;
						playSpecific(play_position);
					} else {

						playSpecific(play_position + 1);
					}
				} else if (play_position < Constant.PLAY_LIST.size() - 1) {
					playSpecific(play_position + 1);
				}

			}



			// Set after any track switch, using the progress computed for the position read before
			// it.
			seekbarProgress.setProgress(progUpdate);
			if (StreamService.stream.isPlaying()) {
				toggleButtons(imgPlayBottom,
						StreamService.STOP);
				toggleButtons(imgPlayFullplayer,
						StreamService.STOP);
				// Running this thread after 900 milliseconds, in place of the one waiting
				handler.removeCallbacks(notification);
				// The runnable calls through the static context, so it drives whichever instance
				// set it most recently.
				notification = new Runnable() {
					public void run() {
						try {
							context.primarySeekBarProgressUpdater();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				handler.postDelayed(notification, 900);
			} else if (StreamService.mState != StreamService.State.Paused) {

				// Stopped but not paused: the bar goes back to 0 and play icons show; a paused
				// stream keeps its position and icons.
				seekbarProgress.setProgress(0);

				toggleButtons(imgPlayBottom,
						StreamService.PLAY);
				toggleButtons(imgPlayFullplayer,
						StreamService.PLAY);
				
			}
		}

	}

	/**
	 * Compares with ==, so only the StreamService constant objects themselves match; an equal
	 * string built elsewhere changes nothing. PLAY shows the play selector, and STOP or PAUSE show
	 * the pause selector.
	 */
	public void toggleButtons(ImageView img, String status) {
		ImageView controlButton = img;
		if (img != null) {
			if (status == StreamService.PLAY) {
				controlButton.setBackgroundResource(R.drawable.btnplayselector);
			} else if (status == StreamService.STOP) {
				controlButton.setBackgroundResource(R.drawable.btnpauseselector);
			} else if (status == StreamService.PAUSE) {
				controlButton.setBackgroundResource(R.drawable.btnpauseselector);
			}
		}
	}

	/**
	 * Jumps to an index; setSongToPlayer then always sends ACTION_NEXT for SPECIFIC, even when
	 * nothing is playing.
	 */
	public void playSpecific(int pos) {
		StreamService.mState = StreamService.State.Retrieving;
		status = SPECIFIC;
		play_position = pos;
		setSongToPlayer();
	}

	/**
	 * Shuffle picks a random index from 1 to size; otherwise it moves one forward and returns at
	 * the last index without wrapping, even in list cycle. The service is told to switch only if
	 * audio is playing.
	 */
	public void playNext() {
		if (Constant.PLAY_LIST != null) {
			if (play_position < Constant.PLAY_LIST.size()) {

				if (Constant.repeateActiveState == Constant.SHUFFLE) {
					Random random = new Random();
					int sizeSong=Constant.PLAY_LIST.size();
					if(sizeSong<=0)
					{
						sizeSong=1;
					}
					int randomNumber =random.nextInt(sizeSong) + 1;
					play_position=randomNumber;
				} else {
					if (play_position == Constant.PLAY_LIST.size() - 1) {
						return;
					} else {
						play_position = play_position + 1;
					}
				}
				// Retrieving is set before the command so the service state reflects a pending
				// track change.
				StreamService.mState = StreamService.State.Retrieving;
				status = NEXT;
				setSongToPlayer();
			}
		}
	}

	/**
	 * Writes the song into both title/artist pairs and the swipe overlay, and loads album art into
	 * the mini-player only. An empty image URL uses the blank-art drawable directly; a failed load
	 * falls back to the same drawable. It then hands the item to StreamService.
	 */
	public void setSongDataToPlayer(SongModel sitem) {
		if (sitem == null) {
			System.out.println("Song Item is Null setSongDataToPlayer");
		} else {
			System.out.println("Song Item" + sitem.getSongUrl());
			txtSongTitleBottom.setText(sitem.getSongName());
			txtSongArtistBottom.setText(sitem.getSongArtistName());
			txtSongTitlePlayer.setText(sitem.getSongName());
			txtSongArtistPlayer.setText(sitem.getSongArtistName());
			txtSwipText.setText(sitem.getSongName());
			
			if (sitem.getImageUrl().equals("")) {
				Picasso.with(context).load(R.drawable.songs_blankart)
						.error(R.drawable.songs_blankart)
						.into(imgSongAlbumArtBottom);
			} else {
				Picasso.with(context).load(sitem.getImageUrl())
						.error(R.drawable.songs_blankart)
						.into(imgSongAlbumArtBottom);
			}
			// Later service commands act on this item, so it must be set before playPuaseAudio
			// sends them.
			StreamService.setSongItem(sitem, context);
		}
	}

	/**
	 * A null or empty list does nothing. An out-of-range index returns early in SINGLECYCLE and is
	 * reset to 0 in every other mode, before the song is loaded and the command sent.
	 */
	void setSongToPlayer() {
		if (Constant.PLAY_LIST != null && Constant.PLAY_LIST.size() > 0) {
			if (play_position < 0 || play_position >= Constant.PLAY_LIST.size()) {
				if(Constant.repeateActiveState == Constant.SINGLECYCLE)
				{
					return;
				}
				else{
					play_position = 0;
				}
			}
			System.out.println("SIZE OF PLAY LIST :" + Constant.PLAY_LIST.size());
			SongModel songItem = Constant.PLAY_LIST.get(play_position);
			setSongDataToPlayer(songItem);
			playPuaseAudio();
		}
	}

	/**
	 * At index 0 nothing happens; shuffle mode is not consulted, so this always steps back exactly
	 * one.
	 */
	public void playPrevious() {
		if (play_position > 0) {
			play_position = play_position - 1;
			status = PREVIOUS;
			StreamService.mState = StreamService.State.Retrieving;
			setSongToPlayer();
		}
	}

	/**
	 * Maps status to a service command. PLAY_STOP stops a playing stream and otherwise plays.
	 * PLAY_PAUSE sends pause. NEXT and PREVIOUS send ACTION_NEXT only while playing, so when idle
	 * only the views and item change. SPECIFIC always sends ACTION_NEXT, and anything else plays.
	 */
	void playPuaseAudio() {
		if(StreamService.stream != null && mVisualizerView!=null)
		{
		// Combined mode 4 is dropped to line-only mode 3 on each track command, and a line
		// renderer is added without clearing the current ones.
		if (Constant.visulaizerPosition == 4) {
			Constant.visulaizerPosition = 3;
			addLineRenderer();
		}
		}
		System.out.println("Play Status " + status);
		if (status.equals(PLAY_STOP)) {
			if (StreamService.stream != null && StreamService.stream.isPlaying()) {
				Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
				in.putExtra("cmd", StreamService.ACTION_STOP);
				context.startService(in);
			}
			else {
			Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
			in.putExtra("cmd", StreamService.ACTION_PLAY);
			context.startService(in);
			}

		} else if (status.equals(PLAY_PAUSE)) {
			Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
			in.putExtra("cmd", StreamService.ACTION_PAUSE);
			context.startService(in);

		} else if (status.equals(NEXT) || status.equals(PREVIOUS)) {

			// One command serves both directions, since play_position has already moved before
			// this runs.
			if (StreamService.stream != null && StreamService.stream.isPlaying()) {
				Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
				in.putExtra("cmd", StreamService.ACTION_NEXT);
				context.startService(in);
				System.out.println("Next Previous Specific");
			}
		} else if (status.equals(SPECIFIC)) {

			Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
			in.putExtra("cmd", StreamService.ACTION_NEXT);
			context.startService(in);

			System.out.println("Play Specific");
		} else {
			Intent in = new Intent(PlayerMainActivity.this, StreamService.class);
			in.putExtra("cmd", StreamService.ACTION_PLAY);
			context.startService(in);
		}
	}

	/**
	 * Paired with onResume so shake handling stops while the activity is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * Binds the visualizer view, links it to the service's stream and adds renderers for the
     * chosen position. Nothing is linked while the stream is null; positions outside 0–4 clear the
     * renderers twice and add none.
     */
    public void init() {

        mVisualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        if (StreamService.stream != null) {
        mVisualizerView.link(StreamService.stream);
        mVisualizerView.clearRenderers();
            switch (Constant.visulaizerPosition) {
                case 0:
                    addBarGraphRenderers();
                    return;
                case 1:
                    addCircleRenderer();
                    return;
                case 2:
                    addCircleBarRenderer();
                    return;
                case 3:
                    addLineRenderer();
                    return;
                case 4:
                    addBarGraphRenderers();
                    addLineRenderer();
                    addCircleRenderer();
                    addCircleBarRenderer();
                    return;
            }
            mVisualizerView.clearRenderers();
        }
    }

    /**
     * The visualizer is released only when a stream exists, matching when init links it; the
     * silent player is released and cleared so a second call does nothing.
     */
    private void cleanUp() {
        if (StreamService.stream != null) {
            mVisualizerView.release();
        }
        if (mSilentPlayer != null) {
            mSilentPlayer.release();
            mSilentPlayer = null;
        }
    }

    /**
     * Creates the silent player only when tunnel decoding is reported enabled; otherwise
     * mSilentPlayer is left as it was.
     */
    public void initTunnelPlayerWorkaround() {
        if (TunnelPlayerWorkaround.isTunnelDecodeEnabled(context)) {
            mSilentPlayer = TunnelPlayerWorkaround.createSilentMediaPlayer(context);
        }
    }

    /**
     * Adds two bar-graph renderers in a fixed order, a thick translucent blue one and then a thin
     * translucent purple one; alpha 200 of 255 is about 78% opacity.
     */
    private void addBarGraphRenderers() {
        Paint paint = new Paint();
        paint.setStrokeWidth(50f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 56, 138, 252));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16, paint, false);
        mVisualizerView.addRenderer(barGraphRendererBottom);

        Paint paint2 = new Paint();
        paint2.setStrokeWidth(12f);
        paint2.setAntiAlias(true);
        paint2.setColor(Color.argb(200, 181, 111, 233));
        BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2, true);
        mVisualizerView.addRenderer(barGraphRendererTop);
    }

    /**
     * LIGHTEN keeps the lighter of source and destination per channel, so overlapping bars
     * brighten instead of covering each other.
     */
    private void addCircleBarRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(8f);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32,
                true);
        mVisualizerView.addRenderer(circleBarRenderer);
    }

    /**
     * A thin, fully opaque circle renderer in the same pink as the circle bars.
     */
    private void addCircleRenderer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 222, 92, 143));
        CircleRenderer circleRenderer = new CircleRenderer(paint, true);
        mVisualizerView.addRenderer(circleRenderer);
    }

    /**
     * Two paints: a faint 1-pixel base line at alpha 88 and a brighter 5-pixel white line at alpha
     * 188.
     */
    private void addLineRenderer() {
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
        LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,
                true);
        mVisualizerView.addRenderer(lineRenderer);
    }

    /**
     * Lists the six entries of Constant.visualizeList in a single-choice dialog. The picked name
     * is matched back to its index by string compare, so duplicate names resolve to the first
     * match.
     */
    public void showVisualizerAlert() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Visualizer");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(Constant.visualizeList[0]);
        arrayAdapter.add(Constant.visualizeList[1]);
        arrayAdapter.add(Constant.visualizeList[2]);
        arrayAdapter.add(Constant.visualizeList[3]);
        arrayAdapter.add(Constant.visualizeList[4]);
        arrayAdapter.add(Constant.visualizeList[5]);

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Entries 0–4 save the position even when renderers cannot be rebuilt; entry 5
                // saves it only when a stream and the view both exist.
                String strName = arrayAdapter.getItem(which);
                if (strName.equals(Constant.visualizeList[0])) {
                    Constant.visulaizerPosition = 0;
                    if (StreamService.stream != null && mVisualizerView != null) {
                        mVisualizerView.clearRenderers();
                        addBarGraphRenderers();
                    }
                } else if (strName.equals(Constant.visualizeList[1])) {
                    Constant.visulaizerPosition = 1;
                    if (StreamService.stream != null && mVisualizerView != null) {
                        mVisualizerView.clearRenderers();
                        addCircleRenderer();}
                } else if (strName.equals(Constant.visualizeList[2])) {
                    Constant.visulaizerPosition = 2;
                    if (StreamService.stream != null && mVisualizerView != null) {
                        mVisualizerView.clearRenderers();
                        addCircleBarRenderer();}
                } else if (strName.equals(Constant.visualizeList[3])) {
                    Constant.visulaizerPosition = 3;
                    if (StreamService.stream != null && mVisualizerView != null) {
                        mVisualizerView.clearRenderers();
                        addLineRenderer();}
                } else if (strName.equals(Constant.visualizeList[4])) {
                    Constant.visulaizerPosition = 4;
                    if (StreamService.stream != null && mVisualizerView != null) {
                        mVisualizerView.clearRenderers();
                        addBarGraphRenderers();
                        addLineRenderer();
                        addCircleRenderer();
                        addCircleBarRenderer();}
                } else if (strName.equals(Constant.visualizeList[5])) {
                    if (StreamService.stream != null && mVisualizerView != null) {
                        Constant.visulaizerPosition = 5;
                        mVisualizerView.clearRenderers();

                    }
                }
            }
        });
        builderSingle.show();
    }


	/**
	 * Builds a popup listing every song name in PLAY_LIST, which must be non-null. It scrolls to
	 * the current track and plays the tapped one as SPECIFIC, and the caller keeps the popup in
	 * popupWindowSongs.
	 */
	public PopupWindow popupWindowSongs() {

		// initialize a pop up window type
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_window_listview, null);
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewSongs = (ListView) layout.findViewById(R.id.listView1);

		// set our adapter and pass our pop up window contents
		String[] listPopup = new String[Constant.PLAY_LIST.size()];
		// The names follow PLAY_LIST order, so a row index equals a play list index.
		for(int i=0;i<Constant.PLAY_LIST.size();i++)
		{
			listPopup[i]=Constant.PLAY_LIST.get(i).getSongName();
		}
		listViewSongs.setAdapter(songsAdapter(listPopup));

		// Scrolls to the current song only when play_position is in range.
		if( play_position >=0 && play_position < Constant.PLAY_LIST.size())
		{
			listViewSongs.setSelection(play_position);
			listViewSongs.setSelected(true);
		}

		// set the item click listener
		listViewSongs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (popupWindowSongs != null) {
					if (popupWindowSongs.isShowing()) {
						popupWindowSongs.dismiss();
					}
				}
				// arg2 is the tapped row, used directly as the play list index because both share
				// one order.
				play_position = arg2;
				status = "specific";
				setSongToPlayer();

			}
		});

		// some other visual settings for popup window
		popupWindow.setFocusable(true);

		// set the list view as pop up window content
		popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.twozerozero));
		// Width and height come from dimension resources, so the popup has a fixed size whatever
		// the list length.
		popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.threetwozero));
		popupWindow.setContentView(layout);

		return popupWindow;
	}

	/**
	 * Each row is a fresh white TextView, without reusing convertView. The current song's row gets
	 * a light grey background and black text, read from play_position when drawn.
	 */
	private ArrayAdapter<String> songsAdapter(String[] songNames) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, songNames){

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				String text = getItem(position);
				TextView listItem = new TextView(PlayerMainActivity.this);
				listItem.setText(text);
				listItem.setTag(position);
				listItem.setTextSize(12f);
				listItem.setSingleLine();
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				// highlight the song currently selected
				if( play_position >=0 && play_position < Constant.PLAY_LIST.size())
				{
					if(play_position==position)
					{
						listItem.setBackgroundColor(Color.parseColor("#c4c4c4"));
						listItem.setTextColor(Color.BLACK);
					}

				}
				return listItem;
			}
		};

		return adapter;


	}

    /**
     * Shows the interstitial only when one is assigned and has finished loading.
     */
    public void displayInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Shake-to-skip: the first reading sets a baseline. After that, if the shake preference is on
     * and X changed more than Y, a drop in X of over 20 plays the next track and a rise of over 20
     * plays the previous one.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The first event only stores a baseline, so a device already tilted at start does not
        // count as a shake.
        if (!mInitialized) {
            // sensor is used for the first time, initialize the last read
            // values
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            mInitialized = true;
        } else {
            // All three deltas are computed, but only X and Y are filtered and compared; Z never
            // affects the decision.
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);
            // if the change is below 2, it is just plain noise
            if (deltaX < NOISE)
                deltaX = (float) 0.0;
            if (deltaY < NOISE)
                deltaY = (float) 0.0;
            // With shake turned off, the baseline is never updated, so it stays at the last
            // reading taken while shake was on.
            if(Constant.getShakeOnOff(PlayerMainActivity.this))
            {
                // X must win over the filtered Y change, so shaking mostly up and down does not
                // skip.
                if (deltaX > deltaY) {
                    // Horizontal shaking
                    if ( (mLastX-x) > 20) {
                        // The 20 threshold uses the signed raw difference, not the filtered delta:
                        // last X of 12 and a new X of -10 gives 22 and skips forward.
                        playNext();
                        final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
                        txtSwipText.setAnimation(animationFadeIn);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }
                        });
                    } else if ( (mLastX-x) < -20) {
                        // A rise in X of more than 20 steps back one track, with the same title
                        // overlay.
                        playPrevious();

                        final Animation animationFadeIn = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadein);
                        final Animation animationFadeOut = AnimationUtils.loadAnimation(PlayerMainActivity.this, R.anim.fadeout);
                        txtSwipText.setAnimation(animationFadeIn);
                        txtSwipText.setVisibility(View.VISIBLE);
                        animationFadeIn.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtSwipText.setAnimation(animationFadeOut);
                                txtSwipText.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // The baseline moves to every reading while shake is on, so a skip needs a jump of
                // over 20 between two consecutive events.
                mLastX = x;
                mLastY = y;
                mLastZ = z;
            }

        }
    }
}
