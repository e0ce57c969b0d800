/*
 * Simplex, barrier or crossover progress callback whose type is fixed at construction. Getters
 * read solver info items by number, and the objective and feasibility answers switch on the
 * wherefrom code.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxLPCallback extends CpxOptimizationCallback {
	int _type;

	CpxLPCallback(IloCplex.Callback cur,int type) {
		super(cur);
		_type = type;
	}

	int getCBType() { return _type; }

	final double getObjValue() throws IloException {
		// When wherefrom is 2 the objective comes from info item 2, the same item getDualObjValue
		// reads; otherwise from item 1.
		if ( getWherefrom() == 2 ) {
			return getDoubleInfo(2);
		}
		else {
			return getDoubleInfo(1);
		}
	}
	final double getDualObjValue() throws IloException { 
		return getDoubleInfo(2); 
	}
	final double getInfeasibility() throws IloException { 
		return getDoubleInfo(3); 
	}
	final double getDualInfeasibility() throws IloException {
		return getDoubleInfo(4); 
	}
	/**
	 * With wherefrom 2, feasibility is infeasibility <= 0; otherwise integer item 5 must equal 1.
	 */
	final boolean isFeasible() throws IloException {
		if ( getWherefrom() == 2 ) {
			return getInfeasibility() <= 0.0;
		}
		else {
			return getIntInfo(5) == 1;
		}
	}
	/**
	 * Mirrors isFeasible with the tests swapped: wherefrom 2 uses integer item 6, other codes test
	 * dual infeasibility <= 0.
	 */
	final boolean isDualFeasible() throws IloException {
		if ( getWherefrom() == 2 ) {
			return getIntInfo(6) == 1;
		}
		else {
			return getDualInfeasibility() <= 0.0;
		}
	}

	/**
	 * The iteration, push and exchange counters are long-valued items 20 to 24.
	 */
	final long getNiterations() throws IloException {
		return getLongInfo(20);
	}
	final long getNprimalPushes() throws IloException{
		return getLongInfo(21);
	}
	final long getNprimalExchanges() throws IloException {
		return getLongInfo(22);
	}
	final long getNdualPushes() throws IloException {
		return getLongInfo(23);
	}
	final long getNdualExchanges() throws IloException {
		return getLongInfo(24);
	}
	final int getNsuperbasics() throws IloException {
		return getIntInfo(12);
	}

}
