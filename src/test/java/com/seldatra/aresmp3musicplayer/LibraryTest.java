/*
 * Each test writes tagged songs into a temporary folder, boots the host on it and launches the
 * app. It then drives the drawer and lists through Host and compares Host.screen text with the
 * rows each screen should show. The expectations show that song rows and the playing title come
 * from the file name, not the tag: gamma.mp3, tagged Able, shows as gamma.
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

// The library screens reached through the drawer, and the back key that leaves them
@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Temporary folder path with a trailing slash, set by start and used to build expected paths.
	 */
	private String root;

	private PlayerMainActivity start(boolean twin) throws Exception
	{
		File music = tmp.getRoot();
		root = music.getPath() + "/";
		// Under Host.boot's duration rule, 160000 bytes gives each song about ten seconds.
		Host.song(new File(music, "rock"), "alpha.mp3", "Alpha", "Ann", "First", 160000);
		Host.song(new File(music, "rock"), "beta.mp3", "Beta", "Bob", "Second", 160000);
		Host.song(new File(music, "rock"), "gamma.mp3", "Able", "Ann", "First", 160000);
		Host.song(new File(music, "jazz"), "delta.mp3", "Delta", "Ann", "Third", 160000);
		// Adds a second folder named jazz, under old, for the folder test.
		if (twin)
			Host.song(new File(music, "old/jazz"), "epsilon.mp3", "Eps", "Bob", "Second", 160000);
		Host.boot(music);
		return Host.launch();
	}

	// picks an entry of the drawer's list
	private static void open(PlayerMainActivity activity, int entry)
	{
		// Entry indexes follow the drawer list: 0 All Songs, 1 Artist, 2 Albums, 3 Folder, 4
		// Playlist.
		tap(Host.find(activity.findViewById(R.id.navigation_drawer), ListView.class), entry);
	}

	private static void tap(ListView list, int position)
	{
		// The click carries a row built by the adapter. Idling 20 ms afterwards lets the fragment
		// change or song start settle.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.idle(20);
	}

	private void assertPlays(PlayerMainActivity activity, String path, String title, String artist)
	{
		assertEquals(title, activity.txtSongTitleBottom.getText().toString());
		assertEquals(artist, activity.txtSongArtistBottom.getText().toString());
		assertTrue(StreamService.stream.isPlaying());
		assertEquals(DataSource.toDataSource(root + path), shadowOf(StreamService.stream).getDataSource());
	}

	@Test
	public void allSongsByFileNameAndTapPlays() throws Exception
	{
		PlayerMainActivity activity = start(false);
		open(activity, 4);
		open(activity, 0);
		// Rows sort by file name, so gamma comes last even though its tag title is Able.
		assertEquals("All Songs\nalpha | Ann\nbeta | Bob\ndelta | Ann\ngamma | Ann\n", Host.screen(activity));
		// Row 3 is gamma after that sort.
		tap(Host.list(activity), 3);
		assertPlays(activity, "rock/gamma.mp3", "gamma", "Ann");
	}

	@Test
	public void artistsCountAlbumsAndTapShowsTheirs() throws Exception
	{
		PlayerMainActivity activity = start(false);
		open(activity, 1);
		// Ann has songs on First and Third, so 2 Albums. The label stays "Albums" for a count of
		// one.
		assertEquals("Artist\nAnn | 2 Albums\nBob | 1 Albums\n", Host.screen(activity));
		tap(Host.list(activity), 0);
		assertEquals("Artist Albums\nFirst | Ann | 2 Songs\nThird | Ann | 1 Songs\n", Host.screen(activity));
	}

	@Test
	public void albumsCountSongsAndTapShowsTheirs() throws Exception
	{
		PlayerMainActivity activity = start(false);
		open(activity, 2);
		// Albums sort by name, and First holds alpha and gamma, so it shows 2 Songs.
		assertEquals("Albums\nFirst | Ann | 2 Songs\nSecond | Bob | 1 Songs\nThird | Ann | 1 Songs\n", Host.screen(activity));
		tap(Host.list(activity), 0);
		assertEquals("Album Songs\nalpha | Ann\ngamma | Ann\n", Host.screen(activity));
	}

	// two folders of the same name are two rows
	@Test
	public void foldersListFilesAndTapPlays() throws Exception
	{
		PlayerMainActivity activity = start(true);
		open(activity, 3);
		// Each row shows the folder name and its parent path. rock and the first jazz share root,
		// and the second jazz shows root plus old/.
		assertEquals("Folder\nrock | " + root + "\njazz | " + root + "\njazz | " + root + "old/\n", Host.screen(activity));
		tap(Host.list(activity), 2);
		assertEquals("Folder Songs\nepsilon.mp3 | " + root + "old/jazz/epsilon.mp3\n", Host.screen(activity));
		tap(Host.list(activity), 0);
		// Inside a folder, the artist line shows the file's full path.
		assertPlays(activity, "old/jazz/epsilon.mp3", "epsilon.mp3", root + "old/jazz/epsilon.mp3");
	}

	@Test
	public void searchKeepsMatchingRowsOnEachScreen() throws Exception
	{
		PlayerMainActivity activity = start(false);
		// Matching ignores case: MMa keeps gamma, aN keeps Ann, IR keeps First and Third, and JA
		// keeps jazz.
		String[] text = { "MMa", "aN", "IR", "JA" };
		String[] kept = { "All Songs\ngamma | Ann\n", "Artist\nAnn | 2 Albums\n",
				"Albums\nFirst | Ann | 2 Songs\nThird | Ann | 1 Songs\n", "Folder\njazz | " + root + "\n" };
		for (int entry = 0; entry < 4; entry++)
		{
			open(activity, entry);
			String all = Host.screen(activity);
			// The search field exists only while search is open, and the search icon toggles it.
			assertNull(Host.find(activity.findViewById(R.id.container), EditText.class));
			Host.click(activity.imgSearch);
			EditText search = Host.find(activity.findViewById(R.id.container), EditText.class);
			search.setText(text[entry]);
			assertEquals(kept[entry], Host.screen(activity));
			// Emptying the field brings back every row.
			search.setText("");
			assertEquals(all, Host.screen(activity));
			search.setText(text[entry]);
			// Closing search restores the full list even with text still in the field.
			Host.click(activity.imgSearch);
			assertNull(Host.find(activity.findViewById(R.id.container), EditText.class));
			assertEquals(all, Host.screen(activity));
		}
		open(activity, 0);
		Host.click(activity.imgSearch);
		Host.find(activity.findViewById(R.id.container), EditText.class).setText("MMA");
		// Under the filter, row 0 is gamma, so the tap has to resolve the filtered position to
		// gamma.
		tap(Host.list(activity), 0);
		assertPlays(activity, "rock/gamma.mp3", "gamma", "Ann");
	}

	@Test
	public void backLeavesSongsAndAlbumsForTheirList() throws Exception
	{
		PlayerMainActivity activity = start(false);
		int[] entries = { 2, 1, 3 };
		String[] inner = { "Album Songs\n", "Artist Albums\n", "Folder Songs\n" };
		for (int i = 0; i < 3; i++)
		{
			open(activity, entries[i]);
			String list = Host.screen(activity);
			// Row 1 of each outer list has songs or albums to open.
			tap(Host.list(activity), 1);
			assertTrue(Host.screen(activity).startsWith(inner[i]));
			// Back from an inner screen returns to the same outer list.
			activity.onBackPressed();
			Host.idle(20);
			assertEquals(list, Host.screen(activity));
		}
		// Every screen left behind must have closed the cursors it read.
		Host.assertCursorsClosed();
	}
}
