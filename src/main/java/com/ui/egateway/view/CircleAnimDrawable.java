/*
 * Self-animating ring drawable. start() records the start time and schedules run() through the
 * drawable's callback every 40 ms; run() invalidates, which leads to draw(), and then reschedules
 * itself. draw() works out the radius and alpha from the time elapsed modulo one wave. The running
 * flag gates both drawing and repeated start() calls, and stop() unschedules and redraws an empty
 * frame.
 */
package com.ui.egateway.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The ring behind a key under test: while running, a ring grows from the middle to the edge and
 * fades (one wave per DURATION ms). Looping by default; a non-looping one plays one wave per
 * start().
 */
public class CircleAnimDrawable extends Drawable implements Animatable, Runnable {

	static final int DURATION = 1000;
	private static final int FRAME = 40;

	private final boolean loop;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long startTime;
	private boolean running;

	public CircleAnimDrawable() {
		this(true);
	}

	public CircleAnimDrawable(boolean loop) {
		this.loop = loop;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#1565C0"));
	}

	@Override
	public void start() {
		if (running) {
			return;
		}
		running = true;
		startTime = SystemClock.uptimeMillis();
		scheduleSelf(this, startTime + FRAME);
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/** The next frame; a non-looping ring stops after its wave. */
	@Override
	public void run() {
		long now = SystemClock.uptimeMillis();
		// Only a non-looping ring ends itself, once a full DURATION has passed since start(); a
		// looping one runs until stop().
		if (!loop && now - startTime >= DURATION) {
			stop();
			return;
		}
		invalidateSelf();
		scheduleSelf(this, now + FRAME);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!running) {
			return;
		}
		// Phase f lies in [0,1): 250 ms into a wave gives 0.25, so the radius is a quarter of max
		// and the alpha is 191, fading as the ring grows.
		float f = ((SystemClock.uptimeMillis() - startTime) % DURATION) / (float) DURATION;
		float max = Math.min(getBounds().width(), getBounds().height()) / 2f;
		// Stroke width scales with the bounds: a 120 px square gives a max radius of 60 and a 5 px
		// stroke.
		paint.setStrokeWidth(max / 12);
		paint.setAlpha((int) (255 * (1 - f)));
		canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), max * f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
