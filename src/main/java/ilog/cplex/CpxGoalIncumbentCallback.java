package ilog.cplex;

import ilog.concert.IloException;

/**
 * Incumbent callback of a goal search. A candidate is rejected while goals remain at its node
 * (they may still cut it off or branch), and when it violates one of the node's cuts by more than
 * the tolerance.
 */
public class CpxGoalIncumbentCallback extends IloCplex.IncumbentCallback {
   CplexI _cplex;
   double _tol;

   public CpxGoalIncumbentCallback(CplexI c, double tol) {
      _cplex = c;
      _tol = tol;
   }

   protected void main() throws IloException {
      CpxIncumbentCallback icb = (CpxIncumbentCallback) cb;
      CpxNode node = (CpxNode) icb.getNodeData();
      if (node == null)
         node = _cplex.getRootNode();
      if (node == null)
         return;
      // The callback is installed only for this check and is cleared even if the check throws.
      node.setIncumbentCallback(icb);
      try {
         // checkFeasibility is not run while goals remain.
         if (node.hasGoals() || !node.checkFeasibility(_tol))
            icb.reject();
      } finally {
         node.setIncumbentCallback(null);
      }
   }
}
