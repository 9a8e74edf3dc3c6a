/*
 * One layout serves every dialog. applyMode repaints the header, spinner and buttons for a mode,
 * and every setter ends in refreshButtons, so the buttons always match the current mode, listeners
 * and texts. Button visibility, default words and colours are worked out there rather than stored.
 * Subclasses reach the spinner and percent text through the protected fields.
 */
package com.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ui.commonui.R;

/**
 * The app's dialog: a message, a spinner or a coloured header, and one or two buttons. The mode
 * sets the look: LOADING a spinner (buttons only where a click listener is set), RED an error,
 * YELLOW a warning/question, DELETE a destructive question. The setters return the dialog so
 * they can be chained; they must be called on the UI thread.
 */
public class IxvizoDialog extends Dialog {

	public enum Mode {
		LOADING, RED, YELLOW, DELETE
	}

	public interface DialogClick {
		void onClick(IxvizoDialog dialog);
	}

	private final TextView iconView;
	private final TextView messageView;
	private final Button btn1;
	private final Button btn2;
	protected final ProgressBar progressBar;
	/** percent text inside the spinner, shown by IxvizoPreDialog */
	protected final TextView percentView;

	/**
	 * Read by refreshButtons, styleButton and accent(); it is set only through applyMode.
	 */
	protected Mode mode;
	/** button texts; 0 = the default word (cancel / confirm) */
	private int btnText1;
	private int btnText2;
	/** colour from setBtnTextColor, kept until the next translateMode */
	private Integer btnTextColor1;
	private DialogClick click1;
	private DialogClick click2;
	/**
	 * Whether a second button is wanted; in LOADING mode it also needs click2 before it shows.
	 */
	private boolean twoButtons;

