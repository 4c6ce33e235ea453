/*
 * Holds a configuration payload as public, mutable fields with no validation, so any object or
 * list field stays null and any number or flag stays 0 or false until something assigns it. Nested
 * static classes group related settings: document texts, avatars, boolean switches with image and
 * URL strings, and integer task lists for the two unlock settings. Each class is marked UnMix.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;
import java.util.List;

public class Config implements UnMix {
    public Doc doc;
    public ArrayList<Avatar> avatars;
    public boolean show_song, show_cartoon;
    public int guest_free_play;
    public ArrayList<String> interactive_text;
    public String voice_engine;
    public Limit limit;
    public Admain admain;
    public int vipkid_ad_choice;
    public VipkidAd vipkid_ad;
    /**
     * These are plain ints with no range check, so negative values are kept as given.
     */
    public int init_diamonds, init_stars;
    public RateUnlock rate_unlock;
    public ShareUnlock share_unlock;
    public List<DSNBookDownloadUrl> disney_pre_download;

    /**
     * Only doc and avatars are printed, so a logged Config hides every other field, including
     * limit and both unlock settings.
     */
    @Override
    public String toString() {
        return "Config{" +
                "doc=" + doc +
                ", avatars=" + avatars +
                '}';
    }

    public static class Doc implements UnMix {
        public String talk_doublecheck_pic;
        public String notice1, notice2, notice3;
        public String talk_doublecheck1, talk_doublecheck2, talk_doublecheck3, talk_doublecheck_btn;

        @Override
        public String toString() {
            // Every string is wrapped in single quotes, so a null field prints as 'null' with the
            // quotes.
            return "Doc{" +
                    "talk_doublecheck_pic='" + talk_doublecheck_pic + '\'' +
                    ", notice1='" + notice1 + '\'' +
                    ", notice2='" + notice2 + '\'' +
                    ", notice3='" + notice3 + '\'' +
                    ", talk_doublecheck1='" + talk_doublecheck1 + '\'' +
                    ", talk_doublecheck2='" + talk_doublecheck2 + '\'' +
                    ", talk_doublecheck3='" + talk_doublecheck3 + '\'' +
                    ", talk_doublecheck_btn='" + talk_doublecheck_btn + '\'' +
                    '}';
        }
    }

    public static class Avatar implements UnMix {
        public int id, price;
        public String url;

        @Override
        public String toString() {
            // Only url is quoted, so an avatar with id 3, price 10 and url a.png prints as
            // Avatar{id=3, price=10, url='a.png'}.
            return "Avatar{" +
                    "id=" + id +
                    ", price=" + price +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public static class Share implements UnMix {
        public String wxAppID, wxAppSecret;
    }

    public static class Limit implements UnMix {
        public ArrayList<Integer> s;
    }

    public static class Admain implements UnMix {
        public boolean add_block, add_kp, add_middle, add_item_qupeiyin, add_item_diandu, add_item_video;
        public int kp_long;
        public String kp_img, kp_url, block_url, middle_bt, middle_url, item_name, url_item_video, url_item_diandu, url_item_qupeiyin;
    }

    public static class VipkidAd implements UnMix {
        public boolean add, add_cp, add_kp, add_middle;
        public String kp_img, kp_url, cp_img, cp_url, middle_url;
    }

    public static class RateUnlock implements UnMix {
        /**
         * tasks and appstores are separate lists. Nothing here ties their sizes together, and
         * either may be null.
         */
        public ArrayList<Integer> tasks;
        public ArrayList<String> appstores;
    }

    public static class ShareUnlock implements UnMix {
        public ArrayList<Integer> tasks;
        public String share_title, share_content, share_link;
    }
}
