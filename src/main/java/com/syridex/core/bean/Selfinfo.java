/*
 * Holds the current user's profile as mostly public fields. stars, diamonds and photo are private
 * so that their setters can post a change event on EventBus2 after each write, letting listeners
 * refresh.
 */
package com.syridex.core.bean;

import android.text.TextUtils;

import com.syridex.bus.event.StarsChangedEvent;
import com.syridex.bus.event.PhotoChangedEvent;
import com.syridex.rx.EventBus2;
import com.syridex.mark.UnMix;

import java.util.List;

public class Selfinfo implements UnMix {

    public String user_id, nickname, mobile, default_pass;
    public boolean modify_pass;
    public String campus;
    public boolean third_part, auto_signup;
    public int sex, user_age;
    public int calls,readsum;

    private int stars,diamonds;
    private String photo;

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        // The event carries no value, so listeners must call getStars() to read it. It is posted
        // even when the new value equals the old one.
        this.stars = stars;
        EventBus2.post(new StarsChangedEvent());
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
        EventBus2.post(new com.syridex.bus.event.DiamondsChangedEvent());
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
        EventBus2.post(new PhotoChangedEvent());
    }

    /**
     * A null, empty or "0" user_id counts as logged out. For example, user_id "0" returns false
     * and "17" returns true.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(user_id) && !"0".equals(user_id);
    }

    public List<String> unlock_levels;
    public List<Integer> buy_avatars;
    public String ip;
    public int birth_year;
    public int user_type;
}
