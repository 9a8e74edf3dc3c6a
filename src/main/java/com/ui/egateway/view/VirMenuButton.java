/*
 * Abstract text button for a menu that reports a tap or a long press, with its location index, to
 * listeners, and loads an icon bitmap through the application's shared bitmap cache. onTouchEvent
 * only records timing and sets the single and long click flags; eventTrigger reads those flags to
 * fire the click, while startLongEvent posts a runnable that fires the long click after
 * LONG_EVENT_TIME unless a quick release removes it. The icon path needs initOriBitmap before
 * initThumbBitmap, because the thumbnail is cut from oriBitmap. A short fade animation moves
 * mAlphaGrident from mAlphaStart towards zero and then resets it and clears mIsTouch, so drawing
 * code can fade the press highlight.
 */
package com.ui.egateway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.renvinix.znlib.util.DisplayUtil;
import com.renvinix.znlib.util.LogUtils;
import com.renvinix.znlib.common.MyApplication;

public abstract class VirMenuButton extends TextView {

	/**
	 * 触发长按事件的临界时间
	 */
	protected static final int LONG_EVENT_TIME = 2000;

	public static final int TOP = 0;

	public static final int RIGHT = 1;

	public static final int BOTTOM = 2;

	public static final int LEFT = 3;

	public static final int CENTER = 4;

	protected OnVirMenuClickListener onVirMenuClickListener;

	protected OnVirMenuLongClickListener onVirMenuLongClickListener;

	protected Bitmap oriBitmap;

	protected Bitmap sBitmap;

	protected HideHightLight animHide;

	protected Paint mTouchPaint;

	protected boolean mIsTouch = false;

	/**
	 * Full alpha of the press highlight; the fade scales down from it and restores it at the end.
	 */
	protected int mAlphaStart = 100;

	protected int mAlphaGrident = mAlphaStart;

	protected BitmapFactory.Options opt;

	protected Context mContext;

	/**
	 * 记录点击菜单的时间
	 */
	protected long startTime;

	/**
	 * 点击之前与之后的时间差
	 */
	protected long runTime;

	/**
	 * 内边距
	 */
	protected int mPaddingDistance = DisplayUtil.dip2px(1);

	/**
	 * -1 means no icon, and both bitmap loaders then return without touching the cache.
	 */
	protected int bitResId = -1;

	/**
	 * -1 means the button has no location, so eventTrigger fires no click and startLongEvent posts
	 * no long click.
	 */
	protected int location = -1;

	/**
	 * Set on each release, true only if a click listener existed at that moment.
	 */
	protected boolean isSingleClick = false;

	protected boolean isLongClick = false;

	/**
	 * True by default; once cleared, detaching no longer empties the shared cache.
	 */
	private boolean isRecycleOnDetachWindow = true;

	public VirMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		mTouchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTouchPaint.setColor(Color.parseColor("#bdbdbd"));
		mTouchPaint.setStyle(Paint.Style.FILL);
		animHide = new HideHightLight();

		opt = new BitmapFactory.Options();
		// ALPHA_8 decodes the icon as an alpha-only mask at one byte per pixel.
		opt.inPreferredConfig = Bitmap.Config.ALPHA_8;

