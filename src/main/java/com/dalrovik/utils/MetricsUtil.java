/*
 * Scales sizes designed for a 480-pixel-wide screen to the real display, and converts pixels to
 * density-independent units, using static metrics that must be filled before any call.
 */
package com.dalrovik.utils;

/**
 * 计算尺寸工具类
 */
public class MetricsUtil {
	/**
	 * 屏幕宽度
	 */
	public static int displayWidth;
	/**
	 * 屏幕高度
	 */
	public static int displayHeight;
	/**
	 * 密度
	 */
	public static float density;
	public static int densityDpi;

	/**
	 * 通过160标准屏幕尺寸宽度计算实际屏幕尺寸
	 */
	public static int getRealWidth(int width) {
		// Integer division truncates, e.g. 100 on a 720-pixel-wide screen gives 72000 / 480 = 150.
		int width_real = (width * displayWidth) / 480;
		return width_real;
	}

	/**
	 * 通过160标准屏幕尺寸高度计算实际屏幕尺寸
	 */
	public static int getRealHeight(int height) {
		// Scales by display width just like getRealWidth, so 100 on a 720-pixel-wide screen also
		// gives 150.
		int height_real = (height * displayWidth) / 480;
		return height_real;
	}

	/**
	 * 将标准间距转换成实际设备的间距
	 */
	public static int getRealDistance(int distance) {
		distance = (distance * displayWidth) / 480;
		return distance;
	}

	public static float getRealTextSize(float textSize) {
		// Divides by density squared before width scaling, e.g. size 16, density 2, width 960: 16
		// / 4 = 4, then 960 * 4 / 480 = 8.
		float textSize_pt = textSize / (density * density);
		return (displayWidth * textSize_pt) / 480;
	}

	/**
	 * 转换为160标准屏幕尺寸
	 */
	public static int getWidth160(int width) {
		// Divides by density and truncates, e.g. 300 pixels at density 1.5 gives 200.
		return (int) (width / density);
	}

	public static int getHeight160(int height) {
		return (int) (height / density);
	}

	public static int getDistance160(int distance) {
		return (int) (distance / density);
	}
}
