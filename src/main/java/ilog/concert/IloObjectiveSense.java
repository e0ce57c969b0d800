/*
 * Defines the two optimization directions as shared constants. getValue returns 1 for Minimize and
 * -1 for Maximize, and toString returns each name.
 */
package ilog.concert;

import java.io.Serializable;

public abstract class IloObjectiveSense implements Serializable {
   private static final long serialVersionUID = 5816065035264090284L;
   public static final IloObjectiveSense Minimize = new _Minimize();
   public static final IloObjectiveSense Maximize = new _Maximize();

   /**
    * The codes have opposite signs, so an objective value of 5 multiplied by -1 for Maximize gives
    * -5. A deserialized value is a new object, so compare these codes rather than references.
    */
   public abstract int getValue();

   private static class _Maximize extends IloObjectiveSense implements Serializable {
      private static final long serialVersionUID = -4562816956272715164L;

      @Override
      public String toString() {
         return "Maximize";
      }

      @Override
      public int getValue() {
         return -1;
      }
   }

   private static class _Minimize extends IloObjectiveSense implements Serializable {
      private static final long serialVersionUID = -6964807930886806907L;

      @Override
      public String toString() {
         return "Minimize";
      }

      @Override
      public int getValue() {
         return 1;
      }
   }
}
