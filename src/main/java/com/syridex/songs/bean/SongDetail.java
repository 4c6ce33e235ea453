package com.syridex.songs.bean;

import com.syridex.core.bean.HimiVideo;
import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of a song group's videos, with the cursor p for the next page; a SongDetail without
 * videos marks the end.
 */
public class SongDetail implements UnMix {

    private int p;
    private boolean has_more;
    private List<VideoBean> video;

    public int getP() {
        return p;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public boolean isEmpty() {
        return video == null || video.isEmpty();
    }

    /** A video and how it plays (play: web_player, youku_player or aliyun_player); tt 1 is a promo tile. */
    public static class VideoBean extends HimiVideo {
        private int id;
        private String name;
        private String play_pic;
        private String play;
        private String play_url;

        public VideoBean() {
        }

        public VideoBean(int tt) {
            this.tt = tt;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlay_pic() {
            return play_pic;
        }

        public String getPlay() {
            return play;
        }

        public String getPlay_url() {
            return play_url;
        }
    }
}
