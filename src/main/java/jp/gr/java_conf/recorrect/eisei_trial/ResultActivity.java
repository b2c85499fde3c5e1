/*
 * Shows the result of a study session and updates saved progress, with the mode taken from the
 * "FROM" intent extra ("program", "genre" or "stock"). In program mode it scores the current
 * program's provisional correct answers against a pass line read from the database. On a pass it
 * moves the saved order and day forward, or resets them, and starts the next program round; on a
 * fail it restores the judgements so the program can be retried. Genre and stock modes show a
 * score or a stock count and delete their provisional records. Every branch leaves its preference
 * edits to one apply near the end, and every button handler ignores taps for two seconds after the
 * screen opens.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Each branch of onCreate hides the buttons that do not apply, so each outcome leaves only its own
 * navigation. The four click handlers are the only way to leave, because the back key is
 * swallowed.
 */
public class ResultActivity extends Activity {

    /**
     * Opened and closed again inside one branch of onCreate; it is not used after onCreate
     * returns.
     */
    private DBAdapter dbAdapter;
    private SharedPreferences saveProgram;
    /**
     * Edits made through this editor take effect only at the single apply near the end of
     * onCreate, after the branch has run.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds the mode from the intent; onClickRetryButton forwards it and onClickReturnButton uses
     * it to choose the screen to go back to.
     */
    private String from;
    private String genre;
    private String day;
    private String order;
    /**
     * Static, so it is shared by every instance of this activity. It is set when onCreate finishes
     * and read by all four button handlers.
     */
    private static long startTime;
    private static final long CLICK_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        LinearLayout layout = findViewById(R.id.result_view);
        saveProgram = getSharedPreferences("eisei", Context.MODE_PRIVATE);
        editor = saveProgram.edit();

        //[01]各種初期化処理
        double inch = DisplaySizeCheck.getDisplayInch(this);
        Intent receive = getIntent();
        from = receive.getStringExtra("FROM");
        ImageButton result_next = findViewById(R.id.result_next);
        ImageButton result_retry = findViewById(R.id.result_retry);
        ImageButton result_returnTop = findViewById(R.id.result_returntop);
        ImageButton result_return = findViewById(R.id.result_return);
        String comment = "";

