// Stand-in for Firebase Messaging: the service a pushed message and a new registration token are
// handed to. An example or a test creates the service and calls onMessageReceived or onNewToken
// as the push service would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
