/*
 * Boots the host on the folder named by the music system property, falling back to "music" in the
 * working directory. It then launches the app and prints its first screen.
 */
package com.seldatra.aresmp3musicplayer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start: mvn -B test -Dtest=AppLauncher -Dmusic=FOLDER
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void start()
	{
		Host.boot(new File(System.getProperty("music", "music")));
		System.out.print(Host.screen(Host.launch()));
	}
}
