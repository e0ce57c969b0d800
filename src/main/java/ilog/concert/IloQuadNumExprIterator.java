/*
 * Extends the raw Iterator with a double value accessor and two IloNumVar accessors.
 */
package ilog.concert;

import java.util.Iterator;

public interface IloQuadNumExprIterator extends Iterator {
   double getValue();

   void setValue(double value);

   IloNumVar getNumVar1();

   IloNumVar getNumVar2();
}
