/*
 * Plain fields for a check-in result: user, time, certificate and egg details, the ints egg_pic
 * and left_days, and three flags.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

public class CheckinResult implements UnMix {
    public String uname;
    public String ctime;
    public String cert_name;
    public String egg_name;
    public boolean egg_success;
    public boolean get_new_egg;
    public int egg_pic;
    public int left_days;

    public boolean check_in;//是否已经签到
}
