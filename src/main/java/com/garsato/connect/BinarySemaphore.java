/*
 * Semaphore whose count stays at 0 or 1: the constructor rejects an initial value above 1, and V
 * signals through the capped Vb.
 */
package com.garsato.connect;

public class BinarySemaphore extends Semaphore {
    public BinarySemaphore(int initialValue) {
        super(initialValue);
        if (initialValue > 1) {
            throw new IllegalArgumentException("initial > 1");
        }
    }

    @Override
    public void V() {
        super.Vb();

    }
}
