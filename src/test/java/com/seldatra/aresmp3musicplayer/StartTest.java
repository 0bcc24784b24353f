/*
 * Checks the first screen after a clean boot. The songs are written beta first but listed by file
 * name. The test also checks for an ad view in the banner, six files in the skin folder and
 * one.png stored as the default skin.
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startShowsAllSongsAdAndSkins() throws Exception
	{
		File music = tmp.getRoot();
		Host.song(new File(music, "rock"), "beta.mp3", "Beta", "Bob", "Second", 1600);
		Host.song(new File(music, "rock"), "alpha.mp3", "Alpha", "Ann", "First", 1600);
		Host.boot(music);
		PlayerMainActivity activity = Host.launch();
		assertEquals("All Songs\nalpha | Ann\nbeta | Bob\n", Host.screen(activity));
		assertTrue(activity.linearAdsBanner.getChildAt(0) instanceof AdView);
		// Host.boot sets the skin folder under external storage; its six files must come from the
		// app's start.
		assertEquals(6, new File(Constant.SKIN_BG_PATH).list().length);
		assertEquals(Constant.SKIN_BG_PATH + "one.png", Constant.getSkinPathToPref(activity));
	}
}
