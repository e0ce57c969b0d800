/*
 * Adds nothing to CpxLogical but its name and the true flag it passes to that constructor.
 */
package ilog.cplex;

import ilog.concert.IloAnd;
import ilog.concert.IloException;

/**
 * Conjunction of constraints: all members hold.
 */
class CpxAnd extends CpxLogical implements IloAnd {
  private static final long serialVersionUID = 20010000L;

  CpxAnd(CplexI cplexi, String name) throws IloException {
    super(cplexi, name, true);
  }
}
