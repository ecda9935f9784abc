/*
 * Holds application-wide constants (Twitter URLs, the config file name, window and dialog sizes, a
 * default text field height, interface colors and a default interval) plus a formatter for the
 * current date.
 */
package com.ixratec.friendlybot;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.paint.Color;

/**
 * Utility class holding app-wide constants and helpers
 */
public final class AppHelper {
    public static final String DEFAULT_URL = "http://www.twitter.com";
    public static final String AUTH_URL = "https://api.twitter.com/oauth/authorize";

    public static final String CONFIG_FILE_NAME = "config.txt";
    public static final int WINDOW_WIDTH = 900;
    public static final int WINDOW_HEIGHT = 800;
    public static final int DIALOG_WIDTH = 400;
    public static final int DIALOG_HEIGHT = 250;
    public static final int DEFAULT_TEXTFIELD_HEIGHT = 70;

    public static final Color GRAY_C9C9C9 = Color.rgb(201, 201, 201);
    public static final Color GRAY_868686 = Color.rgb(134, 134, 134);
    public static final Color APP_BACKGROUND = Color.rgb(99, 117, 123);
    public static final Color APP_BACKGROUND_DARKER = Color.rgb(71, 92, 100);
    public static final Color APP_MODULE = Color.rgb(78, 94, 99);
    /**
     * Evaluates to 900000 (15 × 1 × 60000).
     */
    public static final int DEFAULT_INTERVAL = 15 * 1 * 60000;

    /**
     * Gets current date as a formatted string
     */
    public static String getDate() {
        // A new formatter is made on each call and uses the default locale and time zone; the
        // result has an abbreviated day name, an unpadded day of month, an abbreviated month, a
        // four-digit year and 24-hour time.
        SimpleDateFormat date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        return date.format(new Date());
    }
}
