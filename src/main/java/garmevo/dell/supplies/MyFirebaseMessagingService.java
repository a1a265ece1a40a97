/*
 * Receives Firebase Cloud Messaging callbacks: saves each new registration token under
 * "registration_id" in the "infogeon" preferences and passes the data payload's "message" text to
 * MyNotificationManager as its title argument.
 */
package garmevo.dell.supplies;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // commit() writes synchronously, before the callback returns.
        getSharedPreferences("infogeon", MODE_PRIVATE).edit().putString("registration_id", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            if (remoteMessage.getData() != null) {
                Map<String, String> params = remoteMessage.getData();
                JSONObject object = new JSONObject(params);
                remoteMessage.getMessageType();
                // getString throws when "message" is missing, and the catch below then posts
                // nothing.
                String msg = object.getString("message");
                MyNotificationManager.getInstance(MyFirebaseMessagingService.this).displayNotification(msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
