/*
 * Saves each refreshed Firebase instance id token under the key token in the DeviceToken
 * preferences file, replacing any earlier value.
 */
package com.calvilor.lmarket;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {


    private static final String TAG = "";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token received");


        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Only writes the token to local preferences; nothing is sent over the network here. commit
     * writes synchronously, so the value is stored before this returns.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("DeviceToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("token", token); // Storing string


        // commit changes
        editor.commit();

    }
}
