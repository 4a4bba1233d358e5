package de.quist.app.errorreporter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for the error reporter library (not the real library): reportMsg appends each report,
 * with its time, to error_reports.txt in the app's files folder and logs it.
 */
public final class ExceptionReporter {

    private static final String TAG = "ExceptionReporter";

    private final Context context;

    private ExceptionReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ExceptionReporter register(Context context) {
        return new ExceptionReporter(context);
    }

    public void reportMsg(String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()) + " " + msg;
        Log.e(TAG, line);
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "error_reports.txt"), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "reportMsg: cannot write report", e);
        }
    }
}
