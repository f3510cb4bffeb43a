/*
 * Copies logcat output for this app into a log file. A lazily created single instance prepares a
 * "Log" directory and records the process id. startRecording launches a thread that runs logcat,
 * keeps lines containing that id and appends them with a time prefix until stopRecording asks it
 * to stop. The directory path sits in a static field read by each new thread.
 */
package com.ixtelin.online.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatRecorder {
    private static LogcatRecorder instance = null;
    private static String logDir;
    private LogcatThread logcatThread = null;
    private int pid;

    private LogcatRecorder(Context context) {
        initLogDir(context);
        pid = android.os.Process.myPid();
    }

    public void initLogDir(Context context) {
        String path = FileUtils.getDirPath(context, "Log");
        logDir = path;
        File dir = new File(logDir);
        if(!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static LogcatRecorder getInstance(Context context) {
        // The first caller's context decides the log directory; later contexts are ignored.
        if (instance == null) {
            instance = new LogcatRecorder(context);
        }
        return instance;
    }

    /**
     * A Thread can start only once, so calls must alternate with stopRecording, which clears the
     * field so the next start creates a new thread.
     */
    public void startRecording() {
        if (logcatThread == null) {
            logcatThread = new LogcatThread(String.valueOf(pid), logDir);
        }
        logcatThread.start();
    }

    public void stopRecording() {
        if (logcatThread != null) {
            // Stopping only sets a flag; the thread notices it after its next readLine returns,
            // then destroys the process and closes its files.
            logcatThread.requestStop();
            logcatThread = null;
        }
    }

    private class LogcatThread extends Thread {
        private Process process;
        private BufferedReader reader = null;
        private boolean running = true;
        String command = null;
        private String filter;
        private FileOutputStream output = null;
        public LogcatThread(String filterPid, String logDir) {
            filter = filterPid;

            try {
                // Each thread opens its output once, in append mode, with the current date string
                // in the file name; if opening fails, output stays null and lines are read but not
                // written.
                output = new FileOutputStream(new File(logDir, "Wlan" + LogTimeUtil.getDateString() + ".log"), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat Allven:d Allven:i";
        }

        public void requestStop() {
            running = false;
        }
        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()),1024);
                String line = null;

                // running is checked before and after each blocking read, so a stop request that
                // arrives during a read ends the loop without writing that line.
                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    // Blank lines are skipped.
                    if (line.length() == 0) {
                        continue;
                    }
                    // only keep lines belonging to this process
                    if (output != null && line.contains(filter)) {
                        // Each kept line gets the current time string in front and a newline at
                        // the end.
                        output.write((LogTimeUtil.getTimeString() + line+"\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs both on a normal end and after an IOException: the logcat process
                // is destroyed first, then the reader and output are closed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }

            }
        }
    }
}
