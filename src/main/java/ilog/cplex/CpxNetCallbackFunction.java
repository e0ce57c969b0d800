/*
 * Forwards a native network callback to the Network callback registered on the CplexI passed as
 * cbHandle, loading env, callback data and wherefrom before running it; it returns 0, -1 if the
 * callback aborted, or the exception's status.
 */
package ilog.cplex;

import ilog.concert.IloException;

// callback for Network callbacks

public class CpxNetCallbackFunction implements Cplex.NetCallbackFunction {
    @Override
    public int callIt(long env, long CBdata, int wherefrom, Object cbHandle) {
        int rc = 0;
        try {
            CplexI cplexI = (CplexI)cbHandle;
            CpxCallback cb = cplexI.getCallback(CpxCallback.Type.Network, 0);
            if (cb != null) {
                cb.setEnv(env);
                cb.setCBdata(CBdata);
                cb.setWherefrom(wherefrom);
                cb.callmain();
                if (cb.isAborted()) {
		    rc = -1;
		}
            }
        } catch (IloException e) {
            rc = ((CpxException)e).getStatus();
        }
	return rc;
    }
} // CpxNetCallbackFunction
