/*
 * Caches screen metrics in static fields and uses them to convert between dp and px and to report
 * screen size, status bar height and a density directory name. initMetrics fills the fields from
 * the application context and must run first; until then density and both sides are zero. Width
 * and height come from the cached short and long sides, and only the orientation is read fresh on
 * each call.
 */
package com.syridex.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.syridex.base.AppInfo;

import java.lang.reflect.Field;

public class DisplayUtils {

    /**
     * 密度
     */
    public static float density;
    /**
     * 密度(dpi)
     */
    public static int densityDpi;
    /**
     * 屏幕宽度和高度的最小值
     */
    public static int shortSide;
    /**
     * 屏幕宽度和高度的最大值
     */
    public static int longSide;
    /**
     * Example: a short side of 1080 px at density 3 is 360 dp; 360 / 720 = 0.5, and times 2 gives
     * 1.0.
     */
    public static float designScale;

    public static void initMetrics() {
        DisplayMetrics dm = AppInfo.context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        if (dm.widthPixels > dm.heightPixels) {
            shortSide = dm.heightPixels;
            longSide = dm.widthPixels;
        } else {
            shortSide = dm.widthPixels;
            longSide = dm.heightPixels;
        }
        //设计稿基准为720
        designScale = (shortSide / density / 720 ) * 2;
    }

    /**
     * 将dp单位值转成px
     */
    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 将dp单位值转成px
     */
    public static int dpToPx(float dp) {
        return (int) (density * dp + 0.5f);
    }

    /**
     * 将px单位值转成dp
     */
    public static int pxToDp(float px) {
        // Uses the same rounding as dpToPx. If density is still zero, the cast gives
        // Integer.MAX_VALUE for a positive px and 0 for zero.
        return (int) (px / density + 0.5f);
    }

    /**
     * 将px单位值转成dp
     */
    public static int pxToDp(int px) {
        return (int) (px / density + 0.5f);
    }


    /**
     * Zero means the height has not been computed yet. Once it is set, by reflection or by the
     * fallback, later calls return it without repeating the lookup.
     */
    private static int cachedStatusBarHeight = 0;

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight > 0) {
            return cachedStatusBarHeight;
        } else {
            int statusBarHeight = 0;
            try {
                // Reads the status_bar_height id from the platform's internal dimen class by
                // reflection and resolves it to pixels. Any exception leaves the height at zero.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int id = Integer.parseInt(field.get(o).toString());
                statusBarHeight = AppInfo.context.getResources().getDimensionPixelSize(id);
                cachedStatusBarHeight = statusBarHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
            //根据分辨率设置默认值
            if (statusBarHeight == 0) {
                // The fallback depends on shortSide: up to 720 px gives 48, up to 1080 gives 72,
                // and anything larger gives 96. Before initMetrics has run, shortSide is 0, which
                // gives 48.
                if (shortSide <= 720) {//720p
                    cachedStatusBarHeight = 48;
                } else if (shortSide > 720 && shortSide <= 1080) {//1080p
                    cachedStatusBarHeight = 72;
                } else {//2k或者更大
                    cachedStatusBarHeight = 96;
                }
            }
            return cachedStatusBarHeight;
        }
    }

    public static int getScreenWidth() {
        int orientation = AppInfo.context.getResources().getConfiguration().orientation;
        // Landscape reports the long side as the width. Any other orientation reports the short
        // side.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            return longSide;
        } else {//竖屏
            return shortSide;
        }
    }

    public static int getScreenHeight() {
        int orientation = AppInfo.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            return shortSide;
        } else {//竖屏
            return longSide;
        }
    }

    /**
     * 获取屏幕密度对应的目录名
     */
    public static String getDensityName(){
        String densityName = null;
        // Only exact bucket values match here. An in-between dpi such as 420 falls to the default
        // and gets mdpi.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityName = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityName = "xxxhdpi";
                break;
            default:
                densityName = "mdpi";
                break;
        }
        return densityName;
    }
}
