/*
 * Picks per-model values by testing whether android.os.Build.MODEL contains a few fixed
 * substrings. Each method reads the model afresh, and every match is a case-sensitive
 * String.contains check.
 */
package com.vellenia.aromadiffuser.untils;

import android.os.Build;

/**
 * 按手机型号区分的参数
 * 
 */
public class PhoneMode {

	private static final String ASUS = "ASUS"; // 华硕

	private static final String SAMSUNG = "GT"; // 三星

	private static final String LENOVO = "Lenovo"; // 联想

	public static final String Coolpad = "Coolpad"; // 酷派
	
	private static final String TAG = "PhoneMode";

	public static String getMode() {
		return android.os.Build.MODEL;
	}

    /**
     * Models containing "Coolpad" get 1000, all others 500; the model is logged through
     * LogUtils.debug first.
     */
    public static int getDelay() {
        String mode = Build.MODEL;
        LogUtils.debug(TAG,"model=="+mode);
        if (mode.contains(Coolpad)) {
            return 1000;
        } else {
            return 500;
        }
    }

	/**
	 * True for any model whose name contains "GT" anywhere in the string.
	 */
	public static boolean getPhoneMode() {
		boolean boolean1 = false;
		String mode = android.os.Build.MODEL;
		if (mode.contains(SAMSUNG)) {
			boolean1 = true;
		}
		return boolean1;
	}

	public static boolean isLenovo() {
		boolean boolean1 = false;
		String mode = android.os.Build.MODEL;
		if (mode.contains(LENOVO)) {
			boolean1 = true;
		}
		return boolean1;
	}

	public static boolean isAsus() {
		boolean boolean1 = false;
		String mode = android.os.Build.MODEL;
		if (mode.contains(ASUS)) {
			boolean1 = true;
		}
		return boolean1;
	}

	// 计算距离

	public static double getDistance_nearly() {
		// 8.0 is the default; the checks run in the order ASUS, Lenovo, then "GT", so a model
		// containing more than one of them takes the first match's value.
		double distance = 8.0;
		String mode = android.os.Build.MODEL;
		if (mode.contains(ASUS)) {
			distance = 6.7;
		} else if (mode.contains(LENOVO)) {
			distance = 9.3;
		} else if (mode.contains(SAMSUNG)) {
			distance = 6.5;
		}
		return distance;
	}

}
