/*
 * Bridges the library's native node callback into Java. It reads the id of the registered
 * callback, finds the matching node callback, binds the call context and output arrays to it, and
 * runs it. Returning 0 continues, -1 reports an abort, and a failure returns the exception's
 * status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxNodeCallbackFunction implements Cplex.NodeCallbackFunction {
  public int callIt(long env,
                    long cbdata,
                    int wherefrom,
                    Object cbhandle,
                    long[] nodeindex,
                    int[]  useraction) {
    try {
      CplexI cplex = (CplexI)cbhandle;
      int[] id = new int[1];
      int status;
      if ( (status = Cplex.CPXgetcallbackinfo(env, cbdata, wherefrom,
                                              123, id) ) != 0 )
        return status;
      CpxNodeCallback cb = (CpxNodeCallback)cplex.getCallback(CpxCallback.Type.Node, id[0]);
      // A missing callback for this id is treated as success, so the search goes on.
      if ( cb == null ) return 0;
      cb.setEnv(env);
      cb.setCBdata(cbdata);
      cb.setWherefrom(wherefrom);
      cb.setNodeNum(nodeindex);
      cb.setUserAction(useraction);
      cb.callmain();
      if ( cb.isAborted() ) return -1;
    } catch (IloException e) {
      return ((CpxException)e).getStatus();
    }
    return 0;
  }
};
