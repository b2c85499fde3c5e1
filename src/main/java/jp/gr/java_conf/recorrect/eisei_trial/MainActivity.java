/*
 * Top screen: it scales the intro text, asks for the draw-over-other-apps permission and launches
 * CreateDB when preference flags show it has not yet run. The permission flow loops from the
 * dialog to the system settings page to onActivityResult, and back to the check until
 * canDrawOverlays reports true. The remaining methods are button handlers that open the other
 * screens. The public keys and genre list are shared with the other activities, which read and
 * write the same "eisei" preferences.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity{
	
	//SharedPreferences
	private SharedPreferences.Editor editor;
	
	
	//SharedPreferences
	public static final String PREF_KEY = "eisei";

	//SharedPreferencesキー情報
	public static final String KEY_CREATEDB = "CreateDB";
	/**
	 * These keys are shared across activities: GenreDescriptionActivity writes KEY_GENRE_GENRE.
	 * ProgramDescriptionActivity reads KEY_DAYS and KEY_ORDERNUM and writes KEY_ORDERCOUNT and
	 * KEY_PROGRAM_GENRE.
	 */
	public static final String KEY_FIRSTDESCRIPTION = "FirstDescription";
	public static final String KEY_GENRE_GENRE = "GenreGenre";
	public static final String KEY_PROGRAM_GENRE = "ProgramGenre";
	public static final String KEY_DAYCOUNT = "DayCount";
	public static final String KEY_ORDERCOUNT = "ProgramOrderCount";
	public static final String KEY_DAYS = "Days";
	public static final String KEY_ORDERNUM = "ProgramOrderNum";

	//SYSTEM_ALERT_WINOWの権限取得要求コード;
	private static final int REQUEST_CODE = 1;


	//ジャンル名を格納
	public static final String[] allGenre = {
		 "関係法令A"
		,"労働衛生A"
		,"関係法令B"
		,"労働衛生B"
		,"労働生理"
		};

	//Update_1_0_3Flag
	public static final String KEY_UPDATE1_0_3 = "KEY_UPDATE1_0_3"; 


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		double inch = DisplaySizeCheck.getDisplayInch(this);

		//SharedPreferences
		SharedPreferences sp = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// One editor serves both setup blocks below; each block ends with its own apply().
		editor = sp.edit();

		//弱点ジャンルボタンを無効
		findViewById(R.id.top_startGenre).setEnabled(false);
	
		/**************************************************************
		 * TextView
		 **************************************************************/
		//指標のテキストのフォントサイズの調整
		TextView descriptionText = findViewById(R.id.top_descriptionText);
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 2.7));
		descriptionText.setTextColor(Color.BLACK);
		
		
		//************************************************************
		//SYSTEM_ALERT_WINDOWの権限を取得する。
		//Android 6.0以上の端末では
		//アプリinstall時点の権限付与ではなく
		//アプリ利用時に権限付与を行う必要がある。
		startOverrayDialog();
		
		//データベース作成 & UPDATE
		if(!(sp.getBoolean(KEY_CREATEDB, false))){
			// Runs only while KEY_CREATEDB is false; this block does not set that key itself.
			// CreateDB is started with execute(), so onCreate does not wait for it.
			CreateDB createDB = new CreateDB(this,0,true);
			createDB.execute("");

			editor.putBoolean(KEY_FIRSTDESCRIPTION, true);

			//Update_1_0_3Flag
			editor.putBoolean(KEY_UPDATE1_0_3, true);

			// apply() updates memory at once, so on a first run the check below already sees
			// KEY_UPDATE1_0_3 as true and skips the second CreateDB.
			editor.apply();
		}

		//Update_1_0_3
		if(!(sp.getBoolean(KEY_UPDATE1_0_3, false))){
			// Reached only when KEY_CREATEDB was already true but KEY_UPDATE1_0_3 was never set;
			// this CreateDB is constructed with 100 instead of 0.
			CreateDB createDB = new CreateDB(this, 100, true);
			createDB.execute("");

			editor.putBoolean(KEY_UPDATE1_0_3,true);
			editor.apply();
		}

	}

	/**************************************************************
	 * ダイアログの表示
	 * SYSTEM_ALERT_WINDOWの権限確認ダイアログを開く。
	  */
	private void startOverrayDialog(){
		// SYSTEM_ALERT_WINDOW権限がオフの場合
		// ただし、Android 6.0未満の場合、
		// canDrawOverlaysは常にtrueを返す。
		if (!canDrawOverlays()) {
			// The dialog has only a positive button, so it offers no way to decline apart from
			// dismissing it.
			new AlertDialog.Builder(this)
					.setTitle(R.string.alert_overray_title)
					.setMessage(R.string.alert_overray_message)
					.setPositiveButton(R.string.alert_overray_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// SYSTEM_ALERT_WINOWの権限設定確認用関数をコールする。
							startOverrayCheck();
						}
					})
					.show();
		}
	}

	/**************************************************************
	 * 権限取得処理
	 * SYSTEM_ALERT_WINDOWの権限確認画面を開く。
	 */
	private void startOverrayCheck(){
		// SYSTEM_ALERT_WINDOWの権限をオンにするインテントアクションを取得
		Intent intent = null;

		// Checked again because onActivityResult re-enters here; once the permission is on, intent
		// stays null and nothing is launched, which ends the loop.
		if(!canDrawOverlays()){
			// SYSTEM_ALERT_WINDOW権限がオフの場合
			intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
		}

		if(intent != null){
			// このアプリのみONにするために、ACTION_MANAGE_OVERLAY_PERMISSIONを使う
			startActivityForResult(intent, REQUEST_CODE);

			//権限をONにするよう促す
			Toast.makeText(getApplicationContext(), "Please turn ON", Toast.LENGTH_SHORT).show();
		}

	}

	/**************************************************************
	 * 権限設定確認処理
	 * 権限設定画面から戻った時に再度権限を確認する。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Each return from the settings page comes here, so while the permission is still off the
		// page reopens and the toast shows again.
		if(requestCode == REQUEST_CODE){
			//権限がまだOFFなら再度設定画面を開く
			startOverrayCheck();
		}
	}

	/**************************************************************
	 * SYSTEM_ALERT_WINDOWの権限ON/OFF確認
	 * true : SYSTEM_ALERT_WINDOWの権限がON
	 * false : SYSTEM_ALERT_WINDOWの権限がOFF
	 */
	private boolean canDrawOverlays(){
		// Settings.canDrawOverlays exists only from API 23, so older systems short-circuit to
		// true.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			// このアプリが動いているOSのAndroidバージョンが6.0未満の場合。
			// SYSTEM_ALERT_WINDOW権限不要なので常にtrueを返す。
			return true;
		}

		// Build.VERSION.SDK_INT >= 23の場合呼び出し可能。
		return Settings.canDrawOverlays(this);
	}
	
	
	/**************************************************************
	 * 成功への道ButtonPusshed
	 */
	public void onClickSuccessRoadButton(View v){
		startActivity(new Intent(this, SuccessMenuActivity.class));
	}

	
	
	/**************************************************************
	 * ストアページを開く
	 */
	public void onClickProductButton(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market: scheme is handed to whichever installed app handles it.
		intent.setData(Uri.parse("market://details?id=jp.gr.java_conf.recorrect.eisei"));
        startActivity(intent);
	}

	/**************************************************************
	 * 全日問題の場合
	 */
	public void onClickStartProgramButton(View v){
		/*
		 * トップ画面から遷移した場合は、必ずカレンダーを表示
		 */
		Intent intent = new Intent(this, ProgramDescriptionActivity.class);
		// Only launches from this screen pass CALENDAR, and ProgramDescriptionActivity shows its
		// calendar overlay only when this extra is true.
		intent.putExtra("CALENDAR", true);
		startActivity(intent);
	}
	
	
	/**************************************************************
	 * 弱点ジャンルの場合
	 */
	public void onClickStartGenreButton(View v){
		// This button is disabled in onCreate, so this handler runs only if it is enabled
		// elsewhere.
		startActivity(new Intent(this, GenreDescriptionActivity.class));
	}

	/**************************************************************
	 * 模擬試験の場合
	 */
	public void onClickStartTestButton(View v){
		startActivity(new Intent(this, TestDescriptionActivity.class));
	}
	
    /**
     * 端末の戻るボタンを押した時の動きを制御。</br>
     * 戻るボタンを押してもアプリを閉じないようにする。</br>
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
}
