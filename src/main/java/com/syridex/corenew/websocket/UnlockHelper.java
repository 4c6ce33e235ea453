/*
 * Decides what a tap on a module does. If the remote config lists the module id under rate or
 * share unlock and the matching preference flag is not yet set, a rating or sharing dialog opens.
 * Otherwise the module's screen is started by its class name. Module ids index both SCREENS and
 * NAMES, so the two arrays must keep the same order.
 */
package com.syridex.corenew.websocket;

import android.content.Context;
import android.content.Intent;

import com.syridex.common.prefs.PreferenceStore;
import com.syridex.corenew.ResourceIds;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.util.LayoutInflaterProvider;

import java.util.List;

/**
 * Modules that the config locks until the app is rated ("rated") or shared ("shared"). Each
 * answer is true while the module is still locked that way.
 */
public class UnlockHelper {

    /**
     * Screen class names by module id, with slots 0 and 2 null; they are loaded by name, so this
     * class needs no compile-time reference to the module screens.
     */
    private static final String[] SCREENS = {null,
            "com.syridex.englishnew.activity.BookShelfListActivity", null,
            "com.syridex.englishnew.activity.ChatNewActivity",
            "com.syridex.picbooknew.activity.BookShelfActivity",
            "com.syridex.dubbingnew.activity.AlbumListActivity",
            "com.syridex.anime.activity.AnimeMenuActivity",
            "com.syridex.songs.activity.SongMenuActivity"};
    /**
     * Name string resource ids by module id, used as the dialog's module name; slot 0 holds 0.
     */
    private static final int[] NAMES = {0, ResourceIds.StringIds.module_name_diandu, ResourceIds.StringIds.module_name_kouyu,
            ResourceIds.StringIds.module_name_waijiao, ResourceIds.StringIds.module_name_fenji,
            ResourceIds.StringIds.module_name_peiyin, ResourceIds.StringIds.module_name_cartoon,
            ResourceIds.StringIds.module_name_song};

    public static boolean isRateUnlocked(int id) {
        // False when no config is loaded or it has no rate task list; one "rated" flag ends the
        // lock for every listed module at once.
        return MainApplication.config != null && MainApplication.config.rate_unlock != null
                && contains(MainApplication.config.rate_unlock.tasks, id)
                && !PreferenceStore.getInstance().getBoolean("rated", false);
    }

    public static boolean isShareUnlocked(int id) {
        return MainApplication.config != null && MainApplication.config.share_unlock != null
                && contains(MainApplication.config.share_unlock.tasks, id)
                && !PreferenceStore.getInstance().getBoolean("shared", false);
    }

    /**
     * A missing task list counts as no module locked.
     */
    private static boolean contains(List<Integer> tasks, int id) {
        return tasks != null && tasks.contains(id);
    }

    /**
     * Asks for the rating or the share while the module is locked, else opens it.
     */
    public static void showUnlockDialog(Context context, int id) {
        // id must be a valid index of both arrays; for example, id 5 gives the dubbing name and,
        // when unlocked, opens the album list.
        String name = LayoutInflaterProvider.getString(NAMES[id]);
        // The rating lock is checked first, so a module in both lists asks for a rating until
        // "rated" is set, then for a share.
        if (isRateUnlocked(id)) {
            new RateDialog(context, name).show();
        } else if (isShareUnlocked(id)) {
            new ShareDialog(context, "分享解锁", name, true).show();
        } else {
            try {
                context.startActivity(new Intent(context, Class.forName(SCREENS[id])));
            } catch (ClassNotFoundException e) {
                // An unknown class name is only logged, and nothing opens.
                e.printStackTrace();
            }
        }
    }
}
