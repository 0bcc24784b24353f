/*
 * Draws live audio data. link attaches an android Visualizer to a MediaPlayer's audio session, and
 * its capture callbacks store the newest waveform and FFT bytes and invalidate the view. onDraw
 * then hands both arrays to each added Renderer in order, over the full view bounds. release drops
 * the Visualizer and both arrays, and link calls it first, so relinking never leaves an earlier
 * capture running.
 */
package com.seldatra.aresmp3musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.seldatra.aresmp3musicplayer.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

	private static final int DEFAULT_CAPTURE_SIZE = 1024;

	private final List<Renderer> renderers = new ArrayList<Renderer>();
	private final Rect rect = new Rect();
	private Visualizer visualizer;
	private byte[] waveform;
	private byte[] fft;

	public VisualizerView(Context context) {
		super(context);
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void link(MediaPlayer player) {
		release();
		visualizer = new Visualizer(player.getAudioSessionId());
		int[] range = Visualizer.getCaptureSizeRange();
		// Uses the largest capture size the device reports, or 1024 when no range comes back.
		visualizer.setCaptureSize(range != null ? range[1] : DEFAULT_CAPTURE_SIZE);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
				waveform = bytes;
				invalidate();
			}

			@Override
			public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
				fft = bytes;
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);
	}

	public void addRenderer(Renderer renderer) {
		renderers.add(renderer);
		invalidate();
	}

	public void clearRenderers() {
		renderers.clear();
		invalidate();
	}

	public void release() {
		if (visualizer != null) {
			visualizer.release();
			visualizer = null;
		}
		// Clearing the arrays makes each renderer skip drawing until new data arrives, because
		// Renderer.render returns early on a null array.
		waveform = null;
		fft = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		rect.set(0, 0, getWidth(), getHeight());
		for (Renderer renderer : renderers) {
			renderer.render(canvas, waveform, fft, rect);
		}
	}
}