        //[02]学習状況に応じて処理を変える。
        if (from.equals("program")){
            //[03]DB接続
            dbAdapter = new DBAdapter(this, "program");
            dbAdapter.open();
            //[04]データ取得、仮正解数取得、正答率計算
            genre = saveProgram.getString("ProgramGenre", "");
            // Day and order are kept as strings because every DBAdapter query in this branch takes
            // them in that form.
            day =Integer.toString(saveProgram.getInt("Days", 0));//自動で保存したデータ
            order = Integer.toString(saveProgram.getInt("ProgramOrderNum", 0));//自動で保存したデータ
            layout.setBackgroundResource(R.mipmap.program_background);
            Cursor pc = dbAdapter.getProgramData(day, order, genre);
            Cursor pcj = dbAdapter.getProgramProvisionalCorrect(day, order, genre);
            // The product is taken before dividing, so the rate is a whole percent rounded down:
            // 15 of 20 gives 1500/20 = 75, and 2 of 3 gives 200/3 = 66.
            int correctRate = pcj.getCount()*100 / pc.getCount();

            //[05]文字サイズの動的変更。結果を表示
            TextView resultscoreLabel = findViewById(R.id.result_resultscore_label);//固定テキスト
            resultscoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            resultscoreLabel.setTextColor(Color.BLACK);
            TextView score = findViewById(R.id.result_score);
            String scoreStr = String.valueOf(pcj.getCount())+" / "+String.valueOf(pc.getCount())+" 問";//"15/20問"
            // Both cursors are closed only after the score string has read their counts. The rate
            // was already computed above.
            pc.close();
            pcj.close();
            score.setText(scoreStr);
            score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            score.setTextColor(Color.BLACK);
            TextView resultpercentageLabel = findViewById(R.id.result_resultpercentage_label);//固定テキスト
            resultpercentageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            resultpercentageLabel.setTextColor(Color.BLACK);
            TextView percentage = findViewById(R.id.result_percentage);
            String percentageStr = String.valueOf(correctRate) + "%";//"75%"
            percentage.setText(percentageStr);
            percentage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            percentage.setTextColor(Color.BLACK);

            //[06]コメント表示。ボタン表示処理
            String wallStr = dbAdapter.getWall(day, order, genre);//合格最低ライン
            // The pass line is parsed as a whole percent, so a value that is not an integer would
            // make parseInt throw here.
            int wall = Integer.parseInt(wallStr);
            result_return.setVisibility(View.GONE);//プログラムは合格でないと進めないので、戻るボタンはなし。
            // Passing needs the rate to reach the line or go above it; 80% against a line of 80
            // counts as a pass.
            if (correctRate >= wall){//[06-01]合格。ラウンド更新。結果画面の表示変更
                dbAdapter.unsetProgramRound(day, order, genre);//ラウンドを解除
                //プログラム数・日数をプリファレンスから取得
                int orderCount = saveProgram.getInt("ProgramOrderCount", 0);
                int dayCount = saveProgram.getInt("DayCount", 0);
                int dayNum = Integer.parseInt(day);
                int orderNum = Integer.parseInt(order);
                orderNum++;//一つ進める
                // An example with orderCount 3: finishing order 1 gives 2 < 3, so the learner
                // moves to order 2. Finishing order 2 gives 3, which is not below 3, so the day
                // rolls over.
                if (orderNum < orderCount){//プログラムを進める（orderを更新する）
                    result_retry.setVisibility(View.GONE);
                    result_returnTop.setVisibility(View.GONE);
                    editor.putInt("ProgramOrderNum", orderNum);
                    order = Integer.toString(orderNum);
                    comment = "正解割合が" + wall + "%に達しました。\n次のプログラムに進みます。";
                }else{//1日分終了。order状態を0にして、dayを一つ進める。daycountを超えたら、学習終了画面
                    dayNum++;
                    orderNum = 0;//オーダーは原則0に戻して使用。
                    // An example with dayCount 5: finishing day 1 gives dayNum 2 < 5, so Days
                    // becomes 2 and the order goes back to 0. Finishing day 4 gives 5, which
                    // reaches the end of the trial.
                    if (dayNum < dayCount){//1日分のプログラムが終了。次のプログラムへアナウンス。ボタンタップでトップ画面へ戻るだけ。
                        result_next.setVisibility(View.GONE);
                        result_retry.setVisibility(View.GONE);
                        editor.putInt("Days", dayNum);
                        editor.putInt("ProgramOrderNum", orderNum);
                        day = Integer.toString(dayNum);
                        order = "0";
                        comment = "正解割合が" + wall + "%に達しました。\n本日のプログラムが終了しましたので、トップ画面に戻ります。";
                    }else{//学習終了
                        result_next.setVisibility(View.GONE);
                        result_retry.setVisibility(View.GONE);
                        // Day and order are reset to 0, so the round started below is the very
                        // first program again.
                        editor.putInt("Days", 0);
                        editor.putInt("ProgramOrderNum", 0);
                        day = Integer.toString(0);
                        order = "0";
                        dbAdapter.deleteAllJudge();//判定を全て削除
                        comment = "正解割合が" + wall + "%に達しました。\n全ての体験版プログラムが終了しました。続きは製品版で学習できます。" + " \n\n" + "製品版の購入をご検討いただけますと幸いです。";
                    }
                }
                // This runs for all three pass outcomes, using the day and order just updated.
                // Genre therefore now names the next program, and that is also the key the learned
                // flag is written under further down.
                genre = dbAdapter.getProgramGenre(day, order);//次のprogramのgenre取得（最新化）
                dbAdapter.setProgramRound(day, order, genre);//次のプログラムラウンドを開始
            }else{//[06-02]不合格。やり直し
                result_next.setVisibility(View.GONE);
                result_returnTop.setVisibility(View.GONE);
                // This runs on a fail only. No preference is changed, so the same day, order and
                // genre are scored again on retry.
                dbAdapter.replaceJudge(day, order, genre);//仮正解を元に戻す
                comment = "ここでは正解割合が" + wall + "%になるまで復習を行ってください。";
            }
            dbAdapter.close();

            //[07]スコアバーカラーのアニメーション
            ProgressBar scoreBar = findViewById(R.id.result_scoreBar);
            // The bar fills from 0 to the rate over 800 ms after a 1000 ms delay.
            ObjectAnimator anim = ObjectAnimator.ofInt(scoreBar, "progress", 0, correctRate);
            anim.setDuration(800);
            anim.setStartDelay(1000);
            anim.start();

            //[08]スコアバーの合格ライン
            Point size = DisplaySizeCheck.getDisplayPixel(ResultActivity.this);
            // The usable track is taken as 78% of the screen width in pixels.
            double leftLine = size.x * 0.78;//左からの余白
            ImageView scoreBarLine = findViewById(R.id.result_scoreBarLine);
            scoreBarLine.setImageResource(R.mipmap.result_scorebar_line);
            // The pass mark sits at the same fraction of the track as the pass line: on a 1080 px
            // screen with a line of 80, the x position is 842.4 × 0.8 = 673.92.
            scoreBarLine.setX( (float)(leftLine * wall/100.0) );

            // At 100 the mark would sit at the very end of the track, x = leftLine.
            if (wall == 100){//結果カラーの%が競合しないように
                scoreBarLine.setVisibility(View.INVISIBLE);
            }


        }else if (from.equals("genre")){
            //***テーマ別学習***
            //[03]DB接続
            dbAdapter = new DBAdapter(this, "genre");
            dbAdapter.open();
            //[04]データ取得、仮正解数取得、正答率計算
            layout.setBackgroundResource(R.mipmap.genre_background);
            genre = saveProgram.getString("GenreGenre", "");
            // Genre and stock modes always query with order "0".
            order = "0";
            Cursor gc = dbAdapter.getData(order, genre);
            Cursor gcj = dbAdapter.getProvisionalCorrect(order, genre);
            // The rate is a whole percent rounded down, as in program mode, but it is only
            // displayed here; genre mode has no pass line.
            int correctRate = gcj.getCount()*100 / gc.getCount();

            //[05]文字サイズの動的変更。結果を表示
            TextView resultscoreLabel = findViewById(R.id.result_resultscore_label);//固定テキスト
            resultscoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            resultscoreLabel.setTextColor(Color.BLACK);
            TextView score = findViewById(R.id.result_score);
            String scoreStr = String.valueOf(gcj.getCount())+" / "+String.valueOf(gc.getCount())+" 問";//"15/20問"
            gc.close();
            gcj.close();
            score.setText(scoreStr);
            score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            score.setTextColor(Color.BLACK);
            TextView resultpercentageLabel = findViewById(R.id.result_resultpercentage_label);//固定テキスト
            resultpercentageLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            resultpercentageLabel.setTextColor(Color.BLACK);
            TextView percentage = findViewById(R.id.result_percentage);
            String percentageStr = String.valueOf(correctRate) + "%";//"75%"
            percentage.setText(percentageStr);
            percentage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*5f));
            percentage.setTextColor(Color.BLACK);

            //[06]仮正解レコードを削除
            dbAdapter.deleteJudge(order, genre);
            // The provisional records are deleted before closing, so every genre session is scored
            // from scratch.
            dbAdapter.close();

            //[07]スコアバーカラーのアニメーション
            ProgressBar scoreBar = findViewById(R.id.result_scoreBar);
            ObjectAnimator anim = ObjectAnimator.ofInt(scoreBar, "progress", 0, correctRate);
            anim.setDuration(800);
            anim.setStartDelay(1000);
            anim.start();

            //[08]スコアバーの合格ライン
            Point size = DisplaySizeCheck.getDisplayPixel(ResultActivity.this);
            double leftLine = size.x * 0.78;//左からの余白
            ImageView scoreBarLine = findViewById(R.id.result_scoreBarLine);
            scoreBarLine.setImageResource(R.mipmap.result_scorebar_line);
            // The mark is positioned at the full track width but then hidden, because there is no
            // pass line to show.
            scoreBarLine.setX( (float)leftLine );
            scoreBarLine.setVisibility(View.INVISIBLE);

            //[06]ボタン表示処理。コメント表示処理
            result_next.setVisibility(View.GONE);
            result_retry.setVisibility(View.GONE);
            result_returnTop.setVisibility(View.GONE);
            comment = "ストック機能を有効に活用して、全ての問題が解けるようになるまで何週も繰り返し勉強してください。";//不合格画面がない。


        }else if(from.equals("stock")){
            //***ストック問題***
            //[03]DB接続
            dbAdapter = new DBAdapter(this, "genre");
            dbAdapter.open();
            //[04]データ取得、ストック数取得
            layout.setBackgroundResource(R.mipmap.genre_question_background);
            genre = saveProgram.getString("GenreGenre", "");
            order = "0";
            // Only the count of this cursor is used, for the comment text.
            Cursor sc = dbAdapter.getStock(order, genre);

            //[05]結果表示エリアを非表示
            View score = findViewById(R.id.result_resultscore_area);
            // The whole score, percentage and bar areas and their spacing margins are removed, so
            // the comment is the only content.
            score.setVisibility(View.GONE);
            View percentage = findViewById(R.id.result_resultpercentage_area);
            percentage.setVisibility(View.GONE);
            View scoreBar = findViewById(R.id.result_scoreBar_area);
            scoreBar.setVisibility(View.GONE);
            View margin1 = findViewById(R.id.result_margin1);
            margin1.setVisibility(View.GONE);
            View margin2 = findViewById(R.id.result_margin2);
            margin2.setVisibility(View.GONE);
            View margin3 = findViewById(R.id.result_margin3);
            margin3.setVisibility(View.GONE);
            comment = "現在" + sc.getCount() + "問ストックされています。\n\nストックされている苦手な問題が解けるようになってきたら、模擬テストに挑戦してみてください。";
            sc.close();

            //[06]仮正解レコードを削除
            dbAdapter.deleteStockJudge(order, genre);
            // The stock judgements are cleared before closing, so the next stock session starts
            // with none.
            dbAdapter.close();
            //[07]ボタン表示処理
            result_next.setVisibility(View.GONE);
            result_retry.setVisibility(View.GONE);
            result_returnTop.setVisibility(View.GONE);

        }else{
            //***模擬テスト***
            if (from.equals("test")){
            }
        }


        //[07]ジャンルの学習済みフラグをプリファレンスに保存
        editor.putBoolean(genre, true);
        // This single apply saves all the Days and ProgramOrderNum edits from the program branch
        // together with the learned flag.
        editor.apply();

        //[05-03]コメント表示
        TextView commentView = findViewById(R.id.result_comment);
        // The comment text is scaled from the same screen inches as the score labels, but at 3
        // instead of 5 per inch.
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch*3f));
        commentView.setTextColor(Color.BLACK);
        commentView.setText(comment);

        // This is stamped last, so the two-second tap guard counts from the end of setup.
        startTime = System.currentTimeMillis();

    }

    //***リトライボタンタップ***
    public void onClickRetryButton(View view){
        long currentTime = System.currentTimeMillis();
        long difTime = currentTime - startTime;
        // Taps within 2000 ms of the screen opening are ignored and do nothing. This guard is
        // shared by all four handlers.
        if (difTime > CLICK_DELAY){
            Intent intent = new Intent(ResultActivity.this, QuestionDisplayActivity.class);
            // The mode is passed on so the question screen replays the same kind of session.
            intent.putExtra("FROM", from);
            startActivity(intent);
            finish();
        }
    }

    //***NEXTボタンタップ***
    public void onClickNextButton(View view){
        long currentTime = System.currentTimeMillis();
        long difTime = currentTime - startTime;
        if (difTime > CLICK_DELAY){
            // In program mode this button stays visible only when the next program is on the same
            // day, and the order is already saved.
            Intent intent = new Intent(ResultActivity.this, ProgramDescriptionActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //***トップへ戻るボタンタップ***
    public void onClickReturnTopButton(View view){
        long currentTime = System.currentTimeMillis();
        long difTime = currentTime - startTime;
        if (difTime > CLICK_DELAY){
            // This button is visible after a day is completed or the whole trial is finished.
            Intent intent = new Intent(ResultActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    //***戻るボタンタップ***
    public void onClickReturnButton(View view){
        long currentTime = System.currentTimeMillis();
        long difTime = currentTime - startTime;
        if (difTime > CLICK_DELAY){
            // GenreDescriptionActivity is the default for any mode other than "test". In program
            // mode this button is hidden, so it never leads back to a program screen.
            Intent intent = new Intent(ResultActivity.this, GenreDescriptionActivity.class);
            if (from.equals("genre") || from.equals("stock")){
                intent = new Intent(ResultActivity.this, GenreDescriptionActivity.class);
            }else if (from.equals("test")){
                intent = new Intent(ResultActivity.this, TestDescriptionActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    //***戻るボタン制御***
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are inspected. Key-up events, including the back key's, go straight
        // to default handling below.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    // The back key breaks out of the switch and reaches return true, so its
                    // key-down is consumed and never dispatched.
                    break;
                default:
                    // Every other key-down gets default handling.
                    return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }



}
