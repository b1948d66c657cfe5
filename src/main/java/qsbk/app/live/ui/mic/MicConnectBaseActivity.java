/*
 * Manages one WorkerThread per activity. initWorkerThread creates and starts the worker and waits
 * on waitForReady before returning. deInitWorkerThread asks the worker to exit, joins it, then
 * clears the field. The synchronized methods lock on the activity instance, so setup, teardown and
 * worker() do not interleave. The rtcEngine, config and event accessors return null whenever no
 * worker exists.
 */
package qsbk.app.live.ui.mic;

import io.agora.rtc.RtcEngine;

import qsbk.app.core.ui.base.BaseActivity;

public abstract class MicConnectBaseActivity extends BaseActivity {

    private WorkerThread mWorkerThread;

    /**
     * A second call while a worker exists does nothing, so at most one worker thread is started
     * per activity.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread(getApplicationContext());
            mWorkerThread.start();

            mWorkerThread.waitForReady();
        }
    }

    public synchronized void deInitWorkerThread() {

        if (mWorkerThread != null) {
            mWorkerThread.exit();

            try {
                // Joining blocks the caller until the thread has left its run loop, so nothing
                // still uses the engine once the field is cleared.
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mWorkerThread = null;
        }
    }

    public synchronized WorkerThread worker() {
        return mWorkerThread;
    }

    public RtcEngine rtcEngine() {
        return worker() != null ? worker().getRtcEngine() : null;
    }

    public final EngineConfig config() {
        return worker() != null ? worker().getEngineConfig() : null;
    }

    public final EventHandler event() {
        return worker() != null ? worker().eventHandler() : null;
    }

}
