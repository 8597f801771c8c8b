// Stand-in for Firebase (com.google.firebase): only the members this app calls, because the old
// artifacts it needs are not served by the registries here. No network; nothing leaves the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    // A random UUID made once per process, standing in for a real instance-ID token: stable for
    // the life of the process, different in each new process.
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
