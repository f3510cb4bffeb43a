/*
 * Sends messages to the Android info log only while enabled is true.
 */
package com.taobao.dp.util;

import android.util.Log;

public final class DebugLog
{
  public static boolean enabled = false;

  public static void log(String message)
  {
    if (enabled)
      Log.i("DevicePrint", message);
  }
}
