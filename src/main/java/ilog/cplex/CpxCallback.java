package ilog.cplex;

import ilog.concert.IloException;

/** Per-thread callback info. 
 *  This is where all the methods are located which do the java callback
 */
abstract class CpxCallback implements Cloneable {
   long _env;
   long _cbdata;
   int  _wherefrom;

   /** Converts return codes in exceptions.
    *  @param code The C API return code.
    *  @throws ilog.concert.IloException
    */
   final void CALL(int code) throws IloException {
      if ( code != 0 )
         throw new CpxException(code,
                                getCplexI()._getErrorMessage(code));
   };
  
   boolean _abort  = false;

   /**
    * One-element output buffers for native calls. Each clone gets its own, so concurrent threads
    * do not overwrite each other's results.
    */
   double[] _doubleAux   = new double [ 1 ];
   int[]    _intAux      = new int    [ 1 ];
   byte[]   _byteAux     = new byte   [ 1 ];
   Object[] _objectAux   = new Object [ 1 ];
   long[]   _longAux     = new long   [ 1 ];
   long[]   _ptrAux      = new long   [ 1 ];

   void setEnv(long env) { _env = env; }
   void setCBdata(long cbdata) { _cbdata = cbdata; }
   final long getEnv() { return _env; }
   final long getCBdata(){ return _cbdata; }
   void setWherefrom(int wherefrom) { _wherefrom = wherefrom; }
   final int getWherefrom() { return _wherefrom; }
   boolean isAborted() { return _abort; }
   IloException _exception = null;
   Throwable    _throwable = null;
   IloCplex.Callback _userCB;  // The user call back.

   CpxCallback(IloCplex.Callback cb) {
      _userCB = cb;
   }

   CpxCallback makeClone() throws CloneNotSupportedException {
      CpxCallback result = (CpxCallback) clone();
      result._doubleAux = new double [ 1 ];
      result._intAux = new int [ 1 ];
      result._byteAux = new byte [ 1 ];
      result._objectAux = new Object [ 1 ];
      result._longAux = new long [ 1 ];
      result._ptrAux = new long [ 1 ];
      result._next = null;
      return result;
   }
  
   CpxCallback _next = null;  // store a linked list of per-thread callbacks
   /**
    * Builds a chain of n objects starting at this one, each with its own cloned user callback
    * linked back to it. Any failure reports false instead of throwing.
    */
   boolean initThreads(int n, int numvars) {
      try {
         CpxCallback cpx = this;
         for (int i = 1; i < n; i++) {
            cpx._next = makeClone();
            cpx._next._userCB = _userCB.makeClone();
            cpx._next._userCB.cb = cpx._next;
            cpx = cpx._next;
         }
         return true;
      }
      catch (Throwable thr) {
         return false;
      }
   }
  
   IloCplex _cplex;
   IloCplex getCplex() { return _cplex; }
   CplexI getCplexI() { return _cplex.getCplexI(); }
   void setCplex(IloCplex cplex) { 
      _cplex = cplex;
   }
   
   final double getDoubleInfo(int what) throws IloException {
      CALL(Cplex.CPXgetcallbackinfo(_env, _cbdata, _wherefrom, what, _doubleAux));
      return _doubleAux[0];
   }
   final int getIntInfo(int what) throws IloException {
      CALL(Cplex.CPXgetcallbackinfo(_env, _cbdata, _wherefrom, what, _intAux));
      return _intAux[0];
   }
   final long getLongInfo(int what) throws IloException {
      CALL(Cplex.CPXgetcallbackinfo(_env, _cbdata, _wherefrom, what, _longAux));
      return _longAux[0];
   }
   /**
    * Rethrows a stored callback failure on the caller's thread. A RuntimeException is rethrown as
    * is, and other throwables are wrapped in an IloException.
    */
   final void checkException() throws IloException {
      if (_exception != null)
         throw _exception;
      else if (_throwable != null) {
         if (_throwable instanceof  RuntimeException)
            throw (RuntimeException)_throwable;
         IloException e = new IloException("Error in callback");
         e.initCause(_throwable);
         throw e;
      }
   }

   /**
    * Never lets an exception escape into native code. The failure is stored and the callback is
    * flagged as aborted.
    */
   Object callmain() throws IloException
   {
      try {
         _userCB.main();
      } catch (IloException e) {
         _exception = e;
         abort();
      } catch (Throwable t) {
         _throwable = t;
         abort();
      }
      return this;
   }   
   void abort() { _abort=true; }
  
   // Time callbacks:
   final double getCplexTime() throws IloException {
      double[] cplextime = new double[] {0.};
      CALL(Cplex.CPXgettime(_env, cplextime));
      return cplextime[0];
   }
   final double getDetTime() throws IloException {
      double[] dettime =  new double[] {0.};
      CALL(Cplex.CPXgetdettime(_env, dettime));
      return dettime[0];
   }

   final double getStartTime() throws IloException{
      return getDoubleInfo(28);
   }
   final double getStartDetTime() throws IloException{
      return getDoubleInfo(29);
   }
   final double getEndTime() throws IloException{
      return getDoubleInfo(19);
   }
   final double getEndDetTime() throws IloException{
      return getDoubleInfo(27);
   }

   abstract int getCBType();

   public static final class Type
   {
      /** The CallBack is an alias for continuous relaxation CallBack. */
      public static final int Continuous = -1;
      /** Alias for the simplex optimizer (primal or dual). */
      public static final int Simplex = 0;
      /** Alias for the barrier optimizer. */
      public static final int Barrier = 1;
      /** Alias for the crossover optimizer. */
      public static final int Crossover = 2;
      /** Conflict CallBack */
      public static final int Conflict = 3;
      /** Network CallBack */
      public static final int Network = 4;
      /** Alias for the MIP optimizer */
      public static final int MIP = 5;
      /** Probing Callback */
      public static final int Probing = 6;
      /** Fractional cut Callback */
      public static final int FractionalCut = 7;
      /** Disjunctive cut Callback */
      public static final int DisjunctiveCut = 8;
      /** Callback for flows and MIR cuts */
      public static final int FlowMIRCut = 9;
      /** The BranchCallBack is called when CPLEX needs to branch. */
      public static final int Branch = 10;
      /** The CutCallBack for user cuts. */
      public static final int UserCut = 11;
      /** Lazy constraint Callback */
      public static final int LazyConstraint = 12;
      /** Node Callback */
      public static final int Node = 13;
      /** Heuristic Callback */
      public static final int Heuristic = 14;
      /** A IncumbentCallback is called when new incumbent is found. */
      public static final int Incumbent = 15;
      /** Solve Callback */
      public static final int Solve = 16;
      /** MIP info Callback */
      public static final int MIPInfo = 17;
      /** Probing info Callback */
      public static final int ProbingInfo = 18;
      /** Fractional cut info Callback */
      public static final int FractionalCutInfo = 19;
      /** Disjunctive cut info Callback */
      public static final int DisjunctiveCutInfo = 20;
      public static final int FlowMIRCutInfo = 21;
      public static final int Tuning = 22;
  
      public static final int _Number = 23;
  
   }
}
