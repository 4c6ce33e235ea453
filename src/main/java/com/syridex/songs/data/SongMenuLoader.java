/*
 * Pages the song menu from the API into the public songs list shared with the menu screen's
 * adapter, seeding the first page from a bundled asset file before the network answers. The asset
 * data and each network response both go through applyMenu, which keeps menu as the latest page,
 * appends its songs and posts the page on the EventBus. After a response reports no more pages,
 * loadMenu only posts an empty SongMenuData and returns null.
 */
package com.syridex.songs.data;

import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.syridex.core.util.AssetJsonUtils;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongMenuLoader {

    private LifecycleProvider context;

    public SongMenuData menu;

    public List<SongMenuData.SongsBean> songs;

    public SongMenuLoader(LifecycleProvider context) {
        this.context = context;
        songs = new ArrayList<SongMenuData.SongsBean>();
    }

    public HttpRequestBuilder loadMenu(boolean loading) {
        if (null != menu && !menu.isHas_more()) {
            EventBus.getInstance().post(new SongMenuData());
            return null;
        }
        // No earlier page means p=0; otherwise the p from the latest applied page is sent.
        int page = null == menu ? 0 : menu.getP();
        if(page == 0){
            // The first page is shown from the bundled asset before the network response arrives
            SongMenuData sd = AssetJsonUtils.parseJson("interface/data_songs_list.txt", SongMenuData.class);
            applyMenu(sd);
            // The asset already fills the list, so the network request for the same page runs
            // without the loading indicator.
            loading = false;
        }
        return HttpRequestBuilder.create(context, HttpRequestBuilder.TYPE_GET, ApiConfig.API_URL)
                .setUseCache(false)
                .setType(new TypeToken<SongMenuData>() {
                }.getType())
                .setParams(
                        "action", "song_list",
                        "p", String.valueOf(page)
                ).subscribe(new ResponseCallback<SongMenuData>() {
                    @Override
                    public void onSuccess(SongMenuData menuData) {
                        handleMenu(menuData);
                    }

                    public void handleMenu(SongMenuData menuData) {
                        super.onSuccess(menuData);
                        applyMenu(menuData);
                    }
                }.setShowLoading(loading));
    }

    private void applyMenu(SongMenuData menuData) {
        // A failed asset parse leaves the list empty until the network page arrives.
        if (null == menuData) {
            return;
        }
        // A page with the same p as the current one replaces the list instead of extending it. For
        // example, an asset page and a network first page with equal p leave only the network
        // songs, not both sets.
        if (null != menu && menu.getP() == menuData.getP()) {
            songs.clear();
        }
        menu = menuData;
        songs.addAll(menuData.getSongs());
        EventBus.getInstance().post(menuData);
    }

}
