/*
 * Native entry point for branch callbacks: it finds the per-thread user callback for the current
 * context, loads the engine's branching data into it, runs the user code and returns 0, -1 after
 * an abort, or an error status.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class CpxBranchCallbackFunction
   implements
      Cplex.BranchCallbackFunction,
      Cplex.BranchNoSolCallbackFunction
{

   public CpxBranchCallbackFunction() {;}

   public int callIt(long env, long cbdata, int wherefrom,
                     Object cbhandle, int brtype, int brset,
                     int nodecnt, int bdcnt, int[] nodebeg,
                     int[] xindex, byte[] lu, double[] bd,
                     double[] nodeest, int[] useraction_p)
   {
      try {
	 CplexI cplex = (CplexI)cbhandle;
         // At a no-solution call with no root node set, returns at once without running user code.
         if(wherefrom == CpxGoalBranchCallback.NO_SOLUTION && cplex.getRootNode()==null) 
            return 0;
	 int[] contextId_p = new int[] { 0 };

	 // The context id selects which per-thread callback instance to run; a nonzero status is
	 // returned unchanged.
	 int status = Cplex.CPXgetcallbackinfo(env,
					       cbdata, 
					       wherefrom,
					       123,
					       contextId_p);
	 if( status != 0 ){
	    return status;
	 }else{
	    CpxBranchCallback userCB = (CpxBranchCallback) cplex.getCallback(CpxCallback.Type.Branch,
									     contextId_p[0]);
	    if(userCB == null)
	       return 0;
	    userCB.setEnv(env);
	    userCB.setCBdata(cbdata);
	    userCB.setWherefrom(wherefrom);
	    userCB.setBrType(brtype);
	    userCB.setBrSet(brset);
	    userCB.setNodeCnt(nodecnt);
	    userCB.setBdCnt(bdcnt);
	    userCB.setNodeEst(nodeest);
	    userCB.setNodeBeg(nodebeg);
	    userCB.setXIndex(xindex);
	    userCB.setLU(lu);
	    userCB.setBD(bd);
	    userCB.setUserAction(useraction_p);
	    userCB.callmain();
	    // An abort in the user code returns -1, and an IloException returns its status.
	    if( userCB.isAborted() )
	       return -1;
	    else
	       return 0;
	 }
      } catch ( IloException err ) { return ((CpxException)err).getStatus(); }
   }


}
