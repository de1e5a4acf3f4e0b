package com.welralor.gmapp.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase calls onNewToken when the device gets a new push token; it is kept in TokenStore and
 * MasterActivity registers it with the backend on the next launch.
 */
public class PushTokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        TokenStore.getInstance(this).setToken(token);
    }
}
