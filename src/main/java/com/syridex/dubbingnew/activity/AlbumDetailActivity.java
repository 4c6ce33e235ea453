/*
 * Shows the videos of one album in a grid. The album id and title come from the launching intent,
 * and each page is fetched from the dubbing endpoint and passed to onAlbumsLoaded. updateAdapter
 * then builds or refreshes a VideoAdapter on the recycler view. A type 0 item opens the dubbing
 * detail screen when the daily limit allows, and a type 1 item is a promotional entry that opens a
 * web page chosen by configuration.
 */
package com.syridex.dubbingnew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.CoreApplication;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.ImageLoader;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.dialog.VipDialog;
import com.syridex.corenew.websocket.VipManager;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.dubbing.bean.AlbumDetail;
import com.syridex.dubbingnew.AppResources;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;

import java.util.ArrayList;

public class AlbumDetailActivity extends AlbumGridActivity
{
	private int albumId;
	private String albumTitle;
	private VideoAdapter videoAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		// Both extras are read before super.onCreate, so they are already set if loading starts
		// while the superclass is being created; a missing id falls back to 0.
		albumId = getIntent().getIntExtra("id", 0);

		albumTitle = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only sets the header from the intent title; pages are requested through loadAlbums(int).
	 */
	@Override
	public void loadAlbums() {
		((TextView) findView(AppResources.id.title)).setText(albumTitle);
	}

	@Override
	public void loadAlbums(final int page) {
		// This is a cached GET with action album_index, the album id and page p, and it shows a
		// loading indicator. For page 2 of album 15 the params are id=15 and p=2.
		addRequest(HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.DUBBING_URL).setUseCache(true).setType(new TypeToken<AlbumDetail>() {
			}.getType() ).setParams("action", "album_index", "id", String.valueOf(albumId), "p", String.valueOf(page))
		.subscribe(new ResponseCallback()
		{
			@Override
			public void onSuccess(Object result) {
				handleDetail((AlbumDetail) result);
			}
			public void handleDetail(AlbumDetail albumDetail)
			{
				// The base callback runs first; a null detail or an empty video list then returns
				// without calling onAlbumsLoaded.
				super.onSuccess(albumDetail);
				if (albumDetail == null || albumDetail.video.size() == 0)
					return;
				onAlbumsLoaded(albumDetail.video, page);
			}
		}.setShowLoading(true)));
	}


	@Override
	public void updateAdapter() {
		// The adapter and its click handler are built once; later calls only hand the current
		// albums list to it.
		if (videoAdapter == null) {
			videoAdapter = new VideoAdapter(albums);
			videoAdapter.setOnItemClickListener(new DubbingAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position)
				{
					if ((albums == null) || position < 0 || position >= albums.size())
						return;

					AlbumDetail.Video video = (AlbumDetail.Video) albums.get(position);
					if (video.type == 0) {
						// A type 0 item opens only while the daily dubbing limit allows it;
						// otherwise a VipDialog is shown instead.
						if (VipManager.checkDailyLimit("Limit_QuPeiYin")) {
							Analytics.onEvent(AlbumDetailActivity.this, "dub_unit_video");
							Intent intent = new Intent(AlbumDetailActivity.this, DubbingDetailActivity.class);
							intent.putExtra("id", ((AlbumDetail.Video) albums.get(position)).id);
							startActivity(intent);
						} else
							new VipDialog(AlbumDetailActivity.this).show();
					} else if (video.type == 1) {
						Analytics.onEvent(AlbumDetailActivity.this, "vipkid_click_qupeiyin");
						// add_middle picks which of the two web activities receives the configured
						// url.
						if (MainApplication.config.admain.add_middle) {
							Intent intent = new Intent(AlbumDetailActivity.this, VipkidWapActivity.class);
							intent.putExtra("url", CoreApplication.config.admain.url_item_qupeiyin);
							startActivity(intent);
						} else {
							Intent intent = new Intent(AlbumDetailActivity.this, VipkidWapFinalActivity.class);
							intent.putExtra("url", MainApplication.config.admain.url_item_qupeiyin);
							startActivity(intent);
						}
					}
				}
			});
			recyclerView.setAdapter(videoAdapter);
		} else
			videoAdapter.setItems(albums);
	}

	class VideoAdapter extends DubbingAdapter
	{

		public VideoAdapter(ArrayList items)
		{
			super(items);
		}

		@Override
		public int getLayoutId(int viewType)
		{
			return AppResources.layout.video_list_item;
		}

		/**
		 * The item type doubles as the view type, so types 0 and 1 are kept apart even though
		 * getLayoutId returns the same layout for both.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return ((AlbumDetail.Video) albums.get(position)).type;
		}

		@Override
		public void bindItem(ViewHolder holder, int position)
		{
			// This reads the activity's albums list, not the constructor's items; types other than
			// 0 and 1 are left unbound.
			AlbumDetail.Video v = (AlbumDetail.Video)albums.get(position);
			switch (v.type) {
				case 0:// 正常单元
					ImageLoader.display(v.pic, holder.getImageView(AppResources.id.cover));
					holder.setText(AppResources.id.title, v.title);
					break;
				case 1:// VIPKID 推广项
					ImageLoader.display("http://cdn.example/en/adres/vipkid/306_170.jpg", holder.getImageView(AppResources.id.cover));
					holder.setText(AppResources.id.title, MainApplication.config.admain.item_name);
					break;
				default:
					break;
			}
		}
	}

}
