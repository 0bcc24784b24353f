/*
 * Draws the waveform as one line across the view's width, centered vertically. A frame uses the
 * flash paint instead when the average FFT bin magnitude exceeds FLASH_THRESHOLD.
 */
package com.seldatra.aresmp3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LineRenderer extends Renderer {

	// Average FFT bin magnitude (0..~181) above which a moment counts as loud.
	static final float FLASH_THRESHOLD = 10f;

	private final Paint linePaint;
	private final Paint flashPaint;
	private final boolean cycleColor;

	public LineRenderer(Paint linePaint, Paint flashPaint, boolean cycleColor) {
		this.linePaint = linePaint;
		this.flashPaint = flashPaint;
		this.cycleColor = cycleColor;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		int n = waveform.length;
		if (cycleColor) {
			cycleColor(linePaint);
		}
		int bins = fft.length / 2;
		float sum = 0;
		// Bin 0 is left out of both the sum and the divisor bins - 1.
		for (int k = 1; k < bins; k++) {
			sum += magnitude(fft, k);
		}
		Paint paint = sum / (bins - 1) > FLASH_THRESHOLD ? flashPaint : linePaint;
		// n samples give n - 1 segments. Each point sits sample * height / 256 from the center, so
		// -128 reaches the top edge and 127 falls just short of the bottom.
		float[] points = new float[(n - 1) * 4];
		for (int i = 0; i < n - 1; i++) {
			points[i * 4] = rect.left + rect.width() * i / (float) (n - 1);
			points[i * 4 + 1] = rect.exactCenterY() + sample(waveform, i) * rect.height() / 256f;
			points[i * 4 + 2] = rect.left + rect.width() * (i + 1) / (float) (n - 1);
			points[i * 4 + 3] = rect.exactCenterY() + sample(waveform, i + 1) * rect.height() / 256f;
		}
		canvas.drawLines(points, paint);
	}
}
