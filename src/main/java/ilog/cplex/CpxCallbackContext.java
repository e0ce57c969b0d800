/*
 * Gives user callbacks their view of one solver callback invocation, forwarding each query and
 * action through cpx._cplexi with the wrapped native context pointer. Per-variable queries turn
 * the variables into column indices, fetch only the span from the smallest to the largest index,
 * and pick each variable's value out of that span. Expression evaluation instead fetches the full
 * column vector once per context, caches it and evaluates a copy. Rejections, branches and user
 * cuts turn each IloRange into a sparse row through the shared Marker buffer, splitting a
 * two-sided range into separate 'L' and 'G' rows.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

import java.util.Vector;

/**
 * Each instance wraps one native context pointer; public methods forward to cpx._cplexi with it,
 * and the three cached point vectors are filled through that same pointer.
 */
final class CpxCallbackContext extends IloCplex.Callback.Context {

  // ------------------------------------------------------------ Marker class

  /** Holds a reusable mark array of a configurable size, used when
      converting CpxRanges into lin items. **/
  public static final class Marker {
    /**
     * Requested length, -1 until set is called; get allocates int[size] when no array exists or
     * the current one has another length.
     */
    private int size  = -1;
    private int[] array = null;
    /**
     * A negative size drops the held array so that the next get allocates anew; any other size
     * keeps the array until get sees a length mismatch.
     */
    void set(int s) {
      if ( s < 0 ) array = null;
      size = s;
    }
    /**
     * Returns the same array across calls while the size is unchanged, which is why the context
     * locks on the marker around each use.
     */
    int[] get() {
      if ( array == null || array.length != size )
        array = new int[size];
      return array;
    }
  }

  // ------------------------------------------------------------ Data

  private IloCplex cpx;
  /**
   * Wraps the raw native pointer given to the constructor; each native call below receives it.
   */
  private CplexI.ContextPointer contextPtr;
  private long contextId;
  /**
   * Scratch marker supplied by the creator and possibly shared with other contexts; every use
   * below locks on it.
   */
  private final Marker mark;

  /**
   * Full-length point vectors, null until the first value evaluation that needs them, then reused
   * for later evaluations on this context.
   */
  private double[] candidateX = null;
  private double[] relaxationX = null;
  private double[] incumbentX = null;

  // ------------------------------------------------------------ Constructor

  public CpxCallbackContext ( IloCplex cpx, long ptr, long contextId, Marker mark){
    this.cpx = cpx;
    this.contextPtr = new CplexI.ContextPointer(ptr);
    this.contextId = contextId;
    this.mark = mark;
  }

  // ------------------------------------------------------------

  CplexI.ContextPointer getContextPointer() { return contextPtr; }

  // ------------------------------------------------------------

  private synchronized double[] getCandidateX() throws IloException {
    // Fetches columns 0 through getNcols()-1 on first use only; the clone keeps callers from
    // altering the cache that later evaluations read, and synchronization makes concurrent first
    // calls fetch once.
    if ( candidateX == null )
      candidateX = cpx._cplexi.callbackGetCandidatePoint(
        contextPtr, 0, cpx._cplexi.getNcols() - 1
      );
    return candidateX.clone();
  }

  /**
   * Same lazy, cloned, synchronized caching as getCandidateX, for the incumbent.
   */
  private synchronized double[] getIncumbentX() throws IloException {
    if ( incumbentX == null )
      incumbentX = cpx._cplexi.callbackGetIncumbent(
        contextPtr, 0, cpx._cplexi.getNcols() - 1
      );
    return incumbentX.clone();
  }

  /**
   * Same lazy, cloned, synchronized caching as getCandidateX, for the relaxation point.
   */
  private synchronized double[] getRelaxationPointX() throws IloException {
    if ( relaxationX == null )
      relaxationX = cpx._cplexi.callbackGetRelaxationPoint(
        contextPtr, 0, cpx._cplexi.getNcols() - 1
      );
    return relaxationX.clone();
  }

  // ------------------------------------------------------------

  private static double evaluate(IloNumExpr expr, double[] x)
    throws IloException
  {
    // The expression is walked through its accept method and the result is what the visitor
    // computed from x; expr must be a CpxNumExpr for the cast to succeed.
    EvalVisitor v = new EvalVisitor(x);
    ((CpxNumExpr)expr).accept(v);
    return v.getValue();
  }

// ================================================== Context interface

  public long getId() { return contextId; }

