/*
 * Draws the waveform as a closed ring: each sample becomes a point whose distance from the center
 * is the base radius scaled by that sample, and consecutive points are joined, with the last
 * joined back to the first.
 */
package com.seldatra.aresmp3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CircleRenderer extends Renderer {

	private final Paint paint;
	private final boolean cycleColor;

	public CircleRenderer(Paint paint, boolean cycleColor) {
		this.paint = paint;
		this.cycleColor = cycleColor;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (cycleColor) {
			cycleColor(paint);
		}
		int n = waveform.length;
		float base = Math.min(rect.width(), rect.height()) / 4f;
		// drawLines takes four floats per segment (start x and y, then end x and y); the (i + 1) %
		// n end wraps the last segment back to sample 0.
		float[] points = new float[n * 4];
		for (int i = 0; i < n; i++) {
			pointAt(waveform, i, base, rect, points, i * 4);
			pointAt(waveform, (i + 1) % n, base, rect, points, i * 4 + 2);
		}
		canvas.drawLines(points, paint);
	}

	private static void pointAt(byte[] waveform, int i, float base, Rect rect, float[] points, int offset) {
		double angle = 2 * Math.PI * i / waveform.length;
		// The radius runs from 0.5 times base at sample -128 to just under 1.5 times base at 127;
		// a sample of 0 gives exactly base.
		float radius = base * (1 + sample(waveform, i) / 256f);
		points[offset] = rect.exactCenterX() + radius * (float) Math.cos(angle);
		points[offset + 1] = rect.exactCenterY() + radius * (float) Math.sin(angle);
	}
}
