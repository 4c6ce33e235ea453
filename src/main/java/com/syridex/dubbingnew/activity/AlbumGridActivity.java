package com.syridex.dubbingnew.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.dubbingnew.AppResources;

import java.util.ArrayList;

/**
 * Base of the album screens: a title over a grid of tiles (albums, or an album's videos) that fills
 * page by page.
 */
public abstract class AlbumGridActivity extends BaseActivity {

    protected ArrayList albums;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(AppResources.layout.activity_album_list);
        recyclerView = findView(AppResources.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        loadAlbums();
    }

    @Override
    protected void loadData() {
        loadAlbums(1);
    }

    /** Sets the screen up once (title, paging). */
    public abstract void loadAlbums();

    public abstract void loadAlbums(int page);

    /** Hands albums to the grid. */
    public abstract void updateAdapter();

    /** Page 1 replaces the tiles, a later page adds to them. */
    @SuppressWarnings("unchecked")
    public void onAlbumsLoaded(ArrayList items, int page) {
        if (page == 1 || albums == null) {
            albums = new ArrayList(items);
        } else {
            albums.addAll(items);
        }
        updateAdapter();
    }
}
