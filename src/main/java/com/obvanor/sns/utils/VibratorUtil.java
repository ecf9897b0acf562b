package com.obvanor.sns.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * 手机振动工具
 */
public class VibratorUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}
}
