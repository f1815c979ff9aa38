/*
 * Starts LinphoneService as a foreground service whenever WorkManager runs this job, and always
 * reports success. From Android 13 it starts only if notification permission is granted, on
 * Android 8 through 12 it always tries, and below 8 nothing is started.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.selvalor.vpdp.linphone.LinphoneService;

public class BackupWorker extends Worker {

    private static final String TAG = "BackupWorker";

    private Context mContext;

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Start LinphoneService in the foreground
        Intent svc = new Intent(mContext, LinphoneService.class);
        svc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        svc.setAction(Intent.ACTION_MAIN);

        Log.cwd(TAG, "20230820 l:36 doWork()");
        // Without POST_NOTIFICATIONS the start is skipped, yet the job still reports success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // startForegroundService can throw, for example when background starts are
                    // disallowed; the exception is printed and the job still succeeds.
                    mContext.startForegroundService(svc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                mContext.startForegroundService(svc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Success is returned on every path, so WorkManager never retries this run.
        return Result.success();
    }
}
