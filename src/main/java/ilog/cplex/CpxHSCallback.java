/*
 * Abstract base for control callbacks that query and re-solve the node LP. isPfeas and isDfeas
 * read the primal or dual feasibility flag through CPXsolninfo into the inherited _intAux buffer.
 * getCplexStatus reads the node LP status, and solveAlg runs a chosen optimizer on that same LP.
 */
package ilog.cplex;

import ilog.concert.IloException;

abstract class CpxHSCallback extends CpxControlCallback {

	CpxHSCallback(IloCplex.Callback cb) {
		super(cb);
	}

	final boolean isPfeas() throws IloException {
		// A nonzero return from CPXsolninfo is reported as not feasible rather than thrown.
		if (Cplex.CPXsolninfo(
				getEnv(),
				getNodeLP(),
				null,
				null,
				_intAux,
				null
		) != 0) {
			return false;
		}
		return (_intAux[0] == 1);
	}

	final boolean isDfeas() throws IloException {
		if (Cplex.CPXsolninfo(
				getEnv(),
				getNodeLP(),
				null,
				null,
				null,
				_intAux
		) != 0) {
			return false;
		}
		return (_intAux[0] == 1);
	}

	final int getCplexStatus() throws IloException {
		return Cplex.CPXgetstat(getEnv(), getNodeLP());
	}

	/**
	 * which picks the optimizer: 1 is CPXprimopt, 3 is CPXhybnetopt with argument 100, 4 is
	 * CPXhybbaropt with argument 0, and any other value is CPXdualopt.
	 */
	final void solveAlg(final int which) throws IloException {
		int st = 0;

		switch (which) {
		case 1:
			st = Cplex.CPXprimopt(getEnv(), getNodeLP());
			break;

		case 3:
			st = Cplex.CPXhybnetopt(getEnv(), getNodeLP(), 100);
			break;

		case 4:
			st = Cplex.CPXhybbaropt(getEnv(), getNodeLP(), 0);
			break;

		default:
			st = Cplex.CPXdualopt(getEnv(), getNodeLP());
			break;
		}
		// status 1101 is accepted as well as success
		if (st != 0 && st != 1101) {
			throw new CpxException(st, getCplexI().getErrorMessage(st));
		}
	}

}
