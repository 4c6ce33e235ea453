/*
 * String constants used as analytics event keys; ReadBookUtils passes EASYREADING_DOWNLOAD to
 * Analytics.onEvent when a download is requested. Each value is the lowercase form of its constant
 * name. The value, not the name, is what gets reported, so changing a string splits an event's
 * counts across two keys, while renaming a constant changes nothing that is reported.
 */
package com.syridex.englishnew.util;

public class TrackEvents {
    public static final String EASYREADING_TALK = "easyreading_talk";

    public static final String EASYREADING_RECORD = "easyreading_record";

    public static final String EASYREADING_BOOKENTER = "easyreading_bookenter";

    public static final String TAP_EGG = "tap_egg";

    /**
     * SHARE_*_CLICK and SHARE_*_SUCCESS keys come in pairs per share target, so click counts can
     * be compared with completed shares.
     */
    public static final String SHARE_KOUYUPINGCE_CLICK = "share_kouyupingce_click";

    public static final String SHARE_KOUYUPINGCE_SUCCESS = "share_kouyupingce_success";

    public static final String TAP_DUB = "tap_dub";

    /**
     * DUB_TAP_MYRECORD_PLAY and the later DUB_TAP_MYRECORD differ only by the _PLAY suffix; they
     * are separate keys, not one key with a parameter.
     */
    public static final String DUB_TAP_MYRECORD_PLAY = "dub_tap_myrecord_play";

    public static final String DUB_UNIT = "dub_unit";

    public static final String TAP_BLUEFAT = "tap_bluefat";

    public static final String TAP_GUIDEDREADING = "tap_guidedreading";

    public static final String GUIDEDREADING_TALK = "guidedreading_talk";

    public static final String GUIDEDREADING_BOOK = "guidedreading_book";

    public static final String SHARE_XIAOWAIJIAO_CLICK = "share_xiaowaijiao_click";

    public static final String SHARE_XIAOWAIJIAO_SUCCESS = "share_xiaowaijiao_success";

    /**
     * Pairs with BLUEFAT_RECORD_STOP, which is declared further down.
     */
    public static final String BLUEFAT_RECORD_BEGIN = "bluefat_record_begin";

    public static final String TAP_RATE = "tap_rate";

    /**
     * Its SHARE_ZHOUBAO_SUCCESS partner is declared much later, so pairs are not kept adjacent;
     * search by prefix before adding one.
     */
    public static final String SHARE_ZHOUBAO_CLICK = "share_zhoubao_click";

    public static final String SELF_PHOTO = "self_photo";

    /**
     * SELF_SETTINGS and SETTINGS_SETTINGS are distinct values despite their similar names.
     */
    public static final String SELF_SETTINGS = "self_settings";

    public static final String DUB_TAP_MYRECORD = "dub_tap_myrecord";

    public static final String TAP_SELF = "tap_self";

    /**
     * There are eight SELF_GOTO_ keys, and they are not all adjacent: SPOKEN, GUIDEDREADING and
     * REWORDS are declared further down.
     */
    public static final String SELF_GOTO_EASYREADING = "self_goto_easyreading";

    public static final String SELF_GOTO_SONG = "self_goto_song";

    public static final String SELF_GOTO_BLUEFAT = "self_goto_bluefat";

    public static final String SELF_GOTO_CARTOON = "self_goto_cartoon";

    public static final String SELF_GOTO_DUBBING = "self_goto_dubbing";

    public static final String BLUEFAT_RECORD_STOP = "bluefat_record_stop";

    public static final String GUIDEDREADING_RECORD = "guidedreading_record";

    public static final String SETTINGS_PHOTO = "settings_photo";

    public static final String SETTINGS_NAME = "settings_name";

    public static final String SETTINGS_GRADE = "settings_grade";

    public static final String SETTINGS_BIND_PHONE = "settings_bind_phone";

    public static final String SETTINGS_CHANGE_PHONE = "settings_change_phone";

    public static final String SETTINGS_SETTINGS = "settings_settings";

    public static final String EASYREADING_DELETE = "easyreading_delete";

    public static final String EASYREADING_DOWNLOAD = "easyreading_download";

    /**
     * The PUSH_RECEIVE_ and PUSH_OPEN_ keys form matching pairs for the same two suffixes,
     * weekreport and rankchange.
     */
    public static final String PUSH_RECEIVE_WEEKREPORT = "push_receive_weekreport";

    public static final String PUSH_RECEIVE_RANKCHANGE = "push_receive_rankchange";

    public static final String PUSH_OPEN_WEEKREPORT = "push_open_weekreport";

    public static final String PUSH_OPEN_RANKCHANGE = "push_open_rankchange";

    public static final String TAP_EASYREADING = "tap_easyreading";

    public static final String EASYREADING_DIRECTORY = "easyreading_directory";

    public static final String RATEUNLOCK_GOTO_APPSTORE = "rateunlock_goto_appstore";

    public static final String SHAREUNLOCK_SHAREOK = "shareunlock_shareok";

    public static final String SELF_RANK = "self_rank";

    public static final String TAP_SONG = "tap_song";

    public static final String SELF_GOTO_SPOKEN = "self_goto_spoken";

    public static final String SHARE_ZHOUBAO_SUCCESS = "share_zhoubao_success";

    public static final String DUB_TAP_RECORD = "dub_tap_record";

    public static final String DUB_MYVIDEO = "dub_myvideo";

    public static final String DUB_VIDEO_RECORD = "dub_video_record";

    public static final String EASYREADING_SUGGEST_MORE = "easyreading_suggest_more";

    public static final String DUB_VIDEO_FINISH = "dub_video_finish";

    public static final String SELF_GOTO_GUIDEDREADING = "self_goto_guidedreading";

    public static final String DUB_VIDEO_BACK = "dub_video_back";

    public static final String DUB_VIDEO_SAVE = "dub_video_save";

    public static final String DUB_UNIT_VIDEO = "dub_unit_video";

    /**
     * The three GUIDEDREADING_ playback keys differ only in suffix; GUIDEDREADING_END_REPLAY is a
     * separate key, not a variant of GUIDEDREADING_REPLAY.
     */
    public static final String GUIDEDREADING_PAUSE = "guidedreading_pause";

    public static final String GUIDEDREADING_REPLAY = "guidedreading_replay";

    public static final String GUIDEDREADING_END_REPLAY = "guidedreading_end_replay";

    /**
     * Declaration order carries no meaning for these static strings, so new keys can go anywhere
     * in the class.
     */
    public static final String SELF_GOTO_REWORDS = "self_goto_rewords";
}
