package com.seldatra.aresmp3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Renderer {

	private float colorPhase = 0;

	public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
		if (waveform == null || fft == null) {
			return;
		}
		onRender(canvas, waveform, fft, rect);
	}

	protected abstract void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

	// Magnitude of FFT bin k (bytes 2k and 2k+1 are its real and imaginary parts).
	protected static float magnitude(byte[] fft, int k) {
		return (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
	}

	// Magnitude of FFT bin k on a log scale, 0 (silent) .. 1 (loudest).
	protected static float level(byte[] fft, int k) {
		return (float) (Math.log10(1 + magnitude(fft, k)) / Math.log10(182));
	}

	// Signed waveform sample in -128..127 (the bytes are unsigned 8-bit samples).
	protected static int sample(byte[] waveform, int i) {
		return (waveform[i] & 0xff) - 128;
	}

	protected void cycleColor(Paint paint) {
		colorPhase += 0.03f;
		int r = (int) (127.5 * (Math.sin(colorPhase) + 1));
		int g = (int) (127.5 * (Math.sin(colorPhase + 2) + 1));
		int b = (int) (127.5 * (Math.sin(colorPhase + 4) + 1));
		paint.setColor(Color.argb(paint.getAlpha(), r, g, b));
	}
}
