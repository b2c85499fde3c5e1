/*
 * Walks the user through a practice test one genre at a time. For each genre it has DBAdapter's
 * test table build a round of questions, wraps the returned cursor in QuestionData, and shows the
 * questions one after another. An answer button grades the choice against the stored answer and
 * saves it in the genre table. The next button writes the judgement to the test table and moves
 * on. When QuestionData has no question left, showResult advances order to the next genre and
 * repeats; after the last genre it opens TestResultActivity and finishes. The fields order, genre,
 * question, judge and answer_flag carry the state shared between these steps.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * テスト問題を表示するActivity
 *
 */
public class TestDisplayActivity extends Activity implements View.OnClickListener {
  
	public ScrollView scrollView;
	private DrawNoteView drawNoteView;
	private QuestionData questionData;
	
	private TextView answerText;									// 回答
	private TextView commentaryText;

	private Cursor cursor;
	private DBAdapter dbAdapter;
	private ArrayList<String> question;

	/** 設定データ */
	private SharedPreferences saveProgram;
	private SharedPreferences.Editor editor;
	private String order;
	private String day = "0";										// プログラム用開催日データ

	public static final String FROM_GENRE = "genre";				// ジャンルからの呼び出しの場合
	public static final String FROM_PROGRAM = "program";

	private String genre;

	/**
	 * Shown as the total in the progress text; the per-genre counts chosen in
	 * preparationNextGenre, 7 + 7 + 10 + 10 + 10, add up to 44.
	 */
	private String testAllQuestionCount = "44";	// 全体問題数
	/**
	 * Incremented once for each displayed question and never reset between genres, so the progress
	 * text counts across the whole test.
	 */
	private int testQuestionNum = 0;				// 問題カウント変数
	/**
	 * Set by clickAnswerButton to CORRECT or INCORRECT and written to the test table by
	 * nextQuestion.
	 */
	private String judge;	// 問題正否コメント
	private final String CORRECT = "correct";
	private final String INCORRECT = "incorrect";

	private final String SEIKAI = "正解";
	private final String FUSEIKAI = "不正解";

	private boolean displayDrawNote = false;			// drawNoteが表示されているかどうか
	private boolean displayAnswer = false;
	/**
	 * True once the current question has been answered; clickAnswerButton ignores further taps
	 * until nextQuestion clears it.
	 */
	private boolean answer_flag = false;			// 解答済みフラグ。
	private boolean transitionResult = false; // 結果画面に遷移しているかどうか

	private static long startTime;
	private static final long CLICK_DELAY = 100;

	private FrameLayout programView;

	/**
	 * The size in inches scales text sizes and, above 6 inches, the choice and stock field
	 * heights; width and height hold the display size in pixels.
	 */
	private double inch,width,height;

	// =========================================================================
	// Override methods
	// =========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Point displaySize = DisplaySizeCheck.getDisplayPixel(TestDisplayActivity.this);
		width = displaySize.x;
		height = displaySize.y;
		inch = DisplaySizeCheck.getDisplayInch(TestDisplayActivity.this);
		
		// 内部ファイルへの書き込み準備
		saveProgram = getSharedPreferences("eisei", Context.MODE_PRIVATE);

		// 開始ジャンル取得
		// 順番設定
		order = "0";


		// The test starts with the first genre at order "0"; later genres are read from the
		// database in showResult.
		genre = MainActivity.allGenre[0];

		// 進行状態保持用
		editor = saveProgram.edit();

		setContentView(R.layout.activity_questiondisplay);
		programView = findViewById(R.id.program_view);
		programView.setBackgroundResource(R.mipmap.test_question_background);
		findViewById(R.id.program_interruption).setVisibility(View.INVISIBLE);
		findViewById(R.id.program_backone).setVisibility(View.INVISIBLE);
		findViewById(R.id.answer1_button).setOnClickListener(this);
		findViewById(R.id.answer2_button).setOnClickListener(this);
		findViewById(R.id.answer3_button).setOnClickListener(this);
		findViewById(R.id.answer4_button).setOnClickListener(this);
		findViewById(R.id.answer5_button).setOnClickListener(this);
		findViewById(R.id.answerbatsu_button).setOnClickListener(this);
		findViewById(R.id.next_button).setOnClickListener(this);

