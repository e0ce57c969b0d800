/*
 * A type 2 special ordered set: it passes SOS2 to the shared CpxSOS constructors and reports SOS2
 * as its type.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloSOS2;

class CpxSOS2 extends CpxSOS implements IloSOS2 {
  private static final long serialVersionUID = 20010000L;
  protected CpxSOS2(CplexI modeler,
                    CplexIndex index,
                    String name) {
    super(modeler, index, name);
  }

  /**
   * Same slice-based creation as CpxSOS1, but tagged SOS2.
   */
  protected CpxSOS2(CplexI cplex, 
                    CpxNumVar[] vars,
                    double[] values,
                    int start,
                    int num,
                    String name) throws IloException {
    super(cplex, SOS2, vars, values, start, num, name);
  }

  byte getSOSType() {
    return SOS2;
  }
}
