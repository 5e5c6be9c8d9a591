/*
 * Turns the system's install result into UpdateManager state or a posted status. When the user
 * must confirm, it stores the system's confirmation intent and the job id in UpdateManager and
 * tries to launch it at once. Success posts "installed", and any other status posts "failed" with
 * reason "install" and the system's message.
 */
package com.slipsnap.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import unnamed.Param;
import unnamed.UpdateManager;

/** Receives the system's answer to an update install session. */
public class UpdateInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int job = intent.getIntExtra("job", 0);
        // A broadcast without a status extra counts as success, and a missing job extra gives job
        // 0.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            UpdateManager.pendingIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            UpdateManager.pendingJobId = job;
            UpdateManager.launchPendingInstall();
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            UpdateManager.postStatus(job, "installed");
        } else {
            UpdateManager.postStatus(job, "failed", new Param("reason", "install"),
                    new Param("message", intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)));
        }
    }
}
