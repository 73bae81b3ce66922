package net.lanlemex.viewer.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import net.lanlemex.viewer.MagazineApplication;

/**
 * Centralized logging utility class. The use of this class throughout the
 * project provides granular control over logging/debugging at runtime.
 * The methods in this class mirror those of the core {@link android.util.Log}
 * class, but provide extra capabilities. The {@link Log} class tags log
 * messages with the class name, method name and line number of
 * where they were called from, which
 * eliminates the static {@link String} tag
 * parameter common with the traditional Android logging methods. Additionally,
 * The {@link #setEnabled(boolean)} method allows you to control all logging in
 * a project from a single point.
 *
 * @see android.util.Log android.util.Log
 */
@SuppressWarnings("SameParameterValue")
public final class Log {

    /**
     * Stores the current whitespace character
     */
    private static final String WHITESPACE = " ";
    /**
     * Indicates whether or not logging is currently enabled
     */
    private static boolean loggingEnabled = true;
    /**
     * Indicates whether or not verbose logging alerts are turned on
     */
    private static boolean verboseAlertEnabled;
    /**
     * Indicates whether or not debug logging alerts are turned on
     */
    private static boolean debugAlertEnabled;
    /**
     * Indicates whether or not info logging alerts are turned on
     */
    private static boolean infoAlertEnabled;
    /**
     * Indicates whether or not warning logging alerts are turned on
     */
    private static boolean warningAlertEnabled;
    /**
     * Indicates whether or not error logging alerts are turned on
     */
    private static boolean errorAlertEnabled;
    /**
     * Stores the {@link Context} of the application
     */
    private static Context applicationContext;

    /**
     * All alerts share this ID, so each new alert replaces the previous notification instead of
     * adding one.
     */
    private static final int DEBUG_NOTIFICATION_ID = -7;
    private static final String ALERT_CHANNEL_ID = "log_alerts";
    /**
     * Alerts are on by default, but every per-level flag starts false. Until a level is enabled,
     * only a() produces notifications.
     */
    private static boolean alertsEnabled = true;

    public static boolean isEnabled() {
        return loggingEnabled;
    }

    /**
     * Convenience method used to enable (or disable) all logging done throughout the
     * application using the {@link Log} class.
     */
    public static void setEnabled(boolean toggle) {
        loggingEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) debugging using
     * notification alerts.
     */
    public static void enableAlerts(boolean toggle) {
        alertsEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) verbose logging alerts.
     */
    public static void enableVerboseAlert(boolean toggle) {
        verboseAlertEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) debug logging alerts.
     */
    public static void enableDebugAlert(boolean toggle) {
        debugAlertEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) info logging alerts.
     */
    public static void enableInfoAlert(boolean toggle) {
        infoAlertEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) warning logging alerts.
     */
    public static void enableWarningAlert(boolean toggle) {
        warningAlertEnabled = toggle;
    }

    /**
     * Convenience method used to enable (or disable) error logging alerts.
     */
    public static void enableErrorAlert(boolean toggle) {
        errorAlertEnabled = toggle;
    }

    /**
     * Should be called upon application start up
     */
    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * Called when -ALERT- logs are made
     */
    private static void showAlert(String locationTag, String logMessage) {
        // Falls back to the application instance when setApplicationContext was never called.
        if (alertsEnabled) {
            if (applicationContext == null) applicationContext = MagazineApplication.getInstance();

            sendNotification(logMessage, locationTag, logMessage, DEBUG_NOTIFICATION_ID, applicationContext);

        } else if (loggingEnabled) {
            android.util.Log.v(Log.class.getSimpleName(), "Debug Toast messages are turned off.");
        }
    }

    private static void sendNotification(CharSequence ticker, CharSequence contentTitle, CharSequence msg, int notificationID, Context context) {
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent each time.
        // A mutability flag such as FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, ALERT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_email)
                .setTicker(ticker)
                .setAutoCancel(false)
                .setContentTitle(contentTitle)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .build();
        // Get a Notification Manager
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification posted to a channel that does not exist is not shown.
        // Creating an existing channel again does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNM.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID, "Log alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Display the notification to the user (id arbitrary)
        mNM.notify(notificationID, notification);
    }

    /**
     * Primary method that writes the message to the log stream and optionally shows an alert
     */
    private static void println(int logLevel, boolean display, Object... messages) {
        // With logging disabled nothing is formatted, written or alerted, whatever the alert flags
        // say.
        if (loggingEnabled) {
            String logMessage = formatMessage(messages);
            // Must run inside this class, because getLocation takes the caller to be the first
            // frame after the Log frames.
            String locationTag = getLocation();
            android.util.Log.println(logLevel, locationTag, logMessage);
            if (display) showAlert(locationTag, logMessage);
        }
    }

    /**
     * Used specifically for printing exception details
     */
    private static void printException(int logLevel, boolean display, Throwable throwable) {
        // getMessage() may be null, which formats as "null". The stack trace is printed only for
        // WARN and ERROR, but outside the loggingEnabled check, so it appears even when logging is
        // disabled.
        println(logLevel, display, throwable.getClass().getSimpleName(), throwable.getMessage());
        if (logLevel == android.util.Log.WARN || logLevel == android.util.Log.ERROR) {
            throwable.printStackTrace();
        }
    }

