package com.syridex.dubbing.bean;

import com.syridex.mark.UnMix;

/** A video to dub: where it plays, and its line to say (en) with its meaning (cn). */
public class DubbingDetail implements UnMix {
    public int id;
    public String title;
    public String video_url;
    public String en;
    public String cn;
}
