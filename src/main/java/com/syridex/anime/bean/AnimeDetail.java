package com.syridex.anime.bean;

import com.syridex.core.bean.HimiVideo;
import com.syridex.mark.UnMix;

import java.util.List;

/**
 * One page of a cartoon's episodes, with the cursor p for the next page; an AnimeDetail without
 * episodes marks the end.
 */
public class AnimeDetail implements UnMix {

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

    /** An episode and how it plays (play: web_player, youku_player or aliyun_player); tt 1 is a promo tile. */
    public static class VideoBean extends HimiVideo {
        private int id;
        private String name;
        private String pic;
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

        public String getPic() {
            return pic;
        }

        public String getPlay() {
            return play;
        }

        public String getPlay_url() {
            return play_url;
        }
    }
}
