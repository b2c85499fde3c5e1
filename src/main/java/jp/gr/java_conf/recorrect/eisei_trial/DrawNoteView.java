/*
 * A View subclass with only the two-argument constructor, so it can be inflated from a layout
 * file.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 模擬試験のメモ書き用のビュー。TestDisplayActivity がフィールドとして持つだけで、まだ何も描かない。
 */
public class DrawNoteView extends View {

	public DrawNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
