/*
 * Implements the tuning callback: its type is Tuning and it reports progress as a double info
 * item.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxTuningCallback extends CpxCallback {
  CpxTuningCallback(IloCplex.Callback cb) {
    super(cb);
  }

  int getCBType() { return CpxCallback.Type.Tuning; }

  final double getProgress()
    throws IloException {
    return getDoubleInfo(18);
  }
}
