/*
 * Loads default_image.png from the app's files directory on a background thread, turns it upright
 * by its EXIF orientation, and stores it, encoded by MainActivity.encodeTobase64, under
 * profileImage in the "preferences" shared preferences. AsyncTask sets the order of work.
 * onPreExecute shows a progress dialog on the UI thread, doInBackground decodes, rotates and
 * saves, and onPostExecute dismisses the dialog, restarts any live settings fragments and selects
 * the settings tab. The constructor reads MainActivity.instance(), which later steps use for the
 * files directory and the UI thread, so that instance must exist before the task is built.
 */
package com.selvalor.vpdp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

public class ProfileImageSaveAsyncTask extends AsyncTask<String, String, String> {
    Context context;
    ProgressDialog progressDialog;
    MyApplication myApp;
    SharedPreferences sharedPref;
    MainActivity ma;

    String result;

    public ProfileImageSaveAsyncTask(Context context) {
        this.context     = context;
        myApp            = (MyApplication) context.getApplicationContext();
        sharedPref       = context.getSharedPreferences("preferences",Context.MODE_PRIVATE);
        ma               = MainActivity.instance();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context,"Processing Profile", "Please wait...");
    }
    @Override
    protected String doInBackground(String... params) {
        // The published text reaches onProgressUpdate, which replaces the dialog message.
        result = "Please wait";
        publishProgress(result);
        // The image path is resolved against MainActivity's files directory, not the context that
        // was passed in.
        File internalStorage    = new File(ma.getFilesDir(),"");
        File getDefaultImage    = new File(internalStorage, "default_image.png");
        Bitmap rotatedBitmap    = null;

        // If decoding or reading EXIF throws, nothing is stored and the saved profile is kept.
        // A missing file decodes to null without throwing.
        try
        {
            Bitmap bitmap       = BitmapFactory.decodeFile(getDefaultImage.getAbsolutePath());
            int exifDegree      = exifOrientationToDegrees(new ExifInterface(getDefaultImage.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            rotatedBitmap       = rotate(bitmap, exifDegree);
            android.util.Log.d("20201014", "OK - exifDegree: " + exifDegree);
        }
        catch(Exception e){
            android.util.Log.d("20201014", "NOK - exifDegree:");
            e.printStackTrace();
            return null;
        }
        // If decodeFile returned null, rotate passes the null through, so null is what gets handed
        // to encodeTobase64 and stored.
        SharedPreferences.Editor sharedPrefEd = sharedPref.edit();
        sharedPrefEd.putString("profileName", "imageName");
        sharedPrefEd.putString("profileImage", MainActivity.encodeTobase64(rotatedBitmap));
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new values once it returns.
        sharedPrefEd.apply();

        // Both paths return null, so onPostExecute cannot tell success from failure and runs the
        // same refresh either way.
        return null;
    }
    @Override
    protected void onProgressUpdate(String... values) {
        progressDialog.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // onPostExecute already runs on the UI thread, where runOnUiThread runs its runnable at
        // once. Each fragment is refreshed by calling its onStart directly.
        if(myApp.settingsVerifiedFragment != null)
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myApp.settingsVerifiedFragment.onStart();
                }
            });

        if(myApp.settingsFragment != null)
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myApp.settingsFragment.onStart();
                }
            });

        android.util.Log.d("20201014", "result : Activity.RESULT_OK");
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Selecting this item switches the bottom navigation to the settings screen. The
                // null check skips the step when the activity has no nav_view.
                BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                if (navView != null)
                    navView.setSelectedItemId(R.id.navigation_settings);
            }
        });
    }

    /**
     * Rotates about the bitmap's centre, and a degree of 0 or a null bitmap comes back unchanged.
     * When createBitmap yields a new bitmap, the input is recycled, so callers must use only the
     * returned one.
     */
    private Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Matrix mtx = new Matrix();
            mtx.setRotate(degree, (float) w / 2, (float) h / 2);

            Bitmap converted = null;
            try {
                converted = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }
        return bitmap;
    }
    /**
     * Maps ROTATE_90, ROTATE_180 and ROTATE_270 to 90, 180 and 270 degrees. Every other value,
     * including normal and the flips, gives 0, so rotate leaves the image as is.
     */
    private int exifOrientationToDegrees(int exifOrientation) {
        int degree = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
        }
        return degree;
    }
}
