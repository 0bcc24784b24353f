/*
 * Draws the FFT as vertical bars, one every divisions bins, hanging from the top edge or rising
 * from the bottom.
 */
package com.seldatra.aresmp3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer extends Renderer {

	private final int divisions;
	private final Paint paint;
	private final boolean top;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		this.divisions = divisions;
		this.paint = paint;
		this.top = top;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		// The FFT holds two bytes per bin, so bins is half the length, and bin 0 is skipped. With
		// a 1024-byte capture and divisions 16, bars fall at bins 1, 17, … 497 (32 bars), each at
		// k/512 of the width and at most half the view tall.
		int bins = fft.length / 2;
		for (int k = 1; k < bins; k += divisions) {
			float x = rect.left + rect.width() * k / (float) bins;
			float height = level(fft, k) * rect.height() / 2;
			if (top) {
				canvas.drawLine(x, rect.top, x, rect.top + height, paint);
			} else {
				canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
			}
		}
	}
}
