package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase Instance ID, which no registry here serves: a token made once, at random. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * New each run, unlike Firebase's stored token.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
