/*
 * Lets the user pick a grade from eight labelled views and saves it to the server. The label text
 * is the key: gradeValues maps each label to the number that is sent, and selectedGrade holds the
 * label, so the layout texts must match the map keys exactly. restoreSelection preselects the
 * stored grade, and selectGrade moves the highlight on each tap. Save locks the choices while its
 * request runs and stores the label on success.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.corenew.base.MainApplication;
import com.syridex.core.ToastUtil;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.EventBus2;

import java.util.ArrayList;
import java.util.HashMap;

public class GradeChooseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView grade0View;
    private TextView grade1View;
    private TextView grade2View;
    private TextView grade3View;
    private TextView grade4View;
    private TextView grade5View;
    private TextView grade6View;
    private TextView teacherView;
    /**
     * Holds the eight selectable views in layout order; it is used for highlighting, matching
     * against the stored grade, and locking.
     */
    private ArrayList<View> gradeViews = new ArrayList<>();

    /**
     * Maps label text to the server grade code; for example, "3年级" maps to 4 and "教师" maps to 11.
     */
    private HashMap<String, Integer> gradeValues = new HashMap<>();
    /**
     * Holds the label text of the chosen view, or null while nothing is chosen.
     */
    private String selectedGrade;

    public GradeChooseDialog(Context context) {
        super(context, R.style.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_grade);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        grade0View = (TextView) findViewById(R.id.grade_0);
        gradeViews.add(grade0View);
        grade1View = (TextView) findViewById(R.id.grade_1);
        gradeViews.add(grade1View);
        grade2View = (TextView) findViewById(R.id.grade_2);
        gradeViews.add(grade2View);
        grade3View = (TextView) findViewById(R.id.grade_3);
        gradeViews.add(grade3View);
        grade4View = (TextView) findViewById(R.id.grade_4);
        gradeViews.add(grade4View);
        grade5View = (TextView) findViewById(R.id.grade_5);
        gradeViews.add(grade5View);
        grade6View = (TextView) findViewById(R.id.grade_6);
        gradeViews.add(grade6View);
        teacherView = (TextView) findViewById(R.id.grade_teacher);
        gradeViews.add(teacherView);

        grade0View.setOnClickListener(this);
        grade1View.setOnClickListener(this);
        grade2View.setOnClickListener(this);
        grade3View.setOnClickListener(this);
        grade4View.setOnClickListener(this);
        grade5View.setOnClickListener(this);
        grade6View.setOnClickListener(this);
        teacherView.setOnClickListener(this);

        gradeValues.put("学前", 1);
        gradeValues.put("1年级", 2);
        gradeValues.put("2年级", 3);
        gradeValues.put("3年级", 4);
        gradeValues.put("4年级", 5);
        gradeValues.put("5年级", 6);
        gradeValues.put("6年级", 7);
        gradeValues.put("教师", 11);

        restoreSelection();
    }

    private void saveGrade() {
        // The label is turned into its code before sending, so "学前" sends "1".
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new TypeToken<Object>() {
                }.getType())
                .setParams("action", "change_grade", "grade", String.valueOf(gradeValues.get(selectedGrade)))
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The label, not the code, is stored locally, and restoreSelection matches
                        // against that label next time.
                        MainApplication.currentUser.grade = selectedGrade;
                        EventBus2.post(new UserInfoChangedEvent());
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // the grades can be picked again
                        for (View gradeView : gradeViews) gradeView.setClickable(true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.grade_0:
            case R.id.grade_1:
            case R.id.grade_2:
            case R.id.grade_3:
            case R.id.grade_4:
            case R.id.grade_5:
            case R.id.grade_6:
            case R.id.grade_teacher:
                selectGrade(id);
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_save:
                // TextUtils.isEmpty treats null as empty, so if nothing was preselected or tapped,
                // the prompt is shown instead.
                if (!TextUtils.isEmpty(selectedGrade)) {
                    // The choices are locked first, so a tap during the request cannot change
                    // selectedGrade, which onSuccess stores.
                    disableGradeClicks();
                    saveGrade();
                } else {
                    ToastUtil.show("请选择一个年级");
                }
                break;
        }
    }

    private void restoreSelection() {
        // Preselects the stored grade so Save works without a new tap. If the stored grade matches
        // no label, nothing is highlighted or selected, so Save asks for a grade. Other views keep
        // their layout backgrounds.
        for (int i = 0; i < gradeViews.size(); i++) {
            TextView gradeView = (TextView) gradeViews.get(i);
            if (gradeView.getText().toString().equals(MainApplication.currentUser.grade)) {
                selectedGrade = MainApplication.currentUser.grade;
                gradeView.setBackgroundResource(R.drawable.bg_red_r_30);
            }
        }
    }

    private void selectGrade(int id) {
        for (int i = 0; i < gradeViews.size(); i++) {
            View gradeView = gradeViews.get(i);
            if (gradeView.getId() == id) {
                // findViewById(id) returns the same view as gradeView, whose id matched.
                selectedGrade = ((TextView) findViewById(id)).getText().toString();
                gradeView.setBackgroundResource(R.drawable.bg_red_r_30);
            } else {
                // Every view that is not selected gets the gray background, so after any tap only
                // one view is red.
                gradeView.setBackgroundResource(R.drawable.bg_dark_gray_r_30);
            }
        }
    }

    /**
     * Only the grade views are locked here; close and save stay clickable.
     */
    private void disableGradeClicks() {
        for (int i = 0; i < gradeViews.size(); i++) {
            View gradeView = gradeViews.get(i);
            gradeView.setClickable(false);
        }
    }
}
