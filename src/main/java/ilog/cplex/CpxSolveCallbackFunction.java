/*
 * Implements the solve callback entry point called by the solver. It reads an int from the
 * callback data with CPXgetcallbackinfo and uses it to pick the registered solve callback. It
 * passes that callback the environment, callback data, origin and user action array, then runs it.
 * It returns 0 when the callback finishes normally or none is registered, -1 when it aborts, and
 * otherwise a nonzero status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxSolveCallbackFunction implements Cplex.SolveCallbackFunction {
  public CpxSolveCallbackFunction() {
  }

  public int callIt(long env, long cbdata, int wherefrom, Object o,
                    int[] useraction)
  {
    CpxSolveCallback cb=null;
    try {

      CplexI cpxi = (CplexI)o;
      int[] chk = new int[1];
      // A nonzero status from the info query is returned as is, without running any callback.
      int status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom,
                                            123,
                                            chk);
      if(status != 0)
        return status;
      cb = (CpxSolveCallback)cpxi.getCallback(CpxCallback.Type.Solve, chk[0]);
      if(cb == null)
        return 0;
      cb.setEnv(env);
      cb.setCBdata(cbdata);
      cb.setWherefrom(wherefrom);
      cb.setUserAction(useraction);
      cb.callmain();
      if(cb.isAborted())
        return -1;
      return 0;
    } 
    catch (IloException e) {
      // The IloException is assumed to be a CpxException, and its status becomes the return code.
      return ((CpxException)e).getStatus();
    }
  }
}
