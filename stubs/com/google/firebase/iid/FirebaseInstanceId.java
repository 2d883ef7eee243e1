/*
 * Stand-in for Firebase's instance id (see FirebaseInstanceIdService): the token of this install is
 * made once, at random, and kept in the stand-in's own preferences. It is registered nowhere. The
 * Firebase services hand over the context when they are created.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * The token is made locally and is never null, unlike Firebase, whose server-issued token can
     * be null at first.
     */
    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
