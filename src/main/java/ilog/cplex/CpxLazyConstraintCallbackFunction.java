/*
 * Native entry point for lazy-constraint callbacks. It finds the registered callback at the
 * position from info item 123, binds env, data and the user-action array, and runs main, mapping
 * abort to -1 and exceptions to their status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxLazyConstraintCallbackFunction implements Cplex.LazyConstraintCallbackFunction {

	public int callIt(
		long env,
		long cbdata, 
		int wherefrom,
		Object cbhandle,
		int[] useraction) {

		try {
			CplexI cpl = (CplexI)cbhandle;

			int[] spos = {0};

			int cc = Cplex.CPXgetcallbackinfo(
									 env,
									 cbdata,
									 wherefrom,
									 123,
									 spos
									 );
			if ( cc != 0 ) return cc;

			// Registered lazy-constraint callbacks are cast to CpxCutCallback.
			CpxCutCallback cur =
				(CpxCutCallback)cpl.getCallback(CpxCallback.Type.LazyConstraint, spos[0]);

			if ( cur == null ) {
				return 0;
			}
	
			cur.setEnv( env );
			cur.setCBdata(cbdata);
			cur.setWherefrom(wherefrom);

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
