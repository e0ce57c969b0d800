/*
 * An informational MIP callback of the probing-info type that reads the phase as an integer info
 * item and the progress as a double one.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxProbingInfoCallback extends CpxMIPInfoCallback
{
    CpxProbingInfoCallback(IloCplex.Callback cb) 
    {
        super(cb);
    }
    
    int getCBType() {return CpxCallback.Type.ProbingInfo;}

    final int getPhase() throws IloException 
    {
        return getIntInfo(113);
    }
    
    final double getProgress() throws IloException 
    {
        return getDoubleInfo(114);
    }
}
