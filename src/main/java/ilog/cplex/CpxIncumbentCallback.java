/*
 * Incumbent callback wrapper whose fields point at the candidate solution the solver passes in.
 * getX and getValue read from _x, getSlacks computes slacks from _x against the original LP, and
 * reject and abort write the shared isFeas and user-action arrays that the solver reads back after
 * main returns.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

class CpxIncumbentCallback extends CpxMIPCallback {
	double    _objVal;
	final void setObjVal(final double val) { _objVal = val; }

	double[] _x = null;
	final void setX(double[] v) { _x = v; }

	int[] _isFeas = null;      // *isFeas
	final void setIsFeas(int[] v) { _isFeas = v; }

	int[] _userAction = null;
	final void setUserAction(int[] v) { _userAction = v; }
	/**
	 * Writes into the solver-owned array, so the array setter must have run first.
	 */
	final void setUserAction(int v) { _userAction[0] = v; }

	// aborts by setting the user action
	void abort() { setUserAction(1); }

	CpxIncumbentCallback(IloCplex.Callback cb) {
		super(cb);

	}

	int getCBType() { return CpxCallback.Type.Incumbent; }

	double getX( IloNumVar v )throws IloException {
		int[] ind = {getVarIndexValue(v)};
		double[] x = {0.0};
		getX(x, ind);
		return x[0];
	}
	/**
	 * Result index i holds the value of vars[s+i].
	 */
	double[] getX(IloNumVar[] vars, int s, int n)
	throws IloException {
		int[] ind = new int[n];
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			ind[i] = getVarIndexValue(vars[i+s]);
		getX(x, ind);
		return x;
	}
	/**
	 * Evaluates expr on a full copy of x sized to the model's column count.
	 */
	double getValue(CpxNumExpr expr)throws IloException {
		int cnt = getCplexI().getNcols();
		double[] xval = new double[cnt];
		getX(xval);
		EvalVisitor v = new EvalVisitor(xval);
		expr.accept(v);
		return v.getValue();
	}

	final double getObjValue() { return _objVal; }
	/**
	 * Copies all of _x, so x must be at least as long as _x.
	 */
	final void getX(double[] x) {
		int maxc = _x.length;
		for (int j = 0; j  < maxc; ++j)
			x[j] = _x[j];
	}

	/**
	 * x[j] gets _x[ind[j]]; for example ind={4,1} gives x={_x[4], _x[1]}.
	 */
	final void getX(double[] x, int[] ind) {
		int cnt = ind.length;
		for (int j = 0; j  < cnt; ++j)
			x[j] = _x[ind[j]];
	}

	/**
	 * Either output may be null to skip it; quadratic constraint slacks go through
	 * CPXqconstrslackfromx.
	 */
	final void getSlacks(double[] slack, double[] qslack)
	throws IloException {
		if (slack != null) {
			CALL(Cplex.CPXslackfromx(getCplexI().getEnv(), getCplexI().getLP(),
									              _x, slack));
		}
		if (qslack != null) {
			CALL(Cplex.CPXqconstrslackfromx(getCplexI().getEnv(), getCplexI().getLP(),
									 _x, qslack));
		}
	}
	final Object getNodeData() throws IloException {
		return getObjectNodeInfo(210, 0L);
	}
	/**
	 * res receives the handle returned by the solver call, which this method returns.
	 */
	final Object setNodeData(Object o) throws IloException {
		Object[] res = new Object[1];
		CALL(Cplex.CPXScallbacksetuserhandle(getEnv(),
													  getCBdata(),
													  getWherefrom(),
													  o,
													  res));
		return res[0];
	}

	final int getNodeId() throws IloException {
		return getIntNodeInfo(209, 0L);
	}

	// if reject() is called, then the solution will be rejected
	final void reject() {
		_isFeas[0] = 0;
		_userAction[0] = 2;
	}

}
