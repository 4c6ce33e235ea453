/*
 * Base type for video entries. tt records the source and defaults to TT_ITEM, and shared constants
 * name video type codes and player kinds for subclasses such as AliyunVideo.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class HimiVideo implements UnMix {
    public static final int TT_ITEM = 0;
    public static final int TT_VIPKID = 1;

    public static final int TYPE_CARTOON = 3;//动画
    public static final int TYPE_SONGS = 4;//歌曲

    public static final String PLAY_YOUKU = "youku_player";
    public static final String PLAY_ALIYUN = "aliyun_player";
    public static final String PLAY_WEB = "web_player";

    //内部 外面 tt
    public int tt = TT_ITEM;
}
