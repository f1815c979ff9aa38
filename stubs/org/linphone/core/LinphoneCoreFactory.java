/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * Creates the stand-in core and switches log collection: while it is on, the core appends
 * each call and registration event to linphone1.log in the app's files directory.
 */
package org.linphone.core;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LinphoneCoreFactory {
    private static LinphoneCoreFactory instance;
    private boolean logCollection;
    private File logDir;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) instance = new LinphoneCoreFactory();
        return instance;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        logDir = context.getFilesDir();
        return new LinphoneCore(listener);
    }

    public void enableLogCollection(boolean enable) {
        logCollection = enable;
    }

    synchronized void log(String line) {
        if (!logCollection || logDir == null) return;
        try (FileWriter w = new FileWriter(new File(logDir, "linphone1.log"), true)) {
            w.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
