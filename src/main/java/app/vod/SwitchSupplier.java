/*
 * Supplies a value picked by kind each time b() is called. Every call builds a new result, so
 * callers get a fresh Handler, b9.r_2 or d_2 value per call rather than a shared one.
 */
package app.vod;

import android.os.Handler;
import android.os.Looper;

import j8.a_2;

import l0.d_2;
import l0.t0_2;

import x7.m_2;

public final class SwitchSupplier implements a_2 {
   // Selects which value this supplier produces.
   public final int kind;

   public SwitchSupplier(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object b() {
      final int kind = this.kind;
      // Kinds 0 and 5 make the same d_2.L call. Kind 6 yields null, and any kind outside 0 to 6
      // returns m_2.a.
      if (kind == 0) {
         return d_2.L(null, t0_2.o);
      } else if (kind == 1) {
         return d_2.J(0);
      } else if (kind == 2) {
         // This Handler is bound to the main looper, so work posted to it runs on the main thread.
         return new Handler(Looper.getMainLooper());
      } else if (kind == 3) {
         return new b9.r_2();
      } else if (kind == 4) {
         return d_2.L("", t0_2.o);
      } else if (kind == 5) {
         return d_2.L(null, t0_2.o);
      } else if (kind == 6) {
         return null;
      } else {
         return m_2.a;
      }
   }
}
