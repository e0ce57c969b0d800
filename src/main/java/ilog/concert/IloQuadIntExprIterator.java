/*
 * Extends the raw Iterator with an int value accessor and two IloIntVar accessors.
 */
package ilog.concert;

import java.util.Iterator;

public interface IloQuadIntExprIterator extends Iterator {
   int getValue();

   void setValue(int value);

   IloIntVar getIntVar1();

   IloIntVar getIntVar2();
}
