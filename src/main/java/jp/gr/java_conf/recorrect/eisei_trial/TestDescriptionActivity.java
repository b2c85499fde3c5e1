/*
 * Shows the mock-test description with a font size scaled to the screen's diagonal. Start opens
 * TestDisplayActivity and finishes this screen, while the device back key is swallowed on its down
 * event.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 模擬試験の説明画面: start opens TestDisplayActivity, return goes back.
 */
public class TestDescriptionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdescription);

		double inch = DisplaySizeCheck.getDisplayInch(this);

		//指標のテキストのフォントサイズの調整
		TextView descriptionText = findViewById(R.id.test_descriptionText);
		descriptionText.setText(getString(R.string.test_description));
		descriptionText.setTextColor(Color.BLACK);
		// The size grows with the screen: a 5-inch diagonal gives 17.5, which the cast cuts to 17
		// dip.
		descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(inch * 3.5));
	}

	/**************************************************************
	 * 開始ボタンを押した際の処理を行う
	 */
	public void onClickStartButton(View v){
		startActivity(new Intent(this, TestDisplayActivity.class));
		// Finishing here keeps this screen out of the back stack once the test begins.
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
        // Without a break, only the down event of back returns early; everything else goes on to
        // super.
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
