/*
 * Drives genre study and the stock through GenreDescriptionActivity and checks the progress labels
 * and the judge and stock columns of the genre table. Wrong answers fill the stock and a stock lap
 * empties it again, while an interrupted lap resumes at its first unanswered question.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Genre study and the stock, started from GenreDescriptionActivity (the top button is the trial's lock). */
@RunWith(RobolectricTestRunner.class)
public class GenreTest {

    /**
     * Built fresh on each call, so the labels are read again from the database.
     */
    private static GenreDescriptionActivity genres() {
        return Robolectric.buildActivity(GenreDescriptionActivity.class).setup().get();
    }

    /** Taps a genre or stock button and answers {@code answers}: true right, false wrong. */
    private static QuestionDisplayActivity study(int button, boolean... answers) {
        // Each call opens a new description screen, so the stock buttons' enabled state reflects
        // the current stock rows.
        GenreDescriptionActivity genres = genres();
        App.tap(genres, button);
        QuestionDisplayActivity question = App.next(genres, QuestionDisplayActivity.class);
        // With no answers given, the caller gets the question screen still showing its first
        // question.
        for (boolean right : answers) App.answer(question, right);
        return question;
    }

    @Test
    public void aGenreLapScoresClearsItsJudgesAndStocksTheWrongAnswers() {
        App.launch();
        GenreDescriptionActivity before = genres();
        assertEquals("0%", App.text(before, R.id.genre_hourei_b_Progress));
        assertEquals("0問", App.text(before, R.id.stock_hourei_b_Progress));
        assertFalse(before.findViewById(R.id.stock_hourei_b_btn).isEnabled());

        QuestionDisplayActivity question = study(R.id.genre_hourei_b_btn);
        assertEquals("関係法令B", App.text(question, R.id.program_title));
        assertEquals("1 / 7", App.text(question, R.id.program_progress));
        // i >= 2 answers the first two wrongly and the other five rightly.
        for (int i = 0; i < 7; i++) App.answer(question, i >= 2);
        ResultActivity result = App.next(question, ResultActivity.class);
        assertEquals("5 / 7 問", App.text(result, R.id.result_score));
        // 5 of 7 is 71.4 percent.
        assertEquals("71%", App.text(result, R.id.result_percentage));
        // Finishing a lap clears every judge in the genre table.
        assertEquals(0, App.rows("genre", "judge IS NOT NULL"));

        // The result screen ignores taps during its click guard, so the return tap must wait.
        App.waitClickDelay();
        App.tap(result, R.id.result_return);
        GenreDescriptionActivity after = App.next(result, GenreDescriptionActivity.class);
        // The two wrong answers of the lap are now stocked, which enables the stock button.
        assertEquals("2問", App.text(after, R.id.stock_hourei_b_Progress));
        assertTrue(after.findViewById(R.id.stock_hourei_b_btn).isEnabled());
        // The lap is finished and its judges are cleared, so progress reads 0% again.
        assertEquals("0%", App.text(after, R.id.genre_hourei_b_Progress));
    }

    @Test
    public void theStockHoldsJustTheWronglyAnsweredQuestions() {
        App.launch();
        // Three wrong answers out of four (false, true, false, false) stock three questions.
        App.interrupt(study(R.id.genre_seiri_btn, false, true, false, false));
        assertEquals(3, App.rows("genre", "stock = 1"));

        QuestionDisplayActivity stock = study(R.id.stock_seiri_btn);
        assertEquals("1 / 3", App.text(stock, R.id.program_progress));
        // Right, wrong, right: two leave the stock and one stays.
        App.answer(stock, true);
        App.answer(stock, false);
        App.answer(stock, true);
        ResultActivity result = App.next(stock, ResultActivity.class);
        assertTrue(App.text(result, R.id.result_comment).startsWith("現在1問ストックされています"));
        // Stock judges are cleared once the stock lap ends.
        assertEquals(0, App.rows("genre", "stock_judge IS NOT NULL"));
        assertEquals(1, App.rows("genre", "stock = 1 AND genre = '労働生理'"));
    }

    @Test
    public void aRoundLeftMidwayCountsItsAnswersAndResumes() {
        App.launch();
        App.interrupt(study(R.id.genre_hourei_b_btn, false, false, false));
        // 3 of 7 answered; the shown fourth one is still unanswered
        assertEquals("42%", App.text(genres(), R.id.genre_hourei_b_Progress));
        // Resumes at the fourth question, the first with no judge.
        assertEquals("4 / 7", App.text(study(R.id.genre_hourei_b_btn), R.id.program_progress));

        // The stock holds the three wrong answers from above; one is answered wrongly before
        // leaving.
        App.interrupt(study(R.id.stock_hourei_b_btn, false));
        assertEquals("2 / 3", App.text(study(R.id.stock_hourei_b_btn), R.id.program_progress));
    }
}
