/*
 * Re-exports this module's R constants as public static final ints, grouped in nested classes by
 * resource kind: layouts, view ids, styles, colors and strings. Each field takes its R value under
 * the same name, so code can reach these resources through ResourceIds rather than through R
 * directly. Adding a resource to the code's reach means adding a matching field in the right
 * group.
 */
package com.syridex.corenew;

/**
 * The module's resource ids under the names its code uses.
 */
public class ResourceIds {

    /**
     * Layout ids for the base sub-screen and for the module's dialogs: forced login, network
     * retry, rate, share, tips and user-action upload.
     */
    public static class LayoutIds {
        public static final int activity_base_sub = R.layout.activity_base_sub;
        public static final int dialog_force_login = R.layout.dialog_force_login;
        public static final int dialog_network_force_retry = R.layout.dialog_network_force_retry;
        public static final int dialog_rate = R.layout.dialog_rate;
        public static final int dialog_share = R.layout.dialog_share;
        public static final int dialog_tips = R.layout.dialog_tips;
        public static final int dialog_upload_useraction = R.layout.dialog_upload_useraction;
    }

    /**
     * View ids used inside those layouts (buttons, edit fields, loading views and titles), each
     * bound to the R.id value of the same name.
     */
    public static class Ids {
        public static final int base_layout_content = R.id.base_layout_content;
        public static final int btn_account = R.id.btn_account;
        public static final int btn_circle = R.id.btn_circle;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_commit = R.id.btn_commit;
        public static final int btn_getcode = R.id.btn_getcode;
        public static final int btn_goto_retry = R.id.btn_goto_retry;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_phone = R.id.btn_phone;
        public static final int btn_rate = R.id.btn_rate;
        public static final int btn_wechat = R.id.btn_wechat;
        public static final int content = R.id.content;
        public static final int et_account = R.id.et_account;
        public static final int et_code = R.id.et_code;
        public static final int et_mobile = R.id.et_mobile;
        public static final int et_password = R.id.et_password;
        public static final int layout_login_account = R.id.layout_login_account;
        public static final int layout_login_phone = R.id.layout_login_phone;
        public static final int loading_layout = R.id.loading_layout;
        public static final int loading_view = R.id.loading_view;
        public static final int result = R.id.result;
        public static final int text3 = R.id.text3;
        public static final int title = R.id.title;
        public static final int tv_share = R.id.tv_share;
        public static final int tv_title = R.id.tv_title;
    }

    /**
     * The single style id, commonDialog, under its R.style name.
     */
    public static class StyleIds {
        public static final int commonDialog = R.style.commonDialog;
    }

    /**
     * Color ids for black and dark gray.
     */
    public static class ColorIds {
        public static final int black = R.color.black;
        public static final int dark_gray = R.color.dark_gray;
    }

    /**
     * String ids naming each learning module, kept under their R.string names as they stand.
     */
    public static class StringIds {
        public static final int module_name_cartoon = R.string.module_name_cartoon;
        public static final int module_name_diandu = R.string.module_name_diandu;
        public static final int module_name_fenji = R.string.module_name_fenji;
        public static final int module_name_kouyu = R.string.module_name_kouyu;
        public static final int module_name_peiyin = R.string.module_name_peiyin;
        public static final int module_name_song = R.string.module_name_song;
        public static final int module_name_waijiao = R.string.module_name_waijiao;
    }
}