		// On screens over 6 inches both fields get a height of 15 pixels per inch, for example 105
		// pixels at 7 inches.
		if(inch > 6){
			LinearLayout choiceField = findViewById(R.id.choice_field);
			ViewGroup.MarginLayoutParams cFP = (ViewGroup.MarginLayoutParams)choiceField.getLayoutParams();
			cFP.height = (int)(15 * inch);
			choiceField.setLayoutParams(cFP);
			LinearLayout stockField = findViewById(R.id.stock_field);
			ViewGroup.MarginLayoutParams sFP = (ViewGroup.MarginLayoutParams)stockField.getLayoutParams();
			sFP.height = (int)(15 *inch);
			stockField.setLayoutParams(sFP);
		}

		// The first round must exist before displayQuestion, which reads questionData.
		preparationNextGenre();
		// 問題表示
		displayQuestion();
	}

	/**
	 * The genre decides how many questions are drawn: 7 for the B genres, 10 for the A genres and
	 * 労働生理, and 0 for any other. setTestRound then stores that round for day and order, and the
	 * cursor from getRound becomes the new questionData.
	 */
	private void preparationNextGenre(){
		int questionAmount;
		switch(genre){
			case "関係法令B":
			case "労働衛生B":
				questionAmount = 7;
				break;
			case "関係法令A":
			case "労働衛生A":
			case "労働生理":
				questionAmount = 10;
				break;

			default:
				questionAmount = 0;
		}

		// カーソル取得
		dbAdapter = new DBAdapter(this, "test");
		dbAdapter.open();
		dbAdapter.setTestRound(day,order,genre,Integer.toString(questionAmount));
		cursor = dbAdapter.getRound(order, genre);

		// 問題インスタンス取得
		questionData = new QuestionData(cursor, genre);

		dbAdapter.close();
	}

	/**
	 * 問題の表示
	 */
	private void displayQuestion() {
		// ジャンル表示
		TextView genre_text = findViewById(R.id.program_title);
		genre_text.setText(questionData.getGenre());
		// Text sizes grow with the screen, e.g. the title is 8 × 5 = 40 dip on a 5-inch screen.
		genre_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(8 * inch));
		genre_text.setTypeface(Typeface.DEFAULT_BOLD);
		genre_text.setTextColor(Color.BLACK);
		// 問題データセット(未回答問題がなければ結果表示)
		if (transitionResult = questionData.setQuestion()) {
			showResult();
		} else {
			testQuestionNum++;
			TextView progressText = findViewById(R.id.program_progress);
			progressText.setText(testQuestionNum + " / " + testAllQuestionCount);
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(2.3 * inch));
			progressText.setTextColor(Color.BLACK);
			question = questionData.getQuestion();
			scrollView = findViewById(R.id.scroll);
			// Posted so the jump to the top runs after the current UI work, leaving the new
			// question scrolled to its start.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			// 設問の表示
			findViewById(R.id.setsumon_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.setsumon_text).setVisibility(View.VISIBLE);
			findViewById(R.id.setsumon_image).setVisibility(View.VISIBLE);
			findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
			findViewById(R.id.answer_margin).setVisibility(View.VISIBLE);
			findViewById(R.id.setsumon_margin).setVisibility(View.VISIBLE);

			findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);

			findViewById(R.id.sentakushi_text).setVisibility(View.VISIBLE);
			((ScaleAnimationImageView)findViewById(R.id.setsumon_image)).resetScale();
			//問題文の表示
			TextView questionText = findViewById(R.id.question_text);
			// question holds the kind at index 0, the question text at 1, the setsumon text or
			// image name at 2, the choices at 3, the answer at 4 and the commentary at 5; "///" in
			// the stored text marks a line break.
			questionText.setText(question.get(1).replaceAll("///","\n"));
			questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(2.7 * inch));
			// 表示する設問の種類(なし or 文章 or 画像)
			// Any kind other than "1", "2" or "3" leaves both the setsumon text and the image
			// visible.
			switch (question.get(0)) {
				// Kind "1" has no setsumon, so the whole block and its margin are hidden.
				case "1":
					findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
					findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
					break;
				case "2":
					((TextView) findViewById(R.id.setsumon_text)).setText(question.get(2).replaceAll("///","\n"));
					((TextView) findViewById(R.id.setsumon_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(2.7 * inch));
					findViewById(R.id.setsumon_image).setVisibility(View.GONE);
					break;
				// Kind "3" names a mipmap resource at index 2, which is looked up by name at run
				// time.
				case "3":
					((ImageView) findViewById(R.id.setsumon_image)).setImageResource(
							getResources().getIdentifier(question.get(2), "mipmap", getPackageName()));
					findViewById(R.id.setsumon_text).setVisibility(View.GONE);
					break;
			}
			// 選択しの表示
			TextView sentakushi_text = findViewById(R.id.sentakushi_text);
			sentakushi_text.setText(question.get(3).replaceAll("///","\n"));
			sentakushi_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(2.7 * inch));
			sentakushi_text.setTypeface(Typeface.DEFAULT);

			// 答え
			TextView answer_text = findViewById(R.id.answer);
			answer_text.setText(question.get(4));
			answer_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4.5 * inch));

			// 解説文
			TextView commentary = findViewById(R.id.kaisetsu_text);
			commentary.setText(question.get(5).replaceAll("///","\n"));
			commentary.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(2.7 * inch));
			// The answer area stays hidden until clickAnswerButton makes it visible.
			findViewById(R.id.kaitoulayout).setVisibility(View.GONE);
		}
		startTime = System.currentTimeMillis();
	}

	/**
	 * 次の問題に行く
	 */
	private void nextQuestion() {
		// 正否記録
		dbAdapter = new DBAdapter(this, "test");
		dbAdapter.open();
		// The judgement for the current question line is saved before displayQuestion replaces the
		// question; the flag is then cleared so the next question accepts an answer.
		dbAdapter.saveProgramJudge(day,order,genre,questionData.getQuestionLine(),judge);
		dbAdapter.close();
		answer_flag = false;
		displayQuestion();
	}

	// 結果画面の表示
	private void showResult(){
		String allGenre[] = MainActivity.allGenre;
		// order counts genres from 0, so order + 1 equal to the genre count means the last genre
		// is done; for example, with five genres, order "4" ends the test.
		if(Integer.parseInt(order)+1 == allGenre.length){
			findViewById(R.id.next_button).setEnabled(false);
			Intent intent = new Intent(this, TestResultActivity.class);
			startActivity(intent);
			finish();
		}else {
			// The next genre is looked up by its order in the test table, and its round is built
			// and shown. If that round is empty, displayQuestion calls back into showResult and
			// advances again.
			order =  Integer.toString(Integer.parseInt(order)+1);
			dbAdapter = new DBAdapter(this, "test");
			dbAdapter.open();
			genre = dbAdapter.getGenre(order);
			dbAdapter.close();
			preparationNextGenre();
			displayQuestion();
		}
	}

	// =========================================================================
	// Override methods
	// =========================================================================
	@Override
	public void onClick(View v) {
		// Each choice button passes its digit, and the batsu button passes "×", as the string
		// compared with the stored answer.
		switch(v.getId()){
			case R.id.answer1_button:
				clickAnswerButton("1");
				break;
			case R.id.answer2_button:
				clickAnswerButton("2");
				break;
			case R.id.answer3_button:
				clickAnswerButton("3");
				break;
			case R.id.answer4_button:
				clickAnswerButton("4");
				break;
			case R.id.answer5_button:
				clickAnswerButton("5");
				break;
			case R.id.answerbatsu_button:
				clickAnswerButton("×");
				break;
			case R.id.next_button:
				nextQuestion();
				break;
		}

	}

	/**
	 * Only the first tap on a question is graded. The choice is compared with the answer at index
	 * 4, the verdict is shown in red or blue, and the judgement is saved as stock for the genre
	 * and question line in the genre table.
	 */
	public void clickAnswerButton(String answer){
		if(!answer_flag) {
			TextView seigo_text = findViewById(R.id.seigo_text);
			// 回答が合っていたか判定＆判定表示
			if (answer.equals(question.get(4))) {
				judge = CORRECT;
				seigo_text.setText(SEIKAI);
				seigo_text.setTextColor(ContextCompat.getColor(this, R.color.red));
			} else {
				judge = INCORRECT;
				seigo_text.setText(FUSEIKAI);
				seigo_text.setTextColor(ContextCompat.getColor(this, R.color.blue));
			}
			seigo_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4.5 * inch));
			findViewById(R.id.kaitoulayout).setVisibility(View.VISIBLE);
			dbAdapter = new DBAdapter(this, "genre");
			dbAdapter.open();
			dbAdapter.saveStock(genre, questionData.getQuestionLine(), judge);
			dbAdapter.close();
			findViewById(R.id.answer_margin).setVisibility(View.GONE);
			answer_flag = true;
		}
	}

	/** 戻るボタンを無効にする */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press of the back key is consumed; other keys and actions get the default
		// handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
