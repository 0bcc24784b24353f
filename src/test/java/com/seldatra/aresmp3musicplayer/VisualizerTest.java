/*
 * Checks which renderers the full player's VisualizerView holds for each choice in the visualizer
 * dialog, and that each one draws once sound data has arrived. kinds reads the view's private
 * renderers list by reflection. draw paints the view onto a canvas that records the paint of every
 * line, so a renderer counts as drawing when its paint appears there. Capture data comes through
 * the shadow of the view's Visualizer, with fixed waveform and FFT bytes.
 */
package com.seldatra.aresmp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ListView;

import com.seldatra.aresmp3musicplayer.visualizer.VisualizerView;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.LineRenderer;
import com.seldatra.aresmp3musicplayer.visualizer.renderer.Renderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachChoiceSetsRenderersThatDrawTheCapturedSound() throws Exception
	{
		Host.song(tmp.getRoot(), "alpha.mp3", "Alpha", "Ann", "First", 160000);
		Host.boot(tmp.getRoot());
		PlayerMainActivity activity = Host.launch();
		ListView songs = Host.list(activity);
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		Host.pump();
		assertTrue(StreamService.stream.isPlaying());
		View bottomBar = activity.findViewById(R.id.relBottomPlayerBar);
		Host.click(bottomBar);
		VisualizerView view = (VisualizerView) activity.findViewById(R.id.visualizerView);
		List<Paint> drawn = draw(view);
		assertEquals("LineRenderer", kinds(view, drawn));
		assertTrue("drawn before any data came", drawn.isEmpty());

		// Reads the view's Visualizer from its private field; the source set on its shadow answers
		// each capture.
		Visualizer visualizer = ReflectionHelpers.getField(view, "visualizer");
		shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource()
		{
			public int getWaveForm(byte[] waveform)
			{
				for (int i = 0; i < waveform.length; i++)
					waveform[i] = (byte) (i * 8);
				return Visualizer.SUCCESS;
			}

			public int getFft(byte[] fft)
			{
				for (int i = 0; i < fft.length; i++)
					fft[i] = (byte) (i % 2 == 0 ? 100 : -60);
				return Visualizer.SUCCESS;
			}
		});
		// This single capture serves every draw below, so the view keeps the last data it
		// received.
		shadowOf(visualizer).triggerDataCapture();

		String[] labels = { "Bar", "Circle", "Circle and Bar", "Line", "All", "Clear All" };
		// Bar holds two bar renderers, and All holds the two bars plus line, circle and
		// circle-bar.
		String[] kinds = { "BarGraphRenderer BarGraphRenderer", "CircleRenderer", "CircleBarRenderer", "LineRenderer",
				"BarGraphRenderer BarGraphRenderer LineRenderer CircleRenderer CircleBarRenderer", "" };
		for (int i = 0; i < labels.length; i++)
		{
			// The dialog is opened anew for each choice, and picking a row must close it.
			Host.click(activity.findViewById(R.id.imgSkinPlayerSetting));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Select Visualizer", shadowOf(dialog).getTitle());
			ListView choices = dialog.getListView();
			View row = choices.getAdapter().getView(i, null, choices);
			assertEquals(labels[i], Host.texts(row));
			choices.performItemClick(row, i, i);
			Host.pump();
			assertFalse(dialog.isShowing());
			drawn = draw(view);
			assertEquals(labels[i], kinds[i], kinds(view, drawn));
			// Only Clear All, at index 5, leaves nothing drawn.
			assertEquals(labels[i], i == 5, drawn.isEmpty());
		}
		// Clear All holds when the full player shows again
		activity.onBackPressed();
		// Back hides the full player, and the bottom bar opens it again.
		Host.click(bottomBar);
		assertEquals("", kinds(view, draw(view)));
	}

	// All, chosen before any song plays, holds when one starts; each song sets the renderers anew
	@Test
	public void allChosenBeforePlayingKeepsEveryRenderer() throws Exception
	{
		Host.song(tmp.getRoot(), "alpha.mp3", "Alpha", "Ann", "First", 160000);
		Host.boot(tmp.getRoot());
		PlayerMainActivity activity = Host.launch();
		Host.click(activity.findViewById(R.id.imgSkinPlayerSetting));
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);
		ListView songs = Host.list(activity);
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		Host.pump();
		VisualizerView view = (VisualizerView) activity.findViewById(R.id.visualizerView);
		assertEquals("BarGraphRenderer BarGraphRenderer LineRenderer CircleRenderer CircleBarRenderer", kinds(view, draw(view)));
		// the next song turns All into Line, drawn once
		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		Host.pump();
		assertEquals("LineRenderer", kinds(view, draw(view)));
	}

	// The kinds of the view's renderers, each checked to have drawn with its paint
	private static String kinds(VisualizerView view, List<Paint> drawn)
	{
		String kinds = "";
		List<Renderer> renderers = ReflectionHelpers.getField(view, "renderers");
		for (Renderer renderer : renderers)
		{
			kinds += " " + renderer.getClass().getSimpleName();
			// the loud fft makes the line flash
			Paint paint = ReflectionHelpers.getField(renderer, renderer instanceof LineRenderer ? "flashPaint" : "paint");
			// When any lines were drawn, every renderer's paint must be among them; when none
			// were, no paint may be. The message lists the kinds so far, so the failing renderer
			// is named last.
			assertEquals(kinds, !drawn.isEmpty(), drawn.contains(paint));
		}
		return kinds.trim();
	}

	// Lays the view out at 200x200 and draws it, giving the paint of each line drawn
	private static List<Paint> draw(VisualizerView view)
	{
		final List<Paint> drawn = new ArrayList<Paint>();
		// EXACTLY 200 on both axes makes the view 200 by 200 whatever its layout params.
		int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		view.measure(size, size);
		view.layout(0, 0, 200, 200);
		// Only drawLine and drawLines are recorded; any other drawing goes to the bitmap
		// unrecorded.
		view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
		{
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint)
			{
				drawn.add(paint);
			}

			public void drawLines(float[] points, Paint paint)
			{
				drawn.add(paint);
			}
		});
		return drawn;
	}
}
