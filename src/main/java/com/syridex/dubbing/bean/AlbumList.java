package com.syridex.dubbing.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/** One page of the dubbing albums, with the number of the next page while there are more. */
public class AlbumList implements UnMix {
    public ArrayList<AlbumDetail.Album> album;
    public boolean has_more;
    public int next;
}
