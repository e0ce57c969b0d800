/*
 * Defines variable kinds as three shared constants, each a private subclass that reports a fixed
 * integer code and display name. getTypeValue returns 0 for Float, 1 for Int and 2 for Bool, and
 * toString returns each constant's own name.
 */
package ilog.concert;

import java.io.Serializable;

public abstract class IloNumVarType implements Serializable {
   private static final long serialVersionUID = -970208592084340545L;
   public static final IloNumVarType Float = new _Float();
   public static final IloNumVarType Int = new _Int();
   public static final IloNumVarType Bool = new _Bool();

   /**
    * The codes 0, 1 and 2 are distinct per constant. A deserialized value is a new object rather
    * than the static instance, so compare by this code, not by reference.
    */
   public abstract int getTypeValue();

   private static class _Bool extends IloNumVarType implements Serializable {
      private static final long serialVersionUID = -1491076471803690399L;

      @Override
      public String toString() {
         return "Bool";
      }

      @Override
      public int getTypeValue() {
         return 2;
      }
   }

   private static class _Int extends IloNumVarType implements Serializable {
      private static final long serialVersionUID = 7936107637582575524L;

      @Override
      public String toString() {
         return "Int";
      }

      @Override
      public int getTypeValue() {
         return 1;
      }
   }

   private static class _Float extends IloNumVarType implements Serializable {
      private static final long serialVersionUID = 3709388787511873916L;

      @Override
      public String toString() {
         return "Float";
      }

      @Override
      public int getTypeValue() {
         return 0;
      }
   }
}
