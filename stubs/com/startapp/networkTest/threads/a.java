/*
 * Stand-in for the ad SDK's thread pool: b() is the executor that background tasks run on.
 */
package com.startapp.networkTest.threads;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public Executor b() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
