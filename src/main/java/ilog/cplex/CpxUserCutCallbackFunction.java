/*
 * Implements the user-cut callback entry point called by the solver. An int read with
 * CPXgetcallbackinfo selects the registered user-cut callback. That callback receives the
 * environment, callback data, origin and user action array, then runs. The return value is 0 when
 * there is no callback or it finishes normally, -1 on abort, the info query's status when nonzero,
 * and otherwise the exception's status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxUserCutCallbackFunction implements Cplex.UserCutCallbackFunction {

  public CpxUserCutCallbackFunction() {
  }

  public int callIt(long env, long cbdata, int wherefrom, Object o,
                    int[] useraction)
  {
    CpxCutCallback cb=null;
    try {

      CplexI cpxi = (CplexI)o;
      int[] chk = new int[1];
      int status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom,
                                            123,
                                            chk);
      if(status != 0)
        return status;
      cb = (CpxCutCallback) cpxi.getCallback(CpxCallback.Type.UserCut, chk[0]);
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
      return ((CpxException)e).getStatus();
    }
  }
}
