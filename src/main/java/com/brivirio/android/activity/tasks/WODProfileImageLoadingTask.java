/*
 * Runs on a background thread with no network call. File.length is 0 both for a missing file and
 * for an empty one, so both give null.
 */
package com.brivirio.android.activity.tasks;

import android.os.AsyncTask;

import com.brivirio.android.WODApplication;
import com.brivirio.android.utils.Utils;

import java.io.File;

/**
 * Finds the photo the camera wrote: execute(file name) gives that file of the cache directory,
 * or null when the camera left nothing there.
 */
public class WODProfileImageLoadingTask extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... params) {
        File file = new File(Utils.getCacheDirectory(WODApplication.getContext()), params[0]);
        return file.length() > 0 ? file : null;
    }
}
