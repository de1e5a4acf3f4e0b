// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging. The real library is not
// served by Maven Central, so this small class keeps only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    // Firebase calls this when it hands in a push token; subclasses override it.
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
