/*
 * Builds and shows Android dialogs from inflated layouts. Each public method creates a dialog and
 * calls show() before it touches the window's size, gravity or content view. The generic helpers
 * take the caller's view and pass the shown dialog to DialogCallback.onCreated. The alert and
 * notice helpers inflate fixed layouts, fill in built-in Chinese default texts when arguments are
 * null, and use a dismiss-only click handler when no listener is given. Layouts and button images
 * switch on whether the package name contains "englishnew".
 */
package com.syridex.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.R;
import com.syridex.core.callback.DialogCallback;
import com.syridex.core.ui.HimiTextView;

public class DialogUtils {

    /**
     * default alert
     */
    private static final int TYPE_SIMPLE = 0;
    /**
     * These are the fallback texts buildSimpleAlert uses when the title, message or button labels
     * are null: a "notice" title, an "are you sure?" message, and OK and cancel labels.
     */
    private static final String DEFAULT_TITLE = "提示";
    private static final String DEFAULT_MESSAGE = "您确定吗？";
    private static final String DEFAULT_OK = "确定";
    private static final String DEFAULT_CANCEL = "取消";

    /**
     * 弹出对话框
     */
    public static Dialog showDialog(Context context, View view, DialogCallback callback) {
        // The dialog is already showing when it is returned. The callback runs after the content
        // view is set, so it can look up child views of the caller's layout.
        Dialog dialog = createAlertDialog(context);
        setupWindow(dialog, view);
        if (callback != null) {
            callback.onCreated(dialog);
        }
        return dialog;
    }

    /**
     * Works like showDialog, but the window is flagged fullscreen, which hides the status bar. The
     * flag is applied after show() and before the content view is installed.
     */
    public static Dialog showFullScreenDialog(Context context, View view, DialogCallback callback) {
        Dialog dialog = createAlertDialog(context);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupWindow(dialog, view);
        if (callback != null) {
            callback.onCreated(dialog);
        }
        return dialog;
    }

    /**
     * 弹出无背景dialog
     */
    public static Dialog showTransparentDialog(Context context, View view, DialogCallback callback) {
        // Uses a plain Dialog with a transparent background instead of an AlertDialog, so only the
        // caller's view shows, with no default frame.
        Dialog dialog = createPlainDialog(context);
        setupWindow(dialog, view);
        if (callback != null) {
            callback.onCreated(dialog);
        }
        return dialog;
    }

    /**
     * Stretches the window to MATCH_PARENT both ways, centers it and installs the view. The dialog
     * must already be shown. The three callers ignore the returned window.
     */
    private static Window setupWindow(Dialog dialog, View view) {
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        return window;
    }


    /**
     * 创建AlertDialog
     */
    private static Dialog createAlertDialog(Context context) {
        // The dialog is shown immediately so that its window exists before setupWindow replaces
        // the content.
        Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        return dialog;
    }

    /**
     * 创建透明背景的Dialog
     */

    private static Dialog createPlainDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.show();
        // ColorDrawable(0) is fully transparent and removes the default dialog frame. Like the
        // other window changes, it is applied after show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }

    /**
     * Always uses TYPE_SIMPLE and no key listener. Null texts fall back to the DEFAULT_ constants,
     * and null listeners fall back to dismissing the dialog.
     */
    public static Dialog showSimpleAlert(Context context, String title, String message, String okBtnText, String cancelBtnText, View.OnClickListener okListener,
                                         View.OnClickListener cancelListener) {
        return buildSimpleAlert(context, TYPE_SIMPLE, title, message, okBtnText, cancelBtnText, okListener, cancelListener, null);
    }

