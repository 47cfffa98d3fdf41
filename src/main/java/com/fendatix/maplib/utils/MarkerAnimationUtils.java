package com.fendatix.maplib.utils;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;

/**
 * Static factories for marker animations; the class is never instantiated.
 */
public class MarkerAnimationUtils {
    public MarkerAnimationUtils() {
        //cannot be instantiated
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 缩放动画
     * @param start_x_val 起始x值
     * @param end_x_val 到最终x值
     * @param start_y_val 起始y值
     * @param end_y_val 到最终y值
     * @param duration 动画时间
     * @param interpolator 动画的插值
     * @return
     */
    public static Animation getScaleAnimation(float start_x_val,float end_x_val,
                                              float start_y_val,float end_y_val,
                                              long duration,
                                              Interpolator interpolator){
        Animation animation = new ScaleAnimation(start_x_val, end_x_val,start_y_val, end_y_val);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * 渐变动画
     * @param start_val 起始值
     * @param end_val 最终值
     * @param duration 动画时间
     * @param interpolator 动画的插值
     * @return
     */
    public static Animation getAlphaAnimation(float start_val,
                                              float end_val,
                                              long duration,
                                              Interpolator interpolator){
        // Alpha runs from 0f (transparent) to 1f (opaque); for example, 1f to 0f fades a marker
        // out.
        Animation animation = new AlphaAnimation(start_val,  end_val);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
}
