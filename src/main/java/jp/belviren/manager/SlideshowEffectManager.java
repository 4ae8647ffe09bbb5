/*
 * Builds slideshow effect objects from the five effect names that SettingsManager stores.
 * getSlideshowEffect creates the one effect that matches a saved name. getSlideshowEffects creates
 * one of each, in the order fade-in, down, up, left, right, for offering choices.
 */
package jp.belviren.manager;

import android.content.Context;

import java.util.ArrayList;

import jp.belviren.slideshow.FadeInSlideshowEffect;
import jp.belviren.slideshow.MoveDownSlideshowEffect;
import jp.belviren.slideshow.MoveLeftSlideshowEffect;
import jp.belviren.slideshow.MoveRightSlideshowEffect;
import jp.belviren.slideshow.MoveUpSlideshowEffect;
import jp.belviren.slideshow.SlideshowEffect;

public class SlideshowEffectManager {
    /**
     * These strings, not the class names, are the values SettingsManager saves for the effect
     * setting.
     */
    public static String FadeIn    = "SlideshowEffectFadeIn";
    public static String MoveDown  = "SlideshowEffectMoveDown";
    public static String MoveUp    = "SlideshowEffectMoveUp";
    public static String MoveLeft  = "SlideshowEffectMoveLeft";
    public static String MoveRight = "SlideshowEffectMoveRight";

    /**
     * Returns a new effect on each call and null for an unknown name; a null name throws
     * NullPointerException.
     */
    public static SlideshowEffect getSlideshowEffect(String slideshowEffectName, Context context) {
        SlideshowEffect se = null;
        if (slideshowEffectName.equals(FadeIn)) {
            se = new FadeInSlideshowEffect(context);
        } else if (slideshowEffectName.equals(MoveDown)) {
            se = new MoveDownSlideshowEffect(context);
        } else if (slideshowEffectName.equals(MoveUp)) {
            se = new MoveUpSlideshowEffect(context);
        } else if (slideshowEffectName.equals(MoveLeft)) {
            se = new MoveLeftSlideshowEffect(context);
        } else if (slideshowEffectName.equals(MoveRight)) {
            se = new MoveRightSlideshowEffect(context);
        }
        return se;
    }

    /**
     * Builds fresh instances for the given context on each call, in the same order as the name
     * fields above.
     */
    public static ArrayList<SlideshowEffect> getSlideshowEffects(Context context) {
        ArrayList<SlideshowEffect> list = new ArrayList<SlideshowEffect>();

        list.add(new FadeInSlideshowEffect(context));
        list.add(new MoveDownSlideshowEffect(context));
        list.add(new MoveUpSlideshowEffect(context));
        list.add(new MoveLeftSlideshowEffect(context));
        list.add(new MoveRightSlideshowEffect(context));

        return list;
    }
}
