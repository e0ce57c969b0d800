package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

/**
 * Per-thread state of the cut callbacks: type 11 for user cuts, type 12 for lazy constraints.
 * Cuts are handed to the engine as linear rows over the extracted columns.
 */
class CpxCutCallback extends CpxControlCallback {
   int _type;
   /**
    * Scratch marker array sized to the variable count for cut2lin; each clone gets its own.
    */
   int[] _mark = null;

   /**
    * The type follows the user callback: a user cut callback gives type 11, any other a lazy
    * constraint callback of type 12.
    */
   CpxCutCallback(IloCplex.Callback cb) {
      super(cb);
      // Any callback other than a user cut callback, including a goal search's lazy constraint
      // callback, gets the lazy constraint type.
      _type = (cb instanceof IloCplex.UserCutCallback) ? CpxCallback.Type.UserCut
                                                       : CpxCallback.Type.LazyConstraint;
   }

   int getCBType() { return _type; }

   boolean initThreads(int nbThreads, int numvars) {
      // Sized before super.initThreads clones this object.
      _mark = new int[numvars];
      return super.initThreads(nbThreads, numvars);
   }

   CpxCallback makeClone() throws CloneNotSupportedException {
      CpxCutCallback res = (CpxCutCallback) super.makeClone();
      // Without this line, the clone would share _mark with the original. Each thread needs its
      // own array because cut2lin writes to it.
      res._mark = new int[_mark.length];
      return res;
   }

   /**
    * Writes the linear part of r as column indices into inds[0] and coefficients into vals[0]
    * and returns their count. A column appears once; the range's expression itself is left as
    * it is. mark must hold one entry per column.
    */
   static int cut2lin(CpxRange r, int[] mark, int[][] inds, double[][] vals)
      throws IloException {
      CpxQextractor ext = new CpxQextractor();
      r.getCpxExpr().accept(ext);
      CpxQLExpr e = ext._expr;
      // mark is scratch space while duplicate columns are merged, so concurrent calls must pass
      // separate arrays.
      e._lin.removeDuplicatesSafe(mark);
      int nnz = e.getLinearNum();
      CpxNumVar[] lv = e.getLinearVars();
      int[] ind = new int[nnz];
      for (int i = 0; i < nnz; i++)
         ind[i] = lv[i].getVarIndexValue();
      inds[0] = ind;
      // The extracted expression is this call's own, so its values can be handed on as they are.
      vals[0] = e.getLinearVals();
      return nnz;
   }

   /**
    * Adds cut as global rows: one 'E' row when both sides are equal, otherwise one row per side
    * below 1E20 in magnitude. purge is the cut's purge mode for the engine. Returns cut.
    */
   final IloRange add(IloRange cut, int purge) throws IloException {
      addRows(cut, purge, false);
      return cut;
   }

   /**
    * Adds cut as rows that hold only in the subtree of the current node. Returns cut.
    */
   final IloRange addLocal(IloRange cut) throws IloException {
      // Local rows take no purge mode; the 0 is not passed to the engine.
      addRows(cut, 0, true);
      return cut;
   }

   private void addRows(IloRange cut, int purge, boolean local) throws IloException {
      int[][] inds = new int[1][];
      double[][] vals = new double[1][];
      int nnz = cut2lin((CpxRange)cut, _mark, inds, vals);
      double lb = cut.getLB();
      double ub = cut.getUB();
      // For example, 2 <= e <= 2 gives one 'E' row with rhs 2; 1 <= e <= 5 gives 'L' 5 and 'G' 1;
      // e <= 5 gives only 'L' 5. If both sides are infinite, no row is added.
      if (lb == ub) {
         addRow(nnz, lb, (byte)'E', inds[0], vals[0], purge, local);
      } else {
         if (ub < CplexI.Infinity)
            addRow(nnz, ub, (byte)'L', inds[0], vals[0], purge, local);
         if (lb > -CplexI.Infinity)
            addRow(nnz, lb, (byte)'G', inds[0], vals[0], purge, local);
      }
   }

   private void addRow(int nnz, double rhs, byte sense, int[] ind, double[] val,
                       int purge, boolean local) throws IloException {
      if (local)
         CALL(Cplex.CPXcutcallbackaddlocal(getEnv(), getCBdata(), getWherefrom(),
                                           nnz, rhs, sense, ind, val));
      else
         CALL(Cplex.CPXcutcallbackadd(getEnv(), getCBdata(), getWherefrom(),
                                      nnz, rhs, sense, ind, val, purge));
   }
}
