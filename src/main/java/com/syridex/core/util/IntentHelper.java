package com.syridex.core.util;

import android.content.Context;
import android.content.Intent;

/**
 * Where a finished task leads: back to the task list, with the task's id.
 */
public class IntentHelper {

    public static Intent createIntent(Context context, int taskId) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.syridex.englishnew.activity.LearningProgressActivity");
        intent.putExtra("task_id", taskId);
        return intent;
    }
}
