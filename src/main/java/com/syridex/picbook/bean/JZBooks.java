package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

/**
 * The picture books of one grade level.
 */
public class JZBooks implements UnMix {

    public ArrayList<JZBook> books;

    public static class JZBook implements UnMix {
        public String id;
        public String title;
        public String cover;
    }
}
