/*
 * Adds fixed colour buttons to the colour-temperature screen. Each button sends its colour's red,
 * green and blue components, and showState paints a swatch from the RGB values in the device's
 * state.
 */
package com.renvinix.ixvizo.activity.conlight;

import android.graphics.Color;
import android.view.View;

import com.elight.ixvizo.R;
import com.sdk.opple.wifi.imethod.ILight;
import com.sdk.opple.wifi.model.DeviceState;

/** Control method 0x0F: adds the colour (a button per colour; the swatch shows the light's). */
public class ActivitySetColor extends ActivitySetCt {

	private static final int[] COLOR_BUTTONS = {R.id.color_red, R.id.color_green, R.id.color_blue, R.id.color_white};
	/**
	 * Parallel to COLOR_BUTTONS by index, so both arrays must keep the same length and order.
	 */
	private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};

	private View mColorNow;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_set_color);
	}

	@Override
	public void initView() {
		super.initView();
		mColorNow = findViewById(R.id.color_now);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		for (int i = 0; i < COLOR_BUTTONS.length; i++) {
			// A final copy for each button, captured by its listener.
			final int color = COLORS[i];
			findViewById(COLOR_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ILight) baseDevice).SEND_ADJUSTDEVICECOLOR((byte) Color.red(color),
							(byte) Color.green(color), (byte) Color.blue(color));
				}
			});
		}
	}

	@Override
	protected void showState() {
		super.showState();
		DeviceState s = baseDevice.getState();
		// Rebuilds an opaque colour from the three components in the reported state.
		mColorNow.setBackgroundColor(Color.rgb(s.getRedColor(), s.getGreenColor(), s.getBlueColor()));
	}

	/** For lights of this family that take no colour (camera light, some group lights). */
	protected void hideColor() {
		findViewById(R.id.color_con).setVisibility(View.GONE);
	}
}