  public IloCplex getCplex()   { return cpx; }

  public void abort() throws IloException {
    cpx._cplexi.callbackAbort(contextPtr);
  }

  /**
   * Maps the info enum to the numeric id the native layer expects.
   */
  private static final int info2int(IloCplex.Callback.Context.Info inf) {
    return inf.cpxid;
  }
  
  public int getIntInfo(IloCplex.Callback.Context.Info inf)
    throws IloException
  {
    return cpx._cplexi.callbackGetIntInfo(contextPtr, info2int(inf));
  }
  
  public long getLongInfo(IloCplex.Callback.Context.Info inf)
    throws IloException
  {
    return cpx._cplexi.callbackGetLongInfo(contextPtr, info2int(inf));
  }

  public double getDoubleInfo(IloCplex.Callback.Context.Info inf)
    throws IloException
  {
    return cpx._cplexi.callbackGetDoubleInfo(contextPtr, info2int(inf));
  }

  public void postHeuristicSolution(IloNumVar[] vars, double[] vals,
                                    int start, int len, 
                                    double obj, IloCplex.Callback.Context.SolutionStrategy strategy) 
    throws IloException 
  {
    // The strategy enum is passed down as its numeric cpxid.
    int cpxstrategy = strategy.cpxid;
    double[] v;
    // With start 0 the caller's array is handed over as is; otherwise the len values from start
    // are copied to a fresh array so that v[k] lines up with the k-th index from var2ind(vars,
    // start, len). Example: start 2, len 3 copies vals[2..4] into v[0..2].
    if ( start == 0 ) v = vals;
    else {
      v = new double[len];
      System.arraycopy(vals, start, v, 0, len);
    }
    cpx._cplexi.callbackPostHeuristicSolution(contextPtr, len, 
                                              IloCplex.var2ind(vars, start, len), v, obj, cpxstrategy);
  }

  public boolean  isCandidatePoint() throws IloException {
    return cpx._cplexi.callbackIsCandidatePoint(contextPtr);
  }

  public double[] getCandidatePoint(IloNumVar[] vars, int start, int len)
    throws IloException
  {
    // Returning early keeps the empty case away from getVarRange and the native fetch.
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    // Only the contiguous span between the smallest and largest column index is fetched. Example:
    // indices {7, 3, 5} give minmax {3, 7}, so five values for columns 3 to 7 are read.
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetCandidatePoint(
      contextPtr, minmax[0], minmax[1]
    );
    // Continuing the example, result[0] is x[4], result[1] is x[0], result[2] is x[2], so output
    // order follows vars, not column order.
    return mapVarRange(idx, x, minmax[0]);
  }

  public boolean  isCandidateRay() throws IloException {
    return cpx._cplexi.callbackIsCandidateRay(contextPtr);
  }

  public IloLinearNumExpr getCandidateRay() throws IloException {
    int n = cpx._cplexi.getNcols();
    // A ray covers all columns, 0 through n-1; makeRay turns the dense vector into a linear
    // expression.
    double[] r = cpx._cplexi.callbackGetCandidateRay(contextPtr, 0, n - 1);
    return cpx._cplexi.makeRay(r);
  }

  public double   getCandidateValue(IloNumExpr e) throws IloException {
    // Uses the cached full candidate vector, so repeated evaluations on this context cost one
    // native fetch.
    return evaluate(e, getCandidateX());
  }

  public double   getCandidateObjective() throws IloException {
    return cpx._cplexi.callbackGetCandidateObjective(contextPtr);
  }

  /**
   * Shared arguments for one-row native calls: one sense byte each, and a row start of 0 because
   * the only row begins at the first nonzero.
   */
  private static final byte[] SENSE_E   = { 'E' };
  private static final byte[] SENSE_L   = { 'L' };
  private static final byte[] SENSE_G   = { 'G' };
  private static final int[] ROW_START  = { 0 };


  public void rejectCandidate(IloRange[] ranges) throws IloException {
    rejectCandidate(ranges, false);
  }

  public void rejectCandidateLocal(IloRange[] ranges) throws IloException {
    rejectCandidate(ranges, true);
  }

