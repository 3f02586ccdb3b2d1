/*
 * Disposal callback that resets a state holder. Kind 0 sets it to Boolean.FALSE, and any other
 * kind clears a non-null y.k value to null.
 */
package app.vod;

import l0.f0_2;
import l0.z0_2;

public final class StateResetCallback implements f0_2 {
   public final int kind;
   public final z0_2 state;

   public StateResetCallback(int kind, z0_2 state) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final void a() {
      if (this.kind != 0) {
         z0_2 state = this.state;
         // When the value is already null, no write happens.
         if (((y.k)state.getValue()) != null) {
            state.setValue(null);
         }

      } else {
         this.state.setValue(Boolean.FALSE);
      }
   }
}
