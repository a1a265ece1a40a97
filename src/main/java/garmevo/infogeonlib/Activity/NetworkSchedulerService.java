package garmevo.infogeonlib.Activity;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * Scheduled by HomePageActivity (and also started and stopped with it). While it runs it listens
 * for connectivity changes and, whenever a network is available, queues the upload of pending data
 * through JobIntentConnectionService.
 */
public class NetworkSchedulerService extends JobService {

    private BroadcastReceiver connectivityReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerConnectivityReceiver();
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        registerConnectivityReceiver();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        unregisterConnectivityReceiver();
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterConnectivityReceiver();
        super.onDestroy();
    }

    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (InfogeonUtil.isOnline(context)) {
                        JobIntentConnectionService.start(getApplicationContext());
                    }
                }
            };
            // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }
}
