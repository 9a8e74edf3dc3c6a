/*
 * Maps a key type code to the drawable resource shown on its button through a fixed switch. Any
 * code not listed falls back to R.drawable.circle. The method keeps no state, so the result
 * depends only on the code.
 */
package com.ui.egateway.helper;

import com.ui.egateway.R;

public class Keys {
	
	public static int typeToBitmap(int type){
		int bitmap;

		// A new key needs its own case here, otherwise its button shows the circle drawable.
		switch (type) {
			case 800:
				bitmap = R.drawable.device_1light_1;
				break;
			case 804:
				bitmap = R.drawable.device_2tv_1;
				break;
			case 5:
				bitmap = R.drawable.device_2tv_num5;
				break;
			case 2:
				bitmap = R.drawable.device_2tv_num2;
				break;
			case 1:
				bitmap = R.drawable.device_2tv_num1;
				break;
			case 822:
				bitmap = R.drawable.device_2tv_5;
				break;
			case 806:
				bitmap = R.drawable.device_2tv_6;
				break;
			case 807:
				bitmap = R.drawable.device_2tv_channel_up;
				break;
			case 809:
				bitmap = R.drawable.device_2tv_vol_down;
				break;
			case 810:
				bitmap = R.drawable.device_2tv_vol_up;
				break;
			case 811:
				bitmap = R.drawable.device_7ac_10;
				break;
			case 812:
				bitmap = R.drawable.device_7ac_11;
				break;
			case 813:
				bitmap = R.drawable.device_pro_max;
				break;
			case 814:
				bitmap = R.drawable.device_pro_min;
				break;
			case 821:
				bitmap = R.drawable.device_tv_right;
				break;
			case 824:
				bitmap = R.drawable.device_8dvd_3;
				break;
			case 826:
				bitmap = R.drawable.device_8dvd_6;
				break;
			case 836:
				bitmap = R.drawable.device_4fan_1;
				break;
			case 837:
				bitmap = R.drawable.device_4fan_2;
				break;
			case 838:
				bitmap = R.drawable.device_4fan_3;
				break;
			case 839:
				bitmap = R.drawable.device_8dvd_7;
				break;
			case 852:
				bitmap = R.drawable.device_5camera_1;
				break;
			case 853:
				bitmap = R.drawable.device_5camera_2;
				break;
			default:
				bitmap = R.drawable.circle;
				break;
		}
		return bitmap;
	}
}
