/*
 * Action that boxes its fixed int as an Integer and writes it into the state holder each time b()
 * runs, then returns m_2.a.
 */
package app.vod;

import j8.a_2;

import l0.z0_2;

import x7.m_2;

public final class IntegerStateSetter implements a_2 {
   public final int value;
   public final z0_2 state;

   public IntegerStateSetter(int value, z0_2 state) {
      this.value = value;
      this.state = state;
   }

   @Override
   public final Object b() {
      Integer boxed = this.value;
      this.state.setValue(boxed);
      return m_2.a;
   }
}
