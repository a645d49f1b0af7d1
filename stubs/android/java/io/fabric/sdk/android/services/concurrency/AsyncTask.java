// Stand-in for Fabric's AsyncTask (io.fabric.sdk.android:fabric, which no registry serves): the one member the app calls.
package io.fabric.sdk.android.services.concurrency;

public class AsyncTask {
    /** Runs the task on a background thread, as Fabric's and Android's AsyncTask.execute(Runnable) do. */
    public static void execute(Runnable runnable) {
        android.os.AsyncTask.execute(runnable);
    }
}
