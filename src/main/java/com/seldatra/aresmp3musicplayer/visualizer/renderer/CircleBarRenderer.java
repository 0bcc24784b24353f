/*
 * Draws FFT bins as spokes pointing outward from a circle whose radius is a quarter of the view's
 * shorter side, and can shift the paint color each frame.
 */
package com.seldatra.aresmp3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CircleBarRenderer extends Renderer {

	private final Paint paint;
	private final int divisions;
	private final boolean cycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		this.paint = paint;
		this.divisions = divisions;
		this.cycleColor = cycleColor;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (cycleColor) {
			cycleColor(paint);
		}
		int bins = fft.length / 2;
		float radius = Math.min(rect.width(), rect.height()) / 4f;
		for (int k = 1; k < bins; k += divisions) {
			// Bin k sits at angle 2πk/bins, so the bins span one full turn. Each spoke starts on
			// the circle and extends by level times the radius: a 400 by 600 view gives radius
			// 100, so a full-level spoke ends 200 from the center.
			double angle = 2 * Math.PI * k / bins;
			float length = level(fft, k) * radius;
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			canvas.drawLine(rect.exactCenterX() + radius * cos, rect.exactCenterY() + radius * sin,
					rect.exactCenterX() + (radius + length) * cos, rect.exactCenterY() + (radius + length) * sin, paint);
		}
	}
}
