/*
 * Implements the tuning callback entry point called by the solver. It always looks up tuning
 * callback 0 and sets no user action. It returns 0 when no callback is registered or the callback
 * finishes, -1 on abort, and otherwise the exception's status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxTuningCallbackFunction implements Cplex.TuningCallbackFunction {

  public CpxTuningCallbackFunction() {
  }

  public int callIt(long env, long cbdata, int wherefrom, Object o) {
    CpxCallback cb=null;
    try {

      CplexI cpxi = (CplexI)o;
      cb = cpxi.getCallback(CpxCallback.Type.Tuning, 0);
      if(cb == null)
        return 0;
      cb.setEnv(env);
      cb.setCBdata(cbdata);
      cb.setWherefrom(wherefrom);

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
