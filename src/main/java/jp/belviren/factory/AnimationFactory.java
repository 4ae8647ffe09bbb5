/*
 * Maps a fixed set of string keys to view animations loaded from animation resources. Callers pass
 * one of the public key fields to getAnimation. getAnimation matches the key with equals and loads
 * a new Animation through AnimationUtils, using the application's base context, so callers need no
 * context of their own.
 */
package jp.belviren.factory;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.belviren.ministationair.R;
import jp.belviren.ministationair.WifiDasApp;

/**
 * アニメーションを取得する
 */
public class AnimationFactory {

    /**
     * Keys accepted by getAnimation; they are public and not final, so reassigning one changes
     * which string getAnimation matches.
     */
    public static String FadeInAnimation          = "FadeInAnimation";
    public static String FadeInMoveDownAnimation  = "FadeInMoveDownAnimation";
    public static String FadeInMoveUpAnimation    = "FadeInMoveUpAnimation";
    public static String FadeInMoveLeftAnimation  = "FadeInMoveLeftAnimation";
    public static String FadeInMoveRightAnimation = "FadeInMoveRightAnimation";

    public static String FadeOutAnimation          = "FadeOutAnimation";
    public static String FadeOutMoveDownAnimation  = "FadeOutMoveDownAnimation";
    public static String FadeOutMoveUpAnimation    = "FadeOutMoveUpAnimation";
    public static String FadeOutMoveLeftAnimation  = "FadeOutMoveLeftAnimation";
    public static String FadeOutMoveRightAnimation = "FadeOutMoveRightAnimation";

    /**
     * Returns null for any name not listed and throws NullPointerException for a null name, since
     * equals is called on it. Each call loads a fresh Animation, so starting the result does not
     * affect animations handed out earlier.
     */
    public static Animation getAnimation(String name) {
        Animation a = null;
        // WifiDasApp.instance() must already return the running application, because the context
        // comes from it.
        Context c = WifiDasApp.instance().getBaseContext();

        if (name.equals(FadeInAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        } else if (name.equals(FadeInMoveDownAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_in_and_move_down);
        } else if (name.equals(FadeInMoveUpAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_in_and_move_up);
        } else if (name.equals(FadeInMoveLeftAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_in_and_move_left);
        } else if (name.equals(FadeInMoveRightAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_in_and_move_right);
        } else if (name.equals(FadeOutAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_out);
        } else if (name.equals(FadeOutMoveDownAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_out_and_move_down);
        } else if (name.equals(FadeOutMoveUpAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_out_and_move_up);
        } else if (name.equals(FadeOutMoveLeftAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_out_and_move_left);
        } else if (name.equals(FadeOutMoveRightAnimation)) {
            a = AnimationUtils.loadAnimation(c, R.anim.fade_out_and_move_right);
        }

        return a;
    }
}
