/*
 * Decides on start whether the app is in the foreground and, if it is not, sends an explicit
 * broadcast to VideoData_Broadcast to rescan videos, then stops itself. On SDK levels above 20 it
 * checks the package list of foreground processes; on older levels it checks the top task's
 * package.
 */
package com.lorvaria.hdvideoplayer.Extra;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public class Video_service extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isAppRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);


        // Above level 20 the package lists of foreground processes are searched; the break leaves
        // only the inner package loop.
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String processName : activeProcesses) {
                        if (processName.equals(Video_service.this.getPackageName())) {
                            isAppRunning = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Asking for one task returns at most the top task, so index 0 is the current
            // foreground app.
            List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
            if (taskInfo.get(0).topActivity.getPackageName().equals(Video_service.this.getPackageName()))
                isAppRunning = true;
        }

        // Rescan videos only while the app is not in the foreground
        if (isAppRunning == false) {
            // Explicit intent naming the receiver class, so only VideoData_Broadcast gets it.
            Intent intentN = new Intent(Video_service.this, VideoData_Broadcast.class);
            sendBroadcast(intentN);
        }

        // The rescan is one-shot work, so the service stops once it has been handed on.
        stopSelf(startId);
        // stopSelf with startId stops the service only if no later start request arrived in the
        // meantime.
        return super.onStartCommand(intent, flags, startId);
    }

}
