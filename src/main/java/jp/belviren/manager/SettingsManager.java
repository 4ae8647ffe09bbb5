/*
 * Wraps the application's SharedPreferences in static methods that read and write settings, mainly
 * the slideshow delay and effect. The preferences object is fetched from WifiDasApp on first use
 * and then cached. Each setter writes one key and commits at once.
 */
package jp.belviren.manager;

import android.content.SharedPreferences;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;

public class SettingsManager {
    /**
     * Cached on the first getSettings call; the other members read it only through getSettings.
     */
    private static SharedPreferences settings;
    
    /**
     * Preference keys: the delay is stored as an int of milliseconds, and the effect as one of the
     * SlideshowEffectManager name strings.
     */
    public static String SlideshowDelayTime = "SlideshowDelayTime";
    public static String SlideshowEffectType = "SlideshowEffectType";
    
    public static boolean getBoolean(String key, boolean defValue) {
        return getSettings().getBoolean(key, defValue);
    }
    
    public static int getInt(String key, int defValue) {
        return getSettings().getInt(key, defValue);
    }
    
    private static SharedPreferences getSettings() {
        if (settings == null) {
            settings = WifiDasApp.instance().getSettings();
        }
        return settings;
    }
    
    public static int getSlideShowDelayTime() {
        // Falls back to Env.SliderShowDelay when no delay has been saved.
        return getInt(SlideshowDelayTime, Env.SliderShowDelay);
    }
    
    public static int getSlideShowDelayTime(int defValue) {
        return getInt(SlideshowDelayTime, defValue);
    }
    
    /**
     * Defaults to the fade-in effect name when none has been saved.
     */
    public static String getSlideShowEffect() {
        return getString(SlideshowEffectType
                       , SlideshowEffectManager.FadeIn);
    }
    
    public static String getSlideShowEffect(String defValue) {
        return getString(SlideshowEffectType, defValue);
    }
    
    public static String getString(String key, String defValue) {
        return getSettings().getString(key, defValue);
    }
    
    public static void set(String key, boolean value) {
        SharedPreferences.Editor ed = getSettings().edit();
        ed.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the setter returns.
        ed.commit();
    }
    
    public static void set(String key, int value) {
        SharedPreferences.Editor ed = getSettings().edit();
        ed.putInt(key, value);
        ed.commit();
    }
    
    public static void set(String key, String value) {
        SharedPreferences.Editor ed = getSettings().edit();
        ed.putString(key, value);
        ed.commit();
    }
    
    public static void setSlideShowDelayTime(int millisecond) {
        set(SlideshowDelayTime, millisecond);
    }
    
    public static void setSlideShowEffect(String name) {
        set(SlideshowEffectType, name);
    }
}
