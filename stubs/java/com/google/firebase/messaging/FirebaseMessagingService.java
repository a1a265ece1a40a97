// Stand-in for firebase-messaging's FirebaseMessagingService: the served 20.0.1 needs play-services-basement 17, which cannot sit beside the basement 8.4.0 that play-services-analytics 8.4.0 needs (one version per class path).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A new token (action com.google.firebase.messaging.NEW_TOKEN, extra "token") reaches onNewToken; a delivered push
     *  (action com.google.firebase.MESSAGING_EVENT) reaches onMessageReceived with the intent's extras. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) onNewToken(intent.getStringExtra("token"));
        else if (intent != null && intent.getExtras() != null) onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
