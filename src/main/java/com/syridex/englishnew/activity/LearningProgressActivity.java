/*
 * Shows the user's learning profile and per-task progress in one ListView. loadTasks requests
 * action task_detail and keeps the response in progressData. It then builds a list whose first
 * entry is a placeholder Task for the profile header, followed by the server's tasks, each given
 * derived text and a percentage. TaskAdapter picks one of two layouts by item_type: the header
 * binds from progressData, while task rows bind from their own Task. Task rows start a delayed
 * progress animation that checks the progress bar's tag to detect a recycled row.
 */
package com.syridex.englishnew.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.anim.AnimatorAdapter;
import com.syridex.core.util.FontUtils;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.dialog.RateDialog;
import com.syridex.corenew.dialog.ShareDialog;
import com.syridex.corenew.websocket.UnlockHelper;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.holder.ViewHolder;
import com.syridex.englishnew.dialog.ModifyAvatarDialog;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.mark.UnMix;
import com.syridex.mark.UnMixObject;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Profile header row followed by one row per task. The whole list is fetched again whenever a
 * UserInfoChangedEvent arrives.
 */
public class LearningProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are both Task.item_type values and the adapter's view types. They must therefore stay
     * within 0 to getViewTypeCount() - 1.
     */
    private static final int VIEW_TYPE_SELF_INFO = 0;
    private static final int VIEW_TYPE_TASK = 1;

    private TaskAdapter adapter;
    /**
     * Latest response. The header reads name, grade, star, avatar and VIP fields from it at bind
     * time, and task rows read avatar_id from it.
     */
    private LearningProgressData progressData;

    private ListView listView;
    private ImageView headerImage;
    private TextView headerText;

    @Override
    protected void initEvents() {
        super.initEvents();
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_progress;
    }

    @Override
    protected void initViews() {
        ImageView backButton = (ImageView) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        // initEvents makes the status bar transparent. Both overlaid buttons are pushed down by
        // its height so they sit below it; the setting button gets the same treatment.
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        backLp.topMargin = DisplayUtils.getStatusBarHeight();
        backButton.setLayoutParams(backLp);

        ImageView settingBtn = (ImageView) findView(R.id.btn_setting);
        settingBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams settingLp = (RelativeLayout.LayoutParams) settingBtn.getLayoutParams();
        settingLp.topMargin = DisplayUtils.getStatusBarHeight();
        settingBtn.setLayoutParams(settingLp);

        findView(R.id.btn_inbox).setOnClickListener(this);

        listView = (ListView) findView(R.id.list);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // reload the task list whenever the user info changes
        subscriptions.add(EventBus.getInstance().toObservable(UserInfoChangedEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoChangedEvent>() {
            @Override
            public void accept(UserInfoChangedEvent event) throws Exception {
                reloadData();
            }
        }));
        loadTasks();
    }

    private void loadTasks() {
        showLoading();
        // Handed to BaseActivity's addRequest. Whatever thread the callback runs on, the UI work
        // is posted through runOnUiThread.
        addRequest(HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL)
                .setAsync(false)
                .setType(new com.google.gson.reflect.TypeToken<LearningProgressData>() {}.getType())
                .setParams("action", "task_detail").subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleData((LearningProgressData) obj);
                    }

                    public void handleData(LearningProgressData data) {
                        progressData = data;
                        // The header is a Task with only item_type set. It sits at index 0, so
                        // task rows start at position 1.
                        final ArrayList<Task> dataCopy = new ArrayList<Task>();
                        Task selfInfo = new Task();
                        selfInfo.item_type = VIEW_TYPE_SELF_INFO;
                        dataCopy.add(selfInfo);
                        for (Task item : progressData.task_list) {
                            item.item_type =VIEW_TYPE_TASK;
                            StringBuilder sb= new StringBuilder();
                            // Tips are joined with newlines and the trailing one removed. For
                            // example, ["Read", "Speak"] becomes "Read\nSpeak"; an empty tip list
                            // gives an empty string.
                            for (String tips : item.task_tips) {
                                sb.append(tips).append("\n");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                            }
                            item.task_tips_str = sb.toString();
                            // Float division, then truncation: 3 of 8 stars is 37.5, stored as 37.
                            // Because the division is float, a max_star of 0 does not throw.
                            item.progress = (int)(item.current_star * 100.0f / item.max_star);
                            // The prefix is added to objects freshly parsed from this response, so
                            // repeated reloads never stack it.
                            item.next_level = "升级" + item.next_level;
                        }
                        dataCopy.addAll(progressData.task_list);
                        // The adapter change and hideLoading are posted to the UI thread, where a
                        // ListView's adapter has to be changed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                adapter.setItems(dataCopy);
                                hideLoading();
                            }
                        });
                    }
                    // Loading is hidden here as well, so a failed request does not leave it
                    // showing.
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        hideLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                cancelRequests();
                break;
            case R.id.btn_setting:
                // The analytics event is logged before SettingActivity starts.
                Analytics.onEvent(this, "self_settings");
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_inbox:
                startActivity(new Intent(this, InboxActivity.class));
                break;
            default:
                break;
        }

    }

    private void reloadData() {
        // Runs the full fetch again: loading indicator, a new progressData, and every row
        // including the header rebuilt.
        loadTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds its own list of rows. setItems ignores null and otherwise replaces the whole content
     * before notifying the ListView.
     */
    class TaskAdapter extends BaseAdapter {

        private ArrayList<Task> items = new ArrayList<>();
        /**
         * One decelerating interpolator is shared by every progress animation this adapter starts.
         */
        private Interpolator interpolator = new DecelerateInterpolator();

        public TaskAdapter() {
        }

        public void setItems(ArrayList<Task> newItems) {
            if (newItems != null) {
                items.clear();
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * item_type doubles as the view type. ListView only passes back a convertView of the same
         * type, which is why the holder taken from its tag below matches the layout.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).item_type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Task item = items.get(position);
            View rootView;
            ViewHolder holder;
            if (convertView == null) {
                int layoutId = 0;
                switch (item.item_type) {
                    case VIEW_TYPE_SELF_INFO:
                        layoutId = R.layout.list_item_learnpro_selfinfo;
                        break;
                    case VIEW_TYPE_TASK:
                        layoutId = R.layout.list_item_learnpro_item;
                        break;
                }
                rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

                holder = new ViewHolder(rootView);
                rootView.setTag(holder);
            } else {
                rootView = convertView;
                holder = (ViewHolder) rootView.getTag();
            }

            switch (item.item_type) {
                case VIEW_TYPE_SELF_INFO:
                    // view_top gets the status bar height, so the header content starts below the
                    // transparent status bar.
                    RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) holder.findView(R.id.view_top).getLayoutParams();
                    topLp.height = DisplayUtils.getStatusBarHeight();
                    holder.findView(R.id.view_top).setLayoutParams(topLp);

                    TextView info = (TextView) holder.findView(R.id.vip_huang_info);
                    info.setText(progressData.name + " " + progressData.grade);
                    info.setTypeface(FontUtils.getTypeface(LayoutInflaterProvider.getContext().getAssets()));
                    ((TextView) holder.findView(R.id.tv_star_num)).setText(String.valueOf(progressData.star));
                    // avatar_id 20001 picks the boy avatar drawable; every other value, including
                    // 0, picks the girl one.
                    if (progressData.avatar_id == 20001) {
                        ((ImageView) holder.findView(R.id.avator)).setImageResource(R.drawable.box_image_avator_boy_2);
                    } else {
                        ((ImageView) holder.findView(R.id.avator)).setImageResource(R.drawable.box_image_avator_girl_2);
                    }

                    // Listeners are set again on every bind, so a recycled header view just has
                    // its old ones replaced.
                    holder.findView(R.id.avator).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(LearningProgressActivity.this, "self_photo");
                            new ModifyAvatarDialog(LearningProgressActivity.this).show();
                        }
                    });

                    holder.findView(R.id.btn_leader).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.onEvent(LearningProgressActivity.this, "self_rank");
                            startActivity(new Intent(LearningProgressActivity.this, ShowLeaderActivity.class));
                        }
                    });

                    // vip_type 1 shows the crown and the expiry date from the response. Any other
                    // value hides the crown with INVISIBLE, which keeps its space, and shows fixed
                    // text.
                    if (progressData.vip_type == 1) {
                        holder.findView(R.id.vip_huang_guan).setVisibility(View.VISIBLE);
                        ((TextView) holder.findView(R.id.vip_huang_deadline)).setText(progressData.vip_expired_date);
                    } else {
                        holder.findView(R.id.vip_huang_guan).setVisibility(View.INVISIBLE);
                        ((TextView) holder.findView(R.id.vip_huang_deadline)).setText("你还不是会员哦");
                    }
                    break;
                case VIEW_TYPE_TASK:
                    // Only the last row shows item_tail. Other positions set GONE explicitly, so a
                    // recycled former last row loses it.
                    if (position == items.size() - 1) {
                        holder.findView(R.id.item_tail).setVisibility(View.VISIBLE);
                    } else {
                        holder.findView(R.id.item_tail).setVisibility(View.GONE);
                    }
                    final ProgressBar progressBar = (ProgressBar) holder.findView(R.id.progressBar);
                    if (item.task_type == 7) {
                        // Visibility is set explicitly in both branches, because a recycled row
                        // may have shown the other kind of task.
                        holder.findView(R.id.item_layout_progress).setVisibility(View.GONE);
                        holder.findView(R.id.item_progress_point).setVisibility(View.GONE);
                        holder.findView(R.id.item_layout_rewords).setVisibility(View.VISIBLE);
                        ((TextView) holder.findView(R.id.item_goto)).setText("奖状墙");
                        holder.findView(R.id.item_level).setVisibility(View.GONE);
                        // no progress here, so a pending animation of the row's last task stops
                        progressBar.setTag(Integer.valueOf(-1));
                    } else {
                        holder.findView(R.id.item_layout_progress).setVisibility(View.VISIBLE);
                        holder.findView(R.id.item_progress_point).setVisibility(View.VISIBLE);
                        holder.findView(R.id.item_layout_rewords).setVisibility(View.GONE);
                        ((TextView) holder.findView(R.id.item_goto)).setText("去学习");
                        holder.findView(R.id.item_level).setVisibility(View.VISIBLE);
                        ((TextView) holder.findView(R.id.item_level)).setText(item.level);
                        ((TextView) holder.findView(R.id.item_star_inprogress)).setText(item.current_star + "/" + item.max_star);
                        // The tag holds this bind's progress. The delayed runnable compares
                        // against it to tell whether the view still shows the same value.
                        progressBar.setTag(Integer.valueOf(item.progress));

                        final ImageView pointView = (ImageView) holder.findView(R.id.item_progress_point);
                        // The same avatar_id rule as in the header picks the progress marker
                        // drawable.
                        if (progressData.avatar_id == 20001) {
                            pointView.setImageResource(R.drawable.box_image_point_nan);
                        } else {
                            pointView.setImageResource(R.drawable.box_image_point_nv);
                        }

                        final int progress = item.progress;
                        // Set at once so the bar is right even if the animation is skipped; the
                        // animation then replays it from 0.
                        progressBar.setProgress(item.progress);

                        // With zero progress there is nothing to animate, so the marker is placed
                        // straight away. Its leftMargin is width × 0 − 10dp, putting it 10dp left
                        // of the bar's start.
                        if (progress == 0) {
                            pointView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
                            layoutParams.leftMargin = (int) (progressBar.getWidth() * (progressBar.getProgress() / 100F) - DisplayUtils.dpToPx(10));
                            pointView.setLayoutParams(layoutParams);
                        } else {
                            // Hidden until the fill animation ends, so it does not sit at a stale
                            // position while the bar grows.
                            pointView.setVisibility(View.INVISIBLE);

                            // The animation waits 300ms before it starts.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // skip if the row was recycled for another task meanwhile
                                    if (progress == (Integer) progressBar.getTag()) {
                                        // ObjectAnimator finds setProgress on this object by
                                        // reflection from the property name "progress". It calls
                                        // it with values from 0 up to progress over 600ms.
                                        ObjectAnimator ofInt = ObjectAnimator.ofInt(new UnMixObject() {
                                            public void setProgress(int progress) {
                                                if (progressBar != null)
                                                    progressBar.setProgress(progress);
                                            }
                                        }, "progress", 0, progress);
                                        ofInt.setInterpolator(interpolator);
                                        ofInt.setDuration(600);
                                        ofInt.addListener(new AnimatorAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                // After the fill, the marker is placed at the fill
                                                // end. For example, a 600px bar at 40 gives a
                                                // leftMargin of 600 × 0.40 − 10dp = 240px − 10dp.
                                                pointView.setVisibility(View.VISIBLE);
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
                                                layoutParams.leftMargin = (int) (progressBar.getWidth() * (progressBar.getProgress() / 100F) - DisplayUtils.dpToPx(10));
                                                pointView.setLayoutParams(layoutParams);


                                                // Bounces the marker up by half its own height and
                                                // back. 300ms per pass with 7 repeats in REVERSE
                                                // mode gives 8 passes, 2400ms in all, ending at the
                                                // start.
                                                TranslateAnimation animation1 = new TranslateAnimation(
                                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                                                        , TranslateAnimation.RELATIVE_TO_SELF,0.0f, TranslateAnimation.RELATIVE_TO_SELF
                                                        ,-0.5f);
                                                animation1.setDuration(300);
                                                animation1.setRepeatCount(7);
                                                animation1.setRepeatMode(Animation.REVERSE);
                                                pointView.setAnimation(animation1);
                                                animation1.start();
                                            }
                                        });
                                        ofInt.start();
                                    }
                                }
                            }, 300);
                        }
                    }

                    ((TextView) holder.findView(R.id.item_name)).setText(item.name);
                    ((TextView) holder.findView(R.id.item_tips)).setText(item.tips);
                    ((TextView) holder.findView(R.id.item_task_tips)).setText(item.task_tips_str);
                    ((TextView) holder.findView(R.id.item_level_rule_1)).setText(String.valueOf(item.max_star));
                    ((TextView) holder.findView(R.id.item_level_rule_2)).setText(item.next_level);

                    // Each type sets the background, button color, progress drawable and button
                    // action. A task_type outside 1 to 8 matches no case, so a recycled view keeps
                    // the previous task's styling and listener.
                    switch (item.task_type) {
                        case 1:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_diandu);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_diandu));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_diandu_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 1);
                                }
                            });
                            break;
                        case 2:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_kouyu);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_kouyu));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_kouyu_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Checks run in order: a rate unlock shows RateDialog,
                                    // otherwise a share unlock shows ShareDialog. Only when
                                    // neither applies is the analytics event logged and
                                    // BookShelfListActivity opened with extra_boolean true.
                                    if (UnlockHelper.isRateUnlocked(2)) {
                                        new RateDialog(LearningProgressActivity.this, "口语评测").show();
                                    } else if (UnlockHelper.isShareUnlocked(2)) {
                                        new ShareDialog(LearningProgressActivity.this, "分享解锁", "口语评测", true).show();
                                    } else {
                                        Analytics.onEvent(LearningProgressActivity.this, "self_goto_spoken");
                                        Intent intent = new Intent(LearningProgressActivity.this, BookShelfListActivity.class);
                                        intent.putExtra("extra_boolean", true);
                                        startActivity(intent);
                                    }
                                }
                            });
                            break;
                        case 3:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_waijiao);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_waijiao));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_waijiao_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 3);
                                }
                            });
                            break;
                        case 4:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_fenji);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_fenji));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_fenji_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 4);
                                }
                            });
                            break;
                        case 5:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_peiyin);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_peiyin));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_peiyin_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 5);
                                }
                            });
                            break;
                        case 6:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_cartoon);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_cartoon));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_cartoon_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 6);
                                }
                            });
                            break;
                        case 7:
                            // No progress drawable is set for type 7 because its progress block is
                            // hidden. The reward counts come from current_star and eggs instead.
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_rewords);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_rewords));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Analytics.onEvent(LearningProgressActivity.this, "self_goto_rewords");
                                    startActivity(new Intent(LearningProgressActivity.this, CertificateWallActivity.class));
                                }
                            });
                            ((TextView) holder.findView(R.id.item_rewords_start_num)).setText(String.valueOf(item.current_star));
                            ((TextView) holder.findView(R.id.item_rewords_egg_num)).setText(String.valueOf(item.eggs));
                            break;
                        case 8:
                            holder.findView(R.id.item_content).setBackgroundResource(R.drawable.bg_list_item_song);
                            ((TextView) holder.findView(R.id.item_goto)).setTextColor(LayoutInflaterProvider.getColor(R.color.list_item_song));
                            progressBar.setProgressDrawable(LayoutInflaterProvider.getDrawable(R.drawable.bg_list_item_song_progressbar));
                            holder.findView(R.id.item_goto).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The value passed here is 7. In types 1, 3, 4, 5 and 6 it
                                    // equals task_type.
                                    UnlockHelper.showUnlockDialog(LearningProgressActivity.this, 7);
                                }
                            });
                            break;
                    }
                    break;
            }
            return rootView;
        }
    }

    /**
     * Response shape for task_detail, filled through the TypeToken in loadTasks. With Gson's
     * default naming, field names must match the JSON keys.
     */
    public final class LearningProgressData implements UnMix {
        public String name;
        public int star;
        public int vip_type;
        public String grade;

        public String vip_expired_date;
        public int avatar_id;

        public ArrayList<Task> task_list;

    }

    /**
     * One entry of task_list, also reused as the header placeholder. item_type, task_tips_str and
     * progress are set on the client by handleData rather than by the response.
     */
    public final class Task implements UnMix {
        public String name;
        public String tips;
        public ArrayList<String> task_tips;
        public String level;
        public int max_star;
        public int current_star;
        public int task_type;
        public int eggs;
        public String next_level;

        /**
         * Defaults to a task row. handleData still sets it explicitly for every task, and only the
         * header placeholder changes it.
         */
        public int item_type = VIEW_TYPE_TASK;

        public String task_tips_str;

        /**
         * Private, but TaskAdapter and handleData can reach it because they are all nested in the
         * same top-level class.
         */
        private int progress;

    }
}