    /**
     * Forces a debug alert using #{@link #showAlert(String, String)}
     */
    public static void a(Object... logMessage) {
        // Always requests an alert, at INFO level, regardless of infoAlertEnabled.
        println(android.util.Log.INFO, true, logMessage);
    }

    /**
     * Sends a verbose log message to the log stream.
     */
    public static void v(Object... logMessage) {
        println(android.util.Log.VERBOSE, verboseAlertEnabled, logMessage);
    }

    /**
     * Sends a debug log message to the log stream.
     */
    public static void d(Object... logMessage) {
        println(android.util.Log.DEBUG, debugAlertEnabled, logMessage);
    }

    /**
     * Sends a info log message to the log stream.
     */
    public static void i(Object... logMessage) {
        println(android.util.Log.INFO, infoAlertEnabled, logMessage);
    }

    /**
     * Sends a warning log message to the log stream.
     */
    public static void w(Object... logMessage) {
        println(android.util.Log.WARN, warningAlertEnabled, logMessage);
    }

    /**
     * Sends an error log message to the log stream.
     */
    public static void e(Object... logMessage) {
        println(android.util.Log.ERROR, errorAlertEnabled, logMessage);
    }

    /**
     * Sends a verbose log message to the log stream.
     */
    public static void v(Throwable throwable) {
        printException(android.util.Log.VERBOSE, verboseAlertEnabled, throwable);
    }

    /**
     * Sends a debug log message to the log stream.
     */
    public static void d(Throwable throwable) {
        printException(android.util.Log.DEBUG, debugAlertEnabled, throwable);
    }

    /**
     * Sends a info log message to the log stream.
     */
    public static void i(Throwable throwable) {
        printException(android.util.Log.INFO, infoAlertEnabled, throwable);
    }

    /**
     * Sends a warning log message to the log stream.
     */
    public static void w(Throwable throwable) {
        printException(android.util.Log.WARN, warningAlertEnabled, throwable);
    }

    /**
     * Sends an error log message to the log stream.
     */
    public static void e(Throwable throwable) {
        printException(android.util.Log.ERROR, errorAlertEnabled, throwable);
    }

    /**
     * Formats the multi-argument message set to a {@link String}.
     */
    private static String formatMessage(Object[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Object message : messages) {
            // Each part is followed by one space, so messages end with a trailing space. Null
            // parts print as "null", and no parts give "".
            sb.append(String.valueOf(message)).append(WHITESPACE);
        }
        return sb.toString();
    }

    /**
     * @return Returns the location of the caller in the project
     */
    private static String getLocation() {
        // startsWith also matches nested classes of Log. Frames before the first Log frame, such
        // as the VM and getStackTrace, are skipped.
        final String logClassName = Log.class.getName();
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        boolean foundLogClass = false;
        // The first frame outside this class after its own frames is the caller
        for (StackTraceElement aTrace : trace) {
            try {
                String className = aTrace.getClassName();
                if (foundLogClass) {
                    if (!className.startsWith(logClassName)) {
                        // Tag format is "[SimpleName:method:line]".
                        return "[" + getClassSimpleName(Class.forName(className)) + ":" + aTrace.getMethodName() + ":" + aTrace.getLineNumber() + "]";
                    }
                } else if (className.startsWith(logClassName)) {
                    foundLogClass = true;
                }
            } catch (ClassNotFoundException e) {
                e(e);
            }
        }
        // Returned when no frame past the Log frames is found.
        return "[]";
    }

    /**
     * Debugging method that prints extensive method, class, and line data for the current
     * stack trace to the LogCat console.
     */
    @SuppressWarnings("unused")
    public static void trace() {
        // Runs even when logging is disabled and lists every frame past the Log frames, one per
        // line.
        String logClassName = Log.class.getName();
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        boolean foundLogClass = false;
        for (StackTraceElement aTrace : trace) {
            try {
                String className = aTrace.getClassName();
                if (foundLogClass) {
                    if (!className.startsWith(logClassName)) {
                        Class<?> cls = Class.forName(className);
                        sb.append(cls.getName())
                                .append(".")
                                .append(aTrace.getMethodName())
                                .append(" (")
                                .append(getClassSimpleName(cls))
                                .append(":")
                                .append(aTrace.getLineNumber())
                                .append(")\n");
                    }
                } else if (className.startsWith(logClassName)) {
                    foundLogClass = true;
                }
            } catch (ClassNotFoundException e) {
                e(e); // Log exception
            }
        }
        android.util.Log.println(android.util.Log.DEBUG, "Trace", sb.toString());
    }

    /**
     * Returns the simple name of the class, falling back to the enclosing class when it is empty.
     */
    private static String getClassSimpleName(Class<?> cls) {
        // For example, an anonymous class inside Foo has an empty simple name, so "Foo" is used; a
        // null class gives "".
        if (cls != null) {
            if (!TextUtils.isEmpty(cls.getSimpleName())) {
                return cls.getSimpleName();
            } else {
                return getClassSimpleName(cls.getEnclosingClass());
            }
        }
        return "";
    }
}
