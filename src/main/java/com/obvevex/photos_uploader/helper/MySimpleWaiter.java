/*
 * Lets one thread block until another calls signal, using a flag guarded by a private lock; a
 * signal sent while nobody waits is kept, so the next wait returns at once and clears it.
 */
package com.obvevex.photos_uploader.helper;

public class MySimpleWaiter {
    private final Object mInternalLock = new Object();
    private boolean mTriggerState;

    public void waitForSignal() {
        synchronized (mInternalLock) {
            if (!mTriggerState) {
                try {
                    mInternalLock.wait();
                } catch (InterruptedException inE) {
                    // Interruption is rethrown unchecked, so callers handle no checked exception.
                    throw new RuntimeException(inE);
                }
            } else {
                mTriggerState = false;
            }
        }
    }

    public void waitForSignal(long timeout) {
        synchronized (mInternalLock) {
            if (!mTriggerState) {
                try {
                    // Returns on signal or after timeout milliseconds, without telling which; zero
                    // means wait without limit.
                    mInternalLock.wait(timeout);
                } catch (InterruptedException inE) {
                    throw new RuntimeException(inE);
                }
            } else {
                mTriggerState = false;
            }
        }
    }

    public void signal() {
        synchronized (mInternalLock) {
            // Setting the flag under the lock means a thread not yet waiting sees it and skips the
            // wait.
            mTriggerState = true;
            mInternalLock.notifyAll();
        }
    }
}
