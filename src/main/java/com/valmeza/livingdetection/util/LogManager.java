package com.valmeza.livingdetection.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Collects the SDK's log for upload: while the flag is on, each MyLog.debug line is kept with the
 * business id in one file in the app's files dir. No log server is named, so nothing is sent.
 */
public class LogManager {
    public static final String LOG_FILE = "eslivingdetection.log";

    private static File logFile;
    private static String businessId = "";

    public static synchronized void init(Context context, boolean flag) {
        logFile = flag ? new File(context.getFilesDir(), LOG_FILE) : null;
    }

    public static synchronized void setBusinessId(String id) {
        businessId = id;
    }

    static synchronized void write(String msg) {
        if (logFile == null) return;
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(businessId + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