	protected IxvizoDialog(Context context, Mode mode, boolean twoButtons) {
		super(context, R.style.IxvizoDialogTheme);
		setContentView(R.layout.dialog_ixvizo);
		// Touching outside never closes the dialog; whether Back closes it depends on the mode, as
		// set in applyMode.
		setCanceledOnTouchOutside(false);
		iconView = (TextView) findViewById(R.id.dialog_icon);
		messageView = (TextView) findViewById(R.id.dialog_message);
		progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
		percentView = (TextView) findViewById(R.id.dialog_percent);
		btn1 = (Button) findViewById(R.id.dialog_btn1);
		btn2 = (Button) findViewById(R.id.dialog_btn2);
		// mutate() gives this bar its own drawable, so the tint does not spread to other spinners
		// that share it.
		progressBar.getIndeterminateDrawable().mutate().setColorFilter(color(R.color.dialog_loading),
				PorterDuff.Mode.SRC_IN);
		// A button without a listener just closes the dialog.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click1 != null) {
					click1.onClick(IxvizoDialog.this);
				} else {
					dismiss();
				}
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click2 != null) {
					click2.onClick(IxvizoDialog.this);
				} else {
					dismiss();
				}
			}
		});
		// Set before applyMode, because applyMode calls refreshButtons, which reads it.
		this.twoButtons = twoButtons;
		applyMode(mode, false);
	}

	/** resId -1 means no text. */
	public IxvizoDialog setMessage(int resId) {
		// -1 hides the message line instead of passing an invalid id to setText.
		if (resId == -1) {
			messageView.setText(null);
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(resId);
			messageView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public IxvizoDialog setMessage(String msg) {
		messageView.setText(msg);
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	public IxvizoDialog setBtnText(int resId) {
		btnText1 = resId;
		refreshButtons();
		return this;
	}

	public IxvizoDialog setBtnText2(int resId) {
		btnText2 = resId;
		refreshButtons();
		return this;
	}

	/** Text colour (a colour resource) of the first button. */
	public IxvizoDialog setBtnTextColor(int colorRes) {
		btnTextColor1 = color(colorRes);
		refreshButtons();
		return this;
	}

	public IxvizoDialog setOnClickListener(DialogClick click) {
		click1 = click;
		refreshButtons();
		return this;
	}

	public IxvizoDialog setOnClickListener2(DialogClick click) {
		click2 = click;
		// Setting the second listener also turns the second button on.
		twoButtons = true;
		refreshButtons();
		return this;
	}

	/** Sets both buttons; a null second listener leaves one button. */
	public IxvizoDialog dynamicTwoOnClickListener(DialogClick first, DialogClick second) {
		click1 = first;
		click2 = second;
		twoButtons = second != null;
		refreshButtons();
		return this;
	}

	/** Changes the look; button texts and listeners stay. */
	public IxvizoDialog translateMode(Mode mode) {
		return translateMode(mode, false);
	}

	/** Changes the look; with reset the button texts and listeners are cleared too. */
	public IxvizoDialog translateMode(Mode mode, boolean reset) {
		applyMode(mode, reset);
		return this;
	}

	private void applyMode(Mode mode, boolean reset) {
		this.mode = mode;
		if (reset) {
			btnText1 = 0;
			btnText2 = 0;
			click1 = null;
			click2 = null;
			twoButtons = false;
		}
		// A custom first-button colour lasts only until the next mode change, so setBtnTextColor
		// must come after translateMode.
		btnTextColor1 = null;
		// A running command cannot be backed out of; other modes close with Back.
		setCancelable(mode != Mode.LOADING);
		if (mode == Mode.LOADING) {
			iconView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			GradientDrawable header = new GradientDrawable();
			float r = dp(8);
			// Eight values, one x/y pair per corner starting at top-left and going clockwise; only
			// the two top corners are rounded, so the header sits flush on the body.
			header.setCornerRadii(new float[] { r, r, r, r, 0, 0, 0, 0 });
			header.setColor(accent());
			iconView.setBackground(header);
			iconView.setTextColor(onAccent());
			// Header symbol: ! for RED, ? for YELLOW and a multiplication sign for DELETE.
			iconView.setText(mode == Mode.RED ? "!" : mode == Mode.YELLOW ? "?" : "\u00D7");
			iconView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		refreshButtons();
	}

	private void refreshButtons() {
		boolean show1;
		boolean show2;
		if (mode == Mode.LOADING) {
			// In LOADING mode a button shows only when it has a listener: a plain spinner has no
			// buttons, setOnClickListener(c) adds the first and setOnClickListener2(c) the second.
			show1 = click1 != null;
			show2 = twoButtons && click2 != null;
		} else {
			show1 = true;
			show2 = twoButtons;
		}
		btn1.setVisibility(show1 ? View.VISIBLE : View.GONE);
		btn2.setVisibility(show2 ? View.VISIBLE : View.GONE);
		// Default words: with two buttons the first reads R.string.cancle and the second confirm;
		// when the first button is alone it reads confirm.
		btn1.setText(btnText1 != 0 ? btnText1 : (show2 ? R.string.cancle : R.string.confirm));
		btn2.setText(btnText2 != 0 ? btnText2 : R.string.confirm);
		// The main button (the second one, or the only one) takes the mode's colour.
		boolean accent1 = !show2 && mode != Mode.LOADING;
		boolean accent2 = mode != Mode.LOADING;
		styleButton(btn1, accent1);
		styleButton(btn2, accent2);
		// Applied after styleButton, which would otherwise overwrite the text colour.
		if (btnTextColor1 != null) {
			btn1.setTextColor(btnTextColor1);
		}
	}

	private void styleButton(Button b, boolean accent) {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dp(6));
		// DELETE buttons use dialog_red, while the DELETE header uses dialog_delete.
		int colour = accent ? (mode == Mode.DELETE ? color(R.color.dialog_red) : accent())
				: color(R.color.dialog_btn_neutral);
		bg.setColor(colour);
		b.setBackground(bg);
		// Accented buttons in YELLOW mode keep the dark dialog_text, matching onAccent(); other
		// accented buttons get dialog_on_accent.
		b.setTextColor(accent && mode != Mode.YELLOW ? color(R.color.dialog_on_accent)
				: color(R.color.dialog_text));
	}

	/** The header/button colour of the current mode. */
	private int accent() {
		switch (mode) {
		case RED:
			return color(R.color.dialog_red);
		case YELLOW:
			return color(R.color.dialog_yellow);
		case DELETE:
			return color(R.color.dialog_delete);
		default:
			return color(R.color.dialog_loading);
		}
	}

	/** Text colour readable on accent(). */
	private int onAccent() {
		return mode == Mode.YELLOW ? color(R.color.dialog_text) : color(R.color.dialog_on_accent);
	}

	@SuppressWarnings("deprecation")
	private int color(int colorRes) {
		return getContext().getResources().getColor(colorRes);
	}

	private float dp(int v) {
		// Converts dp to pixels: at density 2.0, dp(8) gives 16.
		return v * getContext().getResources().getDisplayMetrics().density;
	}
}
