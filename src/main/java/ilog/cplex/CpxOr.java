package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloOr;

/**
 * Disjunction of constraints: at least one member holds.
 */
class CpxOr extends CpxLogical implements IloOr {
  private static final long serialVersionUID = 20010000L;

  CpxOr(CplexI cplexi, String name) throws IloException {
    super(cplexi, name, false);
  }
}
