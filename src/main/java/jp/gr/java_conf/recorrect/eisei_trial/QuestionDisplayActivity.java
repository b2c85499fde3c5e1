/*
 * Shows a question set one question at a time for program, genre or stock study, picked by the
 * "FROM" intent extra. onCreate reads the mode's genre and order from the "eisei" preferences,
 * loads a QuestionData from a DBAdapter cursor and starts after the answered questions.
 * displayQuestion advances to the next line, marks it "unanswered" in the database and fills the
 * views from its fields. An answer button grades the question once, and the next button stores
 * that judge and shows the following question until none remain, which opens ResultActivity. On
 * the first suitable launch, a full-screen description overlay is also added through the
 * WindowManager.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class QuestionDisplayActivity extends Activity implements View.OnClickListener {

    public static final String FROM_PROGRAM = "program";
    public static final String FROM_GENRE = "genre";
    public static final String FROM_STOCK = "stock";
    public static final String FROM_TEST = "test";

    private static final long CLICK_DELAY = 100;
    private static long startTime;

    /**
     * Screen size in inches. Every text size and the enlarged row heights are derived from it.
     */
    private double inch;

    /**
     * CORRECT and INCORRECT are the judge values written to the database, while SEIKAI and
     * FUSEIKAI are the matching labels shown on screen.
     */
    private final String CORRECT = "correct", INCORRECT = "incorrect";

    private Cursor cursor;
    private FrameLayout programView;
    private String from;
    private String genre;
    private QuestionData questionData;
    /**
     * Set by clickAnswerButton and written to the database by nextQuestion.
     */
    private String judge;
    /**
     * Stays "0" except in program mode, where it comes from the preferences.
     */
    private String order;
    private String day;

    public ScrollView scrollView;
    private SharedPreferences saveProgram;
    private SharedPreferences.Editor editor;
    private DBAdapter dbAdapter;

    private boolean displayDrawNote = false;
    private boolean displayAnswer = false;

    /**
     * Becomes true once setQuestion reports that no question is left.
     */
    private boolean transitionResult = false;

    /**
     * True only while the description view is attached. Every removeView checks it first because
     * removing a view that is not attached throws.
     */
    private boolean disp_firstDescription = false;
    private View firstDescription_view;
    private WindowManager windowManager;

    private final String SEIKAI = "正解", FUSEIKAI = "不正解";

    private String interruptionMessage;

    /**
     * True once the shown question has been graded. It blocks a second grading until the app moves
     * to another question.
     */
    private boolean answer_flag = false;
    /**
     * Fields of the current line: 0 is the display pattern, 1 the question, 2 extra text or an
     * image name, 3 the choices, 4 the correct answer and 5 the explanation.
     */
    private ArrayList<String> question;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inch = DisplaySizeCheck.getDisplayInch(this);

        saveProgram = getSharedPreferences("eisei", Context.MODE_PRIVATE);
        editor = saveProgram.edit();

        //どのボタンからきたか
        Intent intent = getIntent();
        // Selects the mode. It must be present, because from.equals is called on it below.
        from = intent.getStringExtra("FROM");

        //次の問題へ進む用の情報
        genre = saveProgram.getString("GenreGenre", "");
        order = "0";

        interruptionMessage = getString(R.string.alert_genre_message);

        //最初のアクセスなら説明表示
        if (saveProgram.getBoolean("FirstDescription", false)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            // The flag is cleared before the overlay is shown, so the description appears only on
            // one launch, the first with the permission to draw over other apps.
            editor.putBoolean("FirstDescription", false);
            editor.apply();
            disp_firstDescription = true;
            LayoutInflater layoutInflater = LayoutInflater.from(this);

            int ofl_type;
            // Android O and later only accept TYPE_APPLICATION_OVERLAY for app overlays, while
            // earlier versions use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ofl_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }else{
                ofl_type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    ofl_type,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent because it is attached directly to the WindowManager, above
            // the activity's own layout.
            firstDescription_view = layoutInflater.inflate(R.layout.firstprogramdescription, null);
            ImageButton imageButton = firstDescription_view.findViewById(R.id.return_btn);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (disp_firstDescription) {
                        windowManager.removeView(firstDescription_view);
                        disp_firstDescription = false;
                    }
                }
            });

            // The overlay stays until its return button is tapped, the user leaves the screen or
            // the activity stops.
            windowManager.addView(firstDescription_view, params);
        }


        //プログラム学習の時
        if (from.equals(FROM_PROGRAM)) {

            // Program mode reads the round for the saved day, order and genre from the "program"
            // database.
            dbAdapter = new DBAdapter(this, "program");
            dbAdapter.open();
            genre = saveProgram.getString("ProgramGenre", "");
            day = Integer.toString(saveProgram.getInt("Days", 0));
            order = Integer.toString(saveProgram.getInt("ProgramOrderNum", 0));
            cursor = dbAdapter.getProgramRound(day, order, genre);
            questionData = new QuestionData(cursor, genre);
            Cursor c = dbAdapter.getUnanswered(order, genre);
            int unanswered = c.getCount();
            c.close();
            // Resumes after the answered questions. For example, with 10 questions and 3
            // unanswered rows, the index becomes 7 and displayQuestion shows the eighth question.
            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered);
            // QuestionData has already read all rows into its lists, so the adapter can be closed
            // here.
            dbAdapter.close();

            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.program_question_background);

            // Program mode hides the stock buttons.
            findViewById(R.id.stock_button_field).setVisibility(View.GONE);
            findViewById(R.id.stock_button_margin).setVisibility(View.GONE);

        //ジャンル学習の時
        } else if (from.equals(FROM_GENRE)) {

            dbAdapter = new DBAdapter(this, "genre");
            dbAdapter.open();
            cursor = dbAdapter.getRound(order, genre);
            questionData = new QuestionData(cursor, genre);
            Cursor c = dbAdapter.getUnanswered(order, genre);
            int unanswered = c.getCount();
            c.close();
            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered);
            dbAdapter.close();

            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.genre_question_background);

        //ストックの時
        } else if (from.equals(FROM_STOCK)) {


            dbAdapter = new DBAdapter(this, "genre");
            dbAdapter.open();
            // Stock mode uses the same "genre" database, but the stock queries for both the list
            // and the unanswered count.
            cursor = dbAdapter.getStock(order, genre);
            questionData = new QuestionData(cursor, genre);
            Cursor c = dbAdapter.getStockUnanswered(order, genre);
            int unanswered = c.getCount();
            c.close();
            questionData.setQuestionNum(questionData.getQuestionCount()-unanswered);
            dbAdapter.close();

            setContentView(R.layout.activity_questiondisplay);
            programView = findViewById(R.id.program_view);
            programView.setBackgroundResource(R.mipmap.genre_question_background);

        //テストの時
        } else if (from.equals(FROM_TEST)) {


        }

        //回答ボタン
        Button answer1 = findViewById(R.id.answer1_button);
        answer1.setOnClickListener(this);
        Button answer2 = findViewById(R.id.answer2_button);
        answer2.setOnClickListener(this);
        Button answer3 = findViewById(R.id.answer3_button);
        answer3.setOnClickListener(this);
        Button answer4 = findViewById(R.id.answer4_button);
        answer4.setOnClickListener(this);
        Button answer5 = findViewById(R.id.answer5_button);
        answer5.setOnClickListener(this);
        Button noAnswer = findViewById(R.id.answerbatsu_button);
        noAnswer.setOnClickListener(this);

        //次へボタン
        ImageButton next = findViewById(R.id.next_button);
        next.setOnClickListener(this);

        // Only screens over 6 inches get taller choice and stock rows, and the layout height is in
        // pixels. For example, 8 inches gives 120.
        if (inch > 6) {
            LinearLayout choiceLin = findViewById(R.id.choice_field);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) choiceLin.getLayoutParams();
            params.height = (int) (inch * 15);
            choiceLin.setLayoutParams(params);

            LinearLayout stockLin = findViewById(R.id.stock_field);
            params = (ViewGroup.MarginLayoutParams) stockLin.getLayoutParams();
            params.height = (int) (inch * 15);
            stockLin.setLayoutParams(params);
        }

        displayQuestion();
    }

    //もう一つ前の問題に移る
    public void onClickBackoneButton(View v) {
        // After setQuestion the number is 1-based, so at 1 (the first question) nothing earlier
        // exists and the tap is ignored. On question 3 it becomes 1 and displayQuestion shows
        // index 1, question 2.
        if (!(questionData.getQuestionNum() <= 1)) {
            startTime = System.currentTimeMillis();
            questionData.backQuestionNum();
            // Cleared so that the earlier question can be graded again.
            answer_flag = false;
            displayQuestion();
        }
    }

    //中断ボタン
    public void onClickInterruptionButton(View view) {
        // The positive button closes the screen without calling nextQuestion, so no judge is
        // stored for the shown question. The negative button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionDisplayActivity.this);
        builder.setIcon(R.mipmap.alert_icon);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(interruptionMessage);
        builder.setPositiveButton(R.string.alert_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }
        );
        builder.setNegativeButton(R.string.alert_negative,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
        );
        builder.show();
    }

    private void displayQuestion() {

        //ジャンル名の設定
        TextView genre_title = findViewById(R.id.program_title);
        genre_title.setText(questionData.getGenre());
        genre_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*8));
        genre_title.setTypeface(Typeface.DEFAULT_BOLD);
        genre_title.setTextColor(Color.BLACK);

        //問題セットの取得
        transitionResult = questionData.setQuestion();

        //何問目かの設定
        TextView txt = findViewById(R.id.program_progress);
        txt.setText(questionData.getQuestionNum() + " / " + questionData.getQuestionCount());
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*2.3));
        txt.setTextColor(Color.BLACK);

        //すべての問題を解いたならば
        if (transitionResult == true) {
            showResult();

        //まだ問題があるなら
        } else {
            //未回答に
            if (from.equals(FROM_PROGRAM)) {
                dbAdapter = new DBAdapter(this, "program");
                dbAdapter.open();
                dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), "unanswered");
            } else {
                dbAdapter = new DBAdapter(this, "genre");
                dbAdapter.open();
                if (from.equals(FROM_GENRE)) {
                    dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), "unanswered");
                } else if (from.equals(FROM_STOCK)) {
                    dbAdapter.saveStockJudge(order, genre, questionData.getQuestionLine(), "unanswered");
                }
            }
            dbAdapter.close();

            question = questionData.getQuestion();

            //スクロールを上に
            scrollView = findViewById(R.id.scroll);
            // Posted so that the scroll runs after the new content has been laid out.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            //説問の表示
            findViewById(R.id.setsumon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_text).setVisibility(View.VISIBLE);
            findViewById(R.id.setsumon_image).setVisibility(View.VISIBLE);

            //問題ストック、何も答えないボタンを表示
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);
            findViewById(R.id.answer_margin).setVisibility(View.VISIBLE);

            //余白を表示
            findViewById(R.id.setsumon_margin).setVisibility(View.VISIBLE);
            findViewById(R.id.stock_on_button).setVisibility(View.VISIBLE);

            findViewById(R.id.sentakushi_text).setVisibility(View.VISIBLE);

            //拡大率を戻す
            ScaleAnimationImageView iv = findViewById(R.id.setsumon_image);
            // Clears any zoom left on the image from the previous question.
            iv.resetScale();

            //設問
            TextView setsumon = findViewById(R.id.question_text);
            // "///" inside a field marks a line break.
            setsumon.setText(question.get(1).replaceAll("///", "\n"));
            setsumon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*2.7));

            //説明文
            // Pattern "1" shows only the question, "2" adds the text from field 2, and "3" adds
            // the mipmap image named by field 2. Any other value leaves all of the extra views
            // visible.
            switch (question.get(0)) {
                case "1":
                    findViewById(R.id.setsumon_layout).setVisibility(View.GONE);
                    findViewById(R.id.setsumon_margin).setVisibility(View.GONE);
                    break;
                case "2":
                    TextView setsumon_text = findViewById(R.id.setsumon_text);
                    setsumon_text.setText(question.get(2).replaceAll("///","\n"));
                    setsumon_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*2.7));
                    findViewById(R.id.setsumon_image).setVisibility(View.GONE);
                    break;
                case "3":
                    ImageView setsumon_image = findViewById(R.id.setsumon_image);
                    // For pattern "3", field 2 is looked up as a mipmap resource name in this
                    // package.
                    setsumon_image.setImageResource(getResources().getIdentifier(question.get(2), "mipmap" ,getPackageName()));
                    findViewById(R.id.setsumon_text).setVisibility(View.GONE);
                    break;
            }

            //選択肢
            TextView sentakushi = findViewById(R.id.sentakushi_text);
            sentakushi.setText(question.get(3).replaceAll("///", "\n"));
            sentakushi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*2.7));
            sentakushi.setTypeface(Typeface.DEFAULT);

            //回答
            TextView answer = findViewById(R.id.answer);
            // Field 4 is the correct choice. It sits in kaitoulayout, which stays hidden until an
            // answer button is pressed.
            answer.setText(question.get(4));
            answer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*4.5));

            //解説
            TextView kaisetsu = findViewById(R.id.kaisetsu_text);
            kaisetsu.setText(question.get(5).replaceAll("///","\n"));
            kaisetsu.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*2.7));

            //回答表示枠を非表示に
            LinearLayout ansbtn_flame = findViewById(R.id.kaitoulayout);
            ansbtn_flame.setVisibility(View.GONE);
        }

        //時間をリセット
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Disables the next button so further taps do nothing while the screen closes. FROM is passed
     * on to tell ResultActivity which mode finished.
     */
    private void showResult() {
        ImageButton next = findViewById(R.id.next_button);
        next.setEnabled(false);

        //結果画面へ
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
        finish();
    }

    //ボタンをクリックした時の処理
    @Override
    public void onClick (View v) {
        // The five answer buttons send "1" to "5" and the no-answer button sends "×", each
        // compared with field 4.
        switch (v.getId()) {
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
     * Grades only the first tap per question. For example, if field 4 is "3", tapping answer3 sets
     * CORRECT and shows "正解" in red, and any other button sets INCORRECT and shows "不正解" in blue.
     */
    public void clickAnswerButton(String ans) {
        if (!answer_flag) {
            TextView judge_txt = findViewById(R.id.seigo_text);
            if (ans.equals(question.get(4))) {
                    judge = CORRECT;
                    judge_txt.setText(SEIKAI);
                    judge_txt.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                    judge = INCORRECT;
                    judge_txt.setText(FUSEIKAI);
                    judge_txt.setTextColor(ContextCompat.getColor(this, R.color.blue));
            }

            judge_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (inch*4.5));

            //回答表示枠を表示
            LinearLayout ansbtn_flame = findViewById(R.id.kaitoulayout);
            ansbtn_flame.setVisibility(View.VISIBLE);

            //プログラム学習でないなら
            if (!from.equals("program")) {
                dbAdapter = new DBAdapter(this, "genre");
                dbAdapter.open();
                dbAdapter.saveStock(genre, questionData.getQuestionLine(), judge);
                dbAdapter.close();
            }

            //余白を非表示に
            findViewById(R.id.answer_margin).setVisibility(View.GONE);
            answer_flag = true;
        }
    }

    /**
     * Stores the current judge with the method for the active mode, including test mode, and then
     * shows the next question. The judge is whatever the last grading set.
     */
    private void nextQuestion(){

        if (from.equals(FROM_PROGRAM)) {
            dbAdapter = new DBAdapter(this, "program");
            dbAdapter.open();
            dbAdapter.saveProgramJudge(day, order, genre, questionData.getQuestionLine(), judge);

        }else {
            dbAdapter = new DBAdapter(this, "genre");
            dbAdapter.open();
            if (from.equals(FROM_GENRE)) {
                dbAdapter.saveJudge(order, genre, questionData.getQuestionLine(), judge);
            } else if (from.equals(FROM_STOCK)) {
                dbAdapter.saveStockJudge(order, genre, questionData.getQuestionLine(), judge);
            } else if (from.equals(FROM_TEST)) {
                dbAdapter.saveTestJudge(genre, questionData.getQuestionLine(), judge);
            }
        }
        dbAdapter.close();

        //次の問題へ
        answer_flag = false;
        displayQuestion();
    }

    //ユーザが画面を離れる時の処理
    @Override
    public void onUserLeaveHint() {
        // Removes the overlay when the user leaves for another app, so it does not stay drawn over
        // other screens.
        startTime = System.currentTimeMillis();
        if (disp_firstDescription) {
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }
    }

    //アクティビティが停止した時の処理
    @Override
    public void onStop() {
        // Also covers stops without a user leave hint. The flag makes sure the view is removed
        // only once.
        if (disp_firstDescription) {
            windowManager.removeView(firstDescription_view);
            disp_firstDescription = false;
        }

        super.onStop();
    }

    //戻るボタンを操作不能に
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows the back key on ACTION_DOWN, so the screen can only be left through the
        // interruption dialog or the result screen. All other keys are passed on.
        if ((event.getAction() == KeyEvent.ACTION_DOWN )&&
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
