/*
 * Reads a whole image file into memory on the background thread and posts its bytes to
 * "user/image". The reply is reduced to a true or false result.
 */
package com.brivirio.android.activity.tasks;

import android.app.Activity;
import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODPostResponse;

import org.springframework.http.HttpMethod;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads the user's profile image: execute(file path). True when the server took it.
 */
public class WODImageUploaderTask extends WODServerTask<String, Boolean> {

    public WODImageUploaderTask(SharedPreferences pref, Activity activity) {
        super(pref);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(params[0]);
        // The buffer is sized from the file length. A missing or unreadable file makes the open or
        // the read throw, which returns false before any request is made.
        byte[] image = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(image);
        } catch (IOException e) {
            return false;
        }
        // A null reply from any failed call counts as false through isSuccess.
        return isSuccess(call(HttpMethod.POST, "user/image", image, WODPostResponse.class));
    }
}
