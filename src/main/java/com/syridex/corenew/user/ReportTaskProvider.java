/*
 * Maps an integer type code to one lazily created ReportTask subclass instance held in a static
 * field. Every caller asking for the same code gets the same object and therefore the same
 * accumulated counters. Each of the seven codes has its own field, which stays null until that
 * code is first requested and is never cleared here. Callers obtain a task here, add to its
 * counters, and later start it to upload them.
 */
package com.syridex.corenew.user;

import com.syridex.corenew.user.report.CartoonReportTask;
import com.syridex.corenew.user.report.ClickReadingReportTask;
import com.syridex.corenew.user.report.DubbingReportTask;
import com.syridex.corenew.user.report.GuideReadingReportTask;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.corenew.user.report.ReportTask;
import com.syridex.corenew.user.report.SongReportTask;
import com.syridex.corenew.user.report.TranslateReportTask;

public class ReportTaskProvider {

    /**
     * Type codes accepted by getTask, from 1 to 7; each selects one concrete task class.
     */
    public static final int TYPE_TRANSLATE = 1;
    public static final int TYPE_CARTOON = 2;
    public static final int TYPE_DUBBING = 3;
    public static final int TYPE_CLICK_READING = 4;
    public static final int TYPE_GUIDE_READING = 5;
    public static final int TYPE_QUIZ = 6;
    public static final int TYPE_SONG = 7;

    /**
     * Cached instances, one per type code, shared across the whole process once created.
     */
    private static TranslateReportTask translateTask;
    private static CartoonReportTask cartoonTask;
    private static DubbingReportTask dubbingTask;
    private static ClickReadingReportTask clickReadingTask;
    private static GuideReadingReportTask guideReadingTask;
    private static QuizReportTask quizTask;
    private static SongReportTask songTask;

    /**
     * Returns the cached task for type, creating it first if its field is still null; for example,
     * two calls with TYPE_QUIZ return the same QuizReportTask. A code outside 1 to 7 matches no
     * case, so null is returned and the caller must handle that.
     */
    public static ReportTask getTask(int type) {
        ReportTask result = null;
        switch (type) {
            case TYPE_TRANSLATE:
                if (translateTask == null) {
                    translateTask = new TranslateReportTask();
                }
                result = translateTask;
                break;
            case TYPE_CARTOON:
                if (cartoonTask == null) {
                    cartoonTask = new CartoonReportTask();
                }
                result = cartoonTask;
                break;
            case TYPE_DUBBING:
                if (dubbingTask == null) {
                    dubbingTask = new DubbingReportTask();
                }
                result = dubbingTask;
                break;
            case TYPE_CLICK_READING:
                if (clickReadingTask == null) {
                    clickReadingTask = new ClickReadingReportTask();
                }
                result = clickReadingTask;
                break;
            case TYPE_GUIDE_READING:
                if (guideReadingTask == null) {
                    guideReadingTask = new GuideReadingReportTask();
                }
                result = guideReadingTask;
                break;
            case TYPE_QUIZ:
                if (quizTask == null) {
                    quizTask = new QuizReportTask();
                }
                result = quizTask;
                break;
            case TYPE_SONG:
                if (songTask == null) {
                    songTask = new SongReportTask();
                }
                result = songTask;
                break;
        }
        return result;
    }
}
