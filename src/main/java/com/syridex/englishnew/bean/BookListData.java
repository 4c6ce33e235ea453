/*
 * Data holder for a book list response: book_list carries BookBean entries with display, download
 * and catalogue fields plus download state kept on the client. BookBean is Serializable and
 * compares equal by id alone.
 */
package com.syridex.englishnew.bean;

import com.syridex.mark.UnMix;

import java.io.Serializable;
import java.util.List;

public class BookListData implements UnMix {

    public List<BookBean> book_list;

    public static class BookBean implements UnMix, Serializable {
        /**
         * Values of download_status. The download screen sets them as transfers start, fail, are
         * cancelled or complete.
         */
        public static final int STATUS_IDEL = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_DOWNLOADED = 2;

        public static final int TYPE_ITEM = 0;
        public static final int TYPE_VIPKID = 1;

        private static final long serialVersionUID = -5873893103269513373L;
        public int type = TYPE_ITEM;

        public int id;

        public String book_name;
        public String subtitle;
        public String item_name;
        public String publish;
        public String grade;
        public String icon;

        public String download_url;
        public String download_md5;
        public String catalogue_md5;

        public String catalogue_url;

        //读书分类
        public String category;
        public int book_type;

        public int download_status;
        public int download_progress;

        public boolean clickread;

        public boolean hiq;

        /**
         * The type passed here replaces the TYPE_ITEM default.
         */
        public BookBean(int type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof BookBean && this.id == ((BookBean) obj).id;
        }
    }
}
