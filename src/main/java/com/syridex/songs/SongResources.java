/*
 * Republishes some of the package's R resource ids as constants grouped in nested classes named
 * layout, id, string and drawable, the same grouping R uses. Code can then write
 * SongResources.id.song_iv_back where it would otherwise write R.id.song_iv_back.
 */
package com.syridex.songs;

/**
 * The songs screens' resource ids under the names their code uses.
 */
public class SongResources {

    public static class layout {
        public static final int song_activity_menu = R.layout.song_activity_menu;
        public static final int song_activity_detail = R.layout.song_activity_detail;
    }

    /**
     * Each constant keeps the same name as its R field, so changing a resource name means changing
     * both.
     */
    public static class id {
        public static final int song_iv_back = R.id.song_iv_back;
        public static final int song_lv_menu = R.id.song_lv_menu;
        public static final int anim_decore_view = R.id.anim_decore_view;
        public static final int song_sdv_cover = R.id.song_sdv_cover;
        public static final int song_tv_episodes = R.id.song_tv_episodes;
        public static final int song_tv_name = R.id.song_tv_name;
        public static final int song_prlv_episodes = R.id.song_prlv_episodes;
    }

    public static class string {
        public static final int song_episodes = R.string.song_episodes;
    }

    public static class drawable {
        public static final int spacestation_shootingstar = R.drawable.spacestation_shootingstar;
    }
}
