/*
 * Holds a single compile-time debug flag, which is set to true.
 */
package com.ixtelin.online;

public final class AppConfig
{
  public static final boolean DEBUG = true;
}
