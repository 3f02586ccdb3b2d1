/*
 * Multi-purpose action whose b() dispatches on kind and returns m_2.a. Kind 0 stores a VodItem in
 * a state holder. Kind 1 reads frames from an i9.r_2 and reports the outcome to an i9.n_2. Kind 2
 * toggles a channel in favorites, and kind 3 stores a category id. Kind 4 sets
 * VodRepository.currentItem, then calls target, and any other kind stores a Channel. value and
 * target are typed Object and cast per kind, so callers must pass matching types.
 */
package app.vod;

import android.content.Context;

import java.io.IOException;

import j8.a_2;

import l0.z0_2;

import tv.milanex.core.content.Category;
import tv.milanex.core.content.Channel;
import tv.milanex.core.content.LibraryStore;
import tv.milanex.core.content.VodItem;
import tv.milanex.core.content.VodRepository;

import v8.i0_2;

import x7.m_2;

public final class MultiTaskRunnable implements a_2 {
   public final int kind;
   public final Object value;
   public final Object target;

   public MultiTaskRunnable(Object value, int kind, Object target) {
      this.kind = kind;
      this.value = value;
      this.target = target;
   }

   /**
    * Fixes kind 1: value is the reader and target is the connection that receives the result.
    */
   public MultiTaskRunnable(i9.n_2 target, i9.r_2 value) {
      this.kind = 1;
      this.target = target;
      this.value = value;
   }

   @Override
   public final Object b() {
      int kind = this.kind;
      m_2 unit = m_2.a;
      Object value = this.value;
      Object target = this.target;
      if (kind != 0) {
         if (kind != 1) {
            z0_2 state;
            if (kind != 2) {
               if (kind != 3) {
                  if (kind != 4) {
                     state = (z0_2)target;
                     state.setValue((Channel)value);
                  } else {
                     VodRepository repository = VodRepository.INSTANCE;
                     // The static current item is assigned before target's b() runs.
                     VodRepository.currentItem = (VodItem)value;
                     ((a_2)target).b();
                  }

                  return unit;
               }

               state = (z0_2)target;
               state.setValue(((Category)value).getId());
            } else {
               i0_2 favorites = LibraryStore.favorites;
               LibraryStore.toggleFavorite((Context)value, (Channel)target);
            }

            return unit;
         }

         i9.n_2 connection = (i9.n_2)target;
         i9.r_2 reader = (i9.r_2)value;

         // Reads frames until the reader is exhausted; the close codes reflect how reading ended.
         try {
            // The first read passes true and must succeed. A false result becomes an IOException,
            // so it takes the same error path as a failed read.
            if (!reader.b(true, this)) {
               throw new IOException("Required SETTINGS preface not received");
            }

            // Later reads pass false, and the loop runs until the reader returns false.
            do {
            } while(reader.b(false, this));
         } catch (IOException e) {
            // On an IOException the codes are 2 and 2 with the exception as cause. The reader is
            // closed, and unit is returned without rethrowing.
            connection.b(2, 2, e);
            c9.b_2.b(reader);
            return unit;
         } catch (Throwable e) {
            // Any other Throwable is reported as 3 and 3 without a cause. The reader is still
            // closed before the throwable is rethrown.
            connection.b(3, 3, null);
            c9.b_2.b(reader);
            throw e;
         }

         // The normal end reports 1 and 9, and the reader is closed on this path too.
         connection.b(1, 9, null);
         c9.b_2.b(reader);
      } else {
         ((z0_2)target).setValue((VodItem)value);
      }

      return unit;
   }
}