  /**
   * Each range is sent as its own one-row call; local selects the Local native variant and the
   * paths are otherwise identical.
   */
  private void rejectCandidate(IloRange[] ranges, boolean local)
    throws IloException {
    // A null or empty array still rejects the candidate, passing zero rows and no constraint data.
    if (ranges == null  ||  ranges.length == 0) {
      if (local)
        cpx._cplexi.callbackRejectCandidateLocal(contextPtr, 0, 0,
                                            null, null, null, null, null);
      else
        cpx._cplexi.callbackRejectCandidate(contextPtr, 0, 0,
                                            null, null, null, null, null);
    }
    else {
      // One-element holders; cut2lin returns the nonzero count and the row's indices and values
      // are read back from inds[0] and vals[0].
      int[][] inds = new int[1][];
      double[][] vals = new double[1][];
      for (IloRange r : ranges) {
        double lb     = r.getLB();
        double ub     = r.getUB();
        int nnz;
        // Locked because the marker array is reused and may be shared with other contexts.
        synchronized(mark) {
          nnz = CpxCutCallback.cut2lin((CpxRange)r, mark.get(), inds, vals);
        }
        // Equal bounds give one equality row; otherwise a finite upper bound adds an 'L' row and a
        // finite lower bound a 'G' row. Example: 2 <= x + y <= 5 is sent as x + y <= 5 and then x
        // + y >= 2; a range with both bounds infinite sends nothing.
        if ( lb == ub ) {
          if (local)
            cpx._cplexi.callbackRejectCandidateLocal(contextPtr, 1, nnz, 
                                                new double[] { lb },
                                                SENSE_E, ROW_START,
                                                inds[0], vals[0]);
          else
            cpx._cplexi.callbackRejectCandidate(contextPtr, 1, nnz, 
                                                new double[] { lb },
                                                SENSE_E, ROW_START,
                                                inds[0], vals[0]);
        } else {
          if ( ub < CplexI.Infinity ) {
            if (local)
              cpx._cplexi.callbackRejectCandidateLocal(contextPtr, 1, nnz, 
                                                  new double[] { ub },
                                                  SENSE_L, ROW_START,
                                                  inds[0], vals[0]);
            else
              cpx._cplexi.callbackRejectCandidate(contextPtr, 1, nnz, 
                                                  new double[] { ub },
                                                  SENSE_L, ROW_START,
                                                  inds[0], vals[0]);
          }
          if ( lb > -CplexI.Infinity ) {
            if (local)
              cpx._cplexi.callbackRejectCandidateLocal(contextPtr, 1, nnz, 
                                                  new double[] { lb },
                                                  SENSE_G, ROW_START,
                                                  inds[0], vals[0]);
            else
              cpx._cplexi.callbackRejectCandidate(contextPtr, 1, nnz, 
                                                  new double[] { lb },
                                                  SENSE_G, ROW_START,
                                                  inds[0], vals[0]);
          }
        }
      } // for r
    }
  }


  
  public double[] getRelaxationPoint(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetRelaxationPoint(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  public double getRelaxationValue(IloNumExpr e) throws IloException {
    return evaluate(e, getRelaxationPointX());
  }

  public double getRelaxationObjective() throws IloException {
    return cpx._cplexi.callbackGetRelaxationObjective(contextPtr);
  }

  /**
   * Converts the native integer status to the enum through CplexStatus.getStatus.
   */
  public IloCplex.CplexStatus getRelaxationStatus(long xmethod) throws IloException {
    return IloCplex.CplexStatus.getStatus(getRelaxationStatusInt(xmethod));
  }

  public int getRelaxationStatusInt(long xmethod) throws IloException {
    return cpx._cplexi.callbackGetRelaxationStatus(contextPtr, xmethod);
  }

  public void pruneCurrentNode() throws IloException {
    cpx._cplexi.callbackPruneNode(contextPtr);
  }

  public long makeBranch(IloNumVar[] vars, double[] bounds,
                         IloCplex.BranchDirection[] dirs, IloRange[] constraints, 
                         double nodeEstimate)
    throws IloException
  {
    // A null vars array means no bound changes; bounds and dirs are then not read.
    int bNum = vars != null ? vars.length : 0;
    int[] varIdx = null;
    byte[] dir = null;
    double[] bd = null;

    if ( bNum > 0 ) {
      // bounds and dirs may be longer than vars but not shorter; the exception message is the
      // first index past their end that would be needed, bNum-1.
      if ( bNum > bounds.length )
        throw new ArrayIndexOutOfBoundsException("" + (bNum-1));

      if ( bNum > dirs.length )
        throw new ArrayIndexOutOfBoundsException("" + (bNum-1));

      // Indices follow vars in order, so bounds[i] and dir[i] apply to vars[i]; a bounds array
      // longer than vars is passed whole.
      varIdx = IloCplex.var2ind(vars, 0, vars.length);
      bd     = bounds;
      dir = new byte[bNum];
      // Up becomes 'L' and every other direction 'U'; the byte names which bound of the variable
      // bounds[i] sets.
      for (int i=0; i < bNum; ++i) {
        if ( dirs[i].getValue() == IloCplex.BranchDirection.Up.getValue() )
          dir[i] = 'L';
        else
          dir[i] = 'U';
      }
    }

    // Constraints are gathered into growing lists first because one range can yield zero, one or
    // two rows, so the row count is unknown until all are converted.
    int rNum = constraints != null ? constraints.length : 0;
    int constraintsInSize = 0;
    int[]       rInRowBeg   = null;
    int[]       rInColIdx   = null;
    double[]    rInVal      = null;
    byte[]      rInSense    = null;
    double[]    rInRHS      = null;

    if ( rNum > 0 ) {
      Vector rowColIx = new Vector();
      Vector rowVal = new Vector();
      Vector rhsV = new Vector();
      Vector senseV = new Vector();
      Vector rowLen = new Vector();

      int[][] inds = new int[1][];
      double[][] vals = new double[1][];
      long totalNnz = 0L;
      // From here rNum counts emitted rows, not input constraints, and is the count passed to the
      // native call.
      rNum = 0;
      for (int i=0; i < constraints.length; ++i) {
        IloRange r = constraints[i];
        double clb = r.getLB();
        double cub = r.getUB();
        int nnz;
        synchronized(mark) {
          nnz = CpxCutCallback.cut2lin((CpxRange)r, mark.get(), inds, vals);
        }
        if ( clb == cub ) {
          ++rNum;
          totalNnz += (long)nnz;
          // Copies of the first nnz entries are kept so each row owns its data independently of
          // the holders refilled by the next conversion.
          rowColIx.add(IntArray.copyOf(inds[0], nnz));
          rowVal.add( DoubleArray.copyOf(vals[0], nnz));
          senseV.add(Byte.valueOf((byte)'E'));
          rhsV.add(Double.valueOf(clb));
          rowLen.add(Integer.valueOf(nnz)); 
        } else {
          if ( cub < CplexI.Infinity ) {
            ++rNum;
            totalNnz += (long)nnz;
            rowColIx.add(IntArray.copyOf(inds[0], nnz));
            rowVal.add( DoubleArray.copyOf(vals[0], nnz) );
            senseV.add(Byte.valueOf((byte)'L'));
            rhsV.add(Double.valueOf(cub));
            rowLen.add(Integer.valueOf(nnz)); 
          }
          if ( clb > -CplexI.Infinity ) {
            ++rNum;
            totalNnz += (long)nnz;
            rowColIx.add(IntArray.copyOf(inds[0], nnz));
            rowVal.add( DoubleArray.copyOf(vals[0], nnz) );
            senseV.add(Byte.valueOf((byte)'G'));
            rhsV.add(Double.valueOf(clb));
            rowLen.add(Integer.valueOf(nnz)); 
          }
        }
      } // for i

      // Nonzeros are summed in a long so a total beyond int range is caught here instead of
      // wrapping when the arrays are sized.
      if ( totalNnz > (long)Integer.MAX_VALUE )
        throw new OutOfMemoryError();

      constraintsInSize = (int)totalNnz;

      rInRowBeg = new int[rNum];
      rInColIdx = new int[constraintsInSize];
      rInVal    = new double[constraintsInSize];
      rInSense = new byte[rNum];
      rInRHS = new double[rNum];

      // Packs the rows end to end: rInRowBeg[i] is where row i starts in rInColIdx and rInVal.
      // Example: rows with 3 and 2 nonzeros give rInRowBeg {0, 3} and five packed entries.
      int pos = 0;
      for (int i=0; i < rNum; ++i) {
        int nnz = ((Integer)rowLen.elementAt(i)).intValue();
        rInRowBeg[i] = pos;
        rInSense[i] = ((Byte)senseV.elementAt(i)).byteValue();
        rInRHS[i] = ((Double)rhsV.elementAt(i)).doubleValue();
        System.arraycopy( (int[])rowColIx.elementAt(i), 0,
                          rInColIdx, pos, nnz);
        System.arraycopy( (double[])rowVal.elementAt(i), 0,
                          rInVal, pos, nnz);
        pos += nnz;
      } // for i
    }

    // When there are neither bound changes nor rows, null arrays and zero counts are passed; the
    // native result is returned unchanged.
    return cpx._cplexi.callbackMakeBranch(contextPtr, bNum, varIdx, dir, bd,
                                     rNum, constraintsInSize, 
                                     rInRHS, rInSense, rInRowBeg, rInColIdx, rInVal,
                                     nodeEstimate);
  }


  public void exitCutLoop()
    throws IloException
  {
    cpx._cplexi.callbackExitCutLoop(contextPtr);
  }


  /**
   * Same span fetch and remap as getCandidatePoint, against the incumbent.
   */
  public double[] getIncumbent(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetIncumbent(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  public double getIncumbentValue(IloNumExpr e) throws IloException {
    return evaluate(e, getIncumbentX());
  }

  public double getIncumbentObjective() throws IloException {
    return cpx._cplexi.callbackGetIncumbentObjective(contextPtr);
  }


  /**
   * The four bound getters below share the span fetch and remap of getCandidatePoint, each calling
   * its own native bound query.
   */
  public double[] getLocalLB(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetLocalLB(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  public double[] getLocalUB(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetLocalUB(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  public double[] getGlobalLB(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];

    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetGlobalLB(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  public double[] getGlobalUB(IloNumVar[] vars, int start, int len) 
    throws IloException 
  {
    if(len == 0)
      return new double[0];
    int[] idx = IloCplex.var2ind(vars, start, len);
    int[] minmax = getVarRange(idx);
    double[] x = cpx._cplexi.callbackGetGlobalUB(
      contextPtr, minmax[0], minmax[1]
    );
    return mapVarRange(idx, x, minmax[0]);
  }

  
  /**
   * Each range becomes its own one-row native call, split into 'E', 'L' and 'G' rows by the same
   * rule as rejectCandidate.
   */
  public void addUserCuts( IloRange[] rngs, int[] cutType, boolean[] lp) 
    throws IloException {

    // A null array adds nothing; an empty one loops zero times.
    if ( rngs == null )
      return;

    int[] rtype = new int[1];
    int[] llp = new int[1];

    int[][] inds = new int[1][];
    double[][] vals = new double[1][];

    for (int i=0; i < rngs.length; ++i) {
      IloRange r = rngs[i];
      double lb = r.getLB();
      double ub = r.getUB();
      // cutType and lp are optional arrays indexed like rngs; when absent, the type and flag are
      // 0. The one-element arrays are reused for every row made from range i.
      rtype[0] = cutType != null ? cutType[i] : 0;
      // The boolean flag is passed down as 1 or 0.
      llp[0] = lp != null ? (lp[i] ? 1 : 0) : 0;
      int nnz = 0;
      synchronized(mark) {
        nnz = CpxCutCallback.cut2lin((CpxRange)r, mark.get(), inds, vals);
      }

      if ( lb == ub ) {
        cpx._cplexi.callbackAddUserCuts(contextPtr, 1, nnz, 
                                        new double[] { lb },
                                        SENSE_E, ROW_START,
                                        inds[0], vals[0], rtype, llp);
      } else {
        if ( ub < CplexI.Infinity )
          cpx._cplexi.callbackAddUserCuts(contextPtr, 1, nnz, 
                                          new double[] { ub },
                                          SENSE_L, ROW_START,
                                          inds[0], vals[0], rtype, llp);
        if ( lb > -CplexI.Infinity )
          cpx._cplexi.callbackAddUserCuts(contextPtr, 1, nnz, 
                                          new double[] { lb },
                                          SENSE_G, ROW_START,
                                          inds[0], vals[0], rtype, llp);
      }

    } // for i

  }

// ------------------------------------------------------------ Private


  private int[] getVarRange(int[] idx) {

    // An empty index set yields the empty span {0, -1}; the public getters return before reaching
    // this for len 0.
    if ( idx.length == 0 )
      return new int[] { 0, -1 };

    // Starting from the extreme ints lets the first index set both min and max.
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    for (int v : idx) {
      if ( v < min ) min = v;
      if ( v > max ) max = v;
    }
    int[] result = new int[2];
    result[0] = min;
    result[1] = max;
    return result;
  }

  /** Picks the values for the given indices out of an array that starts at index minv. */
  private double[] mapVarRange(int[] idx, double[] vals, int minv) {
    double[] result = new double[idx.length];
    for (int i=0; i < result.length; ++i)
      result[i] = vals[idx[i] - minv];
    return result;
  }

} // CpxCallbackContext
