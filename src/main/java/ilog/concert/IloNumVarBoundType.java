/*
 * Gives the two bounds of a variable as fixed instances of private subclasses, so callers can
 * compare by reference or by the sign of getTypeValue. The subclasses differ only in that number
 * and in the name that toString prints.
 */
package ilog.concert;

import java.io.Serializable;

/**
 * Which bound of a variable a bound constraint stands for, as two singletons. getTypeValue gives
 * Lower -1 and Upper 1.
 */
public abstract class IloNumVarBoundType implements Serializable {
   private static final long serialVersionUID = 1L;
   public static final IloNumVarBoundType Lower = new _Lower();
   public static final IloNumVarBoundType Upper = new _Upper();

   public abstract int getTypeValue();

   /**
    * Private, so the only instances the shown code creates are the ones held by Lower and Upper.
    */
   private static class _Lower extends IloNumVarBoundType {
      private static final long serialVersionUID = 1L;

      @Override
      public String toString() {
         return "Lower";
      }

      @Override
      public int getTypeValue() {
         return -1;
      }
   }

   private static class _Upper extends IloNumVarBoundType {
      private static final long serialVersionUID = 1L;

      @Override
      public String toString() {
         return "Upper";
      }

      @Override
      public int getTypeValue() {
         return 1;
      }
   }
}
