/*
 * Native entry point for heuristic callbacks. It reads info item 123 to get a position, looks up
 * the registered heuristic callback there, binds the call's env, data and output arrays to it, and
 * runs its main. It returns -1 if the callback aborted, the exception status on error, and 0
 * otherwise.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxHeuristicCallbackFunction implements Cplex.HeuristicCallbackFunction {

	public int callIt(
		long env,
		long cbdata,
		int wherefrom, 
		Object cbhandle,
		double[] objval,
		double[] x,
		int[] checkfeas,
		int[] useraction
		) {
		try {
			CplexI cplex = (CplexI)cbhandle;
			int[] spos = {0};

			int cc = Cplex.CPXgetcallbackinfo(
									 env,
									 cbdata,
									 wherefrom,
									 123,
									 spos
									 );
			// A failing info query's status is returned to the solver unchanged.
			if ( cc != 0 ) return cc;

			CpxHeuristicCallback cur = (CpxHeuristicCallback)cplex.getCallback(CpxCallback.Type.Heuristic, spos[0]);
			if ( cur == null ) {
				return 0;
			}
			cur.setEnv( env );
			cur.setCBdata(cbdata);
			cur.setWherefrom(wherefrom);
			cur.setObjVal(objval);
			cur.setX(x);
			cur.setChkFeas(checkfeas);
			cur.setUserAction(useraction);

			cur.callmain();
			if ( cur.isAborted() )  return -1;
		}
		catch(IloException e) {
			return ((CpxException)e).getStatus();
		}
		return 0;
	}

}
