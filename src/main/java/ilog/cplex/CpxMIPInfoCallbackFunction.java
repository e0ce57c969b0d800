/*
 * Acts as the native entry point for informational MIP callbacks and follows the same steps as the
 * MIP dispatcher. Here, call sites 107 to 110 select the Info variants of the probing, fractional
 * cut, disjunctive cut and flow MIR callbacks, and every other site selects MIPInfo. It returns -1
 * on abort, 0 after a run or when no callback is registered, and a status from a failed info query
 * or from an IloException.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxMIPInfoCallbackFunction 
    implements Cplex.MIPInfoCallbackFunction {
    public CpxMIPInfoCallbackFunction() {
        super();
    }
    
    public int callIt(long env,
                      long cbdata,
                      int wherefrom,
                      Object cbhandle) {
        try{
            CplexI cplex = (CplexI)cbhandle;
            int[] id = {0};

            int status =  Cplex.CPXgetcallbackinfo(env,
                                                   cbdata,
                                                   wherefrom,
                                                   123,
                                                   id);
            // A nonzero status from the id lookup is passed back unchanged, and no callback is
            // started.
            if ( status != 0 )
                return status;


            CpxCallback toStart = null;
            
            // pick the callback type registered for this call site
            switch(wherefrom) {
            case 107:
            	toStart = cplex.getCallback(CpxCallback.Type.ProbingInfo, id[0]);
                break;
            case 108:
                toStart = cplex.getCallback(CpxCallback.Type.FractionalCutInfo, id[0]);
                break;
            case 109:
                toStart = cplex.getCallback(CpxCallback.Type.DisjunctiveCutInfo, id[0]);
                break;
            case 110:
                toStart = cplex.getCallback(CpxCallback.Type.FlowMIRCutInfo,id[0]);
                break;
            default:
                toStart = cplex.getCallback(CpxCallback.Type.MIPInfo,id[0]);
            }
            
            if ( null == toStart )
                return 0;
            
            // The context must be set before callmain, which reads it through getEnv, getCBdata
            // and getWherefrom.
            toStart.setEnv(env);
            toStart.setCBdata(cbdata);
            toStart.setWherefrom(wherefrom);
            
            toStart.callmain();
            if (toStart.isAborted())
                return -1;
            else
                return 0;
        }catch(IloException e) {
            return ((CpxException)e).getStatus();
        }
    }
 }