		setTextSize(14);
		setTextColor(Color.parseColor("#323232"));
		setGravity(Gravity.CENTER);
	}

	public VirMenuButton(Context context) {
		// Chains to the two-argument constructor, which passes a default style attribute of 0.
		this(context, null);
	}

	public VirMenuButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isEnabled()) {
			// A light wash at alpha 160 of 255 over the text and background marks the button as
			// disabled.
			canvas.drawARGB(160, 247, 246, 251);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled button takes no touch at all, so the event is left for other views.
			return false;
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Every action returns true so the view keeps getting the rest of the gesture; clicks are
		// fired elsewhere, and only the long click runnable can fire on its own.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			isLongClick = false;
			break;
		case MotionEvent.ACTION_UP:
			isSingleClick = onVirMenuClickListener != null;
			// 如果长按事件存在就触发长按事件
			runTime = System.currentTimeMillis() - startTime;
			// Example: a 300 ms tap gives runTime 300, isLongClick stays false and the pending
			// long click is removed; a 2500 ms hold with a long listener sets isLongClick, so
			// eventTrigger skips the single click.
			if (runTime > LONG_EVENT_TIME && onVirMenuLongClickListener != null) {
				isLongClick = true;
			}

			if (!isLongClick) {
				removeCallbacks(longRunable);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture taken by a parent fires no long click, and its highlight fades as after a
			// release.
			removeCallbacks(longRunable);
			hideAnimation();
			break;
		default:
			break;
		}

		return true;
	}

	protected void initOriBitmap() {

		if (bitResId == -1) {
			return;
		}

		// The key joins the resource id with the Context's string form, so the same icon is cached
		// once per context.
		String keyOri = bitResId + "" + getContext();
		// 缓存中原始图命中
		if (MyApplication.mBitmapCache.get(keyOri) != null) {
			oriBitmap = MyApplication.mBitmapCache.get(keyOri);
			LogUtils.print("原始图命中缓存hit hit");
		} else {
			// 原始图未命中
			oriBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					bitResId, opt);
			MyApplication.mBitmapCache.put(keyOri, oriBitmap);
			LogUtils.print("原始图未命中缓存");
		}
	}

	protected void initThumbBitmap(int width, int height) {

		if (bitResId == -1) {
			return;
		}
		// The size suffix, for example "_48_48", keeps a separate cached thumbnail for each width
		// and height.
		String keySimple = bitResId + "" + getContext() + "_" + width + "_"
				+ height;
		// 缓存中命中缩略图
		if (MyApplication.mBitmapCache.get(keySimple) != null) {
			sBitmap = MyApplication.mBitmapCache.get(keySimple);
			LogUtils.print("缩略图命中缓存hit hit");
		} else {
			// 未命中
			sBitmap = ThumbnailUtils.extractThumbnail(oriBitmap, width, height);
			MyApplication.mBitmapCache.put(keySimple, sBitmap);
			LogUtils.print("缩略未命中缓存");
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// evictAll empties the whole shared cache, including entries loaded by other buttons.
		if (isRecycleOnDetachWindow) {
			// These bitmaps may be the same objects held in the shared cache and drawn by other
			// views, so they are not recycled: the cache lets go of them, and this view keeps its
			// own for a reattach; they are freed with the last view that holds them.
			MyApplication.mBitmapCache.evictAll();
		}
	}

	/**
	 * Keeps the shared cache when this view is detached.
	 */
	public void closeRecycleOnDetachedFromWindow() {
		this.isRecycleOnDetachWindow = false;
	}

	public void setBitResId(int bitResId) {
		this.bitResId = bitResId;
		// The button is measured and laid out again with the new resource id.
		requestLayout();

	}

	protected void eventTrigger() {
		// touch事件的取消标志
		if (location != -1 && !isLongClick && isSingleClick) {
			LogUtils.print("trigger single click...");
			onVirMenuClickListener.onVirClick(this, location);
		}

		hideAnimation();
	}
	
	protected void startLongEvent(){
		// Removing first keeps at most one pending long click, so a repeated call restarts the
		// full 2000 ms wait.
		removeCallbacks(longRunable);
		if (location != -1) {
			postDelayed(longRunable, LONG_EVENT_TIME);
		}
	}
	
	protected void stopLongEvent(){
		// The pending long click is removed here only when no location is set; with a location it
		// stays posted.
		if (location == -1) {
			removeCallbacks(longRunable);
		}
	}

	private Runnable longRunable = new Runnable() {
		public void run() {
			LogUtils.print("trigger long click...");

			// The listener is read when the delay ends, so clearing it in the meantime turns the
			// long click into only a log line.
			if (onVirMenuLongClickListener != null) {
				onVirMenuLongClickListener.onVirLongClick(VirMenuButton.this,
						location);
			}
		}

	};

	public void setOnVirMenuClickListener(
			OnVirMenuClickListener onVirMenuClickListener) {
		this.onVirMenuClickListener = onVirMenuClickListener;
	}

	public void setOnVirMenuLongClickListener(
			OnVirMenuLongClickListener onVirMenuLongClickListener) {
		this.onVirMenuLongClickListener = onVirMenuLongClickListener;

	}

	protected void hideAnimation() {

		// The same Animation instance is restarted on each release.
		startAnimation(animHide);

	}

	protected class HideHightLight extends Animation {

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The fade lasts 80 ms after a 20 ms delay, and fill-after keeps the end state.
			setDuration(80);
			setStartOffset(20);
			setFillAfter(true);
			setInterpolator(new AccelerateInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (interpolatedTime < 1.0f) {
				// Example: at eased time 0.5 the value is 100 × 0.5 = 50; at 1.0 it returns to 100
				// and mIsTouch clears, so the next press starts from full alpha.
				mAlphaGrident = (int) (mAlphaStart * (1.0f - interpolatedTime));
			} else {
				mAlphaGrident = mAlphaStart;
				mIsTouch = false;
			}
			// The base transformation changes nothing, so a redraw is requested on each frame for
			// the new alpha to show.
			postInvalidate();
		}

	}

	/**
	 * Receives the clicked button and its location index.
	 */
	public interface OnVirMenuClickListener {
		void onVirClick(View v, int location);
	}

	public interface OnVirMenuLongClickListener {
		void onVirLongClick(View v, int location);
	}

}
