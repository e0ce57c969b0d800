/*
 * A type 1 special ordered set: it passes SOS1 to the shared CpxSOS constructors and reports SOS1
 * as its type.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloSOS1;

class CpxSOS1 extends CpxSOS implements IloSOS1 {
  private static final long serialVersionUID = 20010000L;

  protected CpxSOS1(CplexI modeler,
                    CplexIndex index,
                    String name) {
    super(modeler, index, name);
  }                    

  /**
   * Creates the set from the [start, start+num) slice of the parallel variable and weight arrays,
   * installing it when cplex is non-null.
   */
  protected CpxSOS1(CplexI cplex, 
                   CpxNumVar[] vars,
                   double[] values,
                   int start,
                   int num,
                   String name) throws IloException {
    super(cplex, SOS1, vars, values, start, num, name);
  }

  byte getSOSType() {
    return SOS1;
  }
}
