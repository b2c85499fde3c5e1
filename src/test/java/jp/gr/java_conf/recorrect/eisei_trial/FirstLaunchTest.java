/*
 * Runs the app in Robolectric and reads the database file and preferences directly to check the
 * results of the first launch, of a rerun with the update flag removed, and of the
 * overlay-permission flow. App.start keeps background tasks paused, so the dialogs shown while
 * loading can be checked before App.finishTasks lets the loading complete.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** First launch, the update of an old install, the store page. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /**
     * Searches the dialog's whole view tree for the string, so the match holds whichever child
     * view shows the text.
     */
    private static boolean shows(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void firstLaunchBuildsTheTablesFromTheAssets() {
        // The tasks are still paused here, so the loading dialogs are still up.
        MainActivity main = App.start();
        // The first dialog shown is the overlay request, and the latest one is the progress
        // dialog.
        Dialog overlay = ShadowDialog.getShownDialogs().get(0);
        assertTrue(shows(overlay, R.string.alert_overray_message));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        App.finishTasks();
        assertFalse(progress.isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.alert_font_message));
        // schedule.txt: 5+5, 4+5, 4+5 questions; the genre and test tables hold all 10+10+7+7+10
        assertEquals(28, App.rows("program", null));
        // Only the first program of day 0 starts in the round, as saveAllProgramQuestion sets it.
        assertEquals(5, App.rows("program", "round = 1 AND day = 0 AND ordernum = 0"));
        // Every genre question starts in the lap: 10+10+7+7+10 = 44.
        assertEquals(44, App.rows("genre", "round = 1"));
        // None of the 44 test rows is in a round until a test starts.
        assertEquals(44, App.rows("test", "round = 0"));
        assertEquals(7, App.rows("test", "genre = '関係法令B' AND ordernum = 2"));
        // No test has been taken yet, so there is no total.
        assertEquals(0, App.rows("score", null));
        SharedPreferences prefs = App.prefs();
        assertTrue(prefs.getBoolean(MainActivity.KEY_CREATEDB, false));
        assertEquals(3, prefs.getInt(MainActivity.KEY_DAYCOUNT, 0));
        assertTrue(prefs.getBoolean(MainActivity.KEY_FIRSTDESCRIPTION, false));
        assertTrue(prefs.getBoolean(MainActivity.KEY_UPDATE1_0_3, false));
    }

    @Test
    public void overlaySettingsReopenWhileThePermissionIsOff() {
        MainActivity main = App.launch();
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // A result while the permission is still off opens the settings again.
        shadowOf(main).receiveResult(settings, 0, null);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, again.getAction());

        // With the permission granted, the next result starts nothing.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(again, 0, null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anOldInstallGetsItsTextRewrittenAndKeepsItsProgress() {
        App.launch();
        SQLiteDatabase db = App.db();
        // Stands in for progress and outdated text on an install that existed before the update.
        db.execSQL("UPDATE genre SET data = 'old', judge = 'correct' WHERE _id = 1");
        db.execSQL("UPDATE program SET data = 'old' WHERE _id = 28");
        db.close();
        // Removing the flag makes the next launch run the update path, and KEY_DAYS 2 is checked
        // later to be kept.
        App.prefs().edit().remove(MainActivity.KEY_UPDATE1_0_3).putInt(MainActivity.KEY_DAYS, 2).commit();

        MainActivity main = App.start();
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.progressdialog_message_update));
        App.finishTasks();
        // Every genre text was rewritten, and none was left NULL.
        assertEquals(0, App.rows("genre", "data = 'old' OR data IS NULL"));
        assertEquals(0, App.rows("program", "data = 'old'"));
        // Row 1 now has new text but the same judge, since the update rewrites only data.
        assertEquals(1, App.rows("genre", "_id = 1 AND judge = 'correct' AND data LIKE '1\t衛生管理者は、選任すべき%'"));
        assertEquals(2, App.prefs().getInt(MainActivity.KEY_DAYS, 0));
        assertTrue(App.prefs().getBoolean(MainActivity.KEY_UPDATE1_0_3, false));
    }

    @Test
    public void productButtonOpensTheStorePage() {
        // launch() lets loading finish first, so the top screen's buttons are ready.
        MainActivity main = App.launch();
        App.tap(main, main.getString(R.string.top_product));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.gr.java_conf.recorrect.eisei", store.getDataString());
    }
}
