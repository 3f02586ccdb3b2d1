/*
 * Comparator that wraps a base comparator and uses a secondary key chosen by kind only when the
 * base reports a tie. Kinds 0 and 1 cast the base to VodItemComparator and kind 2 casts it to
 * o6.m_2. All three then break ties on VodItem provider order. Kind 3 uses the base as-is and
 * breaks ties with w1.a0_2.U on field c of d2.m_2. Other kinds require a VodItemComparator2 base
 * and break ties on field g.
 */
package app.vod;

import java.util.Comparator;

import tv.milanex.core.content.VodItem;

public final class VodItemComparator2 implements Comparator {
   public final int kind;
   public final Comparator base;

   /**
    * The one-argument form defaults to kind 3, the only kind that does not cast the base.
    */
   public VodItemComparator2(Comparator base) {
      this.kind = 3;
      this.base = base;
   }

   public VodItemComparator2(Comparator base, int kind) {
      this.kind = kind;
      this.base = base;
   }

   // Compares with the base comparator and breaks ties by a secondary key.
   @Override
   public final int compare(Object first, Object second) {
      int kind = this.kind;
      int result;
      if (kind != 0) {
         if (kind != 1) {
            if (kind != 2) {
               if (kind != 3) {
                  result = ((VodItemComparator2)this.base).compare(first, second);
                  if (result == 0) {
                     // Here first's g is passed first, the opposite argument order to the
                     // provider-order tie-breaks.
                     result = l8.a_2.l(Integer.valueOf(((d2.m_2)first).g), Integer.valueOf(((d2.m_2)second).g));
                  }
               } else {
                  result = this.base.compare(first, second);
                  if (result == 0) {
                     result = w1.a0_2.U.compare(((d2.m_2)first).c, ((d2.m_2)second).c);
                  }
               }
            } else {
               result = ((o6.m_2)this.base).compare(first, second);
               if (result == 0) {
                  // Second's provider order is passed before first's, so the arguments are
                  // swapped. With first at order 1 and second at 2, the call is l(2, 1).
                  result = l8.a_2.l(Integer.valueOf(((VodItem)second).getProviderOrder()), Integer.valueOf(((VodItem)first).getProviderOrder()));
               }
            }
         } else {
            result = ((VodItemComparator)this.base).compare(first, second);
            if (result == 0) {
               result = l8.a_2.l(Integer.valueOf(((VodItem)second).getProviderOrder()), Integer.valueOf(((VodItem)first).getProviderOrder()));
            }
         }
      } else {
         result = ((VodItemComparator)this.base).compare(first, second);
         if (result == 0) {
            result = l8.a_2.l(Integer.valueOf(((VodItem)second).getProviderOrder()), Integer.valueOf(((VodItem)first).getProviderOrder()));
         }
      }

      return result;
   }
}
