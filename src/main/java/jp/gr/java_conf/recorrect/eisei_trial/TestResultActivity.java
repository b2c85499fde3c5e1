/*
 * Scores the finished practice test and shows the result. For each genre in MainActivity.allGenre
 * it counts the round's questions and correct answers from the test table. It plots the percentage
 * on a radar chart against a fixed line at 60 and adds the genre's points to a total out of 400.
 * The verdict needs at least 240 points plus a minimum score in each genre from getByGenreScore.
 * Afterwards the test table is reset and the total is stored in the score table.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.ArrayList;

public class TestResultActivity extends Activity {
	// 内部ファイルへの書き込み準備
	private SharedPreferences saveProgram;
	private SharedPreferences.Editor editor;
	private RadarChart radarChart;

	private DBAdapter dbAdapter;

	private static long startTime;
	/**
	 * The return button is ignored for this many milliseconds after onCreate, the same length as
	 * the chart animation.
	 */
	private static final long CLICK_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testresult);

		saveProgram=getSharedPreferences("eisei", Context.MODE_PRIVATE);
		editor = saveProgram.edit();
		double inch = DisplaySizeCheck.getDisplayInch(TestResultActivity.this);
		dbAdapter = new DBAdapter(this, "test");
		dbAdapter.open();

		ArrayList<Entry> entries = new ArrayList<>();
		ArrayList<Entry> average = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();
		int totalpoint = 0;
		for(int i=0; i<MainActivity.allGenre.length; i++) {
			String kind = MainActivity.allGenre[i];
			// Questions in the A genres are worth 8 points and all others 10. With the round sizes
			// of 10, 10, 7, 7 and 10, the maximum is 80 + 80 + 70 + 70 + 100 = 400, the total
			// shown below.
			int onePoint = kind.equals("関係法令A")|| kind.equals("労働衛生A") ? 8 : 10;
			Cursor c = dbAdapter.getTestData("0",Integer.toString(i),kind);
			Cursor cc = dbAdapter.getProvisionalCorrect(Integer.toString(i),kind);
			int all = c.getCount();
			int correct = cc.getCount();
			c.close();
			cc.close();
			// Integer percentage, e.g. 3 correct out of 7 gives 300 / 7 = 42; any value under 10
			// is plotted as 10.
			int point = correct * 100 / all;
			if(point < 10){
				entries.add(new Entry(10, i));
			}else {
				entries.add(new Entry(point, i));
			}
			// A constant 60 on every axis draws the reference line that the result is compared
			// with.
			average.add(new Entry(60,i));
			// point is reused for the genre's score, e.g. 6 correct in an A genre gives 48 of 80,
			// shown in the axis label.
			point = correct * onePoint;
			labels.add(kind + " (" + point + "/" + (all * onePoint) + ")");
			totalpoint += point;
		}

		radarChart = findViewById(R.id.testresult_radarchart);
		RadarDataSet radarDataSet = new RadarDataSet(entries, getString(R.string.test_radar_result));
		RadarDataSet radarDataSet_ave = new RadarDataSet(average, getString(R.string.test_radar_average));
		radarDataSet.setColor(Color.RED);
		radarDataSet.setDrawFilled(true);
		radarDataSet.setDrawValues(false);
		radarDataSet_ave.setColor(Color.BLUE);
		radarDataSet_ave.setDrawValues(false);
		ArrayList<RadarDataSet> dataSets = new ArrayList<RadarDataSet>();
		dataSets.add(radarDataSet);
		dataSets.add(radarDataSet_ave);
		RadarData data = new RadarData(labels, dataSets);
		radarChart.setData(data);
		radarChart.setRotationEnabled(false);
		radarChart.setSkipWebLineCount(0);
		radarChart.setDescription("");
		radarChart.setHighlightEnabled(false);
		YAxis yAxis = radarChart.getYAxis();
		// The axis is fixed at 0 to 100, so both data sets share the percentage scale.
		yAxis.setAxisMaxValue(100);
		yAxis.setAxisMinValue(0);
		radarChart.invalidate();
		radarChart.animateXY(2000, 2000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		TextView titleTextView = findViewById(R.id.testresult_resultscore_label);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4 * inch));
		titleTextView.setTextColor(Color.BLACK);
		TextView scoreTextView = findViewById(R.id.testresult_resultscore);
		scoreTextView.setText(totalpoint + "点 / " + 400 + "点");
		scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4 * inch));
		scoreTextView.setTextColor(Color.BLACK);

		TextView passscoreTitleTextView = findViewById(R.id.testresult_resultpassscore_label);
		passscoreTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4 * inch));
		passscoreTitleTextView.setTextColor(Color.BLACK);
		TextView passscoreTextView = findViewById(R.id.testresult_resultpassscore);
		passscoreTextView.setText(240 + "点 / " + 400 + "点");
		passscoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(4 * inch));
		passscoreTextView.setTextColor(Color.BLACK);

		int A_kankei = dbAdapter.getByGenreScore("関係法令A");
		int A_eisei = dbAdapter.getByGenreScore("労働衛生A");
		int B_kankei = dbAdapter.getByGenreScore("関係法令B");
		int B_eisei = dbAdapter.getByGenreScore("労働衛生B");
		int seiri = dbAdapter.getByGenreScore("労働生理");
		String result = "合格";
		// Any one condition fails the test: a total under 240, a score under 4 in an A genre or
		// 労働生理, or a score under 3 in a B genre, as counted by getByGenreScore.
		if(totalpoint < 240 ||
				A_kankei < 4 ||
				A_eisei < 4 ||
				B_kankei < 3 ||
				B_eisei < 3 ||
				seiri < 4){
			result = "不合格";
		}
		TextView scoreResultTextView = findViewById(R.id.testresult_resultjedge);
		scoreResultTextView.setText(result);
		scoreResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)(6 * inch));
		scoreResultTextView.setTextColor(Color.BLACK);

		// test用のDB初期化
		dbAdapter.resetTest();
		dbAdapter.close();

		// スコアを保存するDBadapter
		DBAdapter scoreDB = new DBAdapter(this,"score");
		scoreDB.open();
		// The total is saved through a separate adapter on the score table, after the test adapter
		// is closed.
		scoreDB.setScore(totalpoint);
		scoreDB.close();

		startTime = System.currentTimeMillis();
	}

	public void onClickReturnButton(View v){
		// A tap 1.5 seconds after onCreate does nothing; a tap after 2 seconds finishes the
		// activity.
		if((System.currentTimeMillis() - startTime) > CLICK_DELAY) {
			finish();
		}
	}

	/** 戻るボタンを無効にする */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press of the back key is consumed; everything else gets the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
