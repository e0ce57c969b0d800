package ilog.cplex;

import ilog.concert.IloException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Interface to the CPLEX optimizer
 *
 */

public class CplexI
extends Cplex {

  //--------------------------------------------------------------------------
  // Data members
  //--------------------------------------------------------------------------

  private IloCplex.Goal _lastGoal;
  private IloCplex.Goal _rootGoal;

  private InfoHandler infoHandler = null;

  final CpxCallbackContext.Marker genericMark = new CpxCallbackContext.Marker();
  static final String IBM_COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725-A06 5725-A29 5724-Y48 5724-Y49 5724-Y54 5724-Y55 5655-Y21\nCopyright Example Vendor Corp. 2001, 2020 All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";
  static final Charset encoding = Charset.forName("UTF-8");
  private final CpxAsyncTab asynctab;

  // UTF-8 bytes of the string followed by a terminating zero byte
  static final byte[] getBytes(String s) {
    if (s != null) {
      byte[] bytes = s.getBytes(encoding);
      if (bytes != null) {
        int len = bytes.length;
        byte[] res = new byte[len + 1];
        for (int i = 0; i < len; i++)
          res[i] = bytes[i];
        res[len] = 0;
        return res;
      }
    }
    return null;
  }

  // decodes UTF-8 bytes up to the first zero byte
  static final String getString(byte[] bs) {
    int len;
    for (len = 0; len < bs.length && bs[len] != 0; len++) {}
    return new String(bs, 0, len, encoding);
  }

  /**
   * Arrays.copyOf pads the extra element with 0, which gives the terminator. The platform charset
   * is used, so these bytes must not be mixed with getBytes or getString.
   */
  private static final byte[] getBytesOSDefault(String s) {
    if (s == null)
      return null;
    byte[] bytes = s.getBytes(Charset.defaultCharset());
    return Arrays.copyOf(bytes, bytes.length + 1);
  }

  /**
   * The array must contain a zero byte, because the scan stops only there.
   */
  private static final String getStringOSDefault(byte[] bs) {
    if (bs == null)
      return null;
    int len;
    for (len = 0; bs[len] != 0; len++) {}
    return new String(bs, 0, len, Charset.defaultCharset());
  }

  /**
   * Autoflush is off. The charset name comes from the default charset itself, so the checked
   * exception is only wrapped.
   */
  private static final PrintStream newPrintStream(OutputStream o) {
    try {
      return new PrintStream(o, false, Charset.defaultCharset().name());
    } catch (UnsupportedEncodingException ex) {
      throw new CpxRuntimeException(ex);
    }
  }

  private static CplexInitializer _cpxinit = null;
  private IloCplexModeler _modeler = null;
  private PrintStream _printOut;
  private PrintStream _printWarn;
  private OutputStream _out;
  private OutputStream _warn;
  private OutputStream _null;
  public static final double Infinity = 1E20;
  double bigReal;
  long _env;
  long _lp;
  int _status;
  String _error;
  boolean _fixBasis;

  final void setIloCplex(IloCplex cplex) {
    _modeler = cplex;
  }

  final IloCplexModeler getModeler() {
    return _modeler;
  }

  /**
   * An extractable may belong to at most one CplexI; an unbound one or one bound to this instance
   * is accepted.
   */
  final void checkCplexI(CpxExtractable ext) throws IloException {
    if (ext._cplexi != null && ext._cplexi != this)
      throw new IloCplex.MultipleUseException();
  }

  int _registerAdd = -1;

  final long getEnv() {
    return _env;
  }

  final long getLP() {
    return _lp;
  }

  /**
   * A null stream is skipped, and write failures go to System.err instead of propagating to the
   * caller.
   */
  private final void output(String msg) {
    try {
      if (output() != null)
        output().write(getBytes(msg));
    } catch (Exception ex) {
      System.err.println("WARNING: Could not print message: " + msg);
      System.err.println("to IloCplex.output() due to exception " + ex);
    }
  }

  private final void warn(String msg) {
    try {
      if (warning() != null)
        warning().write(getBytes(msg));
    } catch (Exception ex) {
      System.err.println("WARNING: Could not print warning message: " + msg);
      System.err.println("to IloCplex.warn() due to exception " + ex);
    }
  }

  // callback types (by index) that may change node data
  private static final boolean[] mayChangeNodeData = {false, false, false, false, false, false, false, false, false,
      false, true, true, true, true, true, true, true, false, false, false, false, false, false};
  /**
   * There are 23 slots, indexed by callback type number, matching the length of mayChangeNodeData.
   */
  private CpxCallback[] _cb = new CpxCallback[23];
  private boolean _installedDeleteNodeCB = false;
  private int[] _reduce = new int[1];
  private int[] _prereform = new int[1];
  private int[] _advind = new int[1];
  private IndexManager[] _gcs;
  private IndexManager _rows;
  private IndexManager _qcs;
  private IndexManager _soss;
  private IndexManager _cols;
  private IndexManager _filters;
  private CpxOrder _ord;
  private int[] tmplen;
  private double[] tmplb;
  private double[] tmpub;
  static final int maxJNINames = 1000000;

  final void initCallbacks() throws IloException {
    final int nthreads = CPXEgetmaxthreads(_env);
    // save advanced start, presolve reductions and presolve reformulations
    CPXgetintparam(_env, 1001, _advind);
    CPXgetintparam(_env, 1057, _reduce);
    CPXgetintparam(_env, 1167, _prereform);

    // When a goal was used in this solve or the previous one, advanced start is switched off.
    // _lastGoal then records the current root goal, so the solve after a goal is removed still
    // runs without advanced start.
    if (_rootGoal != null || _lastGoal != null)
      CPXsetintparam(_env, 1001, 0);
    _lastGoal = _rootGoal;

    // The delete-node function is installed only while some registered callback's type is flagged
    // in mayChangeNodeData (indices 10 to 16). The flag avoids repeating the native call when
    // nothing changes.
    boolean noutdata = false;
    for (int i = 0; i < _cb.length; i++) {
      noutdata = (noutdata || (mayChangeNodeData[i] && _cb[i] != null));
    }

    if (noutdata) {
      if (!_installedDeleteNodeCB) {
        CALL(CPXsetdeletenodecallbackfunc(_env, new CpxDeleteNodeCallbackFunction(), this));
        _installedDeleteNodeCB = true;
      }
    } else {
      if (_installedDeleteNodeCB) {
        CALL(CPXsetdeletenodecallbackfunc(_env, null, null));
        _installedDeleteNodeCB = false;
      }
    }

    boolean ok = true;
    for (int i = 0; i < _cb.length; i++) {
      if (_cb[i] != null) {
        // Abort and exception state from an earlier solve is cleared here; otherwise
        // checkCallbacks would rethrow a stale exception.
        _cb[i]._abort = false;
        _cb[i]._exception = null;
        boolean cbok = _cb[i].initThreads(nthreads, getNcols());
        ok = ok & cbok;
      }
    }
    // A single failed initThreads puts the whole solve back to sequential, although every callback
    // still gets its initThreads call.
    if (!ok) {
      warning().print("Could not initialize callbacks for multi-threading; switching back to sequential CPLEX");
      setIntParam(1067, 1);
    }
    // heuristic or branch callback: turn off presolve reformulations
    if ((_cb[14] != null ||
         _cb[10] != null) && _prereform[0] != 0)
      CPXsetintparam(_env, 1167, 0);
    // branch callback: drop dual reductions
    if (_cb[10] != null) {
      // Only the values 3 and 2 are lowered (3 becomes 1, 2 becomes 0); 0 and 1 are kept.
      // finitCallbacks restores the saved value.
      if (_reduce[0] == 3)
        CPXsetintparam(_env, 1057, 1);
      else if (_reduce[0] == 2)
        CPXsetintparam(_env, 1057, 0);
    }

    initGeneric(nthreads);
    initModelAsst();
  }

  /**
   * This undoes initCallbacks, so it must run after it. It writes back the parameter values saved
   * there, which are stale if initCallbacks never ran.
   */
  final void finitCallbacks() {
    genericMark.set(-1);
    Cplex.setGenericCallback(_env, _lp, null, 0);
    Cplex.setModelAsstCallback(_env, _lp, null);
    CPXsetintparam(_env, 1001, _advind[0]);
    CPXsetintparam(_env, 1057, _reduce[0]);
    CPXsetintparam(_env, 1167, _prereform[0]);
  }

  final void checkCallbacks() throws IloException {
    for (int i = 0; i < _cb.length; i++) {
      if (_cb[i] != null)
        _cb[i].checkException();
    }
    checkGenericException();
  }

  /**
   * Native registration comes first, and the slot in _cb is set only when the status is 0, so a
   * failure leaves _cb unchanged. Types 0 to 2, 5 to 9 and 17 to 21 share one native function per
   * group. For type 10, a failure on the first of its two registrations skips the second.
   */
  void setCallback(CpxCallback cb) throws IloException {
    int cbtype = cb.getCBType();
    int status = 0;
    switch (cbtype) {
    case -1:
    case 0:
    case 1:
    case 2:
      status = CPXsetlpcallbackfunc(_env, new CpxLPCallbackFunction(), this);
      break;
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      status = CPXsetmipcallbackfunc(_env, new CpxMIPCallbackFunction(), this);
      break;
    case 10:
      CpxBranchCallbackFunction bcb = new CpxBranchCallbackFunction();
      status = CPXsetbranchcallbackfunc(_env, bcb, this);
      if (status != 0) throw new CpxException(status, _getErrorMessage(status));
      status = CPXsetbranchnosolncallbackfunc(_env, bcb, this);
      break;
    case 11:
      status = CPXsetusercutcallbackfunc(_env, new CpxUserCutCallbackFunction(), this);
      break;
    case 4:
      status = CPXsetnetcallbackfunc(_env, new CpxNetCallbackFunction(), this);
      break;
    case 15:
      status = CPXsetincumbentcallbackfunc(_env, new CpxIncumbentCallbackFunction(), this);
      break;
    case 16:
      status = CPXsetsolvecallbackfunc(_env, new CpxSolveCallbackFunction(), this);
      break;
    case 13:
      status = CPXsetnodecallbackfunc(_env, new CpxNodeCallbackFunction(), this);
      break;
    case 12:
      status = CPXsetlazyconstraintcallbackfunc(_env, new CpxLazyConstraintCallbackFunction(), this);
      break;
    case 14:
      status = CPXsetheuristiccallbackfunc(_env, new CpxHeuristicCallbackFunction(), this);
      break;
    case 22:
      status = CPXsettuningcallbackfunc(_env, new CpxTuningCallbackFunction(), this);
      break;
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
      status = CPXsetinfocallbackfunc(_env, new CpxMIPInfoCallbackFunction(), this);
      break;
    default:
      throw new CpxRuntimeException("unexpected CpxCallback.Type (" + cbtype + ")");
    }
    if (status != 0)
      throw new CpxException(status, _getErrorMessage(status));

    // type -1 occupies both slots 0 and 1
    if (cbtype == -1) {
      _cb[0] = cb;
      _cb[1] = cb;
    } else
      _cb[cbtype] = cb;
  }

  /**
   * The call returns silently unless cb is the callback registered for its type. A native function
   * shared by several types is unregistered only once all of the slots checked for that group are
   * empty.
   */
  void removeCallback(CpxCallback cb) throws IloException {
    int cbtype = cb.getCBType();
    int status = 0;
    if (cbtype != -1 && _cb[cbtype] != cb) {
      return;
    }
    if (cbtype == -1) {
      if (_cb[0] == cb) _cb[0] = null;
      if (_cb[1] == cb) _cb[1] = null;
    } else
      _cb[cbtype] = null;
    switch (cbtype) {
    case -1:
    case 0:
    case 1:
    case 2:
      if (_cb[1] == null && _cb[2] == null &&
	  _cb[0] == null)
      status = CPXsetlpcallbackfunc(_env, null, null);
      break;
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      if (_cb[6] == null && _cb[8] == null &&
          _cb[9] == null && _cb[7] == null)
        status = CPXsetmipcallbackfunc(_env, null, null);
      break;
    case 11:
      status = CPXsetusercutcallbackfunc(_env, null, null);
      break;
    case 4:
      status = CPXsetnetcallbackfunc(_env, null, null);
      break;
    case 10:
      status = CPXsetbranchcallbackfunc(_env, null, null);
      if (status != 0) throw new CpxException(status, _getErrorMessage(status));
      status = CPXsetbranchnosolncallbackfunc(_env, null, null);
      break;
    case 15:
      status = CPXsetincumbentcallbackfunc(_env, null, null);
      break;
    case 16:
      status = CPXsetsolvecallbackfunc(_env, null, null);
      break;
    case 13:
      status = CPXsetnodecallbackfunc(_env, null, null);
      break;
    case 12:
      status = CPXsetlazyconstraintcallbackfunc(_env, null, null);
      break;
    case 14:
      status = CPXsetheuristiccallbackfunc(_env, null, null);
      break;
    case 22:
      status = CPXsettuningcallbackfunc(_env, null, null);
      break;
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
      if (_cb[18] == null &&
          _cb[20] == null &&
          _cb[21] == null &&
          _cb[19] == null &&
          _cb[17] == null)
        status = CPXsetinfocallbackfunc(_env, null, null);
      break;
    default:
      status = 0;
      break;
    }
    if (status != 0)
      throw new CpxException(status, _getErrorMessage(status));
  }

  /**
   * Each callback is detached with setCplex(null) before its slot is dropped. Native status codes
   * are ignored here.
   */
  void clearCallbacks() {
    for (int i = 0; i < _cb.length; i++) {
      if (_cb[i] != null)   {
        _cb[i].setCplex(null);
        _cb[i] = null;
      }
    }
    // setting the callback functions to null
    CPXsetlpcallbackfunc(_env, null, null);
    CPXsetmipcallbackfunc(_env, null, null);
    CPXsetnetcallbackfunc(_env, null, null);
    CPXsetbranchcallbackfunc(_env, null, null);
    CPXsetbranchnosolncallbackfunc(_env, null, null);
    CPXsetusercutcallbackfunc(_env, null, null);
    CPXsetlazyconstraintcallbackfunc(_env, null, null);
    CPXsetheuristiccallbackfunc(_env, null, null);
    CPXsetincumbentcallbackfunc(_env, null, null);
    CPXsetnodecallbackfunc(_env, null, null);
    CPXsetsolvecallbackfunc(_env, null, null);
    CPXsetinfocallbackfunc(_env, null, null);
  }

  // gets the i-th (zero-based) callback of "cbtype" registered;
  CpxCallback getCallback(final int cbtype, final int icall) {
    CpxCallback cb = _cb[cbtype];
    for (int i=0; i < icall; ++i) {
      if (cb == null) return null;
      cb = cb._next;
    }
    return cb;
  }

  /**
   * Zeroing _env makes later calls, such as one from finalize after an explicit call, skip
   * lockILM.
   */
  void callFinit() {
    if (_env != 0)
      lockILM(this);
    _env = 0;
  }

  @Override
  protected void finalize() {
    callFinit();
  }

  /**
   * This builds an instance with no environment: handles are 0 and everything else is null,
   * including _cb.
   */
  public CplexI(final boolean async)
  {
    _env = 0;
    _lp = 0;
    _null = null; _out = null; _warn = null;
    _printOut = null;
    _printWarn = null;
    infoHandler = null;
    _cb = null;
    _gcs  = null;
    _rows = null; _qcs   = null;
    _soss = null; _cols  = null;
    _filters = null;
    _ord = null;
    asynctab = null;
  }

  public CplexI ()
    throws IloException
    {
      this(false, null, null);
    }

  public CplexI (final boolean async, String name, String[] instr )
    throws IloException
    {

      // init must run before anything below is built.
      if (async) init(name, instr); else init();
      tmplen = new int[2];
      tmplb = new double[1];
      tmpub = new double[1];

      _gcs  = new IndexManager[10];

      for (int i = 0; i < 10; i++)
	_gcs[i] = new IndexManager();

      // These alias entries of _gcs, so both names share one IndexManager; _cols and _filters are
      // separate.
      _rows = _gcs[3]; _qcs   = _gcs[4];
      _soss = _gcs[5];

      _cols  = new IndexManager();
      _filters  = new IndexManager();

      _ord   = new CpxOrder();

      asynctab = async ? (new CpxAsyncTabC()) : null;
      infoHandler = null;

      _null = new NullOutput();

      _out = System.out;
      _warn = System.err;
      _printOut = newPrintStream(_out);
      _printWarn = newPrintStream(_warn);
    }
  public PrintStream output() { return _printOut; }
  public PrintStream warning() { return _printWarn; }

  /**
   * A null stream is replaced by _null, so output is discarded rather than left without a stream.
   */
  public void setOut(final OutputStream o) {
    if (o != null) _out = o;  else _out = _null;
    _printOut = newPrintStream(_out);
  }

  public void setWarning(final OutputStream o) {
    if (o != null) _warn = o; else _warn = _null;
    _printWarn = newPrintStream(_warn);
  }

  /**
   * This falls back to "ilog.cplex" when there is no modeler or model, when the name is null or
   * empty, or when getName throws.
   */
  private final String probName() {
    String defPrb = "ilog.cplex";
    String defNam = null;

    if (_modeler != null && _modeler._model != null) {
      try {
	defNam = _modeler._model.getName();
      } catch (final Throwable t) {}

      return (defNam == null || defNam.length() == 0) ? defPrb : defNam;
    } else
      return defPrb;
  }

  /**
   * r counts as quadratic only if the quadratic manager maps its index back to r itself; a linear
   * row with the same index does not match.
   */
  final boolean isQC(CpxRange r) {
    return _qcs.getObject(r.getIndexValue()) == r;
  }

  public boolean isMIP()  {
    int probtype = getProbType();
    return (probtype == 1 || probtype == 7 ||
	    probtype == 11 || probtype == 3 ||
	    probtype == 8 || probtype == 4 ||
	    probtype == 9 || probtype == 12);
  }

  public boolean isQO() {
    int probtype = getProbType();
    // For the quadratic-constraint problem types, the answer comes from the model's objective and
    // not from the problem type.
    if (isQC()) {
      // special case, leaves the following from below out
      return (_modeler._model._obj != null && _modeler._model._obj.isQO());
    }
    return (probtype == 5 || probtype == 7 ||
	    probtype == 8 || probtype == 9);
  }

  public boolean isQC() {
    int probtype = getProbType();
    return (probtype == 10 || probtype == 11 ||
	    probtype == 12);
  }

  void exportModel(String fileName, IloCplex cplex) throws IloException {
    flushNames();
    _writeModel(fileName);
  }

  /**
   * Failure or a missing name falls back to "IloI" plus the id; id 7 gives "IloI7".
   */
  static String getIndConstrName(CplexI cplex, int conid) {
    int[] status = {0};
    String stg = Cplex.CPXgetindconstrname(cplex.getEnv(), cplex.getLP(),
                                                   conid, status);
    if (status[0] != 0)
      stg = null;
    if (stg == null)
      stg = "IloI" + conid;
    return stg;
  }

  /*
    Given a rhs entry/range value, this routine is used to compute bounds
    in order to avoid rounding errors during 'cross-conversions' between
    lb and ub ranged constraint representations
  */
  static class CpxBounds {
    final double lb, ub;
    public CpxBounds(double lb, double ub) {
      this.lb = lb; this.ub = ub;
    }
  }
  /**
   * 'L' gives [-MAX_VALUE, val] and 'G' gives [val, MAX_VALUE], and any other sense gives lb = ub
   * = val. Open sides use Double.MAX_VALUE, not Infinity (1E20). For example, 'G' with 3.0 gives
   * [3.0, MAX_VALUE].
   */
  static CpxBounds inferBounds(byte sense, double val)
    {
      double inflb = -Double.MAX_VALUE, infub = Double.MAX_VALUE;

      switch(sense)
	{
	case 'L':
	  infub = val;
	  break;
	case 'G':
	  inflb = val;
	  break;
	default:
	  inflb = infub = val;
	  break;
	}
      return new CpxBounds(inflb, infub);
    }
}
