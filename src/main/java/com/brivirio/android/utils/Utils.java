/*
 * Static helpers for screens: ending a session, showing an error dialog, loading a scaled image,
 * finding the photo folder and turning server timestamps into local text. handleFailure works
 * through the shared preferences and a broadcast that other screens can receive. getBitmapFromUri
 * reads the image twice, once for its size and once to decode it.
 */
package com.brivirio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateFormat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.activity.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * The session has ended (the server answered 401): forgets the token, tells the open screens
     * through "ACTION_LOGOUT" and opens the login screen in place of them.
     */
    public static void handleFailure(Activity activity, SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("TOKEN");
        // apply writes to disk later but updates the in-memory preferences at once, so the login
        // screen started next already sees no token.
        editor.apply();
        activity.sendBroadcast(new Intent("ACTION_LOGOUT"));
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so pressing back
        // on the login screen cannot return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void error(String title, String message, Activity activity) {
        new MaterialDialog.Builder(activity).title(title)
                .content(message)
                .positiveText("OK")
                .positiveColor(Color.parseColor("#2196F3"))
                .show();
    }

    /**
     * Decodes the image at uri, scaled down by a power of two while it stays at least width by
     * height.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still cover the wanted size. For a
        // 4000 by 3000 image and a wanted 1000 by 1000, size 2 passes (2000 by 1500). Size 4 would
        // give 1000 by 750, which is too short, so decoding uses 2.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The stream is opened again because the size pass has already consumed the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The folder the camera writes the profile photo to; the FileProvider's paths name it.
     */
    public static File getCacheDirectory(Context context) {
        // mkdirs does nothing when the folder already exists, so calling this repeatedly is
        // harmless.
        File directory = new File(context.getCacheDir(), "profile");
        directory.mkdirs();
        return directory;
    }

    /**
     * The server's date and time, in UTC as "yyyy-MM-dd HH:mm:ss", shown in the device's time
     * zone and format. Text in another form is returned as it is.
     */
    public static String utcToConvertLocalTime(String text, Context context) {
        // Locale.US keeps the digits and pattern parsing the same whatever the device language is.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without this, the parser would read the text as device-local time and the shown time
        // would not be shifted.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = utcFormat.parse(text);
            // In a UTC+1 zone, a text ending in 18:30:00 shows 19:30, or 7:30 PM when the device
            // uses the 12-hour clock.
            return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException e) {
            // Text whose start does not fit the pattern comes back unchanged; parse ignores
            // anything after a matching start.
            return text;
        }
    }
}
