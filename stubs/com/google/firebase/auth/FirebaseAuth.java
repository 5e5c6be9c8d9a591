/*
 * Caches one instance per app handle, created lazily under a lock.
 */
package com.google.firebase.auth;

import java.util.HashMap;

import unnamed.AuthApiClient;
import unnamed.AuthUserData;
import unnamed.FirebaseAppHandle;

/** Stand-in for the sign-in SDK: one instance per app, with its server client, tenant id and current user. */
public final class FirebaseAuth {
    private static final HashMap<FirebaseAppHandle, FirebaseAuth> instances = new HashMap<>();
    public final FirebaseAppHandle app;
    public final AuthApiClient apiClient = new AuthApiClient();
    public String tenantId;
    public AuthUserData currentUser;

    private FirebaseAuth(FirebaseAppHandle app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance(FirebaseAppHandle app) {
        return instances.computeIfAbsent(app, FirebaseAuth::new);
    }
}
