package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * Per-thread state of the callbacks called during an optimization. Columns and rows are those of
 * the problem as the modeler extracted it, so the indices are the modeler's indices.
 */
abstract class CpxOptimizationCallback extends CpxCallback {

   CpxOptimizationCallback(IloCplex.Callback cb) {
      super(cb);
   }

   int getNcols() throws IloException {
      // The counts come from the CplexI, so they describe the problem as the modeler extracted it.
      return getCplexI().getNcols();
   }

   int getNrows() throws IloException {
      return getCplexI().getNrows();
   }

   /**
    * The variable extracted at column i.
    */
   IloNumVar getNumVar(int i) throws IloException {
      return getCplexI().getVariable(i);
   }

   /**
    * The column of v; throws if v is not extracted.
    */
   int getVarIndexValue(IloNumVar v) throws IloException {
      // v must be a CpxNumVar; any other IloNumVar fails the cast.
      return ((CpxNumVar)v).getVarIndexValue();
   }
}
