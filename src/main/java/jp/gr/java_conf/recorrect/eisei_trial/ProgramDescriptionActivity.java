/*
 * Shows today's scheduled program by reading the day index and order position from the shared
 * preferences. It asks DBAdapter on the "program" table for that day's order count and genre. It
 * displays a day-specific description and the genre, then writes both values back to the
 * preferences for the question screen. When started with CALENDAR and the overlay permission is
 * held, it attaches a full-screen calendar view through WindowManager. disp_calendar records
 * whether that view is attached, so whichever runs first of the touch handler, a cell click,
 * onUserLeaveHint or onStop removes it, and the rest skip it.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgramDescriptionActivity extends Activity{
	
	/**
	 * Text sizes are inch * 3.5 dip for the description and inch * 6.0 dip for the genre,
	 * truncated to int.
	 */
	private double inch;	//ディスプレイインチ
	
	private String genre;
	
	/**************************
	 * カレンダーの表示
	 **************************/
	//カレンダー画面を表示しているかどうか
	//初期値はfalse
	private boolean disp_calendar = false;
	/**
	 * Attached to the window manager only while disp_calendar is true.
	 */
	private View calendar_view;
	
	
	//ボタンを連続でクリックさせないための間隔
	private static final long CLICK_DELAY = 1000;
	/**
	 * Static, so it is shared by every instance; onCreate and onUserLeaveHint reset it, and the
	 * touch and click handlers compare against it to ignore taps within CLICK_DELAY milliseconds.
	 */
	private static long startTime;
	
	private WindowManager windowManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programdescription);
		
		inch = DisplaySizeCheck.getDisplayInch(this);
	
		//SharedPreferences
		SharedPreferences sp = getSharedPreferences(MainActivity.PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		/*****************************************************
		* DB
		* 今日のプログラムの問題数とジャンルを取得する
		*****************************************************/
		DBAdapter dbAdapter_program = new DBAdapter(this, "program");
		dbAdapter_program.open();

		//今日のスケジュールが格納された変数を取得
		String sp_day = Integer.toString(sp.getInt(MainActivity.KEY_DAYS, 0));
		// Both preference ints default to 0 and are turned into strings because the adapter
		// queries take string arguments.
		String sp_order = Integer.toString(sp.getInt(MainActivity.KEY_ORDERNUM, 0));
		int orderCount = dbAdapter_program.getOrderCount(sp_day);
		
		genre = dbAdapter_program.getProgramGenre(sp_day, sp_order);
		
		dbAdapter_program.close();
		
		//指標のテキストのフォントサイズの調整
		TextView descriptionText = findViewById(R.id.genre_descriptionText);
		
		Resources r = getResources();
		// Day indexes are zero-based, so KEY_DAYS 0 selects the string day_1. A matching day_N
		// string must exist, because getIdentifier returns 0 when none is found and getString
		// would then throw.
		int des = r.getIdentifier("day_"+(Integer.parseInt(sp_day) + 1), "string", getPackageName());
		descriptionText.setText(r.getString(des));
		
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3.5));
		descriptionText.setTextColor(Color.BLACK);
		
		//next
		TextView nextProgram = findViewById(R.id.programDiscription_nextprogram);
		nextProgram.setText(genre);
		nextProgram.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 6.0));
		nextProgram.setTextColor(Color.BLACK);
		
		
		
		// Stored so the question screen opened by onClickNextButton can read the same order count
		// and genre.
		editor.putInt(MainActivity.KEY_ORDERCOUNT, orderCount);
		editor.putString(MainActivity.KEY_PROGRAM_GENRE, genre);
		editor.apply();
		
		/**************************************************************
		 * カレンダーの表示
		 **************************************************************/
		Resources resources = getResources();
		int _id = 0;
		Boolean flgCalendar = getIntent().getBooleanExtra("CALENDAR", false);
		// The && short-circuits, so Settings.canDrawOverlays is only called on API 23 or later.
		if (flgCalendar && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
			disp_calendar = true;

			LayoutInflater inflater = LayoutInflater.from(this);
			// TYPE_SYSTEM_ALERT is used below API 26, and TYPE_APPLICATION_OVERLAY is used from
			// API 26 on.
			int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}

			WindowManager.LayoutParams params =
					new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT,
							type,
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							PixelFormat.TRANSLUCENT);
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			calendar_view = inflater.inflate(R.layout.calendar, null);
			calendar_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for every action consumes all touches on the overlay; only
					// ACTION_UP can close it.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							// startTime is set at the end of onCreate, so a tap released within
							// 1000 ms of creation is ignored: if creation ends at time t, a
							// release at t + 600 does nothing and one at t + 1200 closes the
							// calendar.
							if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
								startTime = System.currentTimeMillis();
								// The flag check makes removal happen once; calling removeView on
								// a view that is no longer attached would throw.
								if (disp_calendar) {
									windowManager.removeView(calendar_view);
									disp_calendar = false;
								}
							}
							break;
					}
					return true;
				}
			});
			windowManager.addView(calendar_view, params);
			// Days already passed get the check image: with KEY_DAYS 3, cal_1_flag through
			// cal_3_flag are marked.
			for (int i = 0; i < Integer.parseInt(sp_day); i++) {
				_id = resources.getIdentifier("cal_" + (i + 1) + "_flag", "id", getPackageName());
				ImageView backLine = calendar_view.findViewById(_id);
				backLine.setImageResource(R.mipmap.cal_check);
			}
			// The layout must define cal_1 through cal_30, since each looked-up cell gets a
			// listener without a null check; every cell closes the calendar under the same delay
			// rule.
			for (int i = 0; i < 30; i++) {
				_id = resources.getIdentifier("cal_" + (i + 1), "id", getPackageName());
				ImageButton calendar_item = calendar_view.findViewById(_id);
				calendar_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (System.currentTimeMillis() - startTime > CLICK_DELAY) {
							startTime = System.currentTimeMillis();
							if (disp_calendar) {
								windowManager.removeView(calendar_view);
								disp_calendar = false;
							}
						}
					}
				});
			}
			// Today's marker follows the passed days, so KEY_DAYS 3 gives cal_4_flag, which
			// receives the today image and the repeating scale animation.
			_id = resources.getIdentifier("cal_" + (Integer.parseInt(sp_day) + 1) + "_flag", "id", getPackageName());
			ImageView backLine = calendar_view.findViewById(_id);
			backLine.setImageResource(R.mipmap.cal_today);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scalemotion);
			animation.setInterpolator(new CycleInterpolator(-1));
			backLine.startAnimation(animation);
		}
        // Runs whether or not the calendar is shown, so it always restarts the click delay when
        // the screen opens.
        startTime = System.currentTimeMillis();
    }

	/**************************************************************
	 * 次へボタンを押した際の処理を行う
	 */
	public void onClickNextButton(View v){
		Intent intent = new Intent(this, QuestionDisplayActivity.class);
		// "program" is the FROM value for this path, alongside "genre" and "stock" from
		// GenreDescriptionActivity.
		intent.putExtra("FROM", "program");
		
		startActivity(intent);
		finish();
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
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                	return true;
                }
            }       
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	public void onUserLeaveHint() {
		/**
		 * Activityから離れる場合に必要な処理をここで実行する
		 * カレンダ画面が無駄にActivity遷移時にあらわれることをなんとかする。
		 */
		//カレンダー画面を隠す
		startTime = System.currentTimeMillis();
		// The overlay lives outside this activity's window, so it has to be removed explicitly
		// when the user leaves, or it would stay over the next screen.
		if(disp_calendar){
			windowManager.removeView(calendar_view);
			disp_calendar = false;
		}
	}

	@Override
	public void onStop() {
		// The same removal runs in onStop for exits that do not trigger onUserLeaveHint; the flag
		// keeps the two from removing the view twice.
		if(disp_calendar){
			windowManager.removeView(calendar_view);
			disp_calendar = false;
		}
		super.onStop();
	}
}
