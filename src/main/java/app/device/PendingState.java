/*
 * Holds an atomically swapped pending request, initially null, beside a fraction state created
 * from 0.0f.
 */
package app.device;

import java.util.concurrent.atomic.AtomicReference;

import l0.c1_2;

public final class PendingState {
    public final AtomicReference pendingRequest = new AtomicReference(null);
    public final c1_2 fraction = l0.d_2.I(0.0f);
}
