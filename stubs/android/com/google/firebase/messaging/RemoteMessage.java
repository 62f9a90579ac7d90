// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which cannot be had with
// support 28. It holds a data payload only.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
