/*
 * Robolectric tests that walk the daily program from the top screen through its description and
 * questions to the result screen, then check the shown text, which result buttons are visible, the
 * KEY_DAYS and KEY_ORDERNUM preferences and rows of the program table. openProgram and play chain
 * the screens so each test can start from App.launch() and reach a result in two calls. Overlays
 * live in windows outside any activity, so overlay looks for them in the Robolectric window
 * manager shadow. Overlays are only looked for after ShadowSettings.setCanDrawOverlays(true) has
 * been called before opening a screen.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The daily program, moving to another day, resuming. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /** From the top screen's program button through its description into the questions. */
    private static QuestionDisplayActivity openProgram(MainActivity main) {
        // The top button is found by its label string, not by an id.
        App.tap(main, main.getString(R.string.top_program));
        ProgramDescriptionActivity description = App.next(main, ProgramDescriptionActivity.class);
        App.tap(description, description.getString(R.string.btn_next));
        return App.next(description, QuestionDisplayActivity.class);
    }

    /** Answers every question, the first {@code right} rightly, and opens the result. */
    private static ResultActivity play(QuestionDisplayActivity question, int right) {
        // The loop ends only when the question activity finishes, not after a fixed count; i
        // counts answers, so with right = 3 in a five-question program, answers 0 to 2 are right
        // and 3 and 4 are wrong.
        for (int i = 0; !question.isFinishing(); i++) App.answer(question, i < right);
        return App.next(question, ResultActivity.class);
    }

    /**
     * Returns the root of the first added window that contains id, or null, so a null assertion
     * means the overlay was never added or has been removed.
     */
    private static View overlay(Context context, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) if (view.findViewById(id) != null) return view;
        return null;
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    private static boolean visible(ResultActivity result, int id) {
        return result.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void passingTheFirstProgramOpensTheNext() {
        MainActivity main = App.launch();
        // This must be set before the description screen opens, or no calendar overlay is found
        // (see the next test).
        ShadowSettings.setCanDrawOverlays(true);
        App.tap(main, main.getString(R.string.top_program));
        ProgramDescriptionActivity description = App.next(main, ProgramDescriptionActivity.class);
        assertEquals(main.getString(R.string.day_1), App.text(description, R.id.genre_descriptionText));
        assertEquals("関係法令A", App.text(description, R.id.programDiscription_nextprogram));
        View calendar = overlay(description, R.id.cal_1);
        App.waitClickDelay();
        // obtain(downTime 0, eventTime 0, ACTION_UP, x 0, y 0, metaState 0): a bare release sent
        // to the overlay root, after the click delay has passed.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(null, overlay(description, R.id.cal_1));

        App.tap(description, description.getString(R.string.btn_next));
        QuestionDisplayActivity question = App.next(description, QuestionDisplayActivity.class);
        // The button is looked up inside the overlay window because it is not in the activity's
        // own views; the cast selects the tap that takes a view.
        App.tap((View) overlay(question, R.id.return_btn).findViewById(R.id.return_btn));
        assertEquals(null, overlay(question, R.id.return_btn));
        assertEquals("1 / 5", App.text(question, R.id.program_progress));
        App.tap(question, R.id.answer1_button);
        String judge = App.text(question, R.id.seigo_text);
        // Answer button 1 was tapped, so the verdict must be 正解 exactly when the answer text is
        // "1".
        assertTrue(judge.equals(App.text(question, R.id.answer).equals("1") ? "正解" : "不正解"));
        assertEquals(View.VISIBLE, question.findViewById(R.id.kaitoulayout).getVisibility());
        App.tap(question, R.id.next_button);
        assertEquals("2 / 5", App.text(question, R.id.program_progress));
        App.tap(question, R.id.program_backone);
        assertEquals("1 / 5", App.text(question, R.id.program_progress));

        // play restarts counting at question 1 after the step back, so all five answers are right:
        // 5 / 5 and 100%, and no retry button.
        ResultActivity result = play(question, 5);
        assertEquals("5 / 5 問", App.text(result, R.id.result_score));
        assertEquals("100%", App.text(result, R.id.result_percentage));
        assertFalse(visible(result, R.id.result_retry));
        App.waitClickDelay();
        App.tap(result, R.id.result_next);
        ProgramDescriptionActivity next = App.next(result, ProgramDescriptionActivity.class);
        assertEquals("労働衛生A", App.text(next, R.id.programDiscription_nextprogram));
    }

    @Test
    public void withoutTheOverlayPermissionTheProgramShowsNoOverlayUntilItIsGranted() {
        MainActivity main = App.launch();
        QuestionDisplayActivity question = openProgram(main);
        // Without the permission neither overlay appears, yet the question screen still shows its
        // progress.
        assertEquals(null, overlay(question, R.id.cal_1));
        assertEquals(null, overlay(question, R.id.return_btn));
        assertEquals("1 / 5", App.text(question, R.id.program_progress));

        ShadowSettings.setCanDrawOverlays(true);
        App.interrupt(question);
        // Once the permission is granted, reopening the program after an interruption shows the
        // return overlay.
        assertTrue(overlay(openProgram(main), R.id.return_btn) != null);
    }

    @Test
    public void theWallDecidesBetweenPassAndRetry() {
        MainActivity main = App.launch();
        // Three right of five gives 60%, which fails; the later four-of-five run passes, so the
        // pass mark lies above 60% and at or below 80%.
        ResultActivity failed = play(openProgram(main), 3);
        assertEquals("60%", App.text(failed, R.id.result_percentage));
        assertTrue(visible(failed, R.id.result_retry));
        assertFalse(visible(failed, R.id.result_next));
        // A failed run leaves no program row with a judge value.
        assertEquals(0, App.rows("program", "judge IS NOT NULL"));
        App.waitClickDelay();
        App.tap(failed, R.id.result_retry);
        QuestionDisplayActivity retry = App.next(failed, QuestionDisplayActivity.class);
        assertEquals("1 / 5", App.text(retry, R.id.program_progress));

        ResultActivity passed = play(retry, 4);
        assertEquals("4 / 5 問", App.text(passed, R.id.result_score));
        assertTrue(visible(passed, R.id.result_next));
        // Passing the first program moves KEY_ORDERNUM from 0 to 1.
        assertEquals(1, App.prefs().getInt(MainActivity.KEY_ORDERNUM, 0));
    }

    @Test
    public void theLastProgramEndsTheDayAndTheLastDayEndsTheTrial() {
        MainActivity main = App.launch();
        play(openProgram(main), 5);
        // Two passes finish day 1: KEY_DAYS goes to 1 and KEY_ORDERNUM back to 0.
        ResultActivity dayDone = play(openProgram(main), 5);
        assertTrue(App.text(dayDone, R.id.result_comment).contains("本日のプログラムが終了"));
        assertTrue(visible(dayDone, R.id.result_returntop));
        assertFalse(visible(dayDone, R.id.result_next));
        assertEquals(1, App.prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertEquals(0, App.prefs().getInt(MainActivity.KEY_ORDERNUM, 0));

        // Jumps to the second program of day index 2; commit writes at once, so the next screen
        // reads these values.
        App.prefs().edit().putInt(MainActivity.KEY_DAYS, 2).putInt(MainActivity.KEY_ORDERNUM, 1).commit();
        SQLiteDatabase db = App.db();
        // SQLite stores the comparison as 1 or 0, so round is 1 only on the rows of that one
        // program and 0 on every other row.
        db.execSQL("UPDATE program SET round = (day = 2 AND ordernum = 1)");
        db.close();
        ResultActivity trialDone = play(openProgram(main), 5);
        assertTrue(App.text(trialDone, R.id.result_comment).contains("全ての体験版プログラムが終了しました"));
        // The default of 1 makes a missing key fail the check instead of passing as 0.
        assertEquals(0, App.prefs().getInt(MainActivity.KEY_DAYS, 1));
        assertEquals(0, App.rows("program", "judge IS NOT NULL"));
        // After the trial ends, the five rows of the first program are back at round 1.
        assertEquals(5, App.rows("program", "round = 1 AND day = 0 AND ordernum = 0"));
    }

    @Test
    public void aProgramLeftMidwayResumesAtItsFirstUnansweredQuestion() {
        MainActivity main = App.launch();
        QuestionDisplayActivity question = openProgram(main);
        // Stepping back on the first question stays on 1 / 5.
        App.tap(question, R.id.program_backone);
        assertEquals("1 / 5", App.text(question, R.id.program_progress));
        App.answer(question, true);
        App.answer(question, false);
        App.interrupt(question);
        assertTrue(question.isFinishing());

        // Both the right and the wrong answer count as answered, so two answers resume at question
        // 3.
        assertEquals("3 / 5", App.text(openProgram(main), R.id.program_progress));
    }

    @Test
    public void movingToDayThreeStartsItsFirstProgram() {
        MainActivity main = App.launch();
        ShadowSettings.setCanDrawOverlays(true);
        App.tap(main, main.getString(R.string.top_success_road));
        SuccessMenuActivity menu = App.next(main, SuccessMenuActivity.class);
        ListView days = menu.findViewById(R.id.successmenu_list);
        // Three days are listed, and position 2 holds "3日目".
        assertEquals(3, days.getCount());
        assertEquals("3日目", days.getItemAtPosition(2));
        shadowOf(days).performItemClick(2);
        // Pending tasks are run so that the toast and the preference changes are in place before
        // they are checked.
        App.finishTasks();
        assertEquals("「3日目」に移動しました。", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
        assertEquals(2, App.prefs().getInt(MainActivity.KEY_DAYS, 0));
        // The default of 1 makes a missing key fail the check.
        assertEquals(0, App.prefs().getInt(MainActivity.KEY_ORDERNUM, 1));

        MainActivity top = App.next(menu, MainActivity.class);
        App.tap(top, top.getString(R.string.top_program));
        ProgramDescriptionActivity description = App.next(top, ProgramDescriptionActivity.class);
        assertEquals("労働衛生B", App.text(description, R.id.programDiscription_nextprogram));
        View calendar = overlay(description, R.id.cal_1);
        // On day 3, day 2's flag is a check mark, day 3 is marked as today and day 4 shows the
        // empty checkbox.
        assertEquals(R.mipmap.cal_check, flag(calendar, R.id.cal_2_flag));
        assertEquals(R.mipmap.cal_today, flag(calendar, R.id.cal_3_flag));
        assertEquals(android.R.drawable.checkbox_off_background, flag(calendar, R.id.cal_4_flag));
        App.tap(description, description.getString(R.string.btn_next));
        QuestionDisplayActivity question = App.next(description, QuestionDisplayActivity.class);
        // The first program of day 3 has four questions, not five.
        assertEquals("1 / 4", App.text(question, R.id.program_progress));
    }

    /**
     * Returns the resource id the flag's drawable was loaded from, so the test compares resource
     * ids rather than bitmaps.
     */
    private static int flag(View calendar, int id) {
        return shadowOf(((ImageView) calendar.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
