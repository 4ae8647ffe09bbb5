/*
 * Serves as the Application class and as a static logging helper that writes under the tag
 * "WiFi-DAS". d, i, v and w log only when Env.debug is set, while e and every printStackTrace
 * variant always log. The constructor stores the instance for instance() to return. onCreate
 * records the package name, builds the cache path and initialises the cache directory before
 * calling super.onCreate.
 */
package jp.belviren.ministationair;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.belviren.util.FileUtil;

public class WifiDasApp extends Application
{

  public static final String TAG = "WiFi-DAS";
  private static WifiDasApp instance;

  public static void d(String message)
  {
    if (Env.debug)
    {
      Log.d(TAG, message);
    }
  }

  public static void e(String message)
  {
    Log.e(TAG, message);
  }

  public static void i(String message)
  {
    if (Env.debug)
    {
      Log.i(TAG, message);
    }
  }

  /**
   * Returns the instance stored by the constructor when Android creates the application, and
   * otherwise constructs one directly.
   */
  public static WifiDasApp instance()
  {
    if (instance == null)
    {
      instance = new WifiDasApp();
    }

    return instance;
  }

  public static void printStackTrace(Exception e)
  {

    Log.e(TAG, e.getMessage()+":"+e.toString());
    StackTraceElement[] stacks = e.getStackTrace();

    for (StackTraceElement stack : stacks)
    {
      Log.e(TAG, stack.toString());
    }
  }

  public static void printStackTrace(Exception e, int level)
  {

    Log.println(level, TAG, e.toString());
    StackTraceElement[] stacks = e.getStackTrace();

    for (StackTraceElement stack : stacks)
    {
      Log.println(level, TAG, stack.toString());
    }
  }
  
  public static void printStackTrace(String msg, Exception e)
  {

    Log.e(TAG, msg);
    Log.e(TAG, e.toString());
    StackTraceElement[] stacks = e.getStackTrace();

    for (StackTraceElement stack : stacks)
    {
      Log.e(TAG, stack.toString());
    }
  }
  
  /**
   * Each frame is logged twice, once at error level and once at the given level.
   */
  public static void printStackTrace(String msg, Exception e, int level)
  {

    Log.println(level, TAG, msg);
    Log.println(level, TAG, e.toString());
    StackTraceElement[] stacks = e.getStackTrace();

    for (StackTraceElement stack : stacks)
    {
      Log.e(TAG, stack.toString());
      Log.println(level, TAG, stack.toString());
    }
  }

  public static void Trace()
  {
    // A fresh Exception captures the caller's stack without throwing, and only frames whose text
    // contains "mapower" are logged.
    Exception e = new Exception();
    StackTraceElement[] stacks = e.getStackTrace();
    for ( StackTraceElement stack : stacks )
    {
      if ( stack.toString().contains("mapower") )
      {
        Log.d(TAG, stack.toString());
      }
    }
  }
  public static void TraceAll()
  {
    Exception e = new Exception();
    StackTraceElement[] stacks = e.getStackTrace();
    for ( StackTraceElement stack : stacks )
    {
      Log.d(TAG, stack.toString());
    }
  }

  public static void v(String message)
  {
    if (Env.debug)
    {
      Log.v(TAG, message);
    }
  }

  public static void w(String message)
  {
    if (Env.debug)
    {
      Log.w(TAG, message);
    }
  }
  
  public WifiDasApp()
  {
    // Lets the static instance() return the Application object that Android creates.
    instance = this;
  }

  public SharedPreferences getSettings()
  {
    SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    return sp;
  }

  @Override
  public void onCreate()
  {
    Env.PackageName = this.getPackageName();
    // A package name "p" gives "/Android/data/p/cache/".
    Env.Cache_Path = "/Android/data/"+Env.PackageName+"/cache/";
    FileUtil.initCacheDirectory(this.getCacheDir());
    super.onCreate();
  }
}