    private static Dialog buildSimpleAlert(Context context, int type, String title, String message, String okBtnText, String cancelBtnText, View.OnClickListener okListener,
                                           View.OnClickListener cancelListener, DialogInterface.OnKeyListener keyListener) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        View view;
        view = LayoutInflaterProvider.getInflater().inflate(R.layout.dialog_simple_alert, null);
        // The AlertDialog is shown first and its window content is replaced afterwards. This order
        // lets the inflated layout take the place of the builder's own layout.
        dialog.show();
        dialog.getWindow().setContentView(view);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        Button okBtn = (Button) view.findViewById(R.id.ok);
        if (okBtnText == null) {
            okBtnText = DEFAULT_OK;
        }
        okBtn.setText(okBtnText);
        // Both buttons share this handler when their own listener is null. A listener supplied by
        // the caller replaces it entirely, so that listener must dismiss the dialog itself.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        okBtn.setOnClickListener(okListener != null ? okListener : dismissListener);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        if (cancelBtnText == null) {
            cancelBtnText = DEFAULT_CANCEL;
        }
        cancelBtn.setText(cancelBtnText);
        cancelBtn.setOnClickListener(cancelListener != null ? cancelListener : dismissListener);
        // Only TYPE_SIMPLE fills in the title and message. Any other type leaves those views as
        // they were inflated.
        switch (type) {
            case TYPE_SIMPLE:
                TextView titleTv = (TextView) view.findViewById(R.id.title);
                if (title == null) {
                    title = DEFAULT_TITLE;
                }
                titleTv.setText(title);
                // The content view is forced visible here, whatever its visibility in the layout.
                view.findViewById(R.id.simple_content).setVisibility(View.VISIBLE);
                TextView contentTv = (TextView) view.findViewById(R.id.simple_content);
                if (message == null) {
                    message = DEFAULT_MESSAGE;
                }
                contentTv.setText(message);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Shows a notice with the retry prompt and the FontUtils typeface. Cancel only dismisses, and
     * retryListener is attached to the OK button. In the "englishnew" package, the yes and no
     * images are then replaced with cancel and try-again drawables.
     */
    public static Dialog showRetryDialog(Context context, View.OnClickListener retryListener) {
        Dialog dialog = showNoticeDialog(context,
                context.getString(R.string.prompt_retry),
                FontUtils.getTypeface(context.getAssets()), null,
                retryListener);

        // findViewById on the dialog works here because showNoticeDialog has already shown the
        // dialog and set its content view.
        ImageView ivCancle = (ImageView) dialog.findViewById(R.id.btn_no);
        ImageView ivTryAgain = (ImageView) dialog.findViewById(R.id.btn_yes);
        if (context.getPackageName().contains("englishnew")) {
            ivCancle.setImageResource(R.drawable.btn_cancle);
            ivTryAgain.setImageResource(R.drawable.btn_try);
        }

        return dialog;
    }

    /**
     * Quit notice whose cancel button only dismisses, with okListener as the OK action.
     */
    public static Dialog showNotice(Context context,
                                    View.OnClickListener okListener) {
        return showQuitConfirm(context, null, okListener);
    }

    /**
     * Shows the quit_notice string. A null cancelListener makes the cancel button just dismiss.
     */
    public static Dialog showQuitConfirm(Context context, View.OnClickListener cancelListener,
                                         View.OnClickListener okListener) {
        return showMessageDialog(context, context.getString(R.string.quit_notice), cancelListener, okListener);
    }

    public static Dialog showMessageDialog(Context context, String msg, View.OnClickListener cancelBtnClickListener,
                                           View.OnClickListener okBtnClickListener) {
        // Passes null for the typeface, so the message keeps the layout's own font.
        return showNoticeDialog(context, msg, null, cancelBtnClickListener, okBtnClickListener);
    }

    /**
     * Shows a Dialog_FullScreen-styled alert at full screen width and content height, centered,
     * and not closable by outside taps. The okBtnClickListener is attached as given, so passing
     * null leaves the OK button with no click action.
     */
    public static Dialog showNoticeDialog(Context context, String msg, Typeface msgType,
                                          View.OnClickListener cancelBtnClickListener,
                                          View.OnClickListener okBtnClickListener) {
        final Dialog dialog = new AlertDialog.Builder(context, R.style.Dialog_FullScreen).create();
        final View view;
        // The "englishnew" package uses notice_dialog, and every other package uses
        // notice_dialog_new.
        if (context.getPackageName().contains("englishnew")) {
            view = LayoutInflaterProvider.getInflater().inflate(R.layout.notice_dialog, null);
        } else {
            view = LayoutInflaterProvider.getInflater().inflate(R.layout.notice_dialog_new, null);
        }
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // A null or empty msg leaves the layout's own text in place. The typeface is applied only
        // in the "englishnew" package.
        if (!TextUtils.isEmpty(msg)) {
            HimiTextView tvMsg = (HimiTextView) view.findViewById(R.id.tv_content);
            tvMsg.setText(msg);
            if (msgType != null && context.getPackageName().contains("englishnew")) {
                tvMsg.setTypeface(msgType);
            }
        }
        if (cancelBtnClickListener != null) {
            // cancel
            View btnNo = view.findViewById(R.id.btn_no);
            btnNo.setOnClickListener(cancelBtnClickListener);
        } else {
            View btnNo = view.findViewById(R.id.btn_no);
            btnNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });
        }
        // ok
        view.findViewById(R.id.btn_yes).setOnClickListener(okBtnClickListener);
        return dialog;
    }

    /**
     * Shows a tip panel pinned to the top-left, full width and content height, with a close button
     * that dismisses it. Outside taps do not close it.
     */
    public static Dialog showDubTips(Context context) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view;
        view = LayoutInflaterProvider.getInflater().inflate(R.layout.dialog_dub_tips, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // With TOP gravity, y is an offset from the top edge, so the panel sits 10dp below it. lp
        // is changed before setAttributes so the offset takes effect.
        lp.y = DisplayUtils.dpToPx(10);
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Uses the same placement and close behavior as showDubTips, with the dialog_chat_tips layout.
     */
    public static Dialog showChatTips(Context context) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view;
        view = LayoutInflaterProvider.getInflater().inflate(R.layout.dialog_chat_tips, null);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = DisplayUtils.dpToPx(10);
        window.setAttributes(lp);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
