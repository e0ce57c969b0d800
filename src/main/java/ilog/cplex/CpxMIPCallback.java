/*
 * Adds to the MIP info callback layer the queries a full MIP callback needs: its type tag, the
 * calling context, the user thread count, objective coefficients read from the attached problem
 * with CPXgetobj, and info for the current node, node 0, read with CPXSgetcallbacknodeinfo into
 * fresh one-slot arrays.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxMIPCallback extends CpxMIPInfoCallback{
    protected CpxMIPCallback(IloCplex.Callback cb) {
        super(cb);
    }
    
    int getCBType() {
        return CpxCallback.Type.MIP;
    }
    final int whereFrom() {
        return _wherefrom;
    }
    final int getUserThreads() throws IloException {
        return getIntInfo(124);
    }
    /**
     * Reads the single coefficient i by asking for the range i..i; the value lands in the shared
     * _doubleAux slot, which the next such call overwrites.
     */
    final double getObjCoef(int i) throws IloException  {
        CALL(Cplex.CPXgetobj(getCplexI().getEnv(),
                             getCplexI().getLP(), 
                             _doubleAux, i, i));
        return _doubleAux[0];
    }

    /**
     * Fetches the span from the smallest to the largest index in one call and picks entries out of
     * it. For example, indexes {5,2,9} give min 2, max 9 and an 8-entry span, so coefs[0] is
     * all[3]. The else-if is enough, because a value above the current max cannot also be below
     * the min. indexes must be non-empty, and coefs at least as long as indexes.
     */
    final void getObjCoefs(double[]coefs, int[] indexes)  throws IloException {
        int min = indexes[0];
        int max = indexes[0];
        for (int i=1; i<indexes.length; i++) {
            if ( max < indexes[i] )
                max = indexes[i];
            else if ( min > indexes[i] )
                min = indexes[i];
        }
        double[] all = new double[max - min +1];
        CALL(Cplex.CPXgetobj(getCplexI().getEnv(),
                             getCplexI().getLP(), 
                             all, min, max));
        for (int i=0; i<indexes.length; i++)
            coefs[i] = all[indexes[i] - min];
    }

    public long getCurrentNodeDepth() throws IloException {
        // Each node query preloads its slot with -1, or with NaN for doubles, and that value is
        // what comes back if the native call leaves the slot unwritten.
        long[] toReturn = {-1};
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(),
                                           getCBdata(),
                                           getWherefrom(),
                                           0,
                                           222,
                                           toReturn));
        return toReturn[0];
    }

    /**
     * Reads info item what for the current node (node 0).
     */
    public int getNodeIntInfo(int what) throws IloException {
        int[] toReturn = {-1};
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           0,
                                           what,
                                           toReturn));
        return toReturn[0];
    }

    public long getNodeLongInfo(int what) throws IloException {
        long[] toReturn = {-1};
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           0,
                                           what,
                                           toReturn));
        return toReturn[0];
    }
    
    public double getNodeDoubleInfo(int what) throws IloException {
        double[] toReturn = {Double.NaN};
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           0,
                                           what,
                                           toReturn));
        return toReturn[0];
    }
}
