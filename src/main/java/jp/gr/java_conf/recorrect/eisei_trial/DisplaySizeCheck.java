/*
 * Measures the physical screen, in inches and in pixels, from the window manager's default
 * display, including the system bars.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 画面の大きさを調べる。文字サイズや配置の計算に使う。
 */
public class DisplaySizeCheck {

	//画面の対角線の長さ(インチ)
	public static double getDisplayInch(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		// Pixels divided by dots per inch give inches on each axis; the diagonal then follows from
		// Pythagoras, so 3 by 4 inches gives 5.
		double width = metrics.widthPixels / metrics.xdpi;
		double height = metrics.heightPixels / metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	//画面の大きさ(ピクセル)
	public static Point getDisplayPixel(Activity activity) {
		Point size = new Point();
		// Fills and returns a new Point, so callers share no state.
		activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		return size;
	}
}
