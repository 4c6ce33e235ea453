package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * A book's text once decrypted: its pages, each an image with sentences and their audio.
 */
public class DecodeBook implements UnMix {

    public String title;
    public List<Page> pages;

    public static class Page implements UnMix {
        public String page_img;
        public List<Section> sections;
    }

    public static class Section implements UnMix {
        public String section_text;
        public String section_audio;
    }
}
