/*
 * A MIP callback of the probing type that reads the phase as an integer info item and the progress
 * as a double info item.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxProbingCallback extends CpxMIPCallback
{
    CpxProbingCallback(IloCplex.Callback cb) 
    {
        super(cb);
    }
    
    int getCBType() {return CpxCallback.Type.Probing;}

    final int getPhase() throws IloException 
    {
        return getIntInfo(113);
    }
    
    final double getProgress() throws IloException 
    {
        return getDoubleInfo(114);
    }
}
