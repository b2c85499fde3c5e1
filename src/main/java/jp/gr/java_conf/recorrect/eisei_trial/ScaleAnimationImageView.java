/*
 * Routes every touch through a ScaleGestureDetector whose listener multiplies one shared scale
 * factor and applies it to both axes.
 */
package jp.gr.java_conf.recorrect.eisei_trial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 設問の図。ピンチ操作で拡大・縮小でき、次の問題では resetScale() で元の大きさに戻す。
 */
public class ScaleAnimationImageView extends ImageView {

    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Kept between gestures, so each pinch continues from the last zoom; it is never below 1.
     */
    private float scale = 1f;

    public ScaleAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // 元の大きさより小さくはしない
                scale = Math.max(1f, scale * detector.getScaleFactor());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 2本指の間はスクロールさせない
        getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        scaleGestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    //拡大率を戻す
    public void resetScale() {
        scale = 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
