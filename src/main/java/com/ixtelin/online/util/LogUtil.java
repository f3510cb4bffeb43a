/*
 * Routes log messages by static flags. With debug on, messages go to android.util.Log; otherwise
 * they go to an append-only text file when writeToFile is on, and otherwise nowhere. verbose and
 * log follow the error flag instead, and writeLogFile can also be called directly.
 */
package com.ixtelin.online.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Log 工具类
 *
 */
public class LogUtil {

    public static final String TAG = "Yome";
    /**
     * setDebug is the only shown way to change a flag, so info and error calls are dropped unless
     * debug is turned on.
     */
    private static boolean debug = false;
    private static boolean info = true;
    private static boolean error = true;
    private static boolean writeToFile = false;

    public static void info(String message) {
        if (debug) {
            Log.i(TAG, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static void info(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (debug) {
            Log.i(tag, message, throwable);
        } else if (writeToFile) {
            // Only the message reaches the file; the throwable is passed on only in debug mode.
            writeLogFile(message);
        }
    }

    public static void verbose(String message) {
        // error starts true and no shown code clears it, so this always writes to Log.v and the
        // file branch is not reached.
        if (debug || error) {
            Log.v(TAG, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debug || error) {
            Log.v(tag, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }

    }

    public static void error(String message) {
        if (debug) {
            Log.e(TAG, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static void error(String tag, String message) {
        if (debug) {
            Log.e(tag, message);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (debug) {
            Log.e(tag, message, throwable);
        } else if (writeToFile) {
            writeLogFile(message);
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static boolean isInfoEnabled() {
        return info;
    }

    public static boolean isErrorEnabled() {
        return info;
    }

    public static void setInfoEnabled(boolean info) {
        LogUtil.info = info;
    }

    public static void log(String message) {
        // Logs at error level whatever the debug flag says.
        if (error) {
            Log.e(TAG, message);
        }
    }

    public static void writeLogFile(String content) {
        // The directory string is built before the null check, but it is only used when an SD card
        // path was returned.
        String sdCardDir = PhoneFormatUtils.getSdCardPath();
        String yomeDirectory = sdCardDir + "/yome";
        if (sdCardDir != null) {
            FileWriter fw;
            File yomeDirFile = new File(yomeDirectory);
            if (!yomeDirFile.exists()) {
                // mkdir creates only the last level, so the SD card root must already exist.
                yomeDirFile.mkdir();
            }
            File f = new File(yomeDirectory, "log.txt");
            try {
                // The file is opened in append mode on every call, and each entry is the formatted
                // time, two spaces and the message, followed by a line break.
                fw = new FileWriter(f, true);
                PrintWriter pw = new PrintWriter(fw);
                String contents = DateUtils.formatTime(System.currentTimeMillis()) + "  " + content;
                pw.append(contents);
                //PrintWriter在对写入数据时没在末尾加上换行符
                pw.println();
                pw.close();
                fw.close();
            } catch (IOException e) {
                // Write failures are printed and swallowed, so logging never throws to the caller.
                e.printStackTrace();
            }
        }

    }
}
