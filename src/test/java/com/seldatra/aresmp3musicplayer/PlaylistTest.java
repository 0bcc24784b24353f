/*
 * Drives the Playlist screen and the songs of a playlist: creating, renaming and deleting
 * playlists through dialogs, opening one, adding checked songs, searching, and going back. start
 * makes the playlist through PlayerUtils.writePlaylist and inserts its members straight into the
 * media provider, then switches to the Playlist entry. name, option and tap answer the dialogs and
 * rows the app opens. The expected lists show a playlist's songs in play_order, so c (order 5)
 * comes before a (order 9).
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Songs a, b, c (ids 1, 2, 3) and the playlist "Mix" holding a at play_order 9 and c at 5, on the Playlist screen
	private PlayerMainActivity start() throws Exception
	{
		// Under Host.boot's rule, 1600 bytes plus the tag gives each song 108 ms.
		Host.song(tmp.getRoot(), "a.mp3", "A", "Ann", "X", 1600);
		Host.song(tmp.getRoot(), "b.mp3", "B", "Bob", "X", 1600);
		Host.song(tmp.getRoot(), "c.mp3", "C", "Cat", "X", 1600);
		Host.boot(tmp.getRoot());
		PlayerMainActivity activity = Host.launch();
		// The member inserts below expect this playlist to get id 1.
		PlayerUtils.writePlaylist(activity, "Mix", null);
		int[][] members = { { 1, 9 }, { 3, 5 } };
		for (int[] song : members)
		{
			ContentValues member = new ContentValues();
			member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song[0]);
			member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, song[1]);
			activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), member);
		}
		// 4 is the Playlist entry; calling the activity directly skips opening the drawer.
		activity.onNavigationDrawerItemSelected(4);
		Host.pump();
		return activity;
	}

	// Types the name into the name dialog and taps OK
	private void name(String text)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Finds the dialog's text field anywhere in its window.
		Host.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	// The row the list's adapter makes
	private View row(PlayerMainActivity activity, int i)
	{
		ListView list = Host.list(activity);
		// Built by getView with no view to recycle.
		return list.getAdapter().getView(i, null, list);
	}

	private void tap(PlayerMainActivity activity, int i)
	{
		Host.list(activity).performItemClick(row(activity, i), i, i);
		Host.pump();
	}

	// Long press on a row, then Rename (0) or Delete (1)
	private void option(PlayerMainActivity activity, int i, int which)
	{
		ListView list = Host.list(activity);
		// Calls the long-click listener directly, then picks an item of the dialog it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, row(activity, i), i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Host.pump();
	}

	@Test
	public void playlistsCreateRenameDeleteAndOpen() throws Exception
	{
		PlayerMainActivity activity = start();
		assertEquals("Playlist\nMix\n", Host.screen(activity));
		Host.click(activity.findViewById(R.id.imgAddPlaylist));
		// A blank name adds nothing, as the later screen shows only Mix and Gym.
		name("  ");
		Host.click(activity.findViewById(R.id.imgAddPlaylist));
		name("Gym");
		assertEquals("Playlist\nMix\nGym\n", Host.screen(activity));
		// Mix becomes Trip, and then Gym, at row 1, is deleted.
		option(activity, 0, 0);
		name("Trip");
		option(activity, 1, 1);
		assertEquals("Playlist\nTrip\n", Host.screen(activity));
		tap(activity, 0);
		// Members come in play_order: c (5) before a (9).
		assertEquals("Playlist Songs\nc | Cat\na | Ann\n", Host.screen(activity));
	}

	@Test
	public void playlistSongsPlayAndAddCheckedOnes() throws Exception
	{
		PlayerMainActivity activity = start();
		tap(activity, 0);
		Host.click(activity.findViewById(R.id.imgAddSongs));
		// The add view lists every song in the library.
		assertEquals("Playlist Songs\na | Ann\nb | Bob\nc | Cat\n", Host.screen(activity));
		Host.click(Host.find(row(activity, 0), CheckBox.class));
		Host.click(Host.find(row(activity, 1), CheckBox.class));
		View done = activity.findViewById(R.id.imgDone);
		assertEquals(View.VISIBLE, done.getVisibility());
		Host.click(done);
		// The checked a and b join after the existing members, and a, already a member, is not
		// listed twice.
		assertEquals("Playlist Songs\nc | Cat\na | Ann\nb | Bob\n", Host.screen(activity));
		// Row 2 is b, the newly added song.
		tap(activity, 2);
		assertEquals("b", activity.txtSongTitleBottom.getText().toString());
		assertTrue(StreamService.stream.isPlaying());
		Host.assertCursorsClosed();
	}

	@Test
	public void searchOnPlaylistsAndPlaylistSongs() throws Exception
	{
		PlayerMainActivity activity = start();
		Host.click(activity.findViewById(R.id.imgAddPlaylist));
		name("Gym");
		View search = activity.findViewById(R.id.imgSearch);
		Host.click(search);
		EditText field = (EditText) activity.findViewById(R.id.edtPlaylistSearch);
		// Matching ignores case, so gY keeps Gym.
		field.setText("gY");
		assertEquals("Playlist\nGym\n", Host.screen(activity));
		field.setText("");
		assertEquals("Playlist\nMix\nGym\n", Host.screen(activity));
		Host.click(search);
		assertEquals(View.GONE, field.getVisibility());
		tap(activity, 0);
		Host.click(search);
		// Playlist Songs has its own search field, shown by the same icon.
		field = (EditText) activity.findViewById(R.id.edtPlaylistMusicSearch);
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("A");
		// Only the song name is matched: Cat contains an a, yet its row is dropped.
		assertEquals("Playlist Songs\na | Ann\n", Host.screen(activity));
		field.setText("");
		assertEquals("Playlist Songs\nc | Cat\na | Ann\n", Host.screen(activity));
	}

	@Test
	public void backFromAddSongsAndPlaylistSongs() throws Exception
	{
		PlayerMainActivity activity = start();
		tap(activity, 0);
		Host.click(activity.findViewById(R.id.imgAddSongs));
		// Back leaves one level at a time: first add songs, then the playlist's songs.
		activity.onBackPressed();
		Host.pump();
		assertEquals("Playlist Songs\nc | Cat\na | Ann\n", Host.screen(activity));
		activity.onBackPressed();
		Host.pump();
		assertEquals("Playlist\nMix\n", Host.screen(activity));
	}
}
