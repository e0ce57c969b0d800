/*
 * Native entry point for incumbent callbacks. It takes a position from info item 123, looks up the
 * registered incumbent callback at that position, binds the solver arrays and runs main, returning
 * -1 on abort and the exception status on error.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxIncumbentCallbackFunction implements Cplex.IncumbentCallbackFunction {

	public int callIt(
		long env,
		long cbdata, 
		int wherefrom,
		Object cbhandle,
		double objval,
		double[] x,
		int[] isfeas,
		int[] useraction
		) {

		try {

			CplexI cplex = (CplexI)cbhandle;

			int[] spos = { 0 };

			int cc = Cplex.CPXgetcallbackinfo(
									 env,
									 cbdata,
									 wherefrom,
									 123,
									 spos
									 );
			if ( cc != 0 ) return cc;
			CpxIncumbentCallback cur = (CpxIncumbentCallback)cplex.getCallback(CpxCallback.Type.Incumbent, spos[0]);

			// isfeas is set to 1 before the null check, so the candidate is accepted by default,
			// including when no callback is registered.
			isfeas[0] = 1;

			if ( cur == null ) {
				return 0;
			}

			cur.setEnv( env );
			cur.setCBdata(cbdata);
			cur.setWherefrom(wherefrom);

			cur.setObjVal(objval);
			cur.setX(x);
			cur.setIsFeas(isfeas);
			cur.setUserAction(useraction);

			cur.setUserAction(useraction);

			cur.callmain();
			if ( cur.isAborted() ) return -1;
		}
		catch(IloException e) {
			return ((CpxException)e).getStatus();
		}
		return 0;
	}

}
