/*
 * Maps the layouts, view ids and style this module uses onto the app package's generated R class.
 * They are grouped in nested classes named like R's own, so module code reads
 * AppResources.layout.x without importing the app's R.
 */
package com.syridex.dubbingnew;

import com.syridex.english.qupeiyin.xiaoxue.R;

/**
 * The module's resource ids under the names its code uses.
 */
public class AppResources {

    /**
     * Layouts of the album grid, its two tile kinds, the tips dialog and the video detail screen.
     */
    public static class layout {
        public static final int activity_album_list = R.layout.activity_album_list;
        public static final int album_list_item = R.layout.album_list_item;
        public static final int video_list_item = R.layout.video_list_item;
        public static final int dialog_qupeiyin_tips = R.layout.dialog_qupeiyin_tips;
        public static final int activity_dubbing_detail = R.layout.activity_dubbing_detail;
    }

    /**
     * View ids shared by those layouts, including the detail screen's video, line, score and
     * record button.
     */
    public static class id {
        public static final int title = R.id.title;
        public static final int cover = R.id.cover;
        public static final int recyclerview = R.id.recyclerview;
        public static final int video_view = R.id.video_view;
        public static final int tv_en = R.id.tv_en;
        public static final int tv_cn = R.id.tv_cn;
        public static final int tv_score = R.id.tv_score;
        public static final int btn_record = R.id.btn_record;
    }

    public static class style {
        public static final int Dialog_FullScreen = R.style.Dialog_FullScreen;
    }
}
