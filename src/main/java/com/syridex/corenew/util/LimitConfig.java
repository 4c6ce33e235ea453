package com.syridex.corenew.util;

/**
 * Free uses a day for non-members, one slot a module in KEYS order; the config's limit.s
 * overwrites them in that order.
 */
public class LimitConfig {

    public static final String[] KEYS = {"Limit_WaiJiao", "Limit_QuPeiYin", "Limit_Cartoon", "Limit_Songs"};

    public static int[] dailyLimits = {3, 3, 3, 3};
}
