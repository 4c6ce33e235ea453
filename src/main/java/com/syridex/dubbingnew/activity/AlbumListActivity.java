/*
 * Lists dubbing albums in a grid that fetches more pages as the user scrolls. loadAlbums() sets
 * the header and attaches an endless-scroll listener, loadAlbums(int) fetches one page, and
 * onAlbumsLoaded with updateAdapter puts the results on screen. The latest response is kept so the
 * listener knows whether another page exists and which one. Tapping a normal album opens
 * AlbumDetailActivity with its id and title, while a promotional item opens a configured web page.
 * Leaving the screen posts a DubbingReportEvent.
 */
package com.syridex.dubbingnew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.CoreResources;
import com.syridex.core.adapter.ViewHolder;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.util.ImageLoader;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.user.event.DubbingReportEvent;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.dubbing.bean.AlbumDetail;
import com.syridex.dubbing.bean.AlbumList;
import com.syridex.dubbingnew.AppResources;
import com.syridex.vipkid.VipkidWapActivity;
import com.syridex.vipkid.VipkidWapFinalActivity;

import java.util.ArrayList;

/**
 * 专辑的列表页
 */
public class AlbumListActivity extends AlbumGridActivity
{
	/**
	 * The request action, chosen again for each page in loadAlbums(int).
	 */
	private String action;
	/**
	 * The latest response; its has_more and next fields drive paging in the scroll listener.
	 */
	private AlbumList albumList;
	private AlbumAdapter adapter;

	@Override
	public void loadAlbums(final int page) {
		// The first page uses a different action from later pages: page 1 sends dubbing_index, and
		// page 3 sends show_albums.
		if (page == 1) {
			action = "dubbing_index";
		} else {
			action = "show_albums";
		}

		// The request skips the cache, forces an update and shows no loading indicator, so every
		// page is asked for fresh.
		addRequest(HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.DUBBING_URL).setUseCache(false).setForceUpdate(true).setType(new TypeToken<AlbumList>() {
			}.getType() ).setParams("action", action, "p", String.valueOf(page))
				.subscribe(new ResponseCallback() {
					@Override
					public void onSuccess(Object result) {
						handleList((AlbumList) result);
					}

					public void handleList(AlbumList result) {
						super.onSuccess(result);
						// The response is stored before the empty check, so the paging state
						// follows the latest result even when that result adds no albums.
						albumList = result;

						if (result == null || result.album.size() == 0)
							return;

						onAlbumsLoaded(result.album, page);
					}
				}.setShowLoading(false)));
	}


	@Override
	public void loadAlbums() {
		((TextView) findView(AppResources.id.title)).setText("配音专辑（免费使用）");
		recyclerView.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
			@Override
			public void onLoadMore() {
				// With nothing loaded yet, the listener starts at page 1. Otherwise it requests
				// albumList.next only while has_more is set, so scrolling past the last page
				// requests nothing.
				if (albums == null)
					loadAlbums(1);
				else {
					if (albumList.has_more)
						loadAlbums(albumList.next);
				}
			}
		});
	}

	@Override
	public void updateAdapter() {
		if (adapter == null) {
			adapter = new AlbumAdapter(albums);
			adapter.setOnItemClickListener(new DubbingAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position)
				{
					if ((albums == null) || (albums.size() <= position) || (position < 0))
						return;

					AlbumDetail.Album a = (AlbumDetail.Album) albums.get(position);
					if (a.type == 0) {
						Analytics.onEvent(AlbumListActivity.this, "dub_unit");
						// These extras use the keys that AlbumDetailActivity reads in onCreate.
						Intent intent = new Intent(AlbumListActivity.this, AlbumDetailActivity.class);
						intent.putExtra("id", a.id);
						intent.putExtra("title", a.title);
						startActivity(intent);
					} else if (a.type == 1) {
						Analytics.onEvent(AlbumListActivity.this, "vipkid_click_qupeiyin");
						// add_middle picks which of the two web activities opens the configured
						// url.
						if (MainApplication.config.admain.add_middle) {
							Intent intent = new Intent(AlbumListActivity.this, VipkidWapActivity.class);
							intent.putExtra("url", MainApplication.config.admain.url_item_qupeiyin);
							startActivity(intent);
						} else {
							Intent intent = new Intent(AlbumListActivity.this, VipkidWapFinalActivity.class);
							intent.putExtra("url", MainApplication.config.admain.url_item_qupeiyin);
							startActivity(intent);
						}
					}
				}
			});
			recyclerView.setAdapter(adapter);
		} else
			adapter.setItems(albums);
	}

	class AlbumAdapter extends DubbingAdapter
	{

		public AlbumAdapter(ArrayList items)
		{
			super(items);
		}

		@Override
		public int getLayoutId(int viewType)
		{
			return AppResources.layout.album_list_item;
		}

		@Override
		public int getItemViewType(int position)
		{
			// The album type doubles as the view type, matching the branches in bindItem.
			return ((AlbumDetail.Album) albums.get(position)).type;
		}

		@Override
		public void bindItem(ViewHolder holder, int position)
		{
			AlbumDetail.Album a = (AlbumDetail.Album)albums.get(position);
			switch (a.type) {
				case 0:// 正常单元
					ImageLoader.display(a.pic, holder.getImageView(AppResources.id.cover));
					// 标题
					holder.setText(AppResources.id.title, a.title);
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

	private void showQupeiyinDialog()
	{
		// The window is adjusted only after show(): it is set to MATCH_PARENT, then sized to the
		// screen's short and long sides, and the content view is set last. Touching outside does
		// not close the dialog, but its close button does.
		final Dialog dlg = new AlertDialog.Builder(this, AppResources.style.Dialog_FullScreen).create();
		View v = LayoutInflaterProvider.getInflater().inflate(AppResources.layout.dialog_qupeiyin_tips, null);
		v.findViewById(CoreResources.id.btn_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		lp.width = DisplayUtils.shortSide;
		lp.height = DisplayUtils.longSide;
		w.setAttributes(lp);
		w.setContentView(v);
		dlg.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The report event is posted after super.onDestroy returns, each time this screen is
		// destroyed.
		EventBus2.post(new DubbingReportEvent());
	}
}
