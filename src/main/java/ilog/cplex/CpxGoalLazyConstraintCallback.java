package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

/**
 * Lazy constraint callback of a goal search: posts the global cuts that goals have added since
 * the last call, so that every candidate solution is checked against them.
 */
public class CpxGoalLazyConstraintCallback extends IloCplex.LazyConstraintCallback {
   CplexI _cplex;

   public CpxGoalLazyConstraintCallback(CplexI c) {
      _cplex = c;
   }

   /**
    * Cuts posted through this method are always added with purge mode 0.
    */
   void addGlobalCut(IloRange r) throws IloException {
      add(r, 0);
   }

   protected void main() throws IloException {
      // postGlobalCuts gets this callback so the cuts are added through it.
      _cplex.postGlobalCuts(this);
   }
}
