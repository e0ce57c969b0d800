/*
 * Native entry point for continuous-optimizer callbacks. The wherefrom code picks which registered
 * callback type runs, always at position 0, and no position query is made.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxLPCallbackFunction implements Cplex.LPCallbackFunction {
	public int callIt(
		long env,
		long cbdata,
		int wherefrom, 
		Object cbhandle
		) {

		try {
			CplexI cplex = (CplexI)cbhandle;

			int spos = 0;

			CpxCallback cur = null;

			switch ( wherefrom ) {
			case 1:
			case 2:
			case 9:
				cur = cplex.getCallback(CpxCallback.Type.Simplex, spos);
			break;
			// wherefrom 7 leaves cur null, so the call returns 0 without running any callback.
			case 7:
				break;
			case 6:
			case 8:
				cur = cplex.getCallback(CpxCallback.Type.Barrier, spos); 
			break;

			case 4:
			case 5:
				cur = cplex.getCallback(CpxCallback.Type.Crossover, spos); 
			break;

			default:
				// Any other code throws an unchecked exception, which the IloException handler
				// below does not catch.
				throw new CpxRuntimeException(String.format("unexpected wherefrom (%d)", wherefrom));
			}
		
			if ( cur == null ) {
				return 0;
			}

			cur.setEnv( env );
			cur.setCBdata(cbdata);
			cur.setWherefrom(wherefrom);

			cur.callmain();

			if ( cur.isAborted() )  return -1;
		}
		catch(IloException e) {
			return ((CpxException)e).getStatus();
		}
		return 0;
	}


}
