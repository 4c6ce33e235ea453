package com.syridex.corenew.bean;

import com.google.gson.Gson;
import com.syridex.mark.UnMix;

/**
 * The signed-in user as the server sends it.
 */
public class NewUserInfo implements UnMix {
    public int user_id;
    public String name;
    public int star;
    public int avatar_id;
    public String grade;
    public int left_days;
    public String vip_expired_date;

    public String getInfo() {
        return name + " " + grade;
    }

    /**
     * JSON, so that it can be stored and read back.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
