/*
 * Lists one entry per scheduled day, with the count read from shared preferences. A tap on an
 * entry passes its zero-based index to CreateDB, and the on-screen return button finishes the
 * screen.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 成功への道: lists the DayCount days of the schedule; tapping one rebuilds the program table
 * and moves the program to that day (CreateDB with db_frag false).
 */
public class SuccessMenuActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_successmenu);

		//日数分の項目を作る
		SharedPreferences sp = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
		ArrayList<String> days = new ArrayList<>();
		// With the key absent the count is 0 and the list stays empty.
		for (int i = 0; i < sp.getInt(MainActivity.KEY_DAYCOUNT, 0); i++) {
			// Index 0 becomes "1日目", so list positions run one behind the day numbers shown.
			days.add((i + 1) + "日目");
		}

		ListView listView = findViewById(R.id.successmenu_list);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days));
		listView.setOnItemClickListener(this);
	}

	/**************************************************************
	 * 日をタップした際の処理を行う
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is passed straight on as the day index, so position 0 is the first
		// day.
		new CreateDB(this, position, false).execute("");
	}

	/**************************************************************
	 * 戻るボタンを押した際の処理を行う
	 */
	public void onClickReturnButton(View v){
		finish();
	}

    /**
     * 端末の戻るボタンを押した時の動きを制御。</br>
     * 戻るボタンを押しても画面を閉じないようにする。</br>
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The case has no break, so for every event other than a back press the switch ends and
        // the event goes on to super.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            {
                // Only the back key's down event is consumed; its up event and all other keys
                // still reach super.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                	return true;
                }
            }       
        }
        return super.dispatchKeyEvent(event);
    }
}
