/*
 * Gives each thread its own value, created on that thread's first get because ThreadLocal calls
 * initialValue once per thread, and chosen by the kind fixed at construction. Keeping instances
 * per thread lets one factory serve many threads without locking a SimpleDateFormat, which is not
 * thread-safe, and without contention on a single Random.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import j9.l_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import x1.t0_2;

public final class ThreadLocalFactory extends ThreadLocal {
    public final int kind;

    public ThreadLocalFactory(int kind) {
        this.kind = kind;
    }

    // kind 0: HTTP date format, kind 1: random generator, otherwise: UI dispatcher context for the current looper thread
    @Override
    public final Object initialValue() {
        switch (this.kind) {
            case 0:
                {
                    Locale locale = Locale.US;
                    DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale);
                    // Non-lenient parsing rejects out-of-range fields, such as a day of 32,
                    // instead of rolling them over.
                    format.setLenient(false);
                    format.setTimeZone(c9.b_2.d);
                    return format;
                }
            case 1:
                return new Random();
            default:
                {
                    Object dispatcherState = t0_2.v;
                    Choreographer choreographer = Choreographer.getInstance();
                    Looper looper = Looper.myLooper();
                    // Looper.myLooper returns null on a thread that never prepared a looper, so
                    // the first get from such a thread throws.
                    if (looper == null) {
                        throw new IllegalStateException("no Looper on this thread");
                    }
                    Handler handler = l_2.u(looper);
                    t0_2 dispatcher = new t0_2(choreographer, handler);
                    return a.a_2.H(dispatcher, dispatcher.u);
                }
        }
    }
}
