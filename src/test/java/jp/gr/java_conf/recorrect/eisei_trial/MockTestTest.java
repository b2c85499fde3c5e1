/*
 * Takes a full mock test through the screens, checks the score, the pass mark, the saved total,
 * the stock and the reset of the test table. It also sets round and judge rows by hand to check
 * the pass rule at its edges.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mock test, from the top screen's test button to its result. */
@RunWith(RobolectricTestRunner.class)
public class MockTestTest {

    /**
     * Goes top screen → description → test screen, checking the description text on the way.
     */
    private static TestDisplayActivity startTest(MainActivity main) {
        App.tap(main, main.getString(R.string.top_test));
        TestDescriptionActivity description = App.next(main, TestDescriptionActivity.class);
        assertEquals(main.getString(R.string.test_description), App.text(description, R.id.test_descriptionText));
        App.tap(description, description.getString(R.string.btn_start));
        return App.next(description, TestDisplayActivity.class);
    }

    @Test
    public void aWholeTestIsScoredSavedAndReset() {
        MainActivity main = App.launch();
        TestDisplayActivity test = startTest(main);
        assertEquals("関係法令A", App.text(test, R.id.program_title));
        // One test draws 10+10+7+7+10 = 44 questions.
        assertEquals("1 / 44", App.text(test, R.id.program_progress));
        App.answer(test, false);
        for (int i = 2; i <= 44; i++) {
            assertEquals(i + " / 44", App.text(test, R.id.program_progress));
            // The genre follows the position: 1–10, 11–20, 21–27, 28–34 and 35–44 map to genres 0
            // to 4.
            assertEquals(MainActivity.allGenre[i <= 10 ? 0 : i <= 20 ? 1 : i <= 27 ? 2 : i <= 34 ? 3 : 4], App.text(test, R.id.program_title));
            App.answer(test, true);
        }
        TestResultActivity result = App.next(test, TestResultActivity.class);
        // The one wrong answer is an A-genre question worth 8 points, so 400 − 8 = 392.
        assertEquals("392点 / 400点", App.text(result, R.id.testresult_resultscore));
        assertEquals("240点 / 400点", App.text(result, R.id.testresult_resultpassscore));
        assertEquals("合格", App.text(result, R.id.testresult_resultjedge));
        assertEquals(1, App.rows("score", "score = 392"));
        // The wrong answer is stocked in the genre table under its genre.
        assertEquals(1, App.rows("genre", "stock = 1 AND genre = '関係法令A'"));
        // The result screen leaves no round or judge in the test table.
        assertEquals(0, App.rows("test", "round = 1 OR judge IS NOT NULL"));
        App.waitClickDelay();
        App.tap(result, result.getString(R.string.btn_return));
        assertTrue(result.isFinishing());

        // A new test starts again at question 1.
        assertEquals("1 / 44", App.text(startTest(main), R.id.program_progress));
        // Right after the new start, exactly ten test rows are in the round with no judge.
        assertEquals(10, App.rows("test", "round = 1 AND judge IS NULL"));
    }

    /** The judgement of a test whose genres (allGenre order) had {@code right} questions answered rightly. */
    private static String judge(int... right) {
        // Questions per genre, in allGenre order.
        int[] amount = {10, 10, 7, 7, 10};
        SQLiteDatabase db = App.db();
        for (int i = 0; i < right.length; i++) {
            // The first amount[i] rows of order i go into the round; no later call sets round back
            // to 0.
            db.execSQL("UPDATE test SET round = 1 WHERE _id IN (SELECT _id FROM test WHERE ordernum = ? LIMIT ?)", new Object[]{i, amount[i]});
            // The first right[i] of those round rows are marked correct.
            db.execSQL("UPDATE test SET judge = 'correct' WHERE _id IN (SELECT _id FROM test WHERE ordernum = ? AND round = 1 LIMIT ?)", new Object[]{i, right[i]});
        }
        db.close();
        // The activity is built with no intent, so it scores purely from the test table. Each call
        // starts from a cleared table, as the test above shows the result screen leaves one.
        return App.text(Robolectric.buildActivity(TestResultActivity.class).setup().get(), R.id.testresult_resultjedge);
    }

    @Test
    public void passingNeeds240PointsAndEachGenresMinimum() {
        App.launch();
        // 8 points a question in the A genres, 10 elsewhere: 40 + 40 + 50 + 50 + 60 = 240
        assertEquals("合格", judge(5, 5, 5, 5, 6));
        // 4 × 8 + 40 + 50 + 50 + 60 = 232, below 240.
        assertEquals("不合格", judge(4, 5, 5, 5, 6));
        // 80 + 80 + 70 + 20 + 100 = 350 points, yet 2 of 7 in the fourth genre still fails.
        assertEquals("不合格", judge(10, 10, 7, 2, 10));
        // 24 + 80 + 70 + 70 + 100 = 344 points, yet 3 of 10 in the first genre still fails.
        assertEquals("不合格", judge(3, 10, 7, 7, 10));
    }
}
