package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

/**
 * Per-thread state of the callbacks that may change the course of the search. _userAction is the
 * engine's one-element action slot, installed before each call; action 2 tells the engine that the
 * callback has done the work itself.
 */
abstract class CpxControlCallback extends CpxMIPCallback {
   /**
    * This field stays null until the slot is installed. Until then the int overload of
    * setUserAction throws NullPointerException.
    */
   int[] _userAction = null;

   CpxControlCallback(IloCplex.Callback cb) {
      super(cb);
   }

   final void setUserAction(int[] action) { _userAction = action; }
   /**
    * Writes into the slot installed by the other overload; that must be set first.
    */
   final void setUserAction(int action) { _userAction[0] = action; }

   /**
    * The engine's handle of the problem solved at the current node; it can be used like any
    * problem handle for the rest of the call.
    */
   final long getNodeLP() throws IloException {
      CALL(Cplex.CPXgetcallbacknodelp(getEnv(), getCBdata(), getWherefrom(), _ptrAux));
      // The handle is read from the shared scratch slot, so it has to be read before another call
      // reuses _ptrAux.
      return _ptrAux[0];
   }

   /**
    * The handle of the presolved problem the search works on, or 0 when the search works on the
    * problem itself; node problems then have presolved columns and rows.
    */
   final long getRedLP() throws IloException {
      CALL(Cplex.CPXgetredlp(getCplexI().getEnv(), getCplexI().getLP(), _ptrAux));
      return _ptrAux[0];
   }

   final int getIndexValue(IloRange r) throws IloException {
      // r must be a CpxRange.
      return ((CpxRange)r).getIndexValue();
   }

   /**
    * Evaluates e at the solution of the current node.
    */
   double getValue(CpxNumExpr e) throws IloException {
      int n = getNcols();
      // The array covers every column from 0 to n - 1, so any variable of e can be looked up by
      // its column index.
      double[] x = new double[n];
      CALL(Cplex.CPXgetcallbacknodex(getEnv(), getCBdata(), getWherefrom(), x, 0, n - 1));
      EvalVisitor v = new EvalVisitor(x);
      e.accept(v);
      return v.getValue();
   }
}
