/*
 * Heuristic callback wrapper whose fields point at the arrays the solver passes to each call. The
 * callback function stores objval, x, checkfeas and useraction here before main runs, and the
 * setters write through them so the solver sees the changes after main returns. setBounds maps
 * variables to column indices and, when a reduced LP exists, through the presolve map, then
 * changes node LP bounds. setSolution loads the current node x, overwrites the chosen entries,
 * stores the objective and requests a feasibility check.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

class CpxHeuristicCallback extends CpxHSCallback {
	double[] _objVal;

	final void setObjVal(final double[] val) {
		_objVal = val;
	}

	double[] _x = null;                  // pointer to x

	final void setX(double[] x) {
		_x = x;
	}

	int[] _checkFeas;
	final void setChkFeas(int[] checkFeas) {
		_checkFeas = checkFeas;
	}

	CpxHeuristicCallback(IloCplex.Callback cb) {
		super(cb);
	}

	int getCBType() { return CpxCallback.Type.Heuristic; }

	void setBounds(IloNumVar v, double lb, double ub)
	throws IloException{
		setBounds(new int[] {getVarIndexValue(v)},
				new double[] {lb},
				new double[] {ub},
				1);
	}
	
	void setBounds(IloNumVar[] var, 
				   double[] lb, double[] ub, int s, int n) 
	throws IloException {
		int[] ind = new int[n];
		for (int i = 0; i < n; i++)
			ind[i] = getVarIndexValue(var[i+s]);
		// With s of 0 the arrays are passed unsliced, because the inner setBounds reads only their
		// first n entries.
		if (s == 0)
			setBounds(ind, lb, ub, n);
		else {
			double[] lbSlice = new double[n];
			double[] ubSlice = new double[n];

			System.arraycopy(lb, s, lbSlice, 0, n);
			System.arraycopy(ub, s, ubSlice, 0, n);
			setBounds(ind, lbSlice, ubSlice, n);
		}
	}

	void setSolution(IloNumVar[] var, double[] x,
		   			 int s, int n)
	throws IloException {
		// The 0.0 passed here is a placeholder; it is replaced by the objective computed from the
		// full _x that the inner setSolution has just filled.
		setSolution(var, x, s, n, 0.0);
		_objVal[0] = getCplexI().objFromX(_x);
	}
	
	void setSolution(IloNumVar[] var, double[] x,
					 int s, int n, double obj) 
	throws IloException {
		// ind is sized s+n and only positions s to s+n-1 are filled, so it lines up with x; for
		// example s=2, n=3 fills ind[2], ind[3] and ind[4].
		int[] ind = new int[s+n];
		for (int i = s; i < s+n; i++) {
			ind[i] = getVarIndexValue(var[i]);
		}
		setSolution(ind, x, s, n, obj);
	}

	final void getSolnInfo(int[] intaux) {  // does nothing
	}

	final void setBounds(int[] ind, double[] lb, double[] ub, int n)
		throws IloException {
		int[] cols = new int[n];
		byte[] lu = new byte[n];

		boolean redLP = (getRedLP() != 0L);
		if ( redLP ) {
			int ncols = getNcols();
			int[] pre = new int[ncols];
			CALL(Cplex.CPXgetprestat(getCplexI().getEnv(),
								    getCplexI().getLP(),
								    null,
								    pre,
								    null,
								    null,
								    null));
			for (int i = 0 ; i < n ; i++) {
				// pre maps each original column to its presolved column; a negative entry means
				// the column has no presolved counterpart and is reported as status 1201.
				int col = pre[ind[i]];
				if(col < 0) 
					throw new CpxException(1201, getCplexI().getErrorMessage(1201));
				else 
					cols[i] = col;
			}
		}
		else
		{  //  No presolve
			for (int i = 0 ; i < n ; i++)  cols[i] = ind[i];
		}

		// The lower bounds are applied in one CPXchgbds call and the upper bounds in a second. The
		// lu buffer is reused between the two.
		for (int i = 0 ; i < n ; i++) lu[i] = 'L';
		CALL(Cplex.CPXchgbds(getEnv(), getNodeLP(), n, cols, lu, lb));
		for (int i = 0 ; i < n ; i++) lu[i] = 'U';
		CALL(Cplex.CPXchgbds(getEnv(), getNodeLP(), n, cols, lu, ub));
	}

	final void setSolution(int[] ind, double[] x,
									int s, int cnt, double obj) throws IloException{
		int nv = getNcols();
		// The whole current node x is fetched into the solver's buffer first, so variables not
		// given here keep their node values.
		CALL(Cplex.CPXgetcallbacknodex(getEnv(), getCBdata(), getWherefrom(), _x , 0, nv - 1));
		for (int i = s; i < s + cnt; i++) 
			_x[ind[i]] = x[i];

		// checkFeas 1 asks the solver to check the supplied solution, and user action is set to 2
		// alongside it.
		_objVal[0]    = obj;
		_checkFeas[0]    = 1;
		_userAction[0] =  2;
	}
}
