/*
 * AsyncTask whose background step returns the newVersion field as its result.
 */
package com.selvalor.vpdp;

import android.os.AsyncTask;

public class VersionChecker extends AsyncTask<String, String, String> {

    private String newVersion;

    @Override
    protected String doInBackground(String... params) {
        return newVersion;
    }
}
