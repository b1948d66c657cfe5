/*
 * Counting semaphore built on the object monitor. P waits while the count is 0 and then takes one;
 * subclasses choose how V releases, through the unbounded Vc or through Vb, which caps the count
 * at 1.
 */
package com.garsato.connect;

import android.util.Log;

public abstract class Semaphore {
    private int value = 0;

    public Semaphore() {

    }

    public Semaphore(int initialValue) {
        if (initialValue < 0) {
            throw new IllegalArgumentException("initial < 0");
        }
        this.value = initialValue;

    }

    public final synchronized void P() throws InterruptedException {
        while (value == 0) {
            Log.d("Semaphore", "waiting");
            wait();
        }
        Log.d("Semaphore","out of wait");
        value--;
    }

    public abstract void V();

    protected final synchronized void Vc() {
        value++;
        notifyAll();

    }

    // binary signal: the value never exceeds 1
    protected final synchronized void Vb() {
        // Raising and then clamping keeps at most one pending release, so repeated signals before
        // P coalesce.
        value++;
        notifyAll();
        Log.d("Semaphore","notifyAll here");
        if (value > 1) {
            value = 1;
        }
    }

    @Override
    public String toString() {
        return ".NORMAL_VALUE=" + value;
    }

}
