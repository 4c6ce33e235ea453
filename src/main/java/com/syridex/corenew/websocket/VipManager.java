package com.syridex.corenew.websocket;

import android.text.TextUtils;

import com.syridex.common.prefs.PreferenceStore;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.R;
import com.syridex.corenew.util.LimitConfig;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Membership comes from the user's expiry date; non-members get the daily free uses of LimitConfig.
 */
public class VipManager {

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean canUseVipFeatures() {
        return MainApplication.currentUser != null && !TextUtils.isEmpty(MainApplication.currentUser.vip_expired_date)
                && MainApplication.currentUser.vip_expired_date.compareTo(today()) >= 0;
    }

    /**
     * 0 a member, 2 membership expired, 1 never a member.
     */
    public static int getVipStatus() {
        if (canUseVipFeatures()) return 0;
        return TextUtils.isEmpty(getVipExpiredDate()) ? 1 : 2;
    }

    /** The VIP icon of the status: member, expired, never. */
    public static int getVipStatusResId() {
        switch (getVipStatus()) {
            case 0:
                return R.drawable.vip_settings_yes;
            case 2:
                return R.drawable.vip_settings_xu;
            default:
                return R.drawable.vip_settings_no;
        }
    }

    public static String getVipExpiredDate() {
        return MainApplication.currentUser == null ? "" : MainApplication.currentUser.vip_expired_date;
    }

    /**
     * True when the use is allowed, and then counts it for today.
     */
    public static boolean checkDailyLimit(String key) {
        if (canUseVipFeatures()) return true;
        int index = Arrays.asList(LimitConfig.KEYS).indexOf(key);
        String countKey = key + "_" + today();
        int used = Integer.parseInt(PreferenceStore.getInstance().getString(countKey, "0"));
        if (index >= 0 && used >= LimitConfig.dailyLimits[index]) return false;
        PreferenceStore.getInstance().putString(countKey, String.valueOf(used + 1));
        return true;
    }
}
