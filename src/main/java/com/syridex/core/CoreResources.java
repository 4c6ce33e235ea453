/*
 * Copies this module's generated R ids into static constants, grouped by resource kind, so other
 * code can read them through these nested classes. The values are taken from R when each nested
 * class loads.
 */
package com.syridex.core;

/**
 * The module's resource ids under the names its code uses.
 */
public class CoreResources {

    /**
     * Layout resource ids, for use with setContentView or a LayoutInflater.
     */
    public static class layout {
        public static final int vipkid_activity_layout = R.layout.vipkid_activity_layout;
        public static final int vipkid_final_activity_layout = R.layout.vipkid_final_activity_layout;
        public static final int activity_vipkid_interstitial = R.layout.activity_vipkid_interstitial;
    }

    /**
     * View ids, for use with findViewById.
     */
    public static class id {
        public static final int btn_close = R.id.btn_close;
        public static final int iv_back = R.id.iv_back;
        public static final int image = R.id.image;
        public static final int get_vipkid = R.id.get_vipkid;
        public static final int vipkid_middle = R.id.vipkid_middle;
        public static final int webview = R.id.webview;
        public static final int progress_web = R.id.progress_web;
    }

    /**
     * This drawable has the same name as id.vipkid_middle, but it is a different kind of resource,
     * so the two ids hold separate values.
     */
    public static class drawable {
        public static final int vipkid_middle = R.drawable.vipkid_middle;
    }

    /**
     * Attribute sets declared for the custom views FlowLayout and SnowflakeView.
     */
    public static class Styleables {
        /**
         * This array is what gets passed to obtainStyledAttributes. The two index constants after
         * it give the position of each attribute in the TypedArray that comes back.
         */
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int FlowLayout_horizontolSpacing = R.styleable.FlowLayout_horizontolSpacing;
        public static final int FlowLayout_verticalSpacing = R.styleable.FlowLayout_verticalSpacing;
        /**
         * SnowflakeView's attribute array; the index constants from initTo through bitmap are read
         * from the TypedArray it produces.
         */
        public static final int[] SnowflakeView = R.styleable.SnowflakeView;
        public static final int SnowflakeView_snowflake_initTo = R.styleable.SnowflakeView_snowflake_initTo;
        public static final int SnowflakeView_snowflake_initToTop = R.styleable.SnowflakeView_snowflake_initToTop;
        public static final int SnowflakeView_snowflake_initToLeft = R.styleable.SnowflakeView_snowflake_initToLeft;
        public static final int SnowflakeView_snowflake_initToBottom = R.styleable.SnowflakeView_snowflake_initToBottom;
        public static final int SnowflakeView_snowflake_initToRight = R.styleable.SnowflakeView_snowflake_initToRight;
        public static final int SnowflakeView_snowflake_minScale = R.styleable.SnowflakeView_snowflake_minScale;
        public static final int SnowflakeView_snowflake_maxScale = R.styleable.SnowflakeView_snowflake_maxScale;
        public static final int SnowflakeView_snowflake_xSpeed = R.styleable.SnowflakeView_snowflake_xSpeed;
        public static final int SnowflakeView_snowflake_ySpeed = R.styleable.SnowflakeView_snowflake_ySpeed;
        public static final int SnowflakeView_snowflake_count = R.styleable.SnowflakeView_snowflake_count;
        public static final int SnowflakeView_snowflake_duration = R.styleable.SnowflakeView_snowflake_duration;
        public static final int SnowflakeView_snowflake_bitmap = R.styleable.SnowflakeView_snowflake_bitmap;
    }
}
