package com.syridex.dubbing.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/** One page of an album's videos. */
public class AlbumDetail implements UnMix {
    public ArrayList<Video> video;

    /** An album tile; type 0 an album, 1 the promo tile. */
    public static class Album implements UnMix {
        public int type;
        public int id;
        public String title;
        public String pic;
    }

    /** A video tile; type 0 a video to dub, 1 the promo tile. */
    public static class Video extends Album {
    }
}
