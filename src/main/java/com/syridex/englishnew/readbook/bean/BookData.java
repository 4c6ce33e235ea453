/*
 * Plain data holders for a read-along book: audio metadata with per-unit items, and pages whose
 * tracks carry sentence text, audio timing and on-page bounds. Every class holds only public
 * fields, with no methods.
 */
package com.syridex.englishnew.readbook.bean;

import android.graphics.RectF;

import com.syridex.mark.UnMix;

import java.util.List;

public class BookData implements UnMix {
	public BookAudio bookaudio;// 音频相关
	public List<BookPage> bookpage;// 书的页码相关

	public static class BookAudio implements UnMix {
		public String memo;
		public String bookid;
		public String bookname;
		public String subtitle;
		public String itemname;
		public List<BookItem> bookitem;
	}

	public static class BookItem implements UnMix {
		public String unit;
		public String title;
		/**
		 * A list of page indexes sits beside the single page field; the shown code does not link
		 * them.
		 */
		public List<Integer> pageindex;
		public int page;
		public float duration;
		public String mp3url;
		public String mp3url_hiq;
		public String mp3_local_path;          //本地保存路径
		public String mp3_local_path_raw;     //本地路径
		public String mp3name;
		public boolean clickread;
	}

	public static class BookPage implements UnMix {
		public String page_local_path;        //本地页面保存路径
		public String page_local_path_raw;    //原始页面路径
		public boolean localOk;              //本地保存是否完成
		public String mp3_local_path;
		public String page_url;
		public String page_name;
		public List<TrackInfo> track_info;
	}

	public static class TrackInfo implements UnMix {
		public String mp3url;
		public String mp3url_hiq;
		public String mp3_local_path;          //本地保存路径
		public String mp3_local_path_raw;
		public String mp3name;               //原始句名字
		public String track_txt;
		/**
		 * Float audio bounds are kept alongside the integer startTime and endTime.
		 */
		public float track_austart;
		public float track_auend;
		public int startTime;
		public int endTime;
		public String track_genre;

		public int track_id;
		/**
		 * These four edges follow the argument order of RectF(left, top, right, bottom).
		 */
		public float track_left;
		public float track_top;
		public float track_right;
		public float track_bottom;

		// 句子在页面上的区域
		public RectF rectF;
	}


}
