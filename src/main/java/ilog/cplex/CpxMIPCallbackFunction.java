/*
 * Acts as the native entry point for MIP-stage callbacks. It reads info code 123 into id, picks
 * the registered callback for that id by the call site in wherefrom, primes it with env, cbdata
 * and wherefrom, and runs callmain. It returns -1 when the callback aborts, 0 after a normal run
 * or when none is registered, and a status from a failing info query or from an IloException.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxMIPCallbackFunction implements Cplex.MIPCallbackFunction {
    public CpxMIPCallbackFunction() {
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
            // A failing info query returns its status before any callback is looked up.
            if ( status != 0 )
                return status;
            
            CpxCallback toStart = null;
            
            // pick the callback type registered for this call site
            switch(wherefrom) {
            case 107:
                toStart = cplex.getCallback(CpxCallback.Type.Probing, id[0]);
                break;
            case 108:
                toStart = cplex.getCallback(CpxCallback.Type.FractionalCut, id[0]);
                break;
            case 109:
                toStart = cplex.getCallback(CpxCallback.Type.DisjunctiveCut, id[0]);
                break;
            case 110:
                toStart = cplex.getCallback(CpxCallback.Type.FlowMIRCut, id[0]);
                break;
            default:
                toStart = cplex.getCallback(CpxCallback.Type.MIP, id[0]);
            }
            
            if ( null == toStart )
                return 0;
            
            // These setters must run before callmain, because the callback reads env, cbdata and
            // wherefrom through its getters during its run.
            toStart.setEnv(env);
            toStart.setCBdata(cbdata);
            toStart.setWherefrom(wherefrom);
            
            toStart.callmain();
            if (toStart.isAborted())
                return -1;
            else
                return 0;
        }catch(IloException e) {
            // Casts the IloException to CpxException to get a native status; any other kind would
            // raise ClassCastException here.
            return ((CpxException)e).getStatus();
        }
    }
 }
