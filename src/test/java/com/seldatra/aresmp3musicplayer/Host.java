/*
 * Drives the app under Robolectric for the tests. boot resets the app's statics and fills the
 * media library. launch builds the main activity. pump, idle and click move time forward and hand
 * started and stopped services to the controllers kept in the services map. screen, list, find and
 * texts read the visible list back as text, and song writes tagged mp3 files for boot to scan.
 * boot comes before launch, and the services map and Library.cursors are statics shared by every
 * call in a run.
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

// The host's part of a run under Robolectric, which stands in for Android: storage, the media
// library, the audio device's durations, and the services that the app starts and stops.
public class Host
{
	/**
	 * Keyed by service class name, holding one controller per running service. An entry is added
	 * on the service's first start and removed when it stops, so a service started again after a
	 * stop gets a new instance.
	 */
	static Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	static ActivityController<PlayerMainActivity> controller;

	// A new process: mounts storage, fills the media library from the folder and clears the app's statics
	static MediaProvider boot(File music)
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Constant.SKIN_BG_PATH = Environment.getExternalStorageDirectory().toString() + "/.skin/";
		Constant.PLAY_LIST = new ArrayList<SongModel>();
		Constant.playlistID = -1;
		Constant.repeateActiveState = Constant.LISTCYCLE;
		Constant.visulaizerPosition = 3;
		PlayerMainActivity.status = "";
		PlayerMainActivity.play_position = 0;
		StreamService.stream = null;
		StreamService.mState = StreamService.State.Retrieving;
		StreamService.sItem = new SongModel();
		StreamService.mShowingNotification = false;
		CallReceiver.callRinging = false;
		services.clear();
		// The background part of each AsyncTask runs at once on the calling thread, so the app's
		// loading work finishes inside the call that started it.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		// Cursors from an earlier boot are dropped, so assertCursorsClosed checks only this run's
		// cursors.
		Library.cursors.clear();
		// Registers Library under the "media" authority, so the app's MediaStore queries reach it.
		MediaProvider provider = Robolectric.setupContentProvider(Library.class, "media");
		provider.scan(music);
		// each song's duration: its file's size at 128 kbit/s
		Cursor songs = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
		while (songs.moveToNext())
		{
			String path = songs.getString(0);
			// Registers each path's duration with no preparation delay. Example: a 160000-byte
			// song plus its 128-byte tag is 160128 bytes, and 160128 / 16 = 10008 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) (new File(path).length() / 16), 0));
		}
		songs.close();
		return provider;
	}

	// The media library stand-in, keeping each cursor it hands out
	public static class Library extends MediaProvider
	{
		static List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// A null cursor is not kept, so only cursors the provider actually returned are
			// checked.
			if (cursor != null)
				cursors.add(cursor);
			return cursor;
		}
	}

	// Each cursor that the app took from the media library has been closed
	static void assertCursorsClosed()
	{
		// This includes the cursor boot itself opened, which boot already closed.
		for (Cursor cursor : Library.cursors)
			assertTrue(cursor.isClosed());
	}

	static PlayerMainActivity launch()
	{
		// setup runs create, start, postCreate, resume and visible; pump then drains what those
		// steps queued.
		controller = Robolectric.buildActivity(PlayerMainActivity.class).setup();
		pump();
		return controller.get();
	}

	// Runs the main looper and hands each service start and stop to the one instance of that service
	@SuppressWarnings("unchecked")
	static void pump()
	{
		Application app = RuntimeEnvironment.getApplication();
		boolean busy = true;
		// Handing over one service can start or stop others, so rounds repeat until one finds
		// nothing new. Hitting 100 rounds throws, so a loop of starts cannot hang the test.
		for (int round = 0; busy; round++)
		{
			if (round == 100)
				throw new IllegalStateException("the app keeps starting services");
			// Idles first, so messages posted during the last round run before the started and
			// stopped queues are read.
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null)
			{
				String name = intent.getComponent().getClassName();
				if (!services.containsKey(name))
				{
					try
					{
						// The first start of a class builds its service and calls onCreate; later
						// starts reuse that instance.
						services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
					} catch (ClassNotFoundException e)
					{
						throw new IllegalStateException(e);
					}
				}
				// Delivers the intent to onStartCommand with no flags and start id 0.
				services.get(name).withIntent(intent).startCommand(0, 0);
				busy = true;
			}
			while ((intent = shadowOf(app).getNextStoppedService()) != null)
			{
				// A stop for a service that was never started here is ignored, but it still forces
				// another round.
				ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
				if (stopped != null)
					stopped.destroy();
				busy = true;
			}
		}
	}

	// Lets time pass, handing over the services the app starts meanwhile as Android would
	static void idle(long millis)
	{
		// Time moves in 10 ms steps with a pump after each. A span that is not a multiple of 10
		// rounds up: 15 gives two steps, or 20 ms.
		for (long passed = 0; passed < millis; passed += 10)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			pump();
		}
	}

	static void click(View view)
	{
		view.performClick();
		// One 10 ms step lets the click's posted work, and any services it starts, settle.
		idle(10);
	}

	// The header and the rows of the visible list, a line each
	static String screen(PlayerMainActivity activity)
	{
		// headerText is a static field of the activity, so it is read from the class, not from the
		// argument.
		StringBuilder out = new StringBuilder(PlayerMainActivity.headerText.getText() + "\n");
		ListView list = list(activity);
		if (list != null)
		{
			ListAdapter adapter = list.getAdapter();
			// A list with no adapter adds no rows. Each row is built by getView with no view to
			// recycle.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			{
				out.append(texts(adapter.getView(i, null, list))).append("\n");
			}
		}
		return out.toString();
	}

	static ListView list(PlayerMainActivity activity)
	{
		return find(activity.findViewById(R.id.container), ListView.class);
	}

	static <T> T find(View view, Class<T> type)
	{
		// Searches depth first and returns the first visible match. A hidden match is skipped but
		// its children are still searched, and so are the children of any hidden group.
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
			return type.cast(view);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static String texts(View view)
	{
		// Other views join their children's non-empty texts with " | " in child order, so a title
		// view and an artist view give "alpha | Ann". A view that is neither a TextView nor a
		// group gives "".
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String joined = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0)
				joined += (joined.length() > 0 ? " | " : "") + text;
		}
		return joined;
	}

	// An mp3 file of the given length with an ID3v1 tag
	static File song(File dir, String name, String title, String artist, String album, int bytes) throws IOException
	{
		dir.mkdirs();
		// The file is the given number of zero bytes followed by a 128-byte ID3v1 tag. The tag
		// holds "TAG", then title, artist and album in 30-byte fields at offsets 3, 33 and 63;
		// unused tag bytes stay zero.
		byte[] data = new byte[bytes + 128];
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		String[] fields = { title, artist, album };
		for (int i = 0; i < 3; i++)
			System.arraycopy(fields[i].getBytes(), 0, tag, 3 + 30 * i, fields[i].length());
		System.arraycopy(tag, 0, data, bytes, 128);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}
}
