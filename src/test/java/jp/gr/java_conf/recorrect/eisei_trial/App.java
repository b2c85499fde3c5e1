package jp.gr.java_conf.recorrect.eisei_trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

/** Drives the app as a user does: launches, follows started activities, taps views. */
final class App {

    private static PausedExecutorService executor;

    /** MainActivity created as Android creates it; AsyncTasks wait until {@link #finishTasks()}. */
    static MainActivity start() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first launch, with CreateDB let finish. */
    static MainActivity launch() {
        MainActivity main = start();
        finishTasks();
        return main;
    }

    static void finishTasks() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' click guards (at most 2 s) pass. */
    static void waitClickDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The activity that {@code from} started, created from that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the view showing {@code text}. */
    static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves a question round through the interruption dialog's positive button. */
    static void interrupt(QuestionDisplayActivity question) {
        tap(question, R.id.program_interruption);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the shown question rightly or wrongly and goes on with "next". */
    static void answer(Activity question, boolean right) {
        String answer = text(question, R.id.answer);
        String choice = right ? answer : answer.equals("1") ? "2" : "1";
        tap(question, question.getResources().getIdentifier("answer" + choice + "_button", "id", question.getPackageName()));
        tap(question, R.id.next_button);
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
    }

    static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(context().getDatabasePath("eisei.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static long rows(String table, String where, String... args) {
        SQLiteDatabase db = db();
        long count = DatabaseUtils.queryNumEntries(db, table, where, args);
        db.close();
        return count;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
