/*
 * Shows how far each of five genres has been answered and how many stocked questions each has,
 * then starts a question session for the genre the user picks. onCreate reads every count from the
 * "genre" table through DBAdapter while it is open, then closes it and registers all ten buttons.
 * Each click stores the genre name under MainActivity.KEY_GENRE_GENRE in the "eisei" preferences.
 * It then opens QuestionDisplayActivity with a FROM extra of "genre" or "stock" and finishes this
 * screen. onClick writes through the editor built at the end of onCreate.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class GenreDescriptionActivity extends Activity implements View.OnClickListener{
	
	//DB
	private DBAdapter dbAdapter_genre;
	
	//データ取得時のキー情報
	public static final String ORDER = "0";
	/**
	 * ORDER is the first argument of every getData, getUnanswered and getStock call below.
	 */
	public static final String DAY = "0";
	
	/**
	 * Scales the text sizes: the description uses inch * 2.4 dip and each count uses inch * 3,
	 * truncated to int, so a 5.0 inch display gives 12 dip and 15 dip.
	 */
	private double inch;	//ディスプレイインチ
	
	/**
	 * Set by onClick just before moveQuestionDiaplay, which passes it on as the "FROM" extra, so
	 * it must be assigned first.
	 */
	private String from;	// (program:プログラム, genre:ジャンル, stock:ストック)
	private SharedPreferences saveProgram;	//SharedPreferences
	/**
	 * Opened on the same "eisei" file that MainActivity.PREF_KEY names; editor is created from
	 * this one.
	 */
	private SharedPreferences saveGenre;	//SharedPreferences
	/**
	 * Created once in onCreate and reused by every click; each putString is followed by apply().
	 */
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genredescription);
		
		//SharedPreferences
		saveProgram = getSharedPreferences("eisei", Context.MODE_PRIVATE);
		
		//ディスプレイのインチを取得
		inch = DisplaySizeCheck.getDisplayInch(this);
		
		//指標のテキストのフォントサイズの調整
		TextView descriptionText = findViewById(R.id.genre_descriptionText);
		descriptionText.setText(getString(R.string.genre_description));
		descriptionText.setTextColor(Color.BLACK);
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.4));
		/************************************
		 * DB
		 * ジャンルごとの問題の達成度状態を取得する
		 *************************************/
		Cursor cursor;
		//全てのデータの長さ
		//未回答データの数を取得
		//各ジャンルの達成度を取得
		dbAdapter_genre = new DBAdapter(this, "genre");
		// The adapter must stay open for every getData, getUnanswered and getStock call below; it
		// is closed only after the last stock query.
		dbAdapter_genre.open();
		//	関係法令A
		TextView hourei_a_Progress = findViewById(R.id.genre_hourei_a_Progress);
		// The same cursor variable is reassigned for each genre; only getCount() is read from it.
		cursor = dbAdapter_genre.getData(ORDER, "関係法令A");
		Cursor unanswered_hourei_a = dbAdapter_genre.getUnanswered(ORDER, "関係法令A");
		// Percent answered is (total - unanswered) * 100 / total in integer arithmetic, so it is
		// truncated: 40 rows with 13 unanswered give 2700 / 40 = 67%. Each genre needs at least
		// one row, because a total of zero would throw ArithmeticException here.
		hourei_a_Progress.setText(((cursor.getCount() - unanswered_hourei_a.getCount()) * 100 / cursor.getCount()) + "%");
		hourei_a_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		hourei_a_Progress.setTextColor(Color.BLACK);
		//	労働衛生A
		TextView eisei_a_Progress = findViewById(R.id.genre_eisei_a_Progress);
		cursor = dbAdapter_genre.getData(ORDER, "労働衛生A");
		Cursor unanswered_eisei_a = dbAdapter_genre.getUnanswered(ORDER, "労働衛生A");
		eisei_a_Progress.setText(((cursor.getCount() - unanswered_eisei_a.getCount()) * 100 / cursor.getCount()) + "%");
		eisei_a_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		eisei_a_Progress.setTextColor(Color.BLACK);
		//	関係法令B
		TextView hourei_b_Progress = findViewById(R.id.genre_hourei_b_Progress);
		cursor = dbAdapter_genre.getData(ORDER, "関係法令B");
		Cursor unanswered_hourei_b = dbAdapter_genre.getUnanswered(ORDER, "関係法令B");
		hourei_b_Progress.setText(((cursor.getCount() - unanswered_hourei_b.getCount()) * 100 / cursor.getCount()) + "%");
		hourei_b_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		hourei_b_Progress.setTextColor(Color.BLACK);
		//	労働衛生B
		TextView eisei_b_Progress = findViewById(R.id.genre_eisei_b_Progress);
		cursor = dbAdapter_genre.getData(ORDER, "労働衛生B");
		Cursor unanswered_eisei_b = dbAdapter_genre.getUnanswered(ORDER, "労働衛生B");
		eisei_b_Progress.setText(((cursor.getCount() - unanswered_eisei_b.getCount()) * 100 / cursor.getCount()) + "%");
		eisei_b_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		eisei_b_Progress.setTextColor(Color.BLACK);
		//	労働生理
		TextView seiri_Progress = findViewById(R.id.genre_seiri_Progress);
		cursor = dbAdapter_genre.getData(ORDER, "労働生理");
		Cursor unanswered_seiri = dbAdapter_genre.getUnanswered(ORDER, "労働生理");
		seiri_Progress.setText(((cursor.getCount() - unanswered_seiri.getCount()) * 100 / cursor.getCount()) + "%");
		seiri_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		seiri_Progress.setTextColor(Color.BLACK);
		
		/************************************
		 * DB
		 * ジャンルごとのストック数を取得する
		 *************************************/

		//	関係法令A
		TextView stock_hourei_a_Progress = findViewById(R.id.stock_hourei_a_Progress);
		// The stock count is the row count of getStock for the genre, shown with the 問 suffix.
		Cursor stock_hourei_a = dbAdapter_genre.getStock(ORDER, "関係法令A");
		stock_hourei_a_Progress.setText(stock_hourei_a.getCount() + "問");
		stock_hourei_a_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		stock_hourei_a_Progress.setTextColor(Color.BLACK);
		//ストック数が0個ならボタンを無効
		if(stock_hourei_a.getCount() < 1){
			findViewById(R.id.stock_hourei_a_btn).setEnabled(false);
		}
		//	労働衛生A
		TextView stock_eisei_a_Progress = findViewById(R.id.stock_eisei_a_Progress);
		Cursor stock_eisei_a = dbAdapter_genre.getStock(ORDER, "労働衛生A");
		stock_eisei_a_Progress.setText(stock_eisei_a.getCount() + "問");
		stock_eisei_a_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		stock_eisei_a_Progress.setTextColor(Color.BLACK);
		//ストック数が0個ならボタンを無効
		if(stock_eisei_a.getCount() < 1){
			findViewById(R.id.stock_eisei_a_btn).setEnabled(false);
		}
		//	関係法令B
		TextView stock_hourei_b_Progress = findViewById(R.id.stock_hourei_b_Progress);
		Cursor stock_hourei_b = dbAdapter_genre.getStock(ORDER, "関係法令B");
		stock_hourei_b_Progress.setText(stock_hourei_b.getCount() + "問");
		stock_hourei_b_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		stock_hourei_b_Progress.setTextColor(Color.BLACK);
		//ストック数が0個ならボタンを無効
		if(stock_hourei_b.getCount() < 1){
			findViewById(R.id.stock_hourei_b_btn).setEnabled(false);
		}
		//	労働衛生B
		TextView stock_eisei_b_Progress = findViewById(R.id.stock_eisei_b_Progress);
		Cursor stock_eisei_b = dbAdapter_genre.getStock(ORDER, "労働衛生B");
		stock_eisei_b_Progress.setText(stock_eisei_b.getCount() + "問");
		stock_eisei_b_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		stock_eisei_b_Progress.setTextColor(Color.BLACK);
		//ストック数が0個ならボタンを無効
		if(stock_eisei_b.getCount() < 1){
			findViewById(R.id.stock_eisei_b_btn).setEnabled(false);
		}
		//	労働生理
		TextView stock_seiri_Progress = findViewById(R.id.stock_seiri_Progress);
		Cursor stock_seiri = dbAdapter_genre.getStock(ORDER, "労働生理");
		stock_seiri_Progress.setText(stock_seiri.getCount() + "問");
		stock_seiri_Progress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3));
		stock_seiri_Progress.setTextColor(Color.BLACK);
		//ストック数が0個ならボタンを無効
		if(stock_seiri.getCount() < 1){
			findViewById(R.id.stock_seiri_btn).setEnabled(false);
		}
		
		// All counts have already been read into the views, so closing here does not affect what
		// is shown.
		dbAdapter_genre.close();
		
		//SharedPreferens(クリックしたジャンル情報を保存するために使う)
		saveGenre = getSharedPreferences("eisei", Context.MODE_PRIVATE);
		
		// The editor must exist before the listeners below are registered, since any click writes
		// through it.
		editor = saveGenre.edit();
		
		//ボタン登録
		//弱点ジャンル
		findViewById(R.id.genre_hourei_a_btn).setOnClickListener(this);
		findViewById(R.id.genre_eisei_a_btn).setOnClickListener(this);
		findViewById(R.id.genre_hourei_b_btn).setOnClickListener(this);
		findViewById(R.id.genre_eisei_b_btn).setOnClickListener(this);

		findViewById(R.id.genre_seiri_btn).setOnClickListener(this);

		//ストックジャンル
		findViewById(R.id.stock_hourei_a_btn).setOnClickListener(this);
		findViewById(R.id.stock_eisei_a_btn).setOnClickListener(this);
		findViewById(R.id.stock_hourei_b_btn).setOnClickListener(this);
		findViewById(R.id.stock_eisei_b_btn).setOnClickListener(this);
		findViewById(R.id.stock_seiri_btn).setOnClickListener(this);
	}
	
	//ボタンクリック時の処理
	@Override
	public void onClick(View v) {
		// A genre button and its stock button store the same genre string, so the FROM value
		// ("genre" or "stock") is the only thing that tells the next screen which list was chosen.
		switch(v.getId()){
		
		case R.id.genre_hourei_a_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "関係法令A");
			// apply() updates the in-memory preferences at once and writes to disk later, so the
			// next activity reading the same file sees the new genre.
			editor.apply();
			from = "genre";
			moveQuestionDiaplay();
			break;
		case R.id.genre_eisei_a_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働衛生A");
			editor.apply();
			from = "genre";
			moveQuestionDiaplay();
			break;
		case R.id.genre_hourei_b_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "関係法令B");
			editor.apply();
			from = "genre";
			moveQuestionDiaplay();
			break;
		case R.id.genre_eisei_b_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働衛生B");
			editor.apply();
			from = "genre";
			moveQuestionDiaplay();
			break;
		case R.id.genre_seiri_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働生理");
			editor.apply();
			from = "genre";
			moveQuestionDiaplay();
			break;
			
			
			
			
		// The stock buttons mirror the genre buttons above but set from to "stock".
		case R.id.stock_hourei_a_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "関係法令A");
			editor.apply();
			from = "stock";
			moveQuestionDiaplay();
			break;
		case R.id.stock_eisei_a_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働衛生A");
			editor.apply();
			from = "stock";
			moveQuestionDiaplay();
			break;
		case R.id.stock_hourei_b_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "関係法令B");
			editor.apply();
			from = "stock";
			moveQuestionDiaplay();
			break;
		case R.id.stock_eisei_b_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働衛生B");
			editor.apply();
			from = "stock";
			moveQuestionDiaplay();
			break;
		case R.id.stock_seiri_btn:
			editor.putString(MainActivity.KEY_GENRE_GENRE, "労働生理");
			editor.apply();
			from = "stock";
			moveQuestionDiaplay();
			break;
		}
	}
	
	//問題表示に移行する
	private void moveQuestionDiaplay(){
			// Finishing after startActivity removes this screen from the back stack, so leaving
			// the question screen does not return here.
			Intent intent = new Intent(this, QuestionDisplayActivity.class);
			intent.putExtra("FROM",from);
			startActivity(intent);
			finish();
	}
	
	//戻るボタン処理
	public void onClickReturnButton(View v){
		// Back-key presses are swallowed below, so this on-screen button is the way out of the
		// screen.
		finish();
	}
	
    /**
     * 端末の戻るボタンを押した時の動きを制御。</br>
     * 戻るボタンを押しても画面を閉じないようにする。</br>
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            {
                // Only the key-down of Back is consumed; the key-up and every other key still go
                // to the default dispatch.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                	return true;
                }
            }       
        }
        return super.dispatchKeyEvent(event);
    }
}
