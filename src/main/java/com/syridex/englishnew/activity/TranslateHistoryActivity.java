/*
 * Lists saved translations newest first, grouped under date headers, and plays or deletes them.
 * loadHistory runs on a worker thread. Each file name in CacheDirs.TRANSLATE_DIR is a millisecond
 * timestamp that orders the entries and gives their date, and the matching cache entry under
 * translate/ is parsed from JSON into a StringTriple. The built rows are handed to the adapter on
 * the main thread. Tapping a history row plays the triple's audio path with the shared
 * MediaPlayer, and its delete button removes the cache entries and reloads. Speech and playback
 * stop on pause, and the player is released on destroy.
 */
package com.syridex.englishnew.activity;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.syridex.common.cache.CacheManager;
import com.syridex.core.util.IflySpeechHelper;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.StringTriple;
import com.syridex.util.CacheDirs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Desc: 翻译历史
 */
public class TranslateHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ListView historyList;
    private TranslateHistoryAdapter adapter;
    /**
     * Shared with the adapter by reference: the adapter's items field is this same list, so
     * setItems and delete change it in place.
     */
    private List<TranslateHistoryItem> items = new ArrayList<TranslateHistoryItem>();
    private MediaPlayer mediaPlayer;
    /**
     * Formats each entry's timestamp into the header text. It must exist before loadHistory runs,
     * because the worker thread uses it.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Row kinds, used both as view-type ids and as the TranslateHistoryItem type.
     */
    private final static int TYPE_DATE = 0;
    private final static int TYPE_HISTORY = 1;

    @Override
    protected void initEvents() {
        super.initEvents();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mediaPlayer = new MediaPlayer();
    }

    @Override
    protected void initViews() {
        findView(R.id.btn_back).setOnClickListener(this);
        historyList = (ListView) findView(R.id.history_list);
        adapter = new TranslateHistoryAdapter(items);
        historyList.setAdapter(adapter);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TranslateHistoryItem item = (TranslateHistoryItem)parent.getAdapter().getItem(position);
                // Date headers ignore taps; only history rows carry a StringTriple.
                if (item.type == TYPE_HISTORY) {
                    StringTriple triple = (StringTriple)item.data;
                    if (mediaPlayer != null) {
                        // reset returns the player to the idle state that setDataSource needs,
                        // even if a previous clip is still playing.
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(triple.third);
                            // prepare blocks the main thread until the source is ready. An
                            // IOException is only logged, and nothing plays.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        if (MainApplication.currentUser != null) {
            if (MainApplication.currentUser.avatar_id == 20001) {//boy
                historyList.setBackgroundResource(R.drawable.teach_bg_nan);
            } else {//girl

                historyList.setBackgroundResource(R.drawable.teach_bg_nv);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate_history;
    }

    @Override
    protected void initData() {
        super.initData();
        loadHistory();
    }

    private void loadHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File root = new File(CacheDirs.TRANSLATE_DIR);
                // With no history directory, the worker exits without touching the adapter, so the
                // list keeps its current rows.
                if (!root.exists() || !root.isDirectory()) {
                    return;
                }
                final List<TranslateHistoryItem> result = new ArrayList<TranslateHistoryItem>();
                // Every file name must be numeric, since it is parsed with Long.parseLong both to
                // sort and to date the entry.
                List<String> ids = Arrays.asList(root.list());
                // 按时间戳从新到旧排列
                Collections.sort(ids, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        long l = Long.parseLong(lhs);
                        long r = Long.parseLong(rhs);
                        // The larger timestamp sorts first: compare(200, 300) sees l < r and
                        // returns 1, so 300 comes before 200.
                        return l < r ? 1: -1;
                    }
                });
                // Starting from an empty string makes the first entry always get a header. After
                // that a header is added whenever the date changes: three entries on one day and
                // one on the day before give header, three entries, header, entry.
                String prevDate = "";
                for (int i = 0; i < ids.size(); i++) {
                    Date date = new Date(Long.parseLong(ids.get(i)));
                    String currDate = dateFormat.format(date);
                    if (!currDate.equals(prevDate)) {
                        result.add(new TranslateHistoryItem(TYPE_DATE, currDate));
                        prevDate = currDate;
                    }
                    // The cache key is the same id under the translate/ prefix.
                    String json = CacheManager.getInstance().read("translate/" + ids.get(i));
                    result.add(new TranslateHistoryItem(TYPE_HISTORY, JSON.parseObject(json, StringTriple.class)));
                }

                // The adapter's list is only replaced on the main thread, after the whole result
                // is built.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(result);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any speech from the shared synthesizer, if one exists, so it does not continue
        // after the screen leaves the foreground.
        if (IflySpeechHelper.synthesizer != null) {
            IflySpeechHelper.synthesizer.stopSpeaking();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * One list row: type TYPE_DATE holds a String date in data, and TYPE_HISTORY holds a
     * StringTriple.
     */
    class TranslateHistoryItem {
        int type;
        Object data;
        public TranslateHistoryItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    class TranslateHistoryAdapter extends BaseAdapter {
        private List<TranslateHistoryItem> items;

        public TranslateHistoryAdapter(List<TranslateHistoryItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TranslateHistoryItem item = (TranslateHistoryItem)getItem(position);
            int type = getItemViewType(position);
            ItemViewHolder holder;
            // A recycled view always has the same view type, so its holder fits the layout chosen
            // for this type.
            if (convertView == null) {
                int layout = 0;
                switch (type) {
                    case TYPE_DATE:
                        layout = R.layout.list_item_translate_date;
                        break;
                    case TYPE_HISTORY:
                        layout = R.layout.list_item_translate_history;
                        break;
                }
                convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            switch (type) {
                case TYPE_DATE:
                    // findViewById runs on every bind, because the holder keeps only the row's
                    // root view.
                    TextView dateView = (TextView)holder.itemView.findViewById(R.id.tv_date);
                    dateView.setText((CharSequence) item.data);
                    break;
                case TYPE_HISTORY:
                    final StringTriple triple = (StringTriple)item.data;
                    TextView originalText = (TextView) holder.itemView.findViewById(R.id.tv_en);
                    // second fills tv_en and first fills tv_cn; third is the audio path used for
                    // playback and deletion.
                    originalText.setText(triple.second);

                    TextView translateText = (TextView) holder.itemView.findViewById(R.id.tv_cn);
                    translateText.setText(triple.first);

                    View delView = holder.itemView.findViewById(R.id.btn_delete);
                    // A fresh listener is set on each bind, so a recycled row deletes the entry at
                    // its current position.
                    delView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TranslateHistoryAdapter.this.items.remove(position);
                            notifyDataSetChanged();
                            // Both cache entries are found from the audio file's base name, which
                            // must equal the history id for them to be removed. loadHistory then
                            // rebuilds every row, so a date header with no entries left
                            // disappears.
                            String name = CacheDirs.getBaseName(triple.third);
                            CacheManager.getInstance().delete("translate/" + name);
                            CacheManager.getInstance().delete("msc/" + name + ".wav");
                            loadHistory();
                        }
                    });
                    break;
            }

            return convertView;
        }

        private void setItems(List<TranslateHistoryItem> history) {
            // A null list is ignored and leaves the rows unchanged; otherwise the contents are
            // replaced in place.
            if (history != null) {
                items.clear();
                items.addAll(history);
                notifyDataSetChanged();
            }
        }

        class ItemViewHolder {
            private View itemView;

            public ItemViewHolder(View itemView) {
                this.itemView = itemView;
            }
        }
    }
}
