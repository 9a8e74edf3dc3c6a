/*
 * Vertical index bar that draws 27 letters in equal cells of its height. A touch maps its y
 * position to a cell and clamps it to the ends. Only when the cell differs from choose does it
 * notify the listener and update the preview TextView. Lifting or cancelling clears choose and
 * hides the preview, and every event redraws so the chosen letter is highlighted.
 */
package com.ui.egateway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvinix.znlib.util.DisplayUtil;

/**
 * The letter bar beside a sorted list: "#" and A..Z from top to bottom. Touching or sliding over
 * it reports the letter under the finger (once per change) and shows it in the given TextView
 * until the finger is lifted.
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * -1 means no letter is chosen, so no cell is highlighted.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(DisplayUtil.sp2px(12));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() * 1f / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1565C0") : Color.parseColor("#616161"));
			// The baseline sits a quarter cell above each cell's bottom: a 540 px bar gives 20 px
			// cells and puts the first letter at y 15.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a 540 px bar, y 110 gives 110 / 540 * 27 = 5.5, so index 5 ('E'). A finger dragged
		// above or below the bar is clamped to '#' or 'Z', and a bar of zero height gives 0.
		int index = getHeight() == 0 ? 0 : (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(index, LETTERS.length - 1));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (textView != null) {
				textView.setText(LETTERS[index]);
				textView.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the bar receiving the move and up events of the same gesture.
		return true;
	}
}
