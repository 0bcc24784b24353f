/*
 * Exercises the main activity's frame on three songs a, b and c: the drawer and its entries, the
 * skin grid, shake to change song, and swipes and back on the full player. The helpers add the
 * timing each step needs. tap draws frames so the drawer can animate. pick opens the drawer, picks
 * an entry and checks that the drawer closed. playing, shake, swipe and back pump the looper after
 * sending their event. start must run first, and it registers an accelerometer before launching.
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	PlayerMainActivity a;
	DrawerLayout drawer;
	SensorManager sensors;
	/**
	 * The accelerometer that start adds to the sensor manager, and the sensor that shake sends its
	 * readings from.
	 */
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	void start() throws Exception
	{
		for (String s : new String[] { "a", "b", "c" })
			Host.song(tmp.getRoot(), s + ".mp3", s, "Ann", "One", 160000);
		Host.boot(tmp.getRoot());
		// "sensor" is the value of Context.SENSOR_SERVICE.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
		shadowOf(sensors).addSensor(accelerometer);
		a = Host.launch();
		drawer = a.findViewById(R.id.drawer_layout);
	}

	// The host draws no frames: draw the window while time passes, so that the drawer slides
	void tap(View view)
	{
		view.performClick();
		// Eight 100 ms steps, with a draw after each, give the drawer 800 ms to settle.
		for (int i = 0; i < 8; i++)
		{
			Host.idle(100);
			a.getWindow().getDecorView().draw(new Canvas());
		}
	}

	void pick(int entry)
	{
		tap(a.findViewById(R.id.btn_drawwer));
		ListView list = Host.find(a.findViewById(R.id.navigation_drawer), ListView.class);
		// The entry is clicked with no view; the tap that follows lets the drawer's close run.
		list.performItemClick(null, entry, entry);
		tap(list);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	String playing(int row)
	{
		// A negative row only reads the state, without tapping. The result joins the song name and
		// whether it plays, as "btrue".
		if (row >= 0)
		{
			Host.list(a).performItemClick(null, row, row);
			Host.pump();
		}
		// Reads the service's statics: sItem is the song it holds and stream is its player.
		return StreamService.sItem.getSongName() + StreamService.stream.isPlaying();
	}

	String sent()
	{
		// Takes the next activity the app started, so each call needs one to have been started.
		Intent sent = shadowOf(a).getNextStartedActivity();
		return sent.getAction() + " " + sent.getDataString();
	}

	@Test
	public void drawerOpensClosesAndSwitches() throws Exception
	{
		start();
		tap(a.findViewById(R.id.btn_drawwer));
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		tap(a.findViewById(R.id.btn_drawwer));
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		String[] screens = { "All Songs AllMusic", "Artist Artist", "Albums Albums", "Folder Folder", "Playlist Playlist", "Player Skin PlayerSkin", "Setting Setting" };
		// Picks go from Setting down to All Songs. Each pick checks the header, that the fragment
		// class is the header with "Fragment" added, and that search shows only on the first five
		// screens.
		for (int i = 6; i >= 0; i--)
		{
			pick(i);
			assertEquals(screens[i] + "Fragment", PlayerMainActivity.headerText.getText() + " " + a.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
			assertEquals(i < 5 ? View.VISIBLE : View.GONE, a.findViewById(R.id.imgSearch).getVisibility());
		}
		// Entries 7 and 8 start ACTION_VIEW intents instead of screens, and entry 9 finishes the
		// activity.
		pick(7);
		assertTrue(sent().matches(Intent.ACTION_VIEW + " https://.*developer.*"));
		pick(8);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.seldatra.aresmp3musicplayer", sent());
		assertFalse(a.isFinishing());
		pick(9);
		assertTrue(a.isFinishing());
	}

	@Test
	public void chosenSkinIsStoredAndShown() throws Exception
	{
		start();
		pick(5);
		GridView grid = Host.find(a.findViewById(R.id.container), GridView.class);
		// The grid offers six skins, and item 1 stores four.png as the skin path.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals(Constant.SKIN_BG_PATH + "four.png", Constant.getSkinPathToPref(a));
		pick(0);
		ImageView skin = a.findViewById(R.id.allMusicPlayerSkin);
		// Picasso decodes on its own threads
		for (int i = 0; i < 250 && skin.getDrawable() == null; i++)
		{
			Thread.sleep(20);
			tap(skin);
		}
		assertNotNull(skin.getDrawable());
	}

	void shake(float x)
	{
		// Gravity stays on z at 9.8 and only x moves, so 0 is rest and -25 is a sharp push.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build());
		Host.pump();
	}

	@Test
	public void shakeChangesSongOnlyWhenOn() throws Exception
	{
		start();
		pick(6);
		Host.click(Host.find(a.findViewById(R.id.container), CheckBox.class));
		assertTrue(Constant.getShakeOnOff(a));
		pick(0);
		assertEquals("btrue", playing(1));
		// Going from rest to x = -25 moves on to c, and going back to rest returns to b. Once the
		// setting is off, the same push leaves b playing.
		shake(0);
		shake(-25);
		assertEquals("ctrue", playing(-1));
		shake(0);
		assertEquals("btrue", playing(-1));
		pick(6);
		CheckBox box = Host.find(a.findViewById(R.id.container), CheckBox.class);
		assertTrue(box.isChecked());
		Host.click(box);
		assertFalse(Constant.getShakeOnOff(a));
		shake(-25);
		assertEquals("btrue", playing(-1));
	}

	void swipe(float from, float to)
	{
		// Three touch events 50 ms apart at y = 200, with the move halfway. swipe(300, 50) goes
		// through x = 300, 175 and 50.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.reltiveFullPlayer).dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, actions[i], from + (to - from) * i / 2, 200, 0));
		Host.pump();
	}

	void back()
	{
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		Host.pump();
	}

	String shown()
	{
		// Joins the full player's visibility, the header's visibility and the left drawer's lock
		// mode into one string.
		return a.findViewById(R.id.reltiveFullPlayer).getVisibility() + " " + PlayerMainActivity.id_heder.getVisibility() + " " + drawer.getDrawerLockMode(Gravity.LEFT);
	}

	@Test
	public void fullPlayerSwipesAndBackCloses() throws Exception
	{
		start();
		assertEquals("btrue", playing(1));
		Host.click(a.findViewById(R.id.relBottomPlayerBar));
		// Opening the full player hides the header and locks the drawer shut.
		assertEquals(View.VISIBLE + " " + View.GONE + " " + DrawerLayout.LOCK_MODE_LOCKED_CLOSED, shown());
		// A leftward swipe plays the next song and a rightward one the previous.
		swipe(300, 50);
		assertEquals("ctrue", playing(-1));
		swipe(50, 300);
		assertEquals("btrue", playing(-1));
		// The first back closes the full player and unlocks the drawer; only the second finishes
		// the activity.
		back();
		assertEquals(View.GONE + " " + View.VISIBLE + " " + DrawerLayout.LOCK_MODE_UNLOCKED, shown());
		assertFalse(a.isFinishing());
		back();
		assertTrue(a.isFinishing());
	}
}
