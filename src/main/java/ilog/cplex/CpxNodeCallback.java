/*
 * Gives node callbacks access to per-node information and lets them choose the next node or stop
 * the search. Queries go either by node number (the plain methods) or by sequence number (the ById
 * methods), and each passes a fixed info code to a node-info or sequence-info lookup. Results
 * reach the caller only through element 0 of the two arrays installed by setNodeNum and
 * setUserAction, so both must be set before any select or abort call.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

class CpxNodeCallback extends CpxMIPCallback {
  /**
   * Caller-owned one-element output; selectNode and selectNodeById write the chosen node number
   * here.
   */
  long[]  _nodeNum;
  /**
   * Caller-owned output holding the requested action: abort writes 1, the select methods write 2.
   */
  int[]   _userAction;
  final void setNodeNum(long[] num) { _nodeNum = num; }
  final void setUserAction(int[] action ) { _userAction = action;   }
  /**
   * Writes into the installed array rather than replacing it, so the value reaches whoever
   * supplied it; throws NullPointerException if no array was installed.
   */
  final void setUserAction(int action ) { _userAction[0] = action;   }
   
  void abort()    { setUserAction(1);    }
  CpxNodeCallback(IloCplex.Callback obj) { super(obj);  }

  int getCBType() { return CpxCallback.Type.Node; }
  final double getDoubleNodeInfo(int infoType, long num) throws IloException {
    // The library writes the answer into _doubleAux and element 0 is returned, so the value must
    // be read before another lookup reuses that buffer.
    CALL(Cplex.CPXSgetcallbacknodeinfo(getEnv(), getCBdata(), getWherefrom(), num, infoType, _doubleAux));        
    return _doubleAux[0];
  }
  final double getDoubleSeqInfo(int infoType, long num) throws IloException {
    CALL(Cplex.CPXSgetcallbackseqinfo(getEnv(), getCBdata(), getWherefrom(), num, infoType, _doubleAux));        
    return _doubleAux[0];
  }
  final IloNumVar getBranchVar(long num) throws IloException {
    int idx = getBranchIndex(num);
    // A negative index means there is no branching variable, which is reported as null.
    return (idx < 0) ? null : getNumVar(idx);
  }
  final IloNumVar getBranchVarById(long num) throws IloException {
    int idx = getBranchIndexById(num);
    return (idx < 0) ? null : getNumVar(idx);
  }
  final public long getCurrentNodeDepth() throws IloException {
    // Always throws status 1811; no depth is available from this callback.
    throw new CpxException(1811, "Not in a node context");
  }
  
  final long   getNodeId(long num)       throws IloException { return  getLongNodeInfo  (220,  num);  }
  final double getObjValue(long num)     throws IloException { return getDoubleNodeInfo (205, num);  }
  final double getEstimatedObjValue(long num) throws IloException { return getDoubleNodeInfo (203, num);  }
  final int    getDepth(long num)        throws IloException { return   getIntNodeInfo  (204,num);  }
  final double getInfeasibilitySum(long num)  throws IloException { return getDoubleNodeInfo  (201, num);  }
  final int    getNinfeasibilities(long num)  throws IloException { return   getIntNodeInfo  (202, num);  }
  final void   selectNode        (long num)  throws IloException { _nodeNum[0]=num; _userAction[0]=2; }
  final int  getBranchIndex      (long num)  throws IloException { return   getIntNodeInfo  (207,num);  }
  final Object getNodeData(long num) throws IloException { return getObjectNodeInfo (210, num); }
  final Object setNodeData(long num, Object data) throws IloException {
    Object[] oldData = new Object[1];
    // The library stores data for the node and hands back whatever it held before through oldData.
    CALL(Cplex.CPXScallbacksetnodeuserhandle (getEnv(), getCBdata(), getWherefrom(), num, data, oldData));
    return oldData[0];
  }

  final long getNodeNumber(long seq) throws IloException  { return  getLongSeqInfo  (221, seq);  }
  final double getObjValueById(long num) throws IloException { return getDoubleSeqInfo (205, num);  }
  final double getEstimatedObjValueById(long num) throws IloException { return getDoubleSeqInfo (203, num);  }
  final int    getDepthById(long num) throws IloException { return   getIntSeqInfo  (204,num);  }
  final double getInfeasibilitySumById(long num) throws IloException { return getDoubleSeqInfo  (201, num);  }
  final int    getNinfeasibilitiesById(long num) throws IloException { return   getIntSeqInfo  (202, num);  }
  /**
   * The sequence number is first turned into a node number by getNodeNumber, because _nodeNum
   * holds node numbers in the form selectNode writes them.
   */
  final void   selectNodeById(long num) throws IloException { _nodeNum[0]=getNodeNumber(num); _userAction[0]=2; }
  final int  getBranchIndexById(long num) throws IloException { return getIntSeqInfo  (207,num);  }
  final Object getNodeDataById(long num) throws IloException { return getObjectSeqInfo (210, num); }

};
