/*
 * Routes handwriting gestures to h0.n_2.a when an input session exists. Previews return its
 * boolean result. Performed gestures produce an int result that goes to the caller's IntConsumer,
 * either on the given executor through a kind-0 DispatchTask or directly on the calling thread.
 */
package app.device;

import android.os.CancellationSignal;
import android.view.inputmethod.HandwritingGesture;
import android.view.inputmethod.PreviewableHandwritingGesture;

import f0.u0_2;

import j0.h0_2;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

import x1.l2_2;

public final class HandwritingDispatcher {
    public static final HandwritingDispatcher INSTANCE = new HandwritingDispatcher();

    public final boolean previewGesture(u0_2 inputSession, h0_2 catalogState, PreviewableHandwritingGesture previewableHandwritingGesture, CancellationSignal cancellationSignal) {
        if (inputSession != null) {
            return h0.n_2.a.A(inputSession, previewableHandwritingGesture, catalogState, cancellationSignal);
        }
        return false;
    }

    public final void dispatchGesture(u0_2 inputSession, h0_2 catalogState, HandwritingGesture handwritingGesture, l2_2 layoutResult, Executor executor, IntConsumer intConsumer, j8.c_2 editConsumer) {
        int result;
        if (inputSession != null) {
            result = h0.n_2.a.i(inputSession, handwritingGesture, catalogState, layoutResult, editConsumer);
        } else {
            // Without a session no gesture is attempted, and the result is 3.
            result = 3;
        }
        // With no consumer, the result is computed and then discarded.
        if (intConsumer == null) {
            return;
        }
        if (executor != null) {
            executor.execute(new DispatchTask(result, 0, intConsumer));
        } else {
            intConsumer.accept(result);
        }
    }
}
