/*
 * Click handler that writes a category's id either to the state holder or to a second target,
 * chosen by condition. The two constructors differ in argument order and in which side condition
 * picks. Kind 1 sends the id to a c_2 callback when condition holds and otherwise sets state. Kind
 * 0 sets state when condition holds and otherwise sets the other z0_2 target.
 */
package app.vod;

import j8.a_2;
import j8.c_2;

import l0.z0_2;

import tv.milanex.core.content.Category;

import x7.m_2;

public final class CategorySelector implements a_2 {
   public final int kind;
   public final boolean condition;
   /**
    * Holds a c_2 for kind 1 and a z0_2 for kind 0. b() casts it by kind, so the wrong type fails
    * with a ClassCastException.
    */
   public final Object target;
   public final Category category;
   public final z0_2 state;

   public CategorySelector(boolean condition, c_2 target, Category category, z0_2 state) {
      this.kind = 1;
      this.condition = condition;
      this.target = target;
      this.category = category;
      this.state = state;
   }

   public CategorySelector(boolean condition, Category category, z0_2 state, z0_2 target) {
      this.kind = 0;
      this.condition = condition;
      this.category = category;
      this.state = state;
      this.target = target;
   }

   @Override
   public final Object b() {
      int kind = this.kind;
      if (kind != 0) {
         boolean condition = this.condition;
         Category category = this.category;
         if (condition) {
            ((c_2)this.target).a(category.getId());
         } else {
            this.state.setValue(category.getId());
         }

         return m_2.a;
      } else {
         boolean condition = this.condition;
         Category category = this.category;
         if (condition) {
            this.state.setValue(category.getId());
         } else {
            ((z0_2)this.target).setValue(category.getId());
         }

         return m_2.a;
      }
   }
}
