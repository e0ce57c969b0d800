/*
 * Provides the read-only queries of an informational MIP callback, all answered through the native
 * callback context. Per-node and per-sequence items go through CPXSgetcallbacknodeinfo and
 * CPXSgetcallbackseqinfo with a node argument, and incumbent values go through
 * CPXgetcallbackincumbent. Scalar figures and counts go through getIntInfo, getLongInfo and
 * getDoubleInfo, each keyed by an info code. Results pass through the shared one-slot arrays
 * _intAux, _longAux, _doubleAux and _objectAux, so each call overwrites the previous value.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxMIPInfoCallback extends CpxOptimizationCallback {

    protected CpxMIPInfoCallback(IloCplex.Callback cb) {
        super(cb);
    }
    
    int getCBType() {
        return CpxCallback.Type.MIPInfo;
    }

    /**
     * Reads item what for the given node into _intAux[0] and narrows it through
     * CplexI.truncateLong to give the int result.
     */
    int getIntNodeInfo(int what, long node) throws IloException {
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           node,
                                           what,
                                           _intAux));
        return CplexI.truncateLong(_intAux[0]);
    }
    
    long getLongNodeInfo(int what, long node) throws IloException {
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           node,
                                           what,
                                           _longAux));
        return _longAux[0];
    }

    /**
     * Same as the node forms, but keyed through CPXSgetcallbackseqinfo instead.
     */
    int getIntSeqInfo(int what, long node) throws IloException {
        CALL(Cplex.CPXSgetcallbackseqinfo(getEnv(), getCBdata(),
                                          getWherefrom(),
                                          node,
                                          what,
                                          _intAux));
        return CplexI.truncateLong(_intAux[0]);
    }
    
    long getLongSeqInfo(int what, long node) throws IloException {
        CALL(Cplex.CPXSgetcallbackseqinfo(getEnv(), getCBdata(),
                                          getWherefrom(),
                                          node,
                                          what,
                                          _longAux));
        return _longAux[0];
    }

    Object getObjectNodeInfo(int what, long node) throws IloException {
        // Clears the slot first, so that null rather than an object left from an earlier query
        // comes back if the native call writes nothing.
        _objectAux[0] = null;
        CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           node,
                                           what,
                                           _objectAux));
        return _objectAux[0];
    }
    
    Object getObjectSeqInfo(int what, long node) throws IloException {
        _objectAux[0] = null;
        CALL(Cplex.CPXSgetcallbackseqinfo(getEnv(), getCBdata(),
                                          getWherefrom(),
                                          node,
                                          what,
                                          _objectAux));
        return _objectAux[0];
    }

    /**
     * Reads code 123, the same code the callback functions pass to CPXgetcallbackinfo to choose
     * which callback to run.
     */
    final int getMyThreadNum() throws IloException {
        return getIntInfo(123);
    }


    /**
     * True only when the int info is exactly 1; any other value, including 0, reads as false.
     */
    final boolean hasIncumbent() throws IloException {
        return getIntInfo(109) == 1;
    }
    final double getBestObjValue()  throws IloException {
        return getDoubleInfo(102);
    }
    final double getMIPRelativeGap()  throws IloException {
        return getDoubleInfo(125);
    }
    final double getCutoff() throws IloException {
        return getDoubleInfo(106);
    }
    
    final double getIncumbentObjValue() throws IloException {
        return getDoubleInfo(101);
    }

    /**
     * An error, such as no incumbent, is thrown.
     */
    final double getIncumbentValue(int var) throws IloException {
        // Asks for the range var..var, so exactly one value lands in the shared _doubleAux slot.
        CALL(Cplex.CPXgetcallbackincumbent(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           _doubleAux,
                                           var,var));
        return _doubleAux[0];
    }

   /**
    * Reads the span min..max once and then scatters it, as in getObjCoefs; an error is thrown and
    * leaves val unchanged. vars must not be empty.
    */
   final void getIncumbentValues(double[] val, int[] vars) throws IloException {
        // look for the extrema of the indexes
        int min = vars[0];
        int max = vars[0];
        for (int i=1; i<vars.length; i++) {
            if ( max < vars[i] )
                max = vars[i];
            else if ( min > vars[i] )
                min = vars[i];
        }
        // For example, vars {4,1,6} give min 1, max 6 and a 6-entry span, so val[0] is all[3],
        // val[1] is all[0] and val[2] is all[5]; the else-if above is enough, because a new max
        // cannot also be a new min.
        double[] all = new double[max - min +1];

        // fill all
        CALL(Cplex.CPXgetcallbackincumbent(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           all,
                                           min,
                                           max));
        // fill the passed array
        for (int i=0; i<vars.length; i++)
            val[i] = all[vars[i] - min];
    }
    
    /**
     * Fetches every column from 0 through getNcols()-1, in column order, into a new array of that
     * length.
     */
    double[] getIncumbentX() throws IloException {
        int size = getNcols();
        double[] vals = new double[size];
        CALL(Cplex.CPXgetcallbackincumbent(getEnv(), getCBdata(),
                                           getWherefrom(),
                                           vals,
                                           0,size-1));
        return vals;
    }
    
    /**
     * Maps a cut type to an info code. Types 0 to 10 reach the same codes as the single-count
     * getters below: for example, 0 gives 108 like getNcovers, and 3 gives 107 like getNcliques.
     * Types 14 to 17 and 21 reach codes 133 to 137, which no other getter here reads. Any other
     * type, such as 11 or 20, throws CpxException 1003 before any native query.
     */
    final int getNcuts(int cutType) throws IloException {
        int whichInfo = -1;
        // map the cut type to its callback info code
        switch(cutType) {
            case 0:
                whichInfo = 108; 
                break;
                
            case 1:
                whichInfo = 111;
                break;
                
            case 2:
                whichInfo = 110;
                break;
                
            case 3:
                whichInfo = 107;
                break;

            case 4:
                whichInfo = 115;
                break;
                
            case 5:
                whichInfo = 120;
                break;
    
            case 6:
                whichInfo = 119;
                break;
    
            case 7:
                whichInfo = 117;
                break;
    
            case 8:
                whichInfo = 112;
                break;
    
            case 9:
                whichInfo = 122;
                break;

            case 10:
                whichInfo = 126;
                break;

            case 14:
                whichInfo = 133;
                break;
                
            case 15:
                whichInfo = 134;
                break;
                
            case 16:
                whichInfo = 135;
                break;
                
            case 17:
                whichInfo = 136;
                break;
                
            case 21:
                whichInfo = 137;
                break;
            default:
                throw new CpxException(1003,
                                       "Unsupported cut type in getNcuts()");
        }
        return getIntInfo(whichInfo);
    }
    
    final int getNcliques() throws IloException{
        return getIntInfo(107);
    }
    
    final int getNcovers() throws IloException{
        return getIntInfo(108);
    }
    
    final int getNflowCovers() throws IloException{
        return getIntInfo(110);
    }
    
    final int getNflowPaths() throws IloException{
        return getIntInfo(119);
    }
    
    final int getNGUBcovers() throws IloException{
        return getIntInfo(111);
    }

    final int getNfractionalCuts() throws IloException{
        return getIntInfo(115);
    }

    final int getNdisjunctiveCuts() throws IloException{
        return getIntInfo(117);
    }
    
    final int getNMIRs() throws IloException{
        return getIntInfo(120);
    }
    
    final int getNimpliedBounds() throws IloException{
        return getIntInfo(112);
    }
    
    final int getNzeroHalfCuts() throws IloException {
        return getIntInfo(122);
    }
	
    final int getNMCFCuts() throws IloException {
        return getIntInfo(126);
    }

    /**
     * Node and iteration counts come back as long through getLongInfo, unlike the cut counts,
     * which are int.
     */
    final long getNnodes() throws IloException {
        return getLongInfo(140);
    }

    final long getNremainingNodes() throws IloException {
        return getLongInfo(141);
    }
    
    final long getNiterations() throws IloException {
        return getLongInfo(142);
    }
    /**
     * Properties 52 to 57 map in order to codes 127 to 132, each 75 higher; for example, 54 gives
     * 129.
     */
    final double getQuality(int property) throws IloException {
        int whichInfo = -1;
        switch(property) {
        case 52 :
            whichInfo = 127;
            break;
        case 53 :
            whichInfo = 128;
            break;
        case 54 :
            whichInfo = 129;
            break;
        case 55 :
            whichInfo = 130;
            break;
        case 56 :
            whichInfo = 131;
            break;
        case 57 :
            whichInfo = 132;
            break;
        }
        return getDoubleInfo(whichInfo);
    }
    
    
    
}
