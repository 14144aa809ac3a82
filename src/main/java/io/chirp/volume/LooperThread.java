package io.chirp.volume;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * Thread running a Looper at urgent audio priority, so that handler work runs off the UI thread.
 */
public class LooperThread extends Thread {

    /**
     * Handler bound to this thread's looper.
     */
    public Handler handler;


    /**
     * From Thread.class.
     */
    @Override
    public void run() {
        Looper.prepare();
        // handler stays null until run() reaches this line, so callers must wait after start()
        // before posting.
        this.handler = new Handler(Looper.myLooper());
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        Looper.loop();
    }
}
