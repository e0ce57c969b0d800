package ilog.cplex;
import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CplexI extends Cplex {
  private final CpxAsyncTab asynctab;

  long        _env;      // (native pointer)
  long        _lp;       // (native pointer)
  String  _error;
  private IndexManager _cols;

  // ------------------------------------------------------------
  // QUADRATICALLY CONSTRAINED EXTENSION
  public static class CpxQC {
    // Container for one QC constraint.
    // The linear part is given by the pair (lvar)(lval),
    // the quadratic part by the triple (var1)(var2)(qval)
    public final CpxNumVar[][] var1 = new CpxNumVar[1][];
    public final CpxNumVar[][] var2 = new CpxNumVar[1][];
    public final CpxNumVar[][] lvar = new CpxNumVar[1][];
    public final double[][] lval = new double[1][];
    public final double[][] qval = new double[1][];
    public final double[] lb = new double[1];
    public final double[] ub = new double[1];

    // Length of the linear part of a QC
    public int getLinLength() {
      return lvar[0] != null ? lvar[0].length : 0;
    }
    // Length of the quadratic part of a QC
    public int getQLength() {
      return var1[0] != null ? var1[0].length : 0;
    }
  }

  // Retrieve the QC constraint of the given range and map its
  // indices to the variable objects.
  public CpxQC getCpxQC(CpxRange ri) throws IloException {
    CpxQC result = new CpxQC();
    int[][] li = null;
    int[][] q1i = null;
    int[][] q2i = null;
    // The one-element holders let getQC return index arrays of its own size through the arguments.
    if (result.lvar != null && result.lval != null)
      li = new int[1][];
    if (result.var1 != null && result.var2 != null && result.lval != null){
      q1i = new int[1][];
      q2i = new int[1][];
    }
    // retrieve !indices! of QCs
    getQC(ri, result.lb, result.ub, li, result.lval, q1i, q2i, result.qval);
    // map indices to the variable objects
    if (li != null && li[0] != null)
      result.lvar[0] = getVars(li[0],0, li[0].length);
    if (q1i != null && q1i[0] != null)
      result.var1[0] = getVars(q1i[0], 0, q1i[0].length);
    if (q2i != null && q2i[0] != null)
      result.var2[0] = getVars(q2i[0], 0, q2i[0].length);
    return result;
  } // getCpxQC

  // Retrieve the constraints ri[i1..i1+ni) and store the data of
  // ri[i] at index i-i1 of the output arrays.
  public void getRows(CpxRange[] ri, int i1, int ni,
                      double[] rhs, double[] senses,
                      int[][]linCom, CpxNumVar[][] vars,
                      double[][] rowCoefs)
    throws IloException {
    boolean doLinCom = !(linCom == null && vars == null);
    boolean doRHS = ! (rhs == null && senses == null);

    // Only entries with a non-negative index value count. Their span [minIdx, maxIdx] is fetched
    // in one native call. For example, index values 7, 3 and 5 give minIdx 3 and maxIdx 7, so five
    // rows are fetched.
    int minIdx = getNrows();
    int maxIdx = -1;
    int i2 = i1+ni;
    for (int i=i1 ; i < i2 ; ++i) {
      int value = ri[i].getIndexValue();
      if (value >= 0) {
        if (value < minIdx) minIdx = value;
        if (value > maxIdx) maxIdx = value;
      }
    }

    double[] lrhs = null;
    double[] lsense = null;
    int[] rmatbeg = null;
    int[] rmatind = null;
    double[] rmatval = null;
    // rhs and senses come from one fetch, so both buffers exist if either output is requested.
    if (doRHS) {
      lrhs = new double[maxIdx - minIdx + 1];
      lsense = new double[maxIdx - minIdx + 1];
    }
    // Coefficients, indices and variables are fetched only when rowCoefs is given. Passing only
    // linCom or vars fills nothing.
    if (doLinCom && rowCoefs != null) {
      int nz = _getRowNZnum(minIdx, maxIdx);
      // One entry more than the row count, so that rmatbeg[idxc+1] also bounds the last row. For
      // rows 3..7 that is six entries.
      rmatbeg = new int[maxIdx-minIdx+2];
      rmatind = new int[nz];
      rmatval = new double[nz];
    }
    _getRows(minIdx, maxIdx, lrhs, lsense, rmatbeg, rmatind, rmatval);
    if (rhs != null) {
      for (int i = i1; i < i2; ++i) {
        int value = ri[i].getIndexValue();
        if (value >= 0)
          rhs[i - i1] = lrhs[value - minIdx];
      }
    }
    if (senses != null){
      for (int i = i1; i < i2; ++i) {
        int value = ri[i].getIndexValue();
        if (value >= 0)
          senses[i - i1] = lsense[value - minIdx];
      }
    }
    if (doLinCom && rowCoefs != null){
      // iterate over retrieved constraints
      for (int i = i1; i < i2; ++ i) {
        int idxc = ri[i].getIndexValue()-minIdx;
        // A negative index value gives a negative offset here. The output slot for such an entry
        // is left as it was.
        if (idxc >= 0) { // check for negative index
          // find out range in the matrix
          int r1 = rmatbeg[idxc];
          int r2 = rmatbeg[idxc+1];
          // copy (index, coefs) corresponding to the i-th constraint
          rowCoefs[i-i1] = new double[r2-r1];
          System.arraycopy(rmatval, r1, rowCoefs[i-i1], 0, r2-r1);
          if (linCom != null) {
            linCom[i-i1] = new int[r2-r1];
            for (int j = 0; j < r2-r1; ++j)
              linCom[i-i1][j] = rmatind[j+r1];
          }
          if (vars != null) {
            vars[i-i1] = new CpxNumVar[r2-r1];
            for (int j=0; j < r2-r1; ++ j)
              vars[i-i1][j] = (CpxNumVar) _cols.getObject(rmatind[j+r1]);
          }
        }
      } // for
    } // doLinCom
  } // getRows

  void getColumns(int i1, int i2, int[] ci,
                  int[][] rmatind,
                  double[][] rmatval)
    throws IloException {
    // The nonzero count is queried first so the output arrays are sized exactly for the native
    // fill. The one-element outer arrays carry the new arrays back to the caller.
    int nz = _getColumnNZnum(i1, i2);
    rmatind[0] = new int[nz];
    rmatval[0] = new double[nz];
    _getColumns(i1, i2, ci, rmatind[0], rmatval[0]);
  }

  void getSOSs(int i1, int i2, byte[] types, int[] sosBeg,
               int[][] sosInd, double[][] sosVal)
    throws IloException {
    int nz = _getSOSNZnum(i1, i2);
    sosInd[0] = new int[nz];
    sosVal[0] = new double[nz];
    _getSOSs(i1, i2, types, sosBeg, sosInd[0], sosVal[0]);
  }

  void getCpxSOSs(int i1, int i2, byte[] types,
                  CpxNumVar[][] sosInd,
                  double[][] sosVal)
    throws IloException {
    // The SOS range i1..i2 is inclusive. For example, i1=2 and i2=4 give three sets, and sosBeg
    // needs four entries so that sosBeg[i+1] closes the last set.
    int ni = i2-i1+1;
    int sosBeg[] = new int[ni+1];
    int[][] sosLocInd = new int[1][];
    double[][] sosLocVal = new double[1][];
    getSOSs(i1, i2, types, sosBeg, sosLocInd, sosLocVal);
    // split the flat SOS arrays into one array per set
    for (int i = 0; i < ni; ++i){
      // This is the number of members of set i in the flat arrays returned by getSOSs.
      int ci = sosBeg[i+1]-sosBeg[i];
      if (sosVal != null) {
        sosVal[i] = new double[ci];
        System.arraycopy(sosLocVal[0], sosBeg[i],
                         sosVal[i], 0, ci);
      }
      if (sosInd != null){
        sosInd[i] = new CpxNumVar[ci];
        for (int j=0; j < ci; ++j)
          sosInd[i][j] = (CpxNumVar) _cols.getObject(sosLocInd[0][sosBeg[i]+j]);
      }
    }
  }

  // PARAMETER PROCESSING
  public int getParamType(int which) throws IloException {
    int[] result = new int[1];
    _getParamType(which, result);
    return result[0];
  }
  void setIntParam(int pnum, int pval) throws IloException {
    // Setting parameter 1062 also sets 1063 and 2025. Value 5 sets them to 0 and 5, value 6 sets
    // them to 0 and 0, and any other value is copied to all three.
    if (pnum == 1062) {
      if (pval == 5) {
        _setIntParam(1062, 5);
        _setIntParam(1063, 0);
        _setIntParam(2025, 5);
      } else if (pval == 6) {
        _setIntParam(1062, 6);
        _setIntParam(1063, 0);
        _setIntParam(2025, 0);
      } else {
        _setIntParam(1062, pval);
        _setIntParam(1063, pval);
        _setIntParam(2025, pval);
      }
    } else {
      _setIntParam(pnum, pval);
    }
  }
  int getIntParam(int   pnum) throws IloException {
    int[] result = new int[1];
    _getIntParam(pnum, result);
    return result[0];
  }

  int minIntParam(int pnum) throws IloException {
    int[] result = new int[1];
    _minIntParam(pnum, result);
    return result[0];
  }

  int maxIntParam(int pnum) throws IloException {
    int[] result = new int[1];
    _maxIntParam(pnum, result);
    return result[0];
  }

  int defIntParam(int pnum) throws IloException {
    int[] result = new int[1];
    _defIntParam(pnum, result);
    return result[0];
  }

  void setLongParam(int pnum, long pval) throws IloException {
    _setLongParam(pnum, pval);
  }

  long getLongParam(int  pnum) throws IloException {
    long[] result = new long[1];
    _getLongParam(pnum, result);
    return result[0];
  }

  long minLongParam(int pnum) throws IloException {
    long[] result = new long[1];
    _minLongParam(pnum, result);
    return result[0];
  }

  long maxLongParam(int pnum) throws IloException {
    long[] result = new long[1];
    _maxLongParam(pnum, result);
    return result[0];
  }

  long defLongParam(int pnum) throws IloException {
    long[] result = new long[1];
    _defLongParam(pnum, result);
    return result[0];
  }

  static int boolToInt(boolean v) {
    return v ? 1: 0;
  }

  /**
   * Any nonzero value reads as true. Booleans are always written as 1 or 0.
   */
  static boolean intToBool(int v) {
    return (v != 0) ? true : false;
  }

  boolean isBoolParam(int pnum)
    throws IloException {
    IloCplex.Param p = IloCplex.Param.findParam(pnum);
    // An unknown parameter number is reported as not boolean.
    if (p == null)
      return false;
    else return (p instanceof IloCplex.BooleanParam);
  }

  void setBoolParam(int pnum, boolean pval) throws IloException {
    setIntParam(pnum, boolToInt(pval));
  }

  boolean getBoolParam(int pnum) throws IloException {
    int val = getIntParam(pnum);
    return intToBool(val);
  }

  void setDoubleParam(int pnum, double pval) throws IloException {
    _setDoubleParam(pnum, pval);
  }

  double getDoubleParam(int pnum) throws IloException {
    double[] result = new double[1];
    _getDoubleParam(pnum, result);
    return result[0];
  }

  double minDoubleParam( int  pnum ) throws IloException {
     double[] result = new double[1] ;
     _minDoubleParam( pnum, result ) ;
     return result[0];
  }

  double maxDoubleParam( int  pnum ) throws IloException {
     double[] result = new double[1] ;
     _maxDoubleParam( pnum, result) ;
     return result[0];
  }

  double defDoubleParam( int  pnum ) throws IloException {
     double[] result = new double[1] ;
     _defDoubleParam( pnum, result) ;
     return result[0];
  }

  void setStringParam(int pnum, String pval) throws IloException {
    _setStringParam(pnum, pval);
  }

  String getStringParam( int pnum) throws IloException {
    String[] result = new String[1];
    _getStringParam(pnum,result);
    return result[0];
  }

  String defStringParam(int pnum) throws IloException {
    String[] result = new String[1];
    _defStringParam(pnum,result);
    return result[0];
  }

  IloCplex.ParameterSet getParameterSet() throws IloException {
    IloCplex.ParameterSet cps = new IloCplex.ParameterSet();
    cps.extractFrom(this);
    return cps;
  }

  void setParameterSet(IloCplex.ParameterSet cps) throws IloException {
    cps.applyTo(this);
  }

  private static class ParamSet {
    private final CplexI _cpx;
    private final long    _ps;
    private boolean _disposed = false;
    public ParamSet(CplexI cpx) throws IloException {
      _cpx = cpx;
      _ps = newParamSet();
    }
    public void end() throws IloException {
      // The flag is set before the native free, so a repeated end() or an end() after a failed
      // free never frees the handle twice.
      if (!_disposed){
        _disposed = true;
        long tmp[] = new long[1];
        tmp[0] = _ps;
        // The native free takes the handle by reference, hence the one-element array.
        _cpx.CALL(CPXparamsetfree(_cpx.getEnv(), tmp));
      }
    }

    private long newParamSet() throws IloException {
      int[] status = new int[1];
      long ps = CPXparamsetcreate(_cpx.getEnv(),status);
      _cpx.CALL(status[0]);
      return ps;
    }

    public int getInt(int p) throws IloException {
      int[] res = new int[1];
      _cpx.CALL(CPXparamsetgetint(_cpx.getEnv(), _ps, p, res));
      return res[0];
    }

    long getLong(int p) throws IloException {
      long[] res = new long[1];
      _cpx.CALL(CPXparamsetgetlong(_cpx.getEnv(), _ps, p, res));
      return res[0];
    }

    boolean getBoolean(int p) throws IloException {
      return  intToBool(getInt(p));
    }

    double getDouble(int p) throws IloException {
      double[] res = new double[1];
      _cpx.CALL(CPXparamsetgetdbl(_cpx.getEnv(), _ps, p, res));
      return res[0];
    }

    String getString(int p) throws IloException {
      // Strings are read into a fixed 512-byte buffer and converted per parameter.
      byte[] res = new byte[512];
      _cpx.CALL(CPXparamsetgetstr(_cpx.getEnv(), _ps, p, res));
      return _cpx.strParam2String(p, res);
    }

    void read(String str) throws IloException {
      byte[] bstr = getBytes( str );
      _cpx.CALL(CPXparamsetreadcopy(_cpx.getEnv(), _ps, bstr));
    }

    int[] getIDs() throws IloException {
      int size[] = new int[1];
      // At most 1000 ids are requested. Only the first size[0] are returned, and a negative status
      // throws.
      int[] ids = new int[1000];
      int[] status = new int[1];
      _cpx.CALL(CPXparamsetgetids(_cpx.getEnv(), _ps,size,ids, 1000, status));
      if (status[0] < 0)
        throw new CpxRuntimeException();
      return IntArray.copyOf(ids, size[0]);
    }

    void setInt(int p, int v) throws IloException {
      _cpx.CALL(CPXparamsetaddint(_cpx.getEnv(), _ps, p, v));
    }

    void setLong(int p, long v) throws IloException {
      _cpx.CALL(CPXparamsetaddlong(_cpx.getEnv(), _ps, p, v));
    }

    void setDouble(int p, double v) throws IloException {
      _cpx.CALL(CPXparamsetadddbl(_cpx.getEnv(), _ps, p, v));
    }

    void setBoolean(int p, boolean v) throws IloException {
      setInt(p, boolToInt(v));
    }

    void setString(int p, String v) throws IloException {
      byte[] bstr = getBytes(v);
      _cpx.CALL(CPXparamsetaddstr(_cpx.getEnv(), _ps, p, bstr));
    }

    void write(String filename) throws IloException {
      byte[] bname = getBytes(filename);
      _cpx.CALL(CPXparamsetwrite(_cpx.getEnv(), _ps, bname));
    }

    void apply(IloCplex.ParameterSet set) throws IloException {
      for (Iterator i = set.iterator(); i.hasNext();) {
        IloCplex.Parameter p = (IloCplex.Parameter) i.next();
        // parameter types: 0 int, 4 long, 1 double, 2 boolean, 3 string
        if (p.getType() == 0) {
          IloCplex.IntParameter ip = (IloCplex.IntParameter) p;
          setInt(ip.getKey().getValue(), ip.getValue());
        } else if (p.getType() == 4) {
          IloCplex.LongParameter ip = (IloCplex.LongParameter) p;
          setLong(ip.getKey().getValue(), ip.getValue());
        } else if (p.getType() == 1) {
          IloCplex.DoubleParameter dp = (IloCplex.DoubleParameter) p;
          setDouble(dp.getKey().getValue(), dp.getValue());
        } else if (p.getType() == 2) {
          IloCplex.BooleanParameter bp = (IloCplex.BooleanParameter) p;
          setBoolean(bp.getKey().getValue(), bp.getValue());
        } else if (p.getType() == 3) {
          IloCplex.StringParameter sp = (IloCplex.StringParameter) p;
          setString(sp.getKey().getValue(), sp.getValue());
        } else
          throw new CpxRuntimeException();
      }
    }

    long getHandle() {
      return _ps;
    }
  } // ParamSet

  void writeParameterSet(IloCplex.ParameterSet set,
                         String                filename)
    throws IloException {
    ParamSet ps = new ParamSet(this);
    try {
      ps.apply(set);
      ps.write(filename);
    } finally {
      ps.end();
    }
  }

  IloCplex.ParameterSet readParameterSet(String filename) throws IloException {
    IloCplex.ParameterSet ps = new IloCplex.ParameterSet();
    ParamSet pset = new ParamSet(this);
    try {
      pset.read(filename);
      int[] ids = pset.getIDs();
      for (int i = 0 ; i < ids.length ; i++) {
        int pid = ids[i];
        // native parameter types: 1 int, 4 long, 2 double, 3 string
        switch (getParamType(pid)) {
          case 1:
            // Boolean parameters come back with the native int type. They are told apart only by
            // their Java-side parameter class and are read back as Boolean.
            if (isBoolParam(pid)) {
              ps._setParam(pid, Boolean.valueOf(pset.getBoolean(pid)));
            } else {
              ps._setParam(pid, Integer.valueOf(pset.getInt(pid)));
            }
            break;
          case 4:
            ps._setParam(pid, Long.valueOf(pset.getLong(pid)));
            break;
          case 2:
            ps._setParam(pid, Double.valueOf(pset.getDouble(pid)));
            break;
          case 3:
            ps._setParam(pid, pset.getString(pid));
            break;

          default:
            throw new CpxRuntimeException();
        } // switch
      } // for
    } finally {
      pset.end();
    }
    return ps;
  }
  // SOLUTION INTROSPECTION (CACHES !)
  private double[] _xCache = null;

  void fillXcache() throws IloException {
    double[] objValue = new double[]{0.0};
    String   msg      = _error;
    // mutable error message has to be restored afterwards
    int status =CPXgetobjval(_env, _lp, objValue);
    if (status == 0) {
      int numCols = getNcols();
      // The cache only grows, so it can be longer than the current column count.
      if (_xCache == null || _xCache.length < numCols) {
        _xCache = new double[numCols];
      }
      CALL(CPXgetx(_env, _lp, _xCache, 0, numCols-1));
    }
    _error = msg;
  }

  double[] getXcache() throws IloException {
    double[] objValue = new double[]{0.0};
    // This throws when no objective value is available. It can return null if fillXcache has never
    // stored values.
    CALL(CPXgetobjval(_env, _lp, objValue));
    return _xCache;
  }

  // CLASS INVARIANT VIOLATORS
  private final void invalidate() {
    // Clears every cached slack and solution-pool array so that the next read refetches from the
    // native model.
    _slack.invalidate();
    _qcslack.invalidate();
    _solnpoolX.invalidate();
    _solnpoolSlack.invalidate();
    _solnpoolQCSlack.invalidate();
  }

  // CLASS VARIABLES
  private CachedArray     _slack = new CachedArray(),
    _qcslack = new CachedArray(),
    _solnpoolX = new CachedArray(),
    _solnpoolSlack = new CachedArray(),
    _solnpoolQCSlack = new CachedArray();

  private HashMap<IloConstraint, Integer> _grpMap;
  private IloCplex.Goal        _lastGoal,_rootGoal;
  private CpxNode              _rootNode;
  private ArrayList[]          _globalCuts;
  private boolean              _usesEval;

  private final double[] getSlackArray()
  throws IloException
  {
     // Key -1 marks the current solution. Pool arrays are keyed by the pool index si, so reading
     // another pool solution refetches.
     if (!_slack.isValid(-1)) {
        int nnz = getNrows();
        // The buffer holds one entry more than there are rows. Only the first nnz entries are
        // filled, because the end index passed to the native call is inclusive.
        _slack.resize(nnz+1);
        CALL(CPXgetslack(_env,_lp,_slack.getArray(), 0, nnz-1));
        _slack.validate(-1);
     }
     return _slack.getArray();
  }

  private final double[] getQCSlackArray()
  throws IloException
  {
     if (!_qcslack.isValid(-1)) {
        int nnz = getNQCs();
        _qcslack.resize(nnz+1);
        CALL(CPXgetqconstrslack(_env,_lp, _qcslack.getArray(), 0, nnz-1));
        _qcslack.validate(-1);
     }
     return _qcslack.getArray();
  }

  private final double[] getSolnPoolXArray(int si) throws IloException
  {
     if (!_solnpoolX.isValid(si)) {
        int ncols = getNcols();
        // A cached pool array holds one solution only. Alternating between two indices refetches
        // every time.
        _solnpoolX.resize(ncols+1);
        CALL(CPXgetsolnpoolx(_env, _lp, si, _solnpoolX.getArray(), 0, ncols-1));
        _solnpoolX.validate(si);
     }
     return _solnpoolX.getArray();
  }

  private final double[] getSolnPoolSlackArray(int si) throws IloException
  {
     if (!_solnpoolSlack.isValid(si)) {
        int nrows = getNrows();
        _solnpoolSlack.resize(nrows+1);
        CALL(CPXgetsolnpoolslack(_env, _lp, si, _solnpoolSlack.getArray(), 0, nrows-1));
        _solnpoolSlack.validate(si);
     }
     return _solnpoolSlack.getArray();
  }

  private final double[] getSolnPoolQCSlackArray(int si) throws IloException
  {
     if (!_solnpoolQCSlack.isValid(si)) {
        int nqcs = getNQCs();
        _solnpoolQCSlack.resize(nqcs+1);
        CALL(CPXgetsolnpoolqconstrslack(_env,_lp, si, _solnpoolQCSlack.getArray(),0, nqcs-1));
        _solnpoolQCSlack.validate(si);
     }
     return _solnpoolQCSlack.getArray();
  }

  abstract static class DefaultAsyncHandle implements IloCplex.AsyncHandle {
    protected final CplexI cpx;
    private int cflags;

    protected long[] handle;
    private final int[] pnum;
    private final int[] pval;
    private int pcnt;

    protected final boolean isAsync;

    public static final int Callbacks = 1;

    protected DefaultAsyncHandle(CplexI cpx, boolean isAsync) {
      this.cpx = cpx;
      this.cflags = 0;
      pnum=new int[1];
      pval=new int[1];
      pcnt = 0;
      this.isAsync=isAsync;
    }

    protected long[] checkHandle() throws IloException {
      // A handle that is missing or zero is rejected with error 1003 before any native call.
      if(handle != null && handle[0] != 0) return handle;
      else throw new CpxException(1003,"Cannot join a null handle");
    }

    @Override
    public boolean test() throws IloException {
      // A synchronous handle never reports completion through test().
      if(isAsync) {
        int[] tval=new int[1];
        int r = cpx.asynctab.asynctest(checkHandle()[0], tval);
        cpx.CALL(r);
        return tval[0] != 0;
      } else return false;
    }

    @Override
    public void kill() throws IloException {
      // Kill has no effect on a synchronous handle.
      if(isAsync) {
        int r=cpx.asynctab.kill(checkHandle()[0]);
        cpx.CALL(r);
      }
    }
    @Override
    public abstract void join() throws IloException;

    public synchronized void init(int flags) throws IloException {
      // The Callbacks bit is recorded only after initCallbacks returns, so finit undoes only what
      // was set up.
      if((flags & Callbacks) != 0) {
        cpx.initCallbacks();
        cflags |= Callbacks;
      }
    }
    public synchronized void undoParam(int num, int val) {
      // There is room for a single saved parameter between finit calls. pcnt counts how many are
      // pending.
      pnum[pcnt]=num;
      pval[pcnt]=val;
      pcnt++;
    }
    public final synchronized void finit() throws IloException {
      // Saved parameters are restored in the order they were recorded before callbacks are
      // finished. The native status of each restore is not checked.
      for(int i=0;i < pcnt;i++)
        CPXsetintparam(cpx._env,pnum[i],pval[i]);
      pcnt=0;
      if((cflags & Callbacks) != 0) {
        cpx.finitCallbacks();
        cflags &= ~Callbacks;
      }
    }
  }
}
