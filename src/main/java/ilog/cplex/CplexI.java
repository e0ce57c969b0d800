/*
 * Connects Java model objects to a native solver environment and problem, held as the handles _env
 * and _lp. It opens the environment and keeps IndexManager tables for columns, rows, quadratic
 * constraints, SOS sets, general constraints and filters, whose positions track the native
 * indices. Each model edit, solve, query, parameter and file operation is passed to a native call,
 * and CALL turns a non-zero status into an exception. Solves, populate, tuning, feasibility
 * relaxation and conflict refinement run through handle classes. Their start installs callbacks
 * and temporary parameter values, and their stop joins the work, undoes those changes, refreshes
 * cached solution data and rethrows callback exceptions. Most edits first reset the problem type
 * with origProbType and drop cached solution arrays with invalidate; deletions then call
 * checkStillMIP, and names are queued and flushed in batches before writes and renumbering.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloConstraint;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloQuadNumExpr;
import ilog.concert.IloRange;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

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
  /**
   * _rootGoal is set only while solve(master, g) runs its inner solve. initCallbacks turns
   * advanced start off when either _rootGoal or _lastGoal is set, then copies _rootGoal into
   * _lastGoal. So the first run after a goal-driven solve also starts without advanced start.
   */
  private IloCplex.Goal _rootGoal;

  /**
   * Wraps the user's remote info handler. setRemoteInfoHandler and removeRemoteInfoHandler replace
   * or clear it, and it is passed to asynctab only when that table exists.
   */
  private InfoHandler infoHandler = null;

  /**
   * Set to the current column count by initGeneric and to -1 by finitCallbacks. It is passed into
   * every CpxCallbackContext built for the generic callback.
   */
  final CpxCallbackContext.Marker genericMark = new CpxCallbackContext.Marker();
  static final String IBM_COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n5725-A06 5725-A29 5724-Y48 5724-Y49 5724-Y54 5724-Y55 5655-Y21\nCopyright Example Vendor Corp. 2001, 2020 All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\n\n";
  /**
   * UTF-8 is used by getBytes and getString. init2 also writes its name into string parameter
   * 1130, so strings passed through those helpers match what the environment expects.
   */
  static final Charset encoding = Charset.forName("UTF-8");
  /**
   * Non-null only when the instance is built with async set to true. Handle start methods throw
   * status 1811 for an asynchronous request when it is null, and user functions, transport control
   * and the info handler depend on it as well.
   */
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
    // Stops at the first zero byte or at the array end, whichever comes first. So a fixed 512- or
    // 1024-byte buffer that the native side filled only partly decodes to just the written text.
    for (len = 0; len < bs.length && bs[len] != 0; len++) {}
    return new String(bs, 0, len, encoding);
  }

  /**
   * Used for string parameters that are not marked as encoded. Arrays.copyOf pads with one zero
   * byte, which the native side reads as the terminator.
   */
  private static final byte[] getBytesOSDefault(String s) {
    if (s == null)
      return null;
    byte[] bytes = s.getBytes(Charset.defaultCharset());
    return Arrays.copyOf(bytes, bytes.length + 1);
  }

  /**
   * Reverse of getBytesOSDefault: decodes the bytes before the first zero byte with the platform
   * default charset. A null buffer gives null.
   */
  private static final String getStringOSDefault(byte[] bs) {
    if (bs == null)
      return null;
    int len;
    for (len = 0; bs[len] != 0; len++) {}
    return new String(bs, 0, len, Charset.defaultCharset());
  }

  /**
   * Streams are created without autoflush and with the platform default charset name. The checked
   * encoding exception is wrapped in CpxRuntimeException, so callers need no throws clause.
   */
  private static final PrintStream newPrintStream(OutputStream o) {
    try {
      return new PrintStream(o, false, Charset.defaultCharset().name());
    } catch (UnsupportedEncodingException ex) {
      throw new CpxRuntimeException(ex);
    }
  }

  /**
   * Shared by every instance. init_cpxinit, which is static and synchronized, creates it once,
   * before any environment is opened.
   */
  private static CplexInitializer _cpxinit = null;
  /**
   * Set by setIloCplex. probName reads the model name from it, and sub-variables receive it in
   * userInstall and userUninstall.
   */
  private IloCplexModeler _modeler = null;
  /**
   * _printOut and _printWarn wrap _out and _warn. They are rebuilt whenever setOut or setWarning
   * replaces the underlying stream.
   */
  private PrintStream _printOut;
  private PrintStream _printWarn;
  private OutputStream _out;
  private OutputStream _warn;
  /**
   * Sink that setOut and setWarning use when given null, so output() and warning() keep returning
   * a usable PrintStream.
   */
  private OutputStream _null;
  /**
   * Bounds and right-hand sides beyond ±1E20 are clamped to this value before they reach the
   * native side. The same value is the threshold that decides row senses, for example an upper
   * bound of at least 1E20 makes a row 'G'.
   */
  public static final double Infinity = 1E20;
  /**
   * Read from the environment in init2. For problem types outside 1, 7 and 11, _getBestObjValue
   * and _getCutoff return it as +bigReal when the objective sense is 1 and as -bigReal otherwise;
   * _getMIPRelativeGap returns +bigReal.
   */
  double bigReal;
  /**
   * Native handles; 0 means none. callFinit zeroes _env after closing it, and _clearModel frees
   * _lp and replaces it with a new problem.
   */
  long _env;
  long _lp;
  /**
   * Status as mapped by setStatus after each solve-type operation. origProbType and clearModel
   * reset it to 0, and getCplexStatus returns it.
   */
  int _status;
  /**
   * Holds the last message written to the error channel by ErrorChannelFunction. _getErrorMessage
   * returns it in preference to a fresh lookup; clearErrorMessage drops it after expected
   * size-query failures.
   */
  String _error;
  /**
   * When set and a basis exists, row deletions pivot the rows into the basis first and column
   * deletions fix the columns at zero and pivot them out first. setFixBasis sets it.
   */
  boolean _fixBasis;

  final void setIloCplex(IloCplex cplex) {
    // The modeler is held by reference; later reads of its model name in probName see any later
    // rename.
    _modeler = cplex;
  }

  final IloCplexModeler getModeler() {
    return _modeler;
  }

  final void checkCplexI(CpxExtractable ext) throws IloException {
    // A null owner means the object is not yet extracted anywhere, so only an object already bound
    // to a different instance is rejected.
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

  private final void output(String msg) {
    // Errors while writing are caught and reported on System.err instead of being thrown, so
    // printing a message cannot abort the caller's operation.
    try {
      if (output() != null)
        output().write(getBytes(msg));
    } catch (Exception ex) {
      System.err.println("WARNING: Could not print message: " + msg);
      System.err.println("to IloCplex.output() due to exception " + ex);
    }
  }

  private final void warn(String msg) {
    // Same as output(String) but for the warning stream.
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
   * Indexed by CpxCallback.Type. A Continuous registration is stored in both the Simplex and
   * Barrier slots, and the slot head may chain further callbacks through _next. The
   * single-argument constructor sets this array to null.
   */
  private CpxCallback[] _cb = new CpxCallback[CpxCallback.Type._Number];
  /**
   * Records whether the delete-node function is installed, so initCallbacks installs or removes it
   * only when the need changes between runs.
   */
  private boolean _installedDeleteNodeCB = false;
  /**
   * _reduce, _prereform and _advind each hold one value saved by initCallbacks from parameters
   * 1057, 1167 and 1001. finitCallbacks writes them back, so the changes made for callbacks last
   * only for one run.
   */
  private int[] _reduce = new int[1];
  private int[] _prereform = new int[1];
  private int[] _advind = new int[1];
  /**
   * Ten categories of general constraints indexed by category number. The constructor aliases
   * slots 3, 4 and 5 as _rows, _qcs and _soss. The add methods use slot 6 for indicators, 7 for
   * abs and piecewise-linear, 8 for min and 9 for max.
   */
  private IndexManager[] _gcs;
  private IndexManager _rows;
  private IndexManager _qcs;
  private IndexManager _soss;
  /**
   * Column table; position i holds the variable of native column i. delColumn and delColumns
   * renumber it together with the native deletion.
   */
  private IndexManager _cols;
  /**
   * Index table that hands out FilterIndex objects. The filter data itself is in _filter, at the
   * same positions.
   */
  private IndexManager _filters;
  /**
   * Branching priorities and directions kept on the Java side. They are installed into the problem
   * before solves, exports and order or conflict writes, and are pruned when columns are deleted.
   */
  private CpxOrder _ord;
  /**
   * Scratch arrays shared by addRow and addSOS: tmplen is a two-entry begin array, tmplb and tmpub
   * are one-element bound arrays. Because they are shared, calls to those two methods must not
   * overlap.
   */
  private int[] tmplen;
  private double[] tmplb;
  private double[] tmpub;
  static final int maxJNINames = 1000000;

  final void initCallbacks() throws IloException {
    // The maximum thread count is given to each callback's initThreads and to initGeneric, so
    // per-thread state exists for every thread the solve may use.
    final int nthreads = CPXEgetmaxthreads(_env);
    // save advanced start, presolve reductions and presolve reformulations
    CPXgetintparam(_env, 1001, _advind);
    CPXgetintparam(_env, 1057, _reduce);
    CPXgetintparam(_env, 1167, _prereform);

    // Advanced start is turned off if a goal is active now or was active in the previous run.
    if (_rootGoal != null || _lastGoal != null)
      CPXsetintparam(_env, 1001, 0);
    _lastGoal = _rootGoal;

    boolean changesNodeData = false;
    // changesNodeData becomes true if any installed callback sits in a slot that mayChangeNodeData
    // flags. The loop reads mayChangeNodeData at every _cb index, so that table must be at least
    // CpxCallback.Type._Number long.
    for (int i = 0; i < _cb.length; i++) {
      changesNodeData = (changesNodeData || (mayChangeNodeData[i] && _cb[i] != null));
    }

    // The delete-node function is needed only while a node-data-changing callback exists; it is
    // installed or removed only when its state must change.
    if (changesNodeData) {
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

    // Each installed callback has its abort flag and stored exceptions reset, so checkCallbacks
    // does not rethrow an error left from an earlier run. The non-short-circuit & calls
    // initThreads on every callback even after one has failed.
    boolean ok = true;
    for (int i = 0; i < _cb.length; i++) {
      if (_cb[i] != null) {
        _cb[i]._abort = false;
        _cb[i]._exception = null;
        _cb[i]._throwable = null;
        boolean cbok = _cb[i].initThreads(nthreads, getNcols());
        ok = ok & cbok;
      }
    }
    // If any callback cannot set up per-thread state, a warning is printed and parameter 1067 is
    // set to 1. Per the message printed, that switches to sequential mode.
    if (!ok) {
      warning().print("Could not initialize callbacks for multi-threading; switching back to sequential CPLEX");
      setIntParam(1067, 1);
    }
    // heuristic or branch callback: turn off presolve reformulations
    if ((_cb[CpxCallback.Type.Heuristic] != null ||
         _cb[CpxCallback.Type.Branch] != null) && _prereform[0] != 0)
      CPXsetintparam(_env, 1167, 0);
    // branch callback: drop dual reductions
    if (_cb[CpxCallback.Type.Branch] != null) {
      // Saved value 3 is lowered to 1 and 2 to 0; any other value is left unchanged. The original
      // value is restored by finitCallbacks.
      if (_reduce[0] == 3)
        CPXsetintparam(_env, 1057, 1);
      else if (_reduce[0] == 2)
        CPXsetintparam(_env, 1057, 0);
    }

    // The generic and model-assistance callbacks are registered last, after the problem-wide
    // settings above are in place.
    initGeneric(nthreads);
    initModelAsst();
  }

  final void finitCallbacks() {
    // Undoes initCallbacks: it marks the generic context as ended, removes the generic and
    // model-assistance functions and restores the three saved parameters. Called without a prior
    // initCallbacks, it writes 0 to those parameters, since the holder arrays start at 0.
    genericMark.set(-1);
    Cplex.setGenericCallback(_env, _lp, null, 0);
    Cplex.setModelAsstCallback(_env, _lp, null);
    CPXsetintparam(_env, 1001, _advind[0]);
    CPXsetintparam(_env, 1057, _reduce[0]);
    CPXsetintparam(_env, 1167, _prereform[0]);
  }

  final void checkCallbacks() throws IloException {
    // Each legacy callback rethrows its stored exception in slot order, then the generic
    // callback's exception is checked. So the first failing slot decides which error the caller
    // sees.
    for (int i = 0; i < _cb.length; i++) {
      if (_cb[i] != null)
        _cb[i].checkException();
    }
    checkGenericException();
  }

  void setCallback(CpxCallback cb) throws IloException {
    // The native function is registered before the slot is filled, so a failed registration throws
    // and leaves _cb unchanged. An unknown type throws CpxRuntimeException before anything is
    // touched.
    int cbtype = cb.getCBType();
    int status = 0;
    switch (cbtype) {
    case CpxCallback.Type.Continuous:
    case CpxCallback.Type.Simplex:
    case CpxCallback.Type.Barrier:
    case CpxCallback.Type.Crossover:
      // One native LP function serves the Continuous, Simplex, Barrier and Crossover types, and
      // one MIP function serves five MIP types. The Java callback is found through the _cb slots.
      status = CPXsetlpcallbackfunc(_env, new CpxLPCallbackFunction(), this);
      break;
    case CpxCallback.Type.MIP:
    case CpxCallback.Type.Probing:
    case CpxCallback.Type.FractionalCut:
    case CpxCallback.Type.DisjunctiveCut:
    case CpxCallback.Type.FlowMIRCut:
      status = CPXsetmipcallbackfunc(_env, new CpxMIPCallbackFunction(), this);
      break;
    case CpxCallback.Type.Branch:
      // The same function object is registered for branching and for branching without a solution.
      // A failure on the first registration throws before the second is tried.
      CpxBranchCallbackFunction bcb = new CpxBranchCallbackFunction();
      status = CPXsetbranchcallbackfunc(_env, bcb, this);
      if (status != 0) throw new CpxException(status, _getErrorMessage(status));
      status = CPXsetbranchnosolncallbackfunc(_env, bcb, this);
      break;
    case CpxCallback.Type.UserCut:
      status = CPXsetusercutcallbackfunc(_env, new CpxUserCutCallbackFunction(), this);
      break;
    case CpxCallback.Type.Network:
      status = CPXsetnetcallbackfunc(_env, new CpxNetCallbackFunction(), this);
      break;
    case CpxCallback.Type.Incumbent:
      status = CPXsetincumbentcallbackfunc(_env, new CpxIncumbentCallbackFunction(), this);
      break;
    case CpxCallback.Type.Solve:
      status = CPXsetsolvecallbackfunc(_env, new CpxSolveCallbackFunction(), this);
      break;
    case CpxCallback.Type.Node:
      status = CPXsetnodecallbackfunc(_env, new CpxNodeCallbackFunction(), this);
      break;
    case CpxCallback.Type.LazyConstraint:
      status = CPXsetlazyconstraintcallbackfunc(_env, new CpxLazyConstraintCallbackFunction(), this);
      break;
    case CpxCallback.Type.Heuristic:
      status = CPXsetheuristiccallbackfunc(_env, new CpxHeuristicCallbackFunction(), this);
      break;
    case CpxCallback.Type.Tuning:
      status = CPXsettuningcallbackfunc(_env, new CpxTuningCallbackFunction(), this);
      break;
    case CpxCallback.Type.MIPInfo:
    case CpxCallback.Type.ProbingInfo:
    case CpxCallback.Type.FractionalCutInfo:
    case CpxCallback.Type.DisjunctiveCutInfo:
    case CpxCallback.Type.FlowMIRCutInfo:
      // The five info types share one native info function.
      status = CPXsetinfocallbackfunc(_env, new CpxMIPInfoCallbackFunction(), this);
      break;
    default:
      throw new CpxRuntimeException("unexpected CpxCallback.Type (" + cbtype + ")");
    }
    if (status != 0)
      throw new CpxException(status, _getErrorMessage(status));

    // type -1 occupies both slots 0 and 1
    if (cbtype == CpxCallback.Type.Continuous) {
      // A Continuous registration replaces whatever the Simplex and Barrier slots held, while the
      // Crossover slot is left unchanged.
      _cb[CpxCallback.Type.Simplex] = cb;
      _cb[CpxCallback.Type.Barrier] = cb;
    } else
      _cb[cbtype] = cb;
  }

  void removeCallback(CpxCallback cb) throws IloException {
    // Removal keys on the callback's own type. For a non-Continuous type, a call with a callback
    // that is not in the slot changes nothing.
    int cbtype = cb.getCBType();
    int status = 0;
    if (cbtype != CpxCallback.Type.Continuous && _cb[cbtype] != cb) {
      return;
    }
    if (cbtype == CpxCallback.Type.Continuous) {
      // A Continuous callback is cleared only from the slots that still hold this exact object.
      if (_cb[CpxCallback.Type.Simplex] == cb) _cb[CpxCallback.Type.Simplex] = null;
      if (_cb[CpxCallback.Type.Barrier] == cb) _cb[CpxCallback.Type.Barrier] = null;
    } else
      _cb[cbtype] = null;
    switch (cbtype) {
    case CpxCallback.Type.Continuous:
    case CpxCallback.Type.Simplex:
    case CpxCallback.Type.Barrier:
    case CpxCallback.Type.Crossover:
      // The shared LP function is removed only once no Simplex, Barrier or Crossover callback
      // remains. A Crossover callback itself is not cleared from its slot by this method, because
      // the clearing above runs for other types only through the else branch; the check simply
      // looks at the slots.
      if (_cb[CpxCallback.Type.Barrier] == null && _cb[CpxCallback.Type.Crossover] == null &&
	  _cb[CpxCallback.Type.Simplex] == null)
      status = CPXsetlpcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.MIP:
    case CpxCallback.Type.Probing:
    case CpxCallback.Type.FractionalCut:
    case CpxCallback.Type.DisjunctiveCut:
    case CpxCallback.Type.FlowMIRCut:
      // Removed from the native side only when none of the five MIP slots holds a callback.
      if (_cb[CpxCallback.Type.MIP] == null && _cb[CpxCallback.Type.Probing] == null && _cb[CpxCallback.Type.DisjunctiveCut] == null &&
          _cb[CpxCallback.Type.FlowMIRCut] == null && _cb[CpxCallback.Type.FractionalCut] == null)
        status = CPXsetmipcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.UserCut:
      status = CPXsetusercutcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Network:
      status = CPXsetnetcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Branch:
      // Branch removal undoes both registrations made in setCallback; a failure on the first
      // throws before the second is tried.
      status = CPXsetbranchcallbackfunc(_env, null, null);
      if (status != 0) throw new CpxException(status, _getErrorMessage(status));
      status = CPXsetbranchnosolncallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Incumbent:
      status = CPXsetincumbentcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Solve:
      status = CPXsetsolvecallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Node:
      status = CPXsetnodecallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.LazyConstraint:
      status = CPXsetlazyconstraintcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Heuristic:
      status = CPXsetheuristiccallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.Tuning:
      status = CPXsettuningcallbackfunc(_env, null, null);
      break;
    case CpxCallback.Type.MIPInfo:
    case CpxCallback.Type.ProbingInfo:
    case CpxCallback.Type.FractionalCutInfo:
    case CpxCallback.Type.DisjunctiveCutInfo:
    case CpxCallback.Type.FlowMIRCutInfo:
      // Removed from the native side only when none of the five info slots holds a callback.
      if (_cb[CpxCallback.Type.ProbingInfo] == null &&
          _cb[CpxCallback.Type.DisjunctiveCutInfo] == null &&
          _cb[CpxCallback.Type.FlowMIRCutInfo] == null &&
          _cb[CpxCallback.Type.FractionalCutInfo] == null &&
          _cb[CpxCallback.Type.MIPInfo] == null)
        status = CPXsetinfocallbackfunc(_env, null, null);
      break;
    default:
      // Types without a native function of their own need no native change.
      status = 0;
      break;
    }
    if (status != 0)
      throw new CpxException(status, _getErrorMessage(status));
  }

  void clearCallbacks() {
    // Each callback is detached from this instance before its slot is emptied. All native callback
    // functions are then removed, whether or not they were set, and their return codes are not
    // checked.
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
    // Walks the chain from the slot head by following _next icall times. icall 0 returns the head,
    // icall 2 the third callback, and a chain that is too short gives null.
    CpxCallback cb = _cb[cbtype];
    for (int i=0; i < icall; ++i) {
      if (cb == null) return null;
      cb = cb._next;
    }
    return cb;
  }

  void callFinit() {
    // lockILM is static and synchronized, so the native shutdown of different instances runs one
    // at a time. Zeroing _env afterwards makes a second call, for example from finalize, do
    // nothing.
    if (_env != 0)
      lockILM(this);
    _env = 0;
  }

  @Override
  protected void finalize() {
    callFinit();
  }

  public CplexI(final boolean async)
  {
    // Builds an unopened shell with zero handles and all tables, streams and the callback array
    // set to null. The async argument is not used, and no native state exists.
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
      // Opens a local environment without an async table.
      this(false, null, null);
    }

  public CplexI (final boolean async, String name, String[] instr )
    throws IloException
    {

      // With async set, the environment is opened through the remote call using name as the
      // address and instr as options; otherwise a local environment is opened. In both cases init2
      // then creates the problem.
      if (async) init(name, instr); else init();
      tmplen = new int[2];
      tmplb = new double[1];
      tmpub = new double[1];

      // All ten categories start empty, and the three aliases below point into them instead of
      // being separate tables.
      _gcs  = new IndexManager[10];

      for (int i = 0; i < 10; i++)
	_gcs[i] = new IndexManager();

      _rows = _gcs[3]; _qcs   = _gcs[4];
      _soss = _gcs[5];

      _cols  = new IndexManager();
      _filters  = new IndexManager();

      _ord   = new CpxOrder();

      // The async table exists only for instances opened with async, and every asynchronous start
      // depends on it.
      asynctab = async ? (new CpxAsyncTabC()) : null;
      infoHandler = null;

      _null = new NullOutput();

      // Output goes to System.out and warnings to System.err until setOut or setWarning replaces
      // them.
      _out = System.out;
      _warn = System.err;
      _printOut = newPrintStream(_out);
      _printWarn = newPrintStream(_warn);
    }
  public PrintStream output() { return _printOut; }
  public PrintStream warning() { return _printWarn; }

  public void setOut(final OutputStream o) {
    // null redirects to the discarding sink instead of turning printing off. A new PrintStream is
    // made on each call; the previous one is neither flushed nor closed here.
    if (o != null) _out = o;  else _out = _null;
    _printOut = newPrintStream(_out);
  }

  public void setWarning(final OutputStream o) {
    if (o != null) _warn = o; else _warn = _null;
    _printWarn = newPrintStream(_warn);
  }

  private final String probName() {
    // Falls back to "ilog.cplex" when there is no modeler, no model, a null or empty name, or when
    // reading the name throws. The name is used when a problem is created.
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

  final boolean isQC(CpxRange r) {
    // Compares by identity, so the answer is true only when the quadratic-constraint table holds
    // this exact range at the range's index value. A linear row with the same index number does
    // not match.
    return _qcs.getObject(r.getIndexValue()) == r;
  }

  public boolean isMIP()  {
    // Problem types 1, 3, 4, 7, 8, 9, 11 and 12 count as MIP here.
    int probtype = getProbType();
    return (probtype == 1 || probtype == 7 ||
	    probtype == 11 || probtype == 3 ||
	    probtype == 8 || probtype == 4 ||
	    probtype == 9 || probtype == 12);
  }

  public boolean isQO() {
    int probtype = getProbType();
    // For the quadratic-constraint types, the answer comes from the modeler's objective instead of
    // the problem type, because those types do not show whether the objective is quadratic. This
    // path needs _modeler and its model to be set.
    if (isQC()) {
      // special case, leaves the following from below out
      return (_modeler._model._obj != null && _modeler._model._obj.isQO());
    }
    // Otherwise types 5, 7, 8 and 9 count as having a quadratic objective.
    return (probtype == 5 || probtype == 7 ||
	    probtype == 8 || probtype == 9);
  }

  public boolean isQC() {
    int probtype = getProbType();
    // Types 10, 11 and 12 are the quadratic-constraint types.
    return (probtype == 10 || probtype == 11 ||
	    probtype == 12);
  }

  void exportModel(String fileName, IloCplex cplex) throws IloException {
    // Queued names and the Java priority order are pushed into the problem first, so the written
    // file contains them.
    flushNames();
    _ord.install(this);
    _writeModel(fileName);
  }

  static String getIndConstrName(CplexI cplex, int conid) {
    // A failed lookup or a null name falls back to "IloI" plus the index, for example "IloI3" for
    // indicator 3. addIndicator uses the same default.
    int[] status = {0};
    String name = Cplex.CPXgetindconstrname(cplex.getEnv(), cplex.getLP(),
                                                   conid, status);
    if (status[0] != 0)
      name = null;
    if (name == null)
      name = "IloI" + conid;
    return name;
  }

  /*
    Given a rhs entry/range value, this routine is used to compute bounds
    in order to avoid rounding errors during 'cross-conversions' between
    lb and ub ranged constraint representations
  */
  static class CpxBounds {
    /**
     * Plain pair of bounds returned by inferBounds.
     */
    final double lb, ub;
    public CpxBounds(double lb, double ub) {
      this.lb = lb; this.ub = ub;
    }
  }
  static CpxBounds inferBounds(byte sense, double val)
    {
      // 'L' keeps the lower end at -Double.MAX_VALUE, 'G' keeps the upper end at Double.MAX_VALUE,
      // and any other sense, 'E' included, pins both ends to val. For example 'G' with 5 gives [5,
      // MAX_VALUE]. The open ends use Double.MAX_VALUE, not the class's Infinity.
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




   /**
    * Rebuilds a Java model from a file. Rows are wrapped first, then columns become variables by
    * type code, and indicator constraints are turned into ranges or implications across three
    * passes. Next the columns are registered, piecewise-linear functions, the objective and
    * quadratic constraints rebuilt, names applied, and SOS sets and priority order read. Collected
    * extra constraints are added last.
    */
   static void importModel(String name, IloCplex cpl) throws IloException {
      int ncols, nrows;

      // Clearing first means that the matrix created next and the file read start from an empty
      // problem.
      cpl.clearModel();
      CpxLPMatrix matrix = (CpxLPMatrix)cpl.addLPMatrix(name);
      CplexI cpl_i = matrix.getCplexI();
      // _readModel also normalizes ranged rows, so every row read below has a non-negative range
      // or no range.
      cpl_i._readModel(name);

      nrows = cpl_i._getNrows();
      CpxRange[] ranges = new CpxRange[nrows];
      // Row i is wrapped with CplexIndex(i), so Java row positions match native ones from the
      // start. Expressions are not read here; the LP matrix holds the coefficients.
      for (int i = 0; i < nrows; i++) {
         CplexIndex index = new CplexIndex(i);
         ranges[i] = new CpxRange(index, null);
         cpl_i._rows.addIndex(index, ranges[i]);
         ranges[i].setCplexI(cpl_i);
      }
      matrix.addRows(ranges, nrows);

      ncols = cpl_i._getNcols();
      double[] obj = new double[ncols];
      double[] lb = new double[ncols];
      double[] ub = new double[ncols];
      byte[] type = new byte[ncols];
      // Column objective coefficients, bounds and type codes are read in one pass; non-integer
      // problem types report every column as 'C'.
      cpl_i._getVariables(ncols, obj, lb, ub, type);

      // Counts, per column, the piecewise-linear constraints whose output is that column.
      int[] pwl_nb = new int[ncols];
      int npwl = CPXgetnumpwl(cpl_i._env, cpl_i._lp);
      if (npwl > 0) {
         int[] pwlvar = new int[1];
         int[] linvar = new int[1];
         double[] slope = new double[1];
         double[] intsect = new double[1];
         int[] nseg = new int[1];
         int[] status = new int[1];
         for (int j = 0; j < npwl; j++) {
            // pwlvar is reset before each query. Because no breakpoint buffers are passed, the
            // negative-surplus status 1207 is the normal answer and is treated as success.
            pwlvar[0] = -1;
            int rc = CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                               slope, intsect, nseg, null, null, 0, status);
            if (rc == 1207)
               rc = 0;
            cpl_i.CALL(rc);
            pwl_nb[pwlvar[0]]++;
         }

         for (int i = 0; i < ncols; i++)
            pwl_nb[i] = 2;
      }

      CpxNumVar[] vars = new CpxNumVar[ncols];
      for (int i = 0; i < ncols; i++) {
         // Type codes 'C', 'B' and 'I' give continuous, binary and integer variables; the
         // piecewise-linear count chooses between a CpxPWLVar and an ordinary variable.
         if (type[i] == 'C') {
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Float, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i]);
         }
         else if (type[i] == 'B') {
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Bool, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i], IloNumVarType.Bool, null);
         }
         else if (type[i] == 'I') {
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Int, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i], IloNumVarType.Int, null);
         }
         else if (type[i] == 'S') {
            // Semi-continuous ('S') and semi-integer ('N') columns get the maximum count, so they
            // can never match the count-of-one test used later for piecewise-linear outputs.
            pwl_nb[i] = Integer.MAX_VALUE;
            vars[i] = (CpxNumVar)
               cpl.semiContVar(lb[i], ub[i], IloNumVarType.Float);
         }
         else if (type[i] == 'N') {
            pwl_nb[i] = Integer.MAX_VALUE;
            vars[i] = (CpxNumVar)
               cpl.semiContVar(lb[i], ub[i], IloNumVarType.Int);
         }
         else
            throw
               new CpxException(-1,
                                "CPLEX error in importModel(): unsupported variable type");
      }

      // Collects implications, negations and piecewise-linear equalities. They are added to the
      // model at the very end, after all variables, the objective and names exist.
      ArrayList additional = new ArrayList();
      int nind = cpl_i._getNinds();
      if (nind > 0) {
         int[] gc_ref = { -1 };
         int[] gc_type = { -1 };
         double[] rhs = { 0 };
         byte[] sense = { 'E' };
         int[] st = { -1 };
         int[] ind = { -1 };
         int[] ctlc = { -1 };
         // Marks indicators whose referenced column was replaced by a range in the first pass; the
         // second pass attaches the indicator's terms to that range instead of creating a new
         // constraint.
         boolean[] ifeqr = new boolean[nind];

         for (int i = 0; i < nind; i++) {
            ifeqr[i] = false;
            // The first query passes no term buffers; it only reports the type, reference column,
            // sense, right-hand side and the negative of the needed term space.
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            int surplus = ind[0];
            // The call with no workspace leaves the negative of the needed term space in ind[0]. A
            // non-positive value marks an entry whose terms are then read with ws_sz = -surplus.
            if (surplus <= 0) {
               // For an indicator with a non-negative reference column, gc_type 0 and ctlc 3, the
               // column is replaced in vars by a named range whose bounds come from the sense and
               // right-hand side. This happens only the first time that column is met.
               if (gc_ref[0] >= 0 && gc_type[0] == 0 && ctlc[0] == 3) {
                  CpxBounds bounds = inferBounds(sense[0], rhs[0]);
                  String gc_name = getIndConstrName(cpl_i, i);
                  if (!(vars[gc_ref[0]] instanceof CpxRange)) {
                     CpxRange rc_r =
                        (CpxRange)cpl.range(bounds.lb, bounds.ub, gc_name);
                     // The range's reference count is raised by the column's non-zero count plus
                     // one, to account for its uses in the matrix rows and in the indicator.
                     rc_r.incrementRefCnt(cpl_i._getColumnNZnum(gc_ref[0],
                                                                gc_ref[0]) + 1);
                     vars[gc_ref[0]] = rc_r;
                     ifeqr[i] = true;
                  }
               }
            }
         }

         // Runs from the last indicator down, because handled indicators are deleted one at a time
         // below; going downward keeps the indices of the ones not yet visited valid.
         for (int i = nind - 1; i >= 0; i--) {
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            int surplus = ind[0];
            if (surplus <= 0) {
               // The term count is the negated surplus; a surplus of -4 gives four slots for
               // indices and values.
               int ws_sz = -surplus;
               int[] c = new int[ws_sz];
               int[] x = new int[ws_sz];
               double[] d = new double[ws_sz];
               cpl_i.CALL(CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                               ctlc, gc_ref, gc_type, st, rhs, sense, c, x, d, ws_sz, ind, i, i));
               CpxLinearNumExpr ind_ct = (CpxLinearNumExpr)cpl.linearNumExpr();
               // st[0] holds the number of terms actually returned; each term refers to a variable
               // by native column index.
               for (int j = 0; j < st[0]; j++)
                  ind_ct.addTerm(d[j], vars[x[j]]);
               // A marked indicator gets its linear terms as the expression of the range made in
               // the first pass and is not deleted here.
               if (gc_type[0] == 0 && gc_ref[0] >= 0 && ifeqr[i] &&
                   ctlc[0] == 3)
                  ((CpxRange)vars[gc_ref[0]]).setExpr(ind_ct);
               else
                  {
                     CpxBounds bounds = inferBounds(sense[0], rhs[0]);
                     String gc_name = getIndConstrName(cpl_i, i);
                     CpxRange rc_r =
                        (CpxRange)cpl.range(bounds.lb, ind_ct, bounds.ub, gc_name);
                     // Without a reference column, bit 0 of ctlc and gc_type decide the form. With
                     // bit 0 set, gc_type non-zero adds the range and gc_type 0 adds its negation;
                     // with bit 0 clear this is reversed.
                     if (gc_ref[0] < 0) {
                        if ((ctlc[0] & 0x1) != 0)
                           if (gc_type[0] != 0)
                              additional.add(rc_r);
                           else
                              additional.add(cpl.not(rc_r));
                        else
                           if (gc_type[0] != 0)
                              additional.add(cpl.not(rc_r));
                           else
                              additional.add(rc_r);
                     }
                     else {

                        // The reference condition is "column equals v", with v 1 when gc_type is 0
                        // and 0 otherwise. A column already turned into a range is used directly
                        // as the condition.
                        double v = (gc_type[0] == 0) ? 1 : 0;
                        CpxRange ref_r;
                        CpxNumVar refVar = vars[gc_ref[0]];
                        if (refVar instanceof CpxRange)
                           ref_r = (CpxRange)refVar;
                        else {
                           ref_r = (CpxRange)cpl.eq(refVar, v);
                        }
                        // Bit 0 adds reference implies constraint and bit 1 adds constraint
                        // implies reference; with both bits set, both directions are added.
                        if ( (ctlc[0] & 0x1) != 0) {
                           additional.add(cpl.ifThen(ref_r, rc_r));
                        }
                        if ( (ctlc[0] & 0x2) != 0) {
                           additional.add(cpl.ifThen(rc_r, ref_r));
                        }
                     }
                     // Once represented on the Java side, the indicator is removed from the native
                     // problem.
                     cpl_i.CALL(CPXdelindconstrs(cpl_i._env, cpl_i._lp, i, i));
                  }
            }
         }

         // Indicators left after the second pass are attached to the range in vars at their
         // reference column and registered in slot 6 with their current native index, so later
         // edits can find them.
         nind = cpl_i._getNinds();
         for (int i = 0; i < nind; i++) {
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            CpxRange refRange = (CpxRange)vars[gc_ref[0]];
            refRange._data = new CpxRange.RangeData();
            refRange._data._gcindex = new CplexIndex(i);
            // slot 6 holds the indicator (global) constraints
            cpl_i._gcs[6].addIndex(refRange._data._gcindex, refRange);
         }
      }

      // Column i is registered with CplexIndex(i) and added to the model's variable list; the
      // matrix receives all columns in one call afterwards.
      for (int i = 0; i < ncols; i++) {
         CplexIndex index = new CplexIndex(i);
         cpl_i._cols.addIndex(index , vars[i]);
         vars[i].setIndex(index, cpl_i);
         cpl._model._var.add(vars[i]);
      }
      matrix.addVars(vars, ncols);

      // adding pwl constraints
      if (npwl > 0) {
         ArrayList pwlcstr = new ArrayList();
         int[] delpwl = new int[npwl];
         int[] pwlvar = new int[1];
         int[] linvar = new int[1];
         double[] slope = new double[1];
         double[] intsect = new double[1];
         int[] nseg = new int[1];
         double[] xp = null;
         double[] fp = null;
         int nseg_sz = 0;
         int[] status = new int[1];
         int[] da_sizet = new int[1];
         // Name lookup stops for good after status 1219, which by the file's convention means no
         // names are present. Status 1210 gives no name for this function only.
         boolean readNames = true;

         for (int j = 0; j < npwl; j++) {
            int rc = CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                               slope, intsect, nseg, null, null, 0, da_sizet);
            // The size query answers with 1207 and the negated breakpoint count. The buffers grow
            // only when a larger count appears and are reused for later functions.
            if (rc == 1207) {
               int sz = -da_sizet[0];
               if (sz > nseg_sz) {
                  xp = new double[sz];
                  fp = new double[sz];
                  nseg_sz = sz;
               }
               rc = 0;
            }
            cpl_i.CALL(rc);

            // The second call fills the breakpoint buffers with up to nseg_sz entries.
            cpl_i.CALL(CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                                 slope, intsect, nseg, xp, fp, nseg_sz, da_sizet));
            String pwl_name;
            if (readNames) {
               pwl_name = CPXgetpwlname(cpl_i._env, cpl_i._lp, j, status);
               if (status[0] == 1219) {
                  readNames = false;
                  pwl_name = null;
                  status[0] = 0;
               } else if (status[0] == 1210) {
                  pwl_name = null;
                  status[0] = 0;
               }
            }
            else
               pwl_name = null;
            cpl_i.CALL(status[0]);

            // A count of exactly one uses the CpxPWLVar made earlier and converts breakpoints to
            // slopes. Otherwise a new piecewise-linear expression is made with piecewiseLinear,
            // named "_<name>PWLX", and tied to the output column by an equality named
            // "_<name>PWLC"; both are collected for the model.
            if (pwl_nb[pwlvar[0]] == 1) {
               IloCplexModeler.PWLBreaks2Slopes p2s =
                  new IloCplexModeler.PWLBreaks2Slopes(slope[0], xp, 0,
                                                       nseg[0], fp, 0, intsect[0]);
               ((CpxPWLVar)vars[pwlvar[0]]).setPWL(vars[linvar[0]],
                                                   xp, 0, nseg[0],
                                                   p2s.slope, 0,
                                                   p2s.a, p2s.fa,
                                                   pwl_name);
            }
            else {
               String pwlc_name;
               CpxPWLVar pwl = (CpxPWLVar)
                  cpl.piecewiseLinear(vars[linvar[0]],
                                      slope[0], xp, 0, nseg[0], fp, 0,
                                      intsect[0]);
               if (pwl_name != null) {
                  pwl.setName("_"+pwl_name+"PWLX");
                  pwlc_name = "_"+pwl_name+"PWLC";
               }
               else
                  pwlc_name = null;
               pwlcstr.add(pwl);
               pwlcstr.add(cpl.eq(pwl, vars[pwlvar[0]], pwlc_name));
            }

            // Every function is marked, so the single deletion after the loop removes all of them.
            delpwl[j] = 1;
         }
         cpl_i.CALL(CPXdelsetpwl(cpl_i._env, cpl_i._lp, delpwl));
         additional.addAll(pwlcstr);
      }

      // Handling objective
      IloNumExpr expr;
      CpxAbstractObjective obj_cstr = null;
      // A single objective is rebuilt as a scalar product of the column coefficients. The constant
      // offset is added only when non-zero, and quadratic terms follow.
      if (!cpl_i.isMultiObj()) {
         expr = cpl.scalProd(vars, obj);

         double obj_off = cpl_i._getObjOffset();
         if (obj_off != 0.0)
            expr = cpl.sum(expr, obj_off);

         int nqp = cpl_i._getQPNZnum();
         if (nqp > 0) {
            // qmatbeg has one more entry than there are columns; _getQP sets its first entry to 0
            // and its last to the total term count.
            int qpcols = cpl_i._getNcols();
            double[] val = new double[nqp];
            int[]    idx = new int[nqp];
            int[]    qmatbeg = new int[qpcols+1];
            cpl_i._getQP(qmatbeg, idx, val);
            IloQuadNumExpr qp = cpl.quadNumExpr();
            for (int i = 0; i < qpcols; i++)
               for (int j = qmatbeg[i]; j < qmatbeg[i+1]; j++) {
                  // The solver's quadratic objective carries a factor of one half, so each stored
                  // coefficient is halved. Column i's entries run from qmatbeg[i] to
                  // qmatbeg[i+1]-1; qmatbeg {0,2,3} gives entries 0 and 1 to column 0, and entry 2
                  // to column 1.
                  qp.addTerm(0.5*val[j], vars[idx[j]], vars[i]);
                  // Each quadratic use raises the reference count of sub-variables; a diagonal
                  // term uses the same variable twice and raises its count twice.
                  if (vars[i] instanceof CpxSubVar)
                     ((CpxSubVar)vars[i]).incrementRefCnt();
                  if (vars[idx[j]] instanceof CpxSubVar)
                     ((CpxSubVar)vars[idx[j]]).incrementRefCnt();
               }
            expr = cpl.sum(expr, qp);
         }

         // Sense value 1 gives a minimization, any other value a maximization.
         if (cpl_i._getSense() == 1)
            obj_cstr = (CpxObjective)cpl.minimize(expr);
         else
            obj_cstr = (CpxObjective)cpl.maximize(expr);
      }
      else {
         // Each objective becomes a linear expression over the columns, skipping zero
         // coefficients, with its offset as the constant. Weights, priorities and tolerances go
         // into a static lexicographic expression in objective order.
         int nobj = CPXgetnumobjs(cpl_i._env, cpl_i._lp);
         IloNumExpr[] pri = new IloNumExpr[nobj];
         double[] w = new double[nobj];
         int[] p = new int[nobj];
         double[] a = new double[nobj];
         double[] r = new double[nobj];
         for (int o = 0; o < nobj; o++) {
            double[] objcoeff = new double[ncols];
            double[] offset = new double[1];
            double[] weight = new double[1];
            int[] priority = new int[1];
            double[] absTol = new double[1];
            double[] relTol = new double[1];
            cpl_i.CALL(
                  CPXmultiobjgetobj(cpl_i._env, cpl_i._lp,
                                    o, objcoeff, 0, ncols-1,
                                    offset, weight, priority, absTol, relTol));
            IloLinearNumExpr iobj_o = cpl.linearNumExpr();
            for (int i = 0; i < ncols; i++)
               if (objcoeff[i] != 0.0)
                  iobj_o.addTerm(objcoeff[i], vars[i]);
            iobj_o.setConstant(offset[0]);
            pri[o] = iobj_o;
            w[o] = weight[0];
            p[o] = priority[0];
            a[o] = absTol[0];
            r[o] = relTol[0];
         }
         IloCplexMultiCriterionExpr multiObjExpr =
            cpl.staticLex(pri, w, p, a, r, null);
         if (cpl_i._getSense() == 1)
            obj_cstr = (CpxMultiObjective)cpl.minimize(multiObjExpr);
         else
            obj_cstr = (CpxMultiObjective)cpl.maximize(multiObjExpr);
      }
      // The objective is added before names and SOS data, so obj_cstr exists when its name is set
      // below.
      cpl.add(obj_cstr);

      // Quadratic constraints become ranges that carry only their native index and name; they are
      // registered in _qcs and in the model's range list without reading their expressions.
      if (cpl.isQC()) {
         // Bring QC constraints
         int nqcs = cpl_i._getNQCs();
         for (int i = 0; i < nqcs; i++) {
            CplexIndex index = new CplexIndex(i);
            CpxRange qc = new CpxRange(index, cpl_i._getDelQCname(i));
            cpl_i._qcs.addIndex(index, qc);
            qc.setCplexI(cpl_i);
            cpl._model._range.add(qc);
         }
      }
      // Problem and objective names are applied only after the objects exist.
      cpl.setName(cpl_i._getProbName()); // LP Name
      obj_cstr.setName(cpl_i._getObjName()); // Obj Name

      String[] colName = new String[ncols];
      // Names are written straight into the _name fields, which bypasses the name queue, so they
      // are not sent back to the native side on the next flush.
      cpl_i._getColNames (colName, 0, ncols -1);
      for (int i = 0; i < ncols; i++)
         vars[i]._name = colName[i];

      String[] rowName = new String[nrows];
      cpl_i._getRowNames (rowName, 0, nrows -1);
      for (int i = 0; i < nrows; i++)
         ranges[i]._name = rowName[i];

      // SOS sets and priority order are read only for MIP problem types.
      if (cpl.isMIP()) {
         int nsos = cpl_i._getNSOSs();
         if (nsos > 0) {
            // sosind and soswt hold every SOS member. sosbeg has nsos+1 entries to mark where each
            // set starts.
            int sosnz = cpl_i._getSOSNZnum(0, nsos-1);
            byte[] sos_type = new byte[nsos];
            int[] sosbeg = new int[nsos+1];
            int[] sosind = new int[sosnz];
            double[] soswt = new double[sosnz];
            String[] sos_name = new String[nsos];
            cpl_i._getSOSs(0, nsos-1, sos_type, sosbeg, sosind, soswt);
            cpl_i._getSOSNames(sos_name, 0, nsos-1);

            for (int i = 0; i < nsos; i++) {
               CplexIndex index = new CplexIndex(i);
               CpxSOS sos;
               // Type code '1' builds an SOS1, any other code an SOS2, and each set is registered
               // at its native index.
               if (sos_type[i] == '1') {
                  sos = new CpxSOS1(cpl_i, index, sos_name[i]);
                  cpl._model._sos1.add(sos);
               }
               else {
                  sos = new CpxSOS2(cpl_i, index, sos_name[i]);
                  cpl._model._sos2.add(sos);
               }
               cpl_i._soss.addIndex(index, sos);
            }
         }

         // The native priority order is copied into _ord by each column's CplexIndex, so later
         // renumbering follows the columns.
         int nord = cpl_i._getOrderNum();
         if (nord > 0) {
            int[] ordCols = new int[nord];
            int[] ordPriority = new int[nord];
            int[] ordDirection = new int[nord];
            cpl_i._getOrder(ordCols, ordPriority, ordDirection);
            for (int i = 0; i < nord; i++)
               cpl_i._ord.addOrder(vars[ordCols[i]].getVarIndex(),
                                   ordPriority[i], ordDirection[i]);
         }
      }

      // When indicators were present, sub-variable uses are given back for all columns.
      if (nind > 0)
         cpl_i.unUseVars(vars,0,vars.length);

      // Collected constraints are added last, in the order they were collected.
      for (int i = 0; i < additional.size(); i++)
         cpl.add((IloAddable)additional.get(i));
   }

   /**
    * Gives new native columns to the variables in vars[index, index+len) that have none, and
    * optionally installs sub-variables. New variables are numbered from the current column count
    * and registered in _cols before one native call creates all of them.
    */
   final void useVars(CpxNumVar[] vars, int index, int len,
                      boolean installSubVars) throws IloException {
      CpxNumVar[] toadd = null;
      int nb_add = 0;
      int end = index + len;
      int ncols = getNcols();
      for (int i = index; i < end; i++) {
         checkCplexI(vars[i]);
         // With five existing columns, the first and second unindexed variables met here get
         // indices 5 and 6, whatever their array positions.
         if (vars[i]._varIndex == null) {
            CplexIndex newVind = new CplexIndex(ncols + nb_add);
            vars[i].setIndex(this._cols.addIndex(newVind , vars[i]), this);
            // The buffer is created lazily at full len, since the number of new variables is not
            // known until the loop ends.
            if (nb_add == 0)
               toadd = new CpxNumVar[len];
            toadd[nb_add++] = vars[i];
         }
      }
      if (nb_add > 0) {
         double[] lb = new double[nb_add];
         double[] ub = new double[nb_add];
         byte[] type = new byte[nb_add];
         String[] names = new String[nb_add];
         for (int i = 0; i < nb_add; i++) {
            lb[i] = toadd[i].getCpxLB();
            // Bounds beyond ±1E20 are clamped before reaching the native side, for example -1E30
            // becomes -1E20.
            if (lb[i] < -Infinity)
               lb[i] = -Infinity;
            ub[i] = toadd[i].getCpxUB();
            if (ub[i] > Infinity)
               ub[i] = Infinity;
            type[i] = toadd[i].getCpxType();
            names[i] = toadd[i].getName();
         }
         _newColumns(nb_add, lb, ub, type, names);
      }
      // With installSubVars, sub-variables in the whole range are installed, whether new or not.
      if (installSubVars) {
         // On a refused install, unUseVars undoes uses from index up to and including the refused
         // variable, then the original exception is rethrown.
         int i = index;
         try {
            for (; i < end; i++)
               if (vars[i] instanceof CpxSubVar)
                  ((CpxSubVar)vars[i]).userInstall(_modeler);
         } catch (IloException | RuntimeException e) {
            // A refused install gives back the uses taken so far, the refused one's included.
            unUseVars(vars, index, i + 1 - index);
            throw e;
         }
      }
   }

   /**
    * Gives back the sub-variable uses in vars[index, index+len); entries that are not
    * sub-variables are skipped.
    */
   final void unUseVars(CpxNumVar[] vars, int index, int len)
      throws IloException {
      int end = index + len;
      for (int i = index; i < end; i++)
         if (vars[i] instanceof CpxSubVar)
            ((CpxSubVar)vars[i]).userUninstall(_modeler);
   }

   final void unUseVar(CpxNumVar v) throws IloException {
      // Does nothing for variables that are not sub-variables.
      if (v instanceof CpxSubVar)
         ((CpxSubVar)v).userUninstall(_modeler);
   }

   /**
    * Creates a solver column for v if it has none. With installSubVars, a sub-variable is also
    * installed.
    */
   final void useVar(CpxNumVar v, boolean installSubVars) throws IloException {
      // The native column is created first. getNcols still gives the old count at this point,
      // which is exactly the new column's position, and only then is it registered in _cols.
      if (v._varIndex == null) {
         double[] lb = { v.getCpxLB() };
         double[] ub = { v.getCpxUB() };
         byte[] type = { v.getCpxType() };
         String[] name = { v.getName() };
         if (lb[0] < -Infinity)
            lb[0] = -Infinity;
         if (ub[0] > Infinity)
            ub[0] = Infinity;
         _newColumns(1, lb, ub, type, name);
         CplexIndex newVind = new CplexIndex(getNcols());
         v.setIndex(this._cols.addIndex(newVind , v), this);
      }
      if (installSubVars)
         if (v instanceof CpxSubVar)
            ((CpxSubVar)v).userInstall(_modeler);
   }




    /**
     * Holds the Filter objects in FilterIndex order. Entries beyond the native filter count are
     * pushed by flushFilters before a solve or write.
     */
    Vector _filter = new Vector<>();

    void setObjective(IloObjectiveSense sense, int nlin, CplexIndex[] linIndex, double[] linVal, int nquad,
            double[] quadVal, CplexIndex[] quadRow, CplexIndex[] quadCol, double constant) throws IloException {
        // The objective is replaced in full: the problem type is reset, caches are dropped and the
        // sense is written before the coefficients.
        origProbType();
        invalidate();
        setSense(sense.getValue());
        // Terms are summed into a dense array, so repeated columns add up. For example terms 1.5
        // and 2.5 on column 2 give 4.0, and columns without terms get 0.
        double[] obj = new double[getNcols()];
        for (int i = 0; i < nlin; i++) {
            obj[linIndex[i]._index] += linVal[i];
        }
        _setObjective(obj, constant);
        // quadVal is cloned because _setQ sorts and merges its arrays in place; qrow and qcol are
        // fresh arrays built here.
        if (nquad > 0) {
            int[] qrow = new int[nquad];
            int[] qcol = new int[nquad];
            for (int i = 0; i < nquad; i++) {
                int r = quadRow[i]._index;
                int c = quadCol[i]._index;
                // store each quadratic term with the smaller index first
                if (r <= c) {
                    qrow[i] = r;
                    qcol[i] = c;
                } else {
                    qrow[i] = c;
                    qcol[i] = r;
                }
            }
            _setQ(nquad, quadVal.clone(), qrow, qcol);
        } else {
            // no quadratic objective terms: drop back to the matching non-quadratic problem type
            switch (CPXgetprobtype(_env, _lp)) {
                // Without quadratic terms, the problem type drops back to its non-quadratic
                // counterpart as listed below.
                case 1:
                    break;
                case 7:
                    CALL(CPXchgprobtype(_env, _lp, 1));
                    break;
                case 10:
                case 11:
                    _setQ(0, null, null, null);
                    break;
                default:
                    CALL(CPXchgprobtype(_env, _lp, 0));
                    break;
            }
        }
    }

    public final double objFromX(double[] x) {
        // Evaluates the objective natively for a given column vector.
        return CPXEobjfromx(_lp, x);
    }

    public final int getNcols() {
        // Counts come from the Java tables, not from the native problem; they agree as long as
        // every edit goes through this class.
        return _cols.getNum();
    }

    public final int getNrows() {
        return _rows.getNum();
    }

    public final int getNQCs() {
        return _qcs.getNum();
    }

    public final int getNSOSs() {
        return _soss.getNum();
    }

    public final int getNGCs(int gccat) {
        // gccat selects one of the ten general-constraint categories.
        return _gcs[gccat].getNum();
    }

    CpxNumVar getVariable(int i) {
        return (CpxNumVar) _cols.getObject(i);
    }

    CpxRange getRange(int i) {
        return (CpxRange) _rows.getObject(i);
    }

    public void setLBs(CplexIndex[] index, double[] lb) throws IloException {
        // Only lower bounds at or below -1E20 are clamped to -1E20; other values pass unchanged,
        // and all are sent in one native call.
        int len = index.length;
        int[] idx = new int[len];
        double[] val = new double[len];
        for (int i = 0; i < index.length; i++) {
            idx[i] = index[i]._index;
            if (lb[i] <= -Infinity) {
                val[i] = -Infinity;
            } else
                val[i] = lb[i];
        }
        _setLbs(idx, val);
    }

    public void setLB(CplexIndex index, double lb) throws IloException {
        double val;
        // Values at or below -1E20 become -1E20 before the native change.
        if (lb <= -Infinity) val = -Infinity;
        else
            val = lb;
        _setLb(index._index, val);
    }

    public void setUB(CplexIndex index, double ub) throws IloException {
        double val;
        // Values above 1E20 become 1E20.
        if (ub > Infinity) val = Infinity;
        else
            val = ub;
        _setUb(index._index, val);
    }

    public void setType(CplexIndex index, byte t) throws IloException {
        _setType(index._index, t);
    }

    public void setTypes(CplexIndex[] index, byte[] t) throws IloException {
        // Native column numbers are taken from the CplexIndex objects at call time, so they
        // reflect any renumbering since creation.
        int[] idx = new int[index.length];
        for (int i = 0; i < index.length; i++) {
            idx[i] = index[i]._index;
        }
        _setTypes(idx, t);
    }

    public CplexIndex addQC(CpxRange r, double lb, double ub, int nzLin, double[] valLin, int[] index,
            int nzQuad, double[] valQuad, int[] quadi, int[] quadj, String name) throws IloException {
        // The new constraint's index is the count before the add.
        int i = getNQCs();
        int rowSense;
        double rhs;
        // The sense is chosen in order: an infinite lower bound gives 'L' with rhs ub, an infinite
        // upper bound gives 'G' with rhs lb, equal bounds give 'E', and the remaining case gives
        // 'R' with rhs lb.
        if (lb <= -Infinity) {
            rhs = ub;
            rowSense = 'L';
        } else if (ub >= Infinity) {
            rhs = lb;
            rowSense = 'G';
        } else if (lb == ub) {
            rhs = lb;
            rowSense = 'E';
        } else {
            rhs = lb;
            rowSense = 'R';
        }
        // The problem type is reset and caches dropped before the native add, like other model
        // edits.
        origProbType();
        invalidate();
        CALL(CPXaddqconstr(_env, _lp, nzLin, nzQuad, rhs, rowSense, index, valLin,
                 quadi, quadj, valQuad, name));
        return _qcs.addIndex(new CplexIndex(i), r);
    }

    public CplexIndex addRow(CpxRange r, double lb, double ub, int nz, int[] index, double[] value, String name)
            throws IloException {
        // The row's index is the row count before the add. tmplen forms the begin array {0, nz},
        // and _addRows derives the sense from the bounds.
        int i = getNrows();
        String[] name_ = new String[] { name };
        tmplb[0] = lb;
        tmpub[0] = ub;
        tmplen[0] = 0;
        tmplen[1] = nz;
        _addRows(1, tmplb, tmpub, tmplen, index, value, name_);
        return _rows.addIndex(new CplexIndex(i), r);
    }

    public CplexIndex[] addRows(int num, CpxRange[] r, double[] lb, double[] ub, int[] range,
            CplexIndex[] index, double[] value, String[] names) throws IloException {
        int i = getNrows();
        // range is a begin array with num+1 entries whose last entry is the total non-zero count;
        // for example, rows with 2 and 3 terms give {0, 2, 5}.
        int nz = range[num];
        int[] idx = new int[nz];
        for (int k = 0; k < nz; k++) {
            idx[k] = index[k]._index;
        }
        _addRows(num, lb, ub, range, idx, value, names);
        CplexIndex[] indices = new CplexIndex[num];
        for (int k = 0; k < num; k++) {
            // New rows get consecutive indices from the old row count, in the order of r.
            indices[k] = _rows.addIndex(new CplexIndex(i++), r[k]);
        }
        return indices;
    }

    /**
     * Each cut's expression is walked by a CpxQextractor into a throwaway minimization objective
     * to collect its linear terms; only those terms are sent. len is a begin array of prefix sums,
     * so cuts with 2 and 3 terms give {0, 2, 5}.
     */
    void addCuts(IloRange[] c, int offset, int num, int lazy) throws IloException {
        double[] lb = new double[num];
        double[] ub = new double[num];

        int[] len = new int[num + 1];
        CpxObjective[] cpxobj = new CpxObjective[num];
        CpxQextractor[] extr = new CpxQextractor[num];
        String[] name = new String[num];
        for (int i = 0; i < num; i++) {
            CpxRange r = (CpxRange) c[i + offset];
            lb[i] = r.getLB();
            ub[i] = r.getUB();
            cpxobj[i] = new CpxObjective(IloObjectiveSense.Minimize, null, null);
            extr[i] = new CpxQextractor(cpxobj[i]);
            name[i] = r.getName();
            r.getCpxExpr().accept(extr[i]);
            len[i + 1] = len[i] + cpxobj[i]._expr.getLinearNum();
        }

        int nz = len[num];
        int[] idx = new int[nz];
        double[] val = new double[nz];

        for (int i = 0; i < num; i++) {
            int s = cpxobj[i]._expr.getLinearNum();
            int j = len[i];
            System.arraycopy(cpxobj[i]._expr.getLinearVals(), 0, val, j, s);
            CpxNumVar[] vlin = cpxobj[i]._expr.getLinearVars();
            // Variables without columns get them before their indices are read, and sub-variables
            // are installed.
            useVars(vlin, 0, s, true);
            for (int k = 0; k < s; k++, j++) {
                idx[j] = vlin[k].getVarIndexValue();
            }
        }
        // lazy non-zero adds lazy constraints, zero adds user cuts.
        _addCuts(num, lb, ub, len, idx, val, name, lazy);
    }

    void delCuts(int lazy)

    throws IloException {
        // Removes all lazy constraints or all user cuts, depending on lazy.
        _delCuts(lazy);
    }


    public CplexIndex addSOS(CpxExtractable e, byte type, int start, int nz, CpxNumVar[] vars, double[] weights,
            String name) throws IloException {
        // The set's index is the SOS count before the add.
        int i = getNSOSs();
        int end = nz + start;
        byte[] t = new byte[] { type };
        String[] n;
        if (name != null) {
            n = new String[] { name };
        } else {
            n = null;
        }
        int[] idx = new int[end];
        for (int i1 = start; i1 < end; i1++) {
            idx[i1] = vars[i1].getVarIndexValue();
        }
        // The set occupies idx and weights from start up to end; with start = 2 and nz = 3 that is
        // entries 2 to 4, and slots below start stay 0. vars and weights need at least end entries.
        tmplen[0] = start;
        tmplen[1] = end;
        _addSOSs(1, t, tmplen, idx, weights, n);
        return _soss.addIndex(new CplexIndex(i), e);
    }

    public void deleteGC(CplexIndex i, int gccat) throws IloException {
        // The Java table is updated first and then the native constraint is deleted, both over the
        // single index i.
        _gcs[gccat].deleteIndices(i, i);
        CALL(CPXEdelgconstrs(_env, _lp, gccat, i.getIndex(), i.getIndex()));
    }

    public CplexIndex addIndicator(CpxExtractable e, CplexIndex binowner, int indtype, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        // The new indicator's index is the slot-6 count before the add; an unnamed one is named
        // "IloI" plus that index, for example "IloI0" for the first.
        int gc = getNGCs(6);
        int idx[] = null;
        if (name == null) name = "IloI" + gc; //$NON-NLS-1$
        // With no terms, the index array stays null and nz 0 is passed.
        if (nz > 0) {
            idx = new int[nz];
            for (int i = 0; i < nz; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        int[] ind = new int[] { indtype };
        int[] indval = new int[] { binowner.getValue() };
        int[] compl = new int[] { 0 };
        double[] rh = new double[] { rhs };
        byte[] si = new byte[] { (byte) sense };
        int[] beg = new int[] { 0 };
        String[] name_ = new String[] { name };
        // One indicator is added with complement flag 0, begin array {0} and the binary column
        // taken from binowner.
        CALL(CPXaddindconstraints(_env, _lp, 1, ind, indval, compl, nz, rh, si, beg, idx, val, name_));
        return _gcs[6].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addIndicator(CpxExtractable e, CplexIndex binowner, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        // Same add with indicator type 3.
        return addIndicator(e, binowner, 3, nz, val, var, sense, rhs, name);
    }

    public CplexIndex addImplication(CpxExtractable e, CplexIndex binowner, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        // Same add with indicator type 1.
        return addIndicator(e, binowner, 1, nz, val, var, sense, rhs, name);
    }

    public CplexIndex addAbs(CpxExtractable e, CplexIndex rhs, CplexIndex arg, String name) throws IloException {
        // Abs constraints count in slot 7, which piecewise-linear constraints share.
        int gc = getNGCs(7);
        CALL(CPXEaddabs(_env, _lp, rhs.getValue(), arg.getValue(), name));
        return _gcs[7].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addMin(CpxExtractable e, CplexIndex rhs, double coef, int nz, int[] ivar, double[] dvar,
            CpxNumVar[] var, String name) throws IloException {
        int gc = getNGCs(8);
        int idx[] = null;
        // dim is the length of ivar, and only the first dim variables are mapped to native
        // columns. A coefficient above 1E20 is clamped to 1E20.
        int dim = ivar.length;
        if (dim > 0) {
            idx = new int[dim];
            for (int i = 0; i < dim; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        double ncoef = (coef > Infinity) ? Infinity : coef;
        CALL(CPXEaddminexpr(_env, _lp, rhs.getValue(), ncoef, nz, dim, ivar, idx, dvar, name));
        return _gcs[8].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addMax(CpxExtractable e, CplexIndex rhs, double coef, int nz, int[] ivar, double[] dvar,
            CpxNumVar[] var, String name) throws IloException {
        // Same as addMin with slot 9 and a coefficient below -1E20 clamped to -1E20.
        int gc = getNGCs(9);
        int idx[] = null;
        int dim = ivar.length;
        if (dim > 0) {
            idx = new int[dim];
            for (int i = 0; i < dim; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        double ncoef = (coef < -Infinity) ? (-Infinity) : coef;
        CALL(CPXEaddmaxexpr(_env, _lp, rhs.getValue(), ncoef, nz, dim, ivar, idx, dvar, name));
        return _gcs[9].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addPWL(CpxExtractable e, CplexIndex rhs, double[] x, double[] y, double previousSlope, double nextSlope,
            CplexIndex arg, String name) throws IloException {
        // Shares slot 7 with addAbs, so indices in that slot count abs and piecewise-linear
        // constraints together.
        int gc = getNGCs(7);
        CALL(CPXEaddpwl(_env, _lp, rhs.getValue(), x.length, x, y.length, y, previousSlope, nextSlope, arg.getValue(), name));
        return _gcs[7].addIndex(new CplexIndex(gc), e);
    }

    public void setLHS(CplexIndex index, double lhs) throws IloException {
        double val;
        // -1E20 and below mean an open lower side; _setLHS then changes the row sense as needed.
        if (lhs <= -Infinity) val = -Infinity;
        else
            val = lhs;
        _setLHS(index._index, val);
    }

    public void setRHS(CplexIndex index, double rhs) throws IloException {
        double val;
        // 1E20 and above mean an open upper side; _setRHS changes the sense as needed.
        if (rhs >= Infinity) val = Infinity;
        else
            val = rhs;
        _setRHS(index._index, val);
    }

    public void setLRHS(CplexIndex index, double lhs, double rhs) throws IloException {
        double vl;
        // Both sides are clamped and then set together, so the sense is chosen from the final pair
        // rather than in two steps.
        if (lhs <= -Infinity) vl = -Infinity;
        else
            vl = lhs;
        double vr;
        if (rhs >= Infinity) vr = Infinity;
        else
            vr = rhs;
        _setLRHS(index._index, vl, vr);
    }

    public void addNZs(int[] rowidx, int[] colidx, double[] val, int nz) throws IloException {
        // The path taken depends on the environment and the data-check parameter; see _addNZs.
        _addNZs(nz, rowidx, colidx, val);
    }

    public void addNZ(CplexIndex rowidx, CplexIndex colidx, double val) throws IloException {
        double[] aval = new double[1];
        int[] arowidx = new int[1];
        int[] acolidx = new int[1];
        arowidx[0] = rowidx._index;
        acolidx[0] = colidx._index;
        aval[0] = val;
        _addNZs(1, arowidx, acolidx, aval);
    }

    public void delColumn(CplexIndex c) throws IloException {
        // Queued names are flushed first because the deletion renumbers columns. The Java table,
        // order and filters are updated before the native deletion.
        flushNames();
        _cols.deleteIndices(c, c);
        _ord.deleteColumn(c);
        removeFromFilters(c);
        _delColumns(c.getValue(), c.getValue());
    }

    public void delColumns(CpxNumVar[] c, int low, int num) throws IloException {
        flushNames();
        // Builds a deletion bitmap over the current columns. Null entries, unextracted variables
        // and negative indices are skipped, and duplicates only mark the same slot again.
        int[] del = new int[getNcols()];
        int high = low + num;
        for (int i = low; i < high; i++) {
            if (c[i] == null) continue;
            if (c[i].getVarIndex() == null) {
                continue;
            }
            if (c[i].getVarIndexValue() < 0) {
                continue;
            }
            del[c[i].getVarIndexValue()] = 1;
            // Each deleted variable is detached right away, so it can be extracted again later.
            c[i].setIndex(null, null);
        }
        // The order and the filters are pruned while the column indices are still the old ones;
        // only then does _cols renumber them, before the native delete.
        _ord.deleteColumns(del);
        removeFromFilters(del);
        _cols.deleteIndices(del);
        _delColumns(del);
    }

    public void delRows(CplexIndex r) throws IloException {
        // Names are flushed before renumbering, then the Java table and the native rows are cut
        // over the same index.
        flushNames();
        _rows.deleteIndices(r._index, r._index);
        _delRows(r._index, r._index);
    }

    public void delRows(CplexIndex[] r, int low, int num) throws IloException {
        flushNames();
        int high = low + num;
        // Bitmap over current rows; duplicates mark the same slot again and are harmless.
        int[] del = new int[getNrows()];
        for (int i = low; i < high; i++) del[r[i].getValue()] = 1;
        _rows.deleteIndices(del);
        _delRows(del);
    }

    public void delRows(CpxRange[] r, int low, int num) throws IloException {
        flushNames();
        int high = low + num;
        int[] del = new int[getNrows()];
        // Same as the CplexIndex form but reads each range's index value.
        for (int i = low; i < high; i++) del[r[i].getIndexValue()] = 1;
        _rows.deleteIndices(del);
        _delRows(del);
    }

    public void delQC(CplexIndex q) throws IloException {
        // The Java table is cut before the native deletion.
        invalidate();
        _qcs.deleteIndices(q._index, q._index);
        _delQCs(q._index, q._index);
        // without quadratic constraints the problem falls back to a non-QC type
        if (getNQCs() <= 0) {
            if (isMIP()) {
                int arg = (isQO())? 7 : 1;
                CALL(CPXchgprobtype(_env, _lp, arg));
            } else {
                int arg = (isQO())? 5 : 0;
                CALL(CPXchgprobtype(_env, _lp, arg));
            }
        }
    }

    public void delSOSs(CplexIndex[] s, int low, int num)

    throws IloException {
        // Bitmap over current sets; entries with a negative index are skipped.
        int[] del = new int[getNSOSs()];
        int high = num + low;
        for (int i = low; i < high; i++) {
            if (s[i]._index < 0) {
                continue;
            }
            del[(s[i])._index] = 1;
        }
        _soss.deleteIndices(del);
        _delSOSs(del);
    }

    void clearModel()

    throws IloException {
        int size = _cols.getNum();

        // Each variable is detached, as a deleted column is, while _cols can still reach the
        // variables; after _cols.clear() they could no longer be found.
        for (int i = 0; i < size; i++) {
            CpxNumVar var = (CpxNumVar) _cols.getObject(i);
            var.setIndex(null, null);
        }
        // The native problem is recreated empty, then the tables are cleared. General-constraint
        // slots 0 to 2 are not cleared by this method, while slots 3 to 5 are cleared through
        // their aliases.
        _clearModel();
        _soss.clear();
        _rows.clear();
        _qcs.clear();
        for (int k = 6; k < 10; k++) _gcs[k].clear();
        _cols.clear();
        _filter.clear();
        _filters.clear();
        _ord.clear();
        _status = 0;
    }

    void endModel() throws IloException {
        // Unlike clearModel, every table is replaced by a new one, and variables are not detached
        // from their indices first.
        _clearModel();
        for (int k = 0; k < 10; k++) _gcs[k] = new IndexManager();
        _rows = _gcs[3];
        _qcs = _gcs[4];
        _soss = _gcs[5];
        _cols = new IndexManager();
        _filter = new Vector();
        _filters = new IndexManager();
        _ord = new CpxOrder();
    }

    public void setNZ(CplexIndex row, CplexIndex col, double val) throws IloException {
        // Changes a single coefficient at the given row and column indices.
        _setNZ(row._index, col._index, val);
    }

    void setNZs(int[] row, int[] col, double[] val, int nz)

    throws IloException {
        _setNZs(nz, row, col, val);
    }

    public void setNZs(CplexIndex[] row, CplexIndex[] col, double[] val, int start, int nz)

    throws IloException {
        int[] rindex = new int[nz];
        int[] cindex = new int[nz];
        for (int i = 0; i < nz; i++) {
            rindex[i] = row[i + start]._index;
            cindex[i] = col[i + start]._index;
        }
        // With a non-zero start the values are copied to a fresh array, since the native call
        // reads values from position 0.
        if (start == 0) {
            _setNZs(nz, rindex, cindex, val);
        } else {
            double[] tmpval = new double[nz];
            System.arraycopy(val, start, tmpval, 0, nz);
            _setNZs(nz, rindex, cindex, tmpval);
        }
    }

    public void setObjCoef(CplexIndex i, double coef) throws IloException {
        // Changes one linear objective coefficient in place.
        _setObjCoef(i._index, coef);
    }

    public void setObjQCoef(CplexIndex icol, CplexIndex jcol, double coef) throws IloException {
        // _setObjQCoef doubles diagonal coefficients and may switch the problem type first.
        _setObjQCoef(icol._index, jcol._index, coef);
    }

    public void setObjCoefs(CplexIndex[] i, double[] coef, int start, int nz) throws IloException {
        int[] indcol = new int[nz];
        for (int k = 0; k < nz; k++)
            indcol[k] = (i[k + start]).getIndex();
        // As in setNZs, values are copied only when start is positive.
        if (start > 0) {
            double[] tmpval = new double[nz];
            System.arraycopy(coef, start, tmpval, 0, nz);
            _setObjCoefs(nz, indcol, tmpval);
        } else
            _setObjCoefs(nz, indcol, coef);
    }

    CpxNumVar[] getVars(int[] _index, int off, int len) {
        CpxNumVar[] vars = new CpxNumVar[len];
        for (int i = 0; i < len; i++) {
            // Maps native column numbers to variables through _cols; positions come from
            // _index[off, off+len).
            vars[i] = (CpxNumVar) _cols.getObject(_index[i + off]);
        }
        return vars;
    }

    public void getQC(CpxRange j, double[] alb, double[] aub, int[][] linInd, double[][] linVal, int[][] quadRow,
            int[][] quadCol, double[][] quadVal) throws IloException {
        // Uses the range's current index value.
        getQC(j.getIndexValue(), alb, aub, linInd, linVal, quadRow, quadCol, quadVal);
    }

    public void getQC(final int j, double[] alb, double[] aub, int[][] linInd, double[][] linVal,
            int[][] quadRow, int[][] quadCol, double[][] quadVal) throws IloException {
        // First call with empty buffers only reads the sense, right-hand side and the negated
        // sizes of the linear and quadratic parts.
        int nz = 0;
        int nzquad = 0;
        int[] aNumZ = new int[] { 0 };
        int[] aNumQZ = new int[] { 0 };
        int[] surplusLinear = new int[] { 0 };
        int[] surplusQuadr = new int[] { 0 };
        double[] arhs = new double[] { 0 };
        byte[] asense = new byte[] { 0 };
        // first call with empty buffers only queries the required sizes
        int status = CPXgetqconstr(_env, _lp, aNumZ, aNumQZ, arhs,
                asense, null, null, nz, surplusLinear, null, null, null, nzquad, surplusQuadr, j);
        // 1207: negative surplus, expected when the buffers are too small
        if (status != 0 && status != 1207) {
            CALL(status);
        }
        // Drops the message that the expected size-query failure left, so a later error does not
        // report it.
        clearErrorMessage();
        if ((linInd != null) || (linVal != null) || (quadRow != null) || (quadCol != null)
                || (quadVal != null)) {
            int[] aLinIndex = null;
            int[] aQRowIndex = null;
            int[] aQColIndex = null;
            double[] aLinCoef = null;
            double[] aQuadCoef = null;
            // The sizes are the negated surpluses, for example -3 gives three linear terms. Arrays
            // are allocated only for the parts requested and only when non-empty.
            nz = -surplusLinear[0];
            nzquad = -surplusQuadr[0];
            if (nz > 0 && linInd != null && linVal != null) {
                aLinIndex = linInd[0] = new int[nz];
                aLinCoef = linVal[0] = new double[nz];
            }
            if (nzquad > 0 && quadRow != null && quadCol != null && quadVal != null) {
                aQRowIndex = quadRow[0] = new int[nzquad];
                aQColIndex = quadCol[0] = new int[nzquad];
                aQuadCoef = quadVal[0] = new double[nzquad];
            }
            CALL(CPXgetqconstr(_env, _lp, aNumZ, aNumQZ, arhs,
                    asense, aLinIndex, aLinCoef, nz, surplusLinear,
                    aQRowIndex,
                    aQColIndex,
                    aQuadCoef, nzquad, surplusQuadr, j));
        }
        // 'L' gives [-MAX_VALUE, rhs] and 'G' gives [rhs, MAX_VALUE]; any other sense gives both
        // bounds equal to rhs.
        if (asense[0] == 'L') {
            if (alb != null) alb[0] = -Double.MAX_VALUE;
            if (aub != null) aub[0] = arhs[0];
        } else if (asense[0] == 'G') {
            if (alb != null) alb[0] = arhs[0];
            if (aub != null) aub[0] = Double.MAX_VALUE;
        } else {
            if (alb != null) alb[0] = arhs[0];
            if (aub != null) aub[0] = arhs[0];
        }
    }




  // ------------------------------------------------------------
  // QUADRATICALLY CONSTRAINED EXTENSION
  public static class CpxQC {
    // Container for one QC constraint.
    // The linear part is given by the pair (lvar)(lval),
    // the quadratic part by the triple (var1)(var2)(qval)
    public final CpxNumVar[][] var1 = new CpxNumVar[1][];
    /**
     * Each field is a one-element holder, so getQC can place newly allocated arrays into it.
     */
    public final CpxNumVar[][] var2 = new CpxNumVar[1][];
    public final CpxNumVar[][] lvar = new CpxNumVar[1][];
    public final double[][] lval = new double[1][];
    public final double[][] qval = new double[1][];
    public final double[] lb = new double[1];
    public final double[] ub = new double[1];

    // Length of the linear part of a QC
    public int getLinLength() {
      // A missing linear part counts as zero terms.
      return lvar[0] != null ? lvar[0].length : 0;
    }
    // Length of the quadratic part of a QC
    public int getQLength() {
      // A missing quadratic part counts as zero terms.
      return var1[0] != null ? var1[0].length : 0;
    }
  }

  // Retrieve the QC constraint of the given range and map its
  // indices to the variable objects.
  public CpxQC getCpxQC(CpxRange ri) throws IloException {
    // Native indices are fetched first and then turned into variable objects through _cols.
    CpxQC result = new CpxQC();
    int[][] li = null;
    int[][] q1i = null;
    int[][] q2i = null;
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
                      double[] lb, double[] ub,
                      int[][]linCom, CpxNumVar[][] vars,
                      double[][] rowCoefs)
    throws IloException {
    // Nothing is fetched for the terms unless linCom or vars is given, and for the bounds unless
    // lb or ub is given.
    boolean doLinCom = !(linCom == null && vars == null);
    boolean doBounds = ! (lb == null && ub == null);

    // The native rows fetched cover the span from the smallest to the largest non-negative index.
    // For example indices 4 and 7 fetch rows 4 to 7, and row 7 sits at offset 3 of the local
    // arrays.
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
    // No entry with a non-negative index value: the outputs are left as they are.
    if (maxIdx < 0) return;

    double[] llb = null;
    double[] lub = null;
    int[] rmatbeg = null;
    int[] rmatind = null;
    double[] rmatval = null;
    // lb and ub come from one fetch, so both buffers exist if either output is requested.
    if (doBounds) {
      // Both local bound arrays are made even if only one output is wanted, because _getRows fills
      // them only as a pair.
      llb = new double[maxIdx - minIdx + 1];
      lub = new double[maxIdx - minIdx + 1];
    }
    // Terms are fetched only when rowCoefs is given; linCom or vars alone do not trigger the
    // fetch.
    if (doLinCom && rowCoefs != null) {
      int nz = _getRowNZnum(minIdx, maxIdx);
      rmatbeg = new int[maxIdx-minIdx+2];
      rmatind = new int[nz];
      rmatval = new double[nz];
    }
    // Fetches the whole span in one native call.
    _getRows(minIdx, maxIdx, llb, lub, rmatbeg, rmatind, rmatval);
    if (lb != null) {
      for (int i = i1; i < i2; ++i) {
        int value = ri[i].getIndexValue();
        // Entries with a negative index leave their output slot unchanged.
        if (value >= 0)
          lb[i - i1] = llb[value - minIdx];
      }
    }
    if (ub != null){
      for (int i = i1; i < i2; ++i) {
        int value = ri[i].getIndexValue();
        if (value >= 0)
          ub[i - i1] = lub[value - minIdx];
      }
    }
    if (doLinCom && rowCoefs != null){
      // iterate over retrieved constraints
      for (int i = i1; i < i2; ++ i) {
        int idxc = ri[i].getIndexValue()-minIdx;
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
    // Sizes the buffers from a count query, then fetches columns i1 to i2 into them.
    int nz = _getColumnNZnum(i1, i2);
    rmatind[0] = new int[nz];
    rmatval[0] = new double[nz];
    _getColumns(i1, i2, ci, rmatind[0], rmatval[0]);
  }

  void getSOSs(int i1, int i2, byte[] types, int[] sosBeg,
               int[][] sosInd, double[][] sosVal)
    throws IloException {
    // Sizes the buffers from a count query, then fetches sets i1 to i2.
    int nz = _getSOSNZnum(i1, i2);
    sosInd[0] = new int[nz];
    sosVal[0] = new double[nz];
    _getSOSs(i1, i2, types, sosBeg, sosInd[0], sosVal[0]);
  }

  void getCpxSOSs(int i1, int i2, byte[] types,
                  CpxNumVar[][] sosInd,
                  double[][] sosVal)
    throws IloException {
    // Reads sets i1 to i2 in one call and splits the flat arrays per set. For example begin
    // entries {0, 2, 5} give set 0 members 0 and 1, and set 1 members 2 to 4.
    int ni = i2-i1+1;
    int sosBeg[] = new int[ni+1];
    int[][] sosLocInd = new int[1][];
    double[][] sosLocVal = new double[1][];
    getSOSs(i1, i2, types, sosBeg, sosLocInd, sosLocVal);
    // split the flat SOS arrays into one array per set
    for (int i = 0; i < ni; ++i){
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
    // Returns the native type code of a parameter.
    _getParamType(which, result);
    return result[0];
  }
  void setIntParam(int pnum, int pval) throws IloException {
    // Parameter 1062 is spread over three parameters. Value 5 sets 1062, 1063 and 2025 to 5, 0 and
    // 5; value 6 sets them to 6, 0 and 0; any other value sets all three to that value.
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
    // Reads one integer parameter through a one-element holder.
    int[] result = new int[1];
    _getIntParam(pnum, result);
    return result[0];
  }

  int minIntParam(int pnum) throws IloException {
    // Minimum, maximum and default values come from one native info call that is given only the
    // slot for the wanted value.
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
    // Long parameters have their own native setter.
    _setLongParam(pnum, pval);
  }

  long getLongParam(int  pnum) throws IloException {
    // Reads one long parameter through a one-element holder.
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
    // Booleans are stored as integer parameters, true as 1 and false as 0.
    return v ? 1: 0;
  }

  static boolean intToBool(int v) {
    // Any non-zero value reads as true.
    return (v != 0) ? true : false;
  }

  boolean isBoolParam(int pnum)
    throws IloException {
    // A parameter is boolean only if it is registered as an IloCplex.BooleanParam; unknown numbers
    // give false.
    IloCplex.Param p = IloCplex.Param.findParam(pnum);
    if (p == null)
      return false;
    else return (p instanceof IloCplex.BooleanParam);
  }

  void setBoolParam(int pnum, boolean pval) throws IloException {
    // Boolean parameters go through setIntParam, so the special case for 1062 applies to them too.
    setIntParam(pnum, boolToInt(pval));
  }

  boolean getBoolParam(int pnum) throws IloException {
    int val = getIntParam(pnum);
    return intToBool(val);
  }

  void setDoubleParam(int pnum, double pval) throws IloException {
    // Double parameters are passed to the native setter unchanged.
    _setDoubleParam(pnum, pval);
  }

  double getDoubleParam(int pnum) throws IloException {
    // Reads one double parameter through a one-element holder.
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
    // _setStringParam chooses the byte encoding for the parameter.
    _setStringParam(pnum, pval);
  }

  String getStringParam( int pnum) throws IloException {
    // _getStringParam decodes the native buffer with the encoding that matches the parameter.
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
    // Reads the current parameter values through extractFrom.
    IloCplex.ParameterSet cps = new IloCplex.ParameterSet();
    cps.extractFrom(this);
    return cps;
  }

  void setParameterSet(IloCplex.ParameterSet cps) throws IloException {
    // Applies the set through applyTo.
    cps.applyTo(this);
  }

  /**
   * Owns one native parameter-set handle, created in the constructor and freed by end. The
   * _disposed flag lets end run more than once while freeing only once, and callers end it in a
   * finally block.
   */
  private static class ParamSet {
    private final CplexI _cpx;
    private final long    _ps;
    private boolean _disposed = false;
    public ParamSet(CplexI cpx) throws IloException {
      _cpx = cpx;
      _ps = newParamSet();
    }
    /**
     * The handle is freed through a one-element array, as the native free call expects.
     */
    public void end() throws IloException {
      if (!_disposed){
        _disposed = true;
        long handle[] = new long[1];
        handle[0] = _ps;
        _cpx.CALL(CPXparamsetfree(_cpx.getEnv(), handle));
      }
    }

    private long newParamSet() throws IloException {
      int[] status = new int[1];
      // The creation status is checked before the handle is returned.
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
      // Values come back in a 512-byte buffer and are decoded with the same encoding rule as the
      // environment's string parameters.
      byte[] res = new byte[512];
      _cpx.CALL(CPXparamsetgetstr(_cpx.getEnv(), _ps, p, res));
      return _cpx.strParam2String(p, res);
    }

    void read(String str) throws IloException {
      // The text is encoded with its terminating zero byte.
      byte[] bstr = getBytes( str );
      _cpx.CALL(CPXparamsetreadcopy(_cpx.getEnv(), _ps, bstr));
    }

    int[] getIDs() throws IloException {
      // Reads at most 1000 parameter ids; a negative status throws, and the result is trimmed to
      // the reported count.
      int size[] = new int[1];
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
      // Each parameter is added to the native set by its type; an unknown type code throws.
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
    // The native set lives only for this write and is freed even when applying or writing fails.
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
    // The file is read into a temporary native set, and each id found is copied into a new Java
    // set by its native type.
    ParamSet pset = new ParamSet(this);
    try {
      pset.read(filename);
      int[] ids = pset.getIDs();
      for (int i = 0 ; i < ids.length ; i++) {
        int pid = ids[i];
        // native parameter types: 1 int, 4 long, 2 double, 3 string
        switch (getParamType(pid)) {
          case 1:
            // Native integer parameters registered as boolean come back as Boolean values.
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

  /**
   * The cache is filled only when an objective value is available, and it only grows, so it may
   * stay longer than the column count. _error is saved and restored because a failing objective
   * query writes a message into it.
   */
  void fillXcache() throws IloException {
    double[] objValue = new double[]{0.0};
    String   msg      = _error;
    // mutable error message has to be restored afterwards
    int status =CPXgetobjval(_env, _lp, objValue);
    if (status == 0) {
      int numCols = getNcols();
      if (_xCache == null || _xCache.length < numCols) {
        _xCache = new double[numCols];
      }
      CALL(CPXgetx(_env, _lp, _xCache, 0, numCols-1));
    }
    _error = msg;
  }

  /**
   * Throws through CALL when no objective value is available. Otherwise it returns the cache as
   * filled by the last fillXcache.
   */
  double[] getXcache() throws IloException {
    double[] objValue = new double[]{0.0};
    CALL(CPXgetobjval(_env, _lp, objValue));
    return _xCache;
  }

  // CLASS INVARIANT VIOLATORS
  private final void invalidate() {
    // Marks the five cached solution arrays stale; _xCache is not touched here and is refreshed
    // only by fillXcache.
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

  /**
   * Maps each constraint passed to the last conflict refinement to its group number; getConflict
   * looks groups up here.
   */
  private HashMap<IloConstraint, Integer> _grpMap;
  /**
   * Root node of the goal-driven search; it is set only for the duration of solve(master, g).
   */
  private CpxNode              _rootNode;
  /**
   * One list per thread for global cuts made by goals; it exists only during a goal-driven solve.
   */
  private ArrayList[]          _globalCuts;
  /**
   * True when the default search is switched off; useDefaultSearch returns its inverse.
   */
  private boolean              _usesEval;

  private final double[] getSlackArray()
  throws IloException
  {
     // Key -1 marks the current solution. The array gets one extra slot, so a model with no rows
     // still has an array while the fetch range 0 to -1 is empty.
     if (!_slack.isValid(-1)) {
        int nnz = getNrows();
        _slack.resize(nnz+1);
        CALL(CPXgetslack(_env,_lp,_slack.getArray(), 0, nnz-1));
        _slack.validate(-1);
     }
     return _slack.getArray();
  }

  private final double[] getQCSlackArray()
  throws IloException
  {
     // Same scheme as getSlackArray, for quadratic-constraint slacks.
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
     // Keyed by pool index si, so asking for another solution refetches and a repeat ask for the
     // same one reuses the array.
     if (!_solnpoolX.isValid(si)) {
        int ncols = getNcols();
        _solnpoolX.resize(ncols+1);
        CALL(CPXgetsolnpoolx(_env, _lp, si, _solnpoolX.getArray(), 0, ncols-1));
        _solnpoolX.validate(si);
     }
     return _solnpoolX.getArray();
  }

  private final double[] getSolnPoolSlackArray(int si) throws IloException
  {
     // Pool-solution row slacks, cached per index as in getSolnPoolXArray.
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
     // Pool-solution quadratic-constraint slacks, cached per index.
     if (!_solnpoolQCSlack.isValid(si)) {
        int nqcs = getNQCs();
        _solnpoolQCSlack.resize(nqcs+1);
        CALL(CPXgetsolnpoolqconstrslack(_env,_lp, si, _solnpoolQCSlack.getArray(),0, nqcs-1));
        _solnpoolQCSlack.validate(si);
     }
     return _solnpoolQCSlack.getArray();
  }

  /**
   * Base for the operation handles. start installs callbacks and saved parameter changes through
   * init and undoParam, and finit undoes both. Subclasses call finit from stop and again from
   * finally, and the resetting of counters and flags makes the repeat do nothing.
   */
  abstract static class DefaultAsyncHandle implements IloCplex.AsyncHandle {
    protected final CplexI cpx;
    /**
     * Callbacks bit set by init and cleared by finit.
     */
    private int cflags;

    /**
     * Native handle of an asynchronous run; empty for synchronous ones.
     */
    protected long[] handle;
    /**
     * Saved parameter number and value for finit to restore; there is room for one entry.
     */
    private final int[] pnum;
    private final int[] pval;
    private int pcnt;

    protected final boolean isAsync;

    public static final int Callbacks = 1;

    /**
     * No work starts here; start methods in subclasses do it.
     */
    protected DefaultAsyncHandle(CplexI cpx, boolean isAsync) {
      this.cpx = cpx;
      this.cflags = 0;
      pnum=new int[1];
      pval=new int[1];
      pcnt = 0;
      this.isAsync=isAsync;
    }

    protected long[] checkHandle() throws IloException {
      // A missing or zero handle throws status 1003.
      if(handle != null && handle[0] != 0) return handle;
      else throw new CpxException(1003,"Cannot join a null handle");
    }

    @Override
    public boolean test() throws IloException {
      // Synchronous handles report false, since the work finished inside start or stop.
      if(isAsync) {
        int[] tval=new int[1];
        int r = cpx.asynctab.asynctest(checkHandle()[0], tval);
        cpx.CALL(r);
        return tval[0] != 0;
      } else return false;
    }

    @Override
    public void kill() throws IloException {
      // Asks the async table to stop the run; synchronous handles ignore the call.
      if(isAsync) {
        int r=cpx.asynctab.kill(checkHandle()[0]);
        cpx.CALL(r);
      }
    }
    @Override
    public abstract void join() throws IloException;

    public synchronized void init(int flags) throws IloException {
      // Callbacks are installed only when the flag asks for it, and the bit records that finit
      // must uninstall them.
      if((flags & Callbacks) != 0) {
        cpx.initCallbacks();
        cflags |= Callbacks;
      }
    }
    public synchronized void undoParam(int num, int val) {
      // Records one parameter to restore in finit.
      pnum[pcnt]=num;
      pval[pcnt]=val;
      pcnt++;
    }
    public final synchronized void finit() throws IloException {
      // Restores saved parameters first, then callbacks. Counters and flags are cleared so a
      // second call does nothing.
      for(int i=0;i < pcnt;i++)
        CPXsetintparam(cpx._env,pnum[i],pval[i]);
      pcnt=0;
      if((cflags & Callbacks) != 0) {
        cpx.finitCallbacks();
        cflags &= ~Callbacks;
      }
    }
  }

    
    private final boolean getStatusAfterSolve ()
        throws IloException
    {
        // A solve counts as successful when a primal feasible solution exists.
        return this.isPfeas();
    }

    /**
     * Runs one solve, choosing the native optimizer from the problem type; synchronous solves run
     * inside start, asynchronous ones are joined in stop.
     */
    static final class SolveHandle
        extends DefaultAsyncHandle
        implements IloCplex.SolveHandle
    {
        private boolean result          = false;
        private int     what            = 0;
        /**
         * Set when the asynchronous MIP run is distributed, so stop joins with the matching call.
         */
        private boolean distmip         = false;
        // save return value from any cpxX call, which is not 0 on error.
        // Must check callStatus before using it
        private int     callStatus      = 0;

        // 'enum' types for the type of optimizer to be started
        private static final int JOIN_LPOPT         = 1;
        private static final int JOIN_QPOPT         = 2;
        private static final int JOIN_MIPOPT        = 3;
        private static final int JOIN_HYBBAROPT     = 4;

        /**
         * Defaults to an empty array, which makes a multi-objective solve pass no parameter sets;
         * setParams replaces it.
         */
        private IloCplex.ParameterSet[] paramsets = new IloCplex.ParameterSet[0];

        public SolveHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start() throws IloException {
            // Asynchronous solves need the async table, which exists only for instances built with
            // async.
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            if (paramsets == null) {
                throw new CpxRuntimeException();
            }
            // Order of preparation: names are flushed and caches dropped, the problem type reset,
            // callbacks installed, then the priority order installed before filters.
            cpx.flushNames();
            cpx.invalidate();
            cpx.origProbType();
            init(Callbacks);
            cpx._ord.install(cpx);
            cpx.flushFilters();

            // evaluate the type of optimization to be done
            int probtype = Cplex.CPXgetprobtype(cpx._env, cpx._lp);

            // Multi-objective models can only be solved synchronously; each non-null Java set
            // becomes a native set whose handle is passed by position.
            if (cpx.isMultiObj()) {
                // multi-objective model
                if (isAsync) {
                    throw new IloException("Not Implemented!");
                }
                ParamSet[] cpxparamsets = new ParamSet[paramsets.length];
                // Every ParamSet built here is ended in the finally, whether applying a set or the
                // optimization throws, or the optimization returns.
                try {
                    for (int i = 0; i < paramsets.length; i++) {
                        if (paramsets[i] != null) {
                            ParamSet pset = new ParamSet(cpx);
                            cpxparamsets[i] = pset;
                            pset.apply(paramsets[i]);
                        }
                    }
                    long[] cpxparamsetsPtr = null;
                    // Positions with no set keep handle 0 in the pointer array.
                    if (cpxparamsets.length > 0) {
                        cpxparamsetsPtr = new long[cpxparamsets.length];
                        for (int i = 0; i < cpxparamsets.length; i++) {
                            if (cpxparamsets[i] != null) {
                                cpxparamsetsPtr[i] = cpxparamsets[i].getHandle();
                            }
                        }
                    }
                    callStatus = Cplex.CPXmultiobjopt(cpx._env, cpx._lp, cpxparamsetsPtr);
                } finally {
                    for (int i = 0; i < cpxparamsets.length; i++) {
                        if (cpxparamsets[i] != null) {
                            cpxparamsets[i].end();
                        }
                    }
                }
            }
            else if (probtype != 1 && probtype != 7 && probtype != 11)
            {
                // With sifting as root algorithm, use the sifting subproblem
                // algorithm as QP method
                if (probtype == 5) {
                    // For type 5 the current value of 1063 is saved for finit to restore. When
                    // 1062 is 5, 1063 is set to the sifting algorithm's value for this run.
                    int algorithm_i[] = new int[1];
                    int qpmethod_i[] = new int[1];
                    int sifting_opt_i[] = new int[1];	

                    Cplex.CPXgetintparam(cpx._env, 1062, algorithm_i);
                    Cplex.CPXgetintparam(cpx._env, 1063, qpmethod_i);
                    undoParam(1063, qpmethod_i[0]);

                    if (algorithm_i[0] == 5) {
                        Cplex.CPXgetintparam(cpx._env,IloCplex.Param.Sifting.Algorithm.getValue(),sifting_opt_i);
                        Cplex.CPXsetintparam(cpx._env, 1063, sifting_opt_i[0]);
                    }

                    if (isAsync) {
                        long[] ls = {0L};
                        what = JOIN_QPOPT;
                        callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                        cpx.CALL(callStatus);
                        handle = ls;
                    }
                    else {
                        callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                    }
                }
                else if (probtype == 10) {
                    // For type 10, 1062 values 4 and 0 run the hybrid barrier call with -1; other
                    // values run the QP call.
                    int algorithm[] = new int[1];
                    Cplex.CPXgetintparam(cpx._env, 1062, algorithm);
                    if (algorithm[0] == 4
                        || algorithm[0] == 0)
                    {
                        if (isAsync) {
                            long[] ls = {0L};
                            what = JOIN_HYBBAROPT;
                            callStatus = cpx.asynctab.hybbaropt_async(cpx._env,
                                                                      cpx._lp,
                                                                      -1,
                                                                      ls);
                            cpx.CALL(callStatus);
                            handle = ls;
                        }
                        else {
                            callStatus = Cplex.CPXhybbaropt(cpx._env, cpx._lp, -1);
                        }
                    }
                    else {
                        if (isAsync) {
                            long[] ls = {0L};
                            what = JOIN_QPOPT;
                            callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                            cpx.CALL(callStatus);
                            handle = ls;
                        }
                        else {
                            callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                        }
                    }
                }
                else {
                    // Other continuous types run the LP optimizer.
                    if (isAsync) {
                        long[] ls = {0L};
                        what = JOIN_LPOPT;
                        callStatus = cpx.asynctab.lpopt_async(cpx._env, cpx._lp, ls);
                        cpx.CALL(callStatus);
                        handle = ls;
                    }
                    else {
                        callStatus = Cplex.CPXlpopt(cpx._env, cpx._lp);
                    }
                }
            }
            else {
                // MIP problem
                if (isAsync) {
                    // MIP problems use the distributed call when a virtual machine configuration
                    // is present, and distmip records that choice for stop.
                    long[] ls = new long[1];
                    what = JOIN_MIPOPT;
                    if (cpx.hasVMConfig()) {
                        callStatus = cpx.asynctab.distmipopt_async(cpx._env, cpx._lp, ls);
                        distmip = true;
                    }
                    else {
                        callStatus = cpx.asynctab.mipopt_async(cpx._env, cpx._lp, ls);
                    }
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    if (cpx.hasVMConfig()) {
                        callStatus = Cplex.CPXdistmipopt(cpx._env, cpx._lp);
                    }
                    else {
                        callStatus = Cplex.CPXmipopt(cpx._env, cpx._lp);
                    }
                }
            }

        } // end of start()

        public boolean stop() throws IloException {
            // Asynchronous runs are joined with the call matching what start launched. Afterwards
            // callbacks are removed, the solution cached, the status mapped and callback errors
            // rethrown.
            try {
                if (isAsync) {
                    int status = 0;
                    switch(what) {
                      case JOIN_LPOPT:     status = cpx.asynctab.lpopt_join(checkHandle());       break;
                      case JOIN_QPOPT:     status = cpx.asynctab.qpopt_join(checkHandle());       break;
                      case JOIN_MIPOPT:    status = (distmip ? cpx.asynctab.distmipopt_join(checkHandle())
                                                      : cpx.asynctab.mipopt_join(checkHandle())); break;
                      case JOIN_HYBBAROPT: status = cpx.asynctab.hybbaropt_join(checkHandle());   break;
                      default: throw new CpxException(1003, "Invalid state");
                    }
                    cpx.CALL(status);
                }

                // Callbacks are removed before results are read, so no callback state lingers if
                // fillXcache or setStatus throws.
                finit();

                cpx.fillXcache();
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();
            } finally {
                finit();
            }

            // The result is primal feasibility, read after the cleanup in finally.
            result = cpx.getStatusAfterSolve();
            return result;

        } // end of stop()

        public void join() throws IloException {
            // Waits for completion and discards the boolean result.
            joinSolve();
        }

        public boolean joinSolve() throws IloException {
            // Synchronous handles already ran stop, so they return the stored result.
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }

        void setParams(IloCplex.ParameterSet[] paramsets) throws IloException {
            // Parameter sets are allowed only for multi-objective models, and their count must be
            // zero or equal to the number of priorities; null keeps the empty default.
            boolean mo = cpx.isMultiObj();
            if (paramsets != null) {
                if (!mo) {
                    throw new IloException("the paramsets argument can only be specified for a multi-objective model");
                }
                int numprios = cpx.getNumPrios();
                if (paramsets.length > 0 && paramsets.length != numprios) {
                    throw new IloException(String.format("the length of paramsets (%d) must be equal to the number of priorities (%d)", paramsets.length, numprios));
                }
                this.paramsets = paramsets;
            }
        }
    }

    boolean solve() throws IloException {
        // Solves without per-priority parameter sets.
        return solve((IloCplex.ParameterSet[])null);
    }

    boolean solve(IloCplex.ParameterSet[] paramsets) throws IloException {
        // Runs a synchronous handle; finit in finally undoes callbacks and parameters even when
        // start throws.
        SolveHandle h = new SolveHandle(this, false);
        try {
            h.setParams(paramsets);
            h.start();
            h.stop();
        } finally {
            h.finit();
        }
        return isPfeas();
    }

    private static int getArrayLength(double[] arr) {
        // Returns -1 for null, so a check involving a null array is skipped.
        return (arr != null ? arr.length : -1);
    }

    private static int getArrayLength(boolean[] arr) {
        return (arr != null ? arr.length : -1);
    }

    private static <T> int getArrayLength(T[] arr) {
        return (arr != null ? arr.length : -1);
    }

    private static void checkInputOutputArrayPair(int inlen, int outlen,
                                                  String inname,
                                                  String outname) throws IloException
    {
        // Passes when either length is -1. For example 5 input variables with a 3-entry output
        // array throw.
        if (inlen >= 0 && outlen >= 0 && inlen > outlen) {
            String msg = String.format("the length of the '%s' output array (%d)" +
                                       " must be greater than or equal to the length" +
                                       " of the '%s' input array (%d)",
                                       outname, outlen, inname, inlen);
            throw new IloException(msg);
        }
    }

    void basicPresolve(IloNumVar[] vars, double[] redlb,
                        double[] redub, IloRange[] rng,
                        boolean[] rstat) throws IloException {
        checkInputOutputArrayPair(getArrayLength(vars), getArrayLength(redlb), "var", "redlb");
        checkInputOutputArrayPair(getArrayLength(vars), getArrayLength(redub), "var", "redub");
        checkInputOutputArrayPair(getArrayLength(rng), getArrayLength(rstat), "rng", "rstat");

        // Native presolve fills dense per-column bounds and per-row flags; the results are then
        // picked out for the given variables and ranges.
        int ncols = getNcols();
        int nrows = getNrows();
        double[] rl = new double[ncols];
        double[] ru = new double[ncols];
        int[] cs = new int[nrows];
        CALL(Cplex.CPXbasicpresolve(_env, _lp, rl, ru, cs));

        if(vars != null && redlb != null) {
            for(int i = 0; i < vars.length; ++i) {
                redlb[i] = rl[((CpxNumVar)vars[i]).getVarIndexValue()];
            }
        }
        if(vars != null && redub != null) {
            for(int i = 0; i < vars.length; ++i) {
                redub[i] = ru[((CpxNumVar)vars[i]).getVarIndexValue()];
            }
        }
        if(rng != null && rstat != null) {
            for(int i = 0; i < rng.length; ++i) {
                rstat[i] = cs[((CpxRange)rng[i]).getIndexValue()] != 0;
            }
        }
    }

    /**
     * Runs populate the same way SolveHandle runs a solve.
     */
    static final class PopulateHandle
        extends DefaultAsyncHandle
        implements IloCplex.PopulateHandle
    {
        private boolean result = false;
        private int callStatus = 0;

        public PopulateHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start() throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            // Unlike SolveHandle, names are not flushed, and the problem type is reset only after
            // filters are flushed.
            cpx.invalidate();
            init(Callbacks);
            cpx._ord.install(cpx);
            cpx.flushFilters(); // after _ord.install
            cpx.origProbType();
            if (isAsync) {
                long[] ls = {0L};
                callStatus = cpx.asynctab.populate_async(cpx._env, cpx._lp, ls);
                cpx.CALL(callStatus);
                handle = ls;
            }
            else {
                callStatus = Cplex.CPXpopulate(cpx._env, cpx._lp);
            }
        }

        /**
         * Same completion sequence as SolveHandle.stop.
         */
        public boolean stop() throws IloException {
            try {
                if (isAsync) {
                    int status = cpx.asynctab.populate_join(checkHandle());
                    cpx.CALL(status);
                }

                finit();

                cpx.fillXcache();
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();

            } finally {
                finit();
            }

            result = cpx.getStatusAfterSolve();
            return result;
        }

        public void join() throws IloException {
            joinPopulate();
        }

        public boolean joinPopulate() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }

    void populate () throws IloException {
        PopulateHandle h = new PopulateHandle(this, false);
        try {
            h.start();
            h.stop();
        } finally {
            h.finit();
        }
    }

    /**
     * Solves the fixed problem built from a pool solution. Besides the base handle's callback
     * handling, it calls initCallbacks in start and finitCallbacks in stop directly.
     */
    static final class SolveFixedHandle
        extends DefaultAsyncHandle
        implements IloCplex.SolveFixedHandle
    {
        private boolean result = false;
        private int probtype = -1;
        private int callStatus = 0;

        public SolveFixedHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start(int soln) throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            cpx.invalidate();
            cpx.initCallbacks(); // prepare callbacks for the new solve

            // Models with quadratic constraints are rejected. A quadratic objective switches to
            // type 8, anything else to type 3, using pool solution soln.
            if (cpx.isQC()) {
                throw new CpxException(-1, "solveFixed not allowed for models with quadratic constraints");
            }
            else if (cpx.isQO()) {
                cpx.CALL(Cplex.CPXchgprobtypesolnpool (cpx._env, cpx._lp,
                                                       8,
                                                       soln));
            }
            else {
                cpx.CALL(Cplex.CPXchgprobtypesolnpool (cpx._env, cpx._lp,
                                                       3,
                                                       soln));
            }

            // The type after the change selects the QP or LP optimizer, and stop uses the same
            // stored value to join.
            probtype = Cplex.CPXgetprobtype(cpx._env, cpx._lp);
            if (probtype == 8) {
                if (isAsync) {
                    long[] ls = new long[1];
                    callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                }
            }
            else {
                if (isAsync) {
                    long[] ls = new long[1];
                    callStatus = cpx.asynctab.lpopt_async(cpx._env, cpx._lp, ls);
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    callStatus = Cplex.CPXlpopt(cpx._env, cpx._lp);
                }
            }
        }

        public boolean stop() throws IloException {
            try {
                if (isAsync) {
                    int status = 0;
                    if (probtype == 8) {
                        status = cpx.asynctab.qpopt_join(checkHandle());
                    }
                    else {
                        status = cpx.asynctab.lpopt_join(checkHandle());
                    }
                    cpx.CALL(status);
                } // if (isAsync)

                finit();

                // Direct counterpart of the initCallbacks call in start.
                cpx.finitCallbacks();

                cpx.fillXcache();
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();

            } finally {
                finit();
            }

            result = cpx.getStatusAfterSolve();
            return result;
        }

        public void join() throws IloException {
            joinSolveFixed();

        }

        public boolean joinSolveFixed() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }

    void solveFixed(int soln) throws IloException {
        // Runs a synchronous handle and always finishes it in finally.
        SolveFixedHandle sfh = new SolveFixedHandle(this, false);
        try {
            sfh.start(soln);
            sfh.stop();
        } finally {
            sfh.finit();
        }
    }

    static int truncateLong(long i) {
        // Clamps to the int range, for example 3000000000 becomes Integer.MAX_VALUE.
        if (i > (long)Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        else if (i < (long)Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        else {
            return (int)i;
        }
    }

    /**
     * Parameter numbers and values in the layout that the native tuning call takes. Each array has
     * one slot more than its count, so a zero count still gives a non-empty array.
     */
    static class CpxTuneArg {
        final int dcnt;
        final int[] dnum;
        final double[] dval;
        final int icnt;
        final int[] inum;
        final int[] ival;
        final int scnt;
        final int[] snum;
        final byte[][] sval; // must be byte[][] because of parameter type of CPXtuneparam

        public CpxTuneArg(int dcnt, int icnt, int scnt) {
            this.dcnt = dcnt;
            this.dnum = new int[dcnt + 1];
            this.dval = new double[dcnt + 1];

            this.icnt = icnt;
            this.inum = new int[icnt + 1];
            this.ival = new int[icnt + 1];

            this.scnt = scnt;
            this.snum = new int[scnt + 1];
            this.sval = new byte[scnt + 1][];
        }
    }

    /**
     * Counts the parameters by kind in one pass and fills them in a second. Booleans and longs go
     * into the integer arrays; longs are truncated to int.
     */
    CpxTuneArg getCpxTuneArg(IloCplex.ParameterSet paramset) {
        int dcnt = 0;
        int icnt = 0;
        int scnt = 0;
        if (paramset != null) {
            for (Iterator it = paramset.iterator(); it.hasNext();) {
                IloCplex.Parameter p = (IloCplex.Parameter) it.next();
                switch (p.getType()) {
                    case 0: // int
                        icnt++;
                        break;
                    case 1: // double
                        dcnt++;
                        break;
                    case 2: // boolean
                        icnt++;
                        break;
                    case 3: // string
                        scnt++;
                        break;
                    case 4: // long
                        icnt++;
                        break;
                }
            }
        }
        CpxTuneArg cta = new CpxTuneArg(dcnt, icnt, scnt);

        int idx_d = 0;
        int idx_i = 0;
        int idx_s = 0;
        if (paramset != null) {
            for (Iterator it = paramset.iterator(); it.hasNext();) {
                IloCplex.Parameter p = (IloCplex.Parameter) it.next();
                switch (p.getType()) {
                    case 0: // int
                        cta.inum[idx_i] = ((IloCplex.IntParameter)p).getKey().getValue();
                        cta.ival[idx_i] = ((IloCplex.IntParameter)p).getValue();
                        ++idx_i;
                        break;
                    case 1: // double
                        cta.dnum[idx_d] = ((IloCplex.DoubleParameter)p).getKey().getValue();
                        cta.dval[idx_d] = ((IloCplex.DoubleParameter)p).getValue();
                        ++idx_d;
                        break;
                    case 2: // boolean
                        cta.inum[idx_i] = ((IloCplex.BooleanParameter)p).getKey().getValue();
                        cta.ival[idx_i] = boolToInt(((IloCplex.BooleanParameter)p).getValue());
                        ++idx_i;
                        break;
                    case 3: // string
                        cta.snum[idx_s] = ((IloCplex.StringParameter)p).getKey().getValue();
                        cta.sval[idx_s] = getBytes(((IloCplex.StringParameter)p).getValue());
                        ++idx_s;
                        break;
                    case 4: // long
                        cta.inum[idx_i] = ((IloCplex.LongParameter)p).getKey().getValue();
                        cta.ival[idx_i] = truncateLong(((IloCplex.LongParameter)p).getValue());
                        ++idx_i;
                        break;
                }
            }
        }
        // The counts from both passes must agree, otherwise a runtime exception is thrown.
        if (cta.dcnt == idx_d && cta.icnt == idx_i && cta.scnt == idx_s) {
            return cta;
        }
        else throw new CpxRuntimeException();
    }

    static final class TuneParamHandle
        extends DefaultAsyncHandle
        implements IloCplex.TuneParamHandle
    {
        private int result = 0;
        private final int[] tunestat = new int[1];
        private int callStatus = 0;

        public TuneParamHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start(IloCplex.ParameterSet params) throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            // The tuning callback's state from an earlier run is cleared before tuning starts.
            CpxTuneArg cta = cpx.getCpxTuneArg(params);
            cpx.clearTuningCallback();
            if (isAsync) {
                // Asynchronous tuning rejects string parameters and passes no string values.
                if (cta.scnt > 0) {
                    throw new CpxException(1811,
                            "Asynchronous tuning of string parameters not supported");
                }
                long[] ls = {0L};
                callStatus = cpx.asynctab.tuneparam_async(cpx._env, cpx._lp,
                                                          cta.icnt, cta.inum,
                                                          cta.ival,
                                                          cta.dcnt, cta.dnum,
                                                          cta.dval,
                                                          cta.scnt, cta.snum,
                                                          null,
                                                          ls);
                cpx.CALL(callStatus);
                handle = ls;
            }
            else {
                callStatus = Cplex.CPXtuneparam(cpx._env, cpx._lp,
                                                cta.icnt, cta.inum,
                                                cta.ival,
                                                cta.dcnt, cta.dnum,
                                                cta.dval,
                                                cta.scnt, cta.snum,
                                                cta.sval,
                                                tunestat);
            }
        }

        /**
         * Joins if asynchronous, removes callbacks, rethrows callback errors and checks the tuning
         * call's own status, then returns the tuning result code.
         */
        public int stop() throws IloException {
            try {
                if (isAsync) {
                    int status = cpx.asynctab.tuneparam_join(checkHandle(), tunestat);
                    cpx.CALL(status);
                }
                finit();

                // An exception thrown in the tuning callback comes back as it does from a solve.
                cpx.checkCallbacks();
                // check return status of the tuning call
                cpx.CALL(callStatus);

            } finally {
                finit();
            }
            result = tunestat[0];
            return result;
        }

        public void join() throws IloException {
            joinTuneParam();
        }

        public int joinTuneParam() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }


    public int tuneParam(IloCplex.ParameterSet params) throws IloException {
        // Runs tuning synchronously and finishes the handle in finally.
        TuneParamHandle h = new TuneParamHandle(this, false);
        try {
            h.start(params);
            return h.stop();
        } finally {
            h.finit();
        }
    }

    /** As initCallbacks does for a solve, the tuning callback's state of an earlier run is cleared. */
    void clearTuningCallback() {
        CpxCallback tcb = _cb[CpxCallback.Type.Tuning];
        if (tcb != null) {
            tcb._abort = false;
            tcb._exception = null;
            tcb._throwable = null;
        }
    }

    int tuneParam(String[] probnames, IloCplex.ParameterSet params)
        throws IloException
    {
        // Tunes over problem files instead of the loaded model, synchronously. Each file name is
        // encoded with its zero terminator, and file types are passed as null.
        CpxTuneArg cta = getCpxTuneArg(params);
        clearTuningCallback();
        int pcnt = probnames.length;
        byte[][] probnames_s = new byte[pcnt][];
        for (int i = 0; i < pcnt; i++) {
            probnames_s[i] = getBytes(probnames[i]);
        }
        int[] tunestat = new int[1];
        int status = CPXtuneparamprobset(_env, pcnt, probnames_s, (byte[][]) null,
                                         cta.icnt, cta.inum, cta.ival,
                                         cta.dcnt, cta.dnum, cta.dval,
                                         cta.scnt, cta.snum, cta.sval,
                                         tunestat);
        // An exception thrown in the tuning callback comes back as it does from a model tuning.
        checkCallbacks();
        CALL(status);
        return tunestat[0];
    }

    public double getObjValue()
        throws IloException
    {
        // Throws through CALL when no objective value is available.
        double[] objval = new double[1];
        _getObjValue(objval);
        return objval[0];
    }

    public double getBestObjValue()
        throws IloException
    {
        // For non-MIP problem types this gives ±bigReal, as set by _getBestObjValue.
        double[] objval = new double[1];
        _getBestObjValue(objval);
        return objval[0];
    }

    public double getMIPRelativeGap()
        throws IloException
    {
        // For non-MIP problem types this gives bigReal.
        double[] val = new double[1];
        _getMIPRelativeGap(val);
        return val[0];
    }

    public double getCutoff()
        throws IloException
    {
        // For non-MIP problem types this gives ±bigReal, as set by _getCutoff.
        double[] cutoff = new double[1];
        _getCutoff(cutoff);
        return cutoff[0];
    }




    public double[] getX(int first, int last)
        throws IloException
    {
        // Values come from the cached solution, not from a new native read. For example first 2
        // and last 4 give three values, and getXcache throws when no solution exists.
        double[] x = getXcache();
        double[] ret = new double[(last-first+1)];
        java.lang.System.arraycopy(x, first, ret, 0, last-first+1);
        return ret;
    }
    public double[] getPi(int first, int last)
        throws IloException
    {
        // Duals for rows first to last, read natively.
        double[] ret = new double[(last-first+1)];
        _getPi(first, last, ret);
        return ret;
    }
    public double[] getRowInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getRowInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getQCInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getQCInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getIndInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getIndInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getSOSInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getSOSInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getColInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getColInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getInfeasibilities(IloConstraint[] cts, int st, int len)
        throws IloException
    {
        double[] ret = new double[len];
        double[] sub;
        int i, j, n;
        int[] ind;
        // Row infeasibilities are read once for all rows and shared by every constraint.
        double[] row = getRowInfeasibilities(0, getNrows()-1);
        IntArray ia;
        ByteArray ba;

        for (i = 0; i < len; i++) {
            ia = new IntArray();
            ba = new ByteArray();
            // Each constraint is expanded into member indices and type codes by fillGroup. A
            // single member keeps its signed value; with several, the result is the largest
            // absolute value, for example -0.2 and 0.5 give 0.5.
            fillGroup(cts[i + st], ia, ba);
            n = ia.getSize();
            ind = ia.getArray();

            ret[i] = 0;
            sub = new double[1];
            sub[0] = 0;

            for (j = 0; j < n; j++) {
                // Codes 1 and 2 read column infeasibility, 3 a row, 4 a quadratic constraint, 5 an
                // SOS set and 6 an indicator.
                if ((ba.getArray()[j] == 1) ||
                    (ba.getArray()[j] == 2)) {
                    sub = getColInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 3) {
                    sub[0] = row[ind[j]];
                }
                else if (ba.getArray()[j] == 4) {
                    sub = getQCInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 5) {
                    sub = getSOSInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 6) {
                    sub = getIndInfeasibilities(ind[j], ind[j]);
                }
                if (n > 1) {
                    double val = Math.abs(sub[0]);
                    ret[i] = Math.max(val, ret[i]);
                }
                else {
                    ret[i] = sub[0];
                }
            }
        }
        return ret;
    }
    public double[] getReducedCosts(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        // Reduced costs for columns first to last, read natively.
        _getReducedCosts(first, last, ret);
        return ret;
    }
    public double[] getAX(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        // Row activities for rows first to last, read natively.
        _getAX(first, last, ret);
        return ret;
    }

    public IloCplex.BasisStatus getColumnBasis(CplexIndex var)
        throws IloException
    {
        // Fetches the full column basis on each call; codes 0 to 3 map to AtLower, Basic, AtUpper
        // and FreeOrSuperbasic, and anything else to NotABasicStatus.
        int[] base = new int[getNcols()];
        _getBase(base,null);
        switch (base[var.getIndex()]) {
          case 0: return IloCplex.BasisStatus.AtLower;
          case 1: return IloCplex.BasisStatus.Basic;
          case 2: return IloCplex.BasisStatus.AtUpper;
          case 3: return IloCplex.BasisStatus.FreeOrSuperbasic;
          default: return IloCplex.BasisStatus.NotABasicStatus;
        }
    }
    public IloCplex.BasisStatus[] getColumnBasis(CplexIndex ivar[], int st, int len)
        throws IloException
    {
        // One basis fetch serves all requested columns.
        int[] base = new int[getNcols()];
        _getBase(base,null);
        IloCplex.BasisStatus[] cstat = new IloCplex.BasisStatus[len];
        for (int i = 0; i < len; i++) {
            switch (base[ivar[i + st].getIndex()]) {
              case 0: cstat[i] = IloCplex.BasisStatus.AtLower;
                      break;
              case 1: cstat[i] = IloCplex.BasisStatus.Basic;
                      break;
              case 2: cstat[i] = IloCplex.BasisStatus.AtUpper;
                      break;
              case 3: cstat[i] = IloCplex.BasisStatus.FreeOrSuperbasic;
                      break;
              default: cstat[i] = IloCplex.BasisStatus.NotABasicStatus;
                       break;
            }
        }
        return cstat;
    }
    public IloCplex.BasisStatus getRowBasis(CplexIndex con)
        throws IloException
    {
        // Same mapping for a single row.
        int[] base = new int[getNrows()];
        _getBase(null,base);
        switch (base[con.getIndex()]) {
          case 0: return IloCplex.BasisStatus.AtLower;
          case 1: return IloCplex.BasisStatus.Basic;
          case 2: return IloCplex.BasisStatus.AtUpper;
          case 3: return IloCplex.BasisStatus.FreeOrSuperbasic;
          default: return IloCplex.BasisStatus.NotABasicStatus;
        }
    }
    public IloCplex.BasisStatus[] getRowBasis(CpxRange icon[], int st, int len)
        throws IloException
    {
        // One basis fetch serves all requested rows.
        int[] base = new int[getNrows()];
        _getBase(null,base);
        IloCplex.BasisStatus[] rstat = new IloCplex.BasisStatus[len];
        for (int i = 0; i < len; i++) {
            switch (base[icon[i + st].getIndexValue()]) {
                case 0: rstat[i] = IloCplex.BasisStatus.AtLower;
                        break;
                case 1: rstat[i] = IloCplex.BasisStatus.Basic;
                        break;
                case 2: rstat[i] = IloCplex.BasisStatus.AtUpper;
                        break;
                case 3: rstat[i] = IloCplex.BasisStatus.FreeOrSuperbasic;
                        break;
                default: rstat[i] = IloCplex.BasisStatus.NotABasicStatus;
                        break;
            }
        }
        return rstat;
    }

    public void setBasis(CplexIndex[] ivar, IloCplex.BasisStatus[] cstat,
                         int cst, int clen,
                         CplexIndex[] icon, IloCplex.BasisStatus[] rstat,
                         int rst, int rlen
                         )
        throws IloException
    {
        int j;
        // Status arrays cover every column and row, so statuses not given are kept.
        int colLen = getNcols();
        int rowLen = getNrows();
        int[] colStatus = new int[colLen];
        int[] rowStatus = new int[rowLen];
        // Without a current basis, start from all rows basic and all columns at lower bound.
        if (CPXgetbase(_env, _lp, colStatus, rowStatus) != 0) {
            for (j = 0; j < rowLen; ++j)
                rowStatus[j] = 1;
            for (j = 0; j < colLen; ++j)
                colStatus[j] = 0;
        }
        // cstat applies to columns and rstat to rows. Listed entries overwrite the fetched or
        // default statuses, unlisted ones keep them, and a later duplicate index wins.
        int end = cst + clen;
        for (j = cst; j < end; ++j) {
            colStatus[ivar[j].getIndex()] = cstat[j]._stat;
        }
        end = rst + rlen;
        for (j = rst; j < end; ++j) {
            rowStatus[icon[j].getIndex()] = rstat[j]._stat;
        }
        _setBase(colStatus, rowStatus);
    }

    void setStart(double[] x, double[] dj,
                  IloNumVar[] ivar, int st, int len,
                  double[] slack, double[] pi,
                  IloRange[] icon, int cst, int clen
                  )
        throws IloException
    {
        int i;
        // Index arrays are sized to the end position so their entries line up with the st and cst
        // offsets that _copyStart uses.
        int end = st+len;
        int[] ivarIndices = new int[end];
        for (i = st; i < end; i++) {
            ivarIndices[i] = ((CpxNumVar)ivar[i]).getVarIndexValue();
        }
        end = cst+clen;
        int[] iconIndices = new int[end];
        for (i = cst; i < end; i++) {
            iconIndices[i] = ((CpxRange)icon[i]).getIndexValue();
        }
        _copyStart(x, dj, ivarIndices, st, len,
                   slack, pi, iconIndices, cst,clen);
    }

   
    public int addMIPStart(IloNumVar[] vars, double[] vals,
                           int ist, int ilen, IloCplex.MIPStartEffort effort, String name
                           )
        throws IloException
    {
        // The new start's index is the count before the add.
        int cnt = getNMIPStarts();
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        int[] beg = new int[1];
        beg[0] = 0;
        int[] intef = new int[1];
        intef[0] = effort._value;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        if (name != null) {
            String[] msname = new String[1];
            msname[0] = name;
            // A single start is added with begin array {0}; a null name passes no name array.
            CALL(CPXaddmipstarts(_env,_lp,1,ilen,beg,ind,cvals,intef,msname));
        }
        else {
            CALL(CPXaddmipstarts(_env,_lp,1,ilen,beg,ind,cvals,intef,null));
        }
        return cnt;
    }

    public void changeMIPStart(int i, IloNumVar[] vars, double[] vals,
                               int ist, int ilen
                               )
        throws IloException
    {
        // Changes start i's values while passing no effort level.
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        int[] beg = new int[1];
        beg[0] = 0;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        int[] sindex = new int[1];
        sindex[0] = i;
        CALL(CPXchgmipstarts(_env, _lp, 1, sindex, ilen,
                             beg, ind, cvals, null));
    }

    public void changeMIPStart(int i, IloNumVar[] vars, double[] vals,
                               int ist, int ilen, IloCplex.MIPStartEffort effort
                               )
        throws IloException
    {
        // Same change but also sets the effort level.
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        int[] beg = new int[1];
        beg[0] = 0;
        int[] intef = new int[1];
        intef[0] = effort._value;
        int[] sindex = new int[1];
        sindex[0] = i;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        CALL(CPXchgmipstarts(_env, _lp, 1, sindex, ilen,
                             beg, ind, cvals, intef));
    }

    public void deleteMIPStarts(int sst, int len) 
        throws IloException
    {
        // Clamps the last index to the existing starts; with 3 starts, sst 1 and len 5 delete
        // starts 1 and 2.
        int  last = sst + len - 1;
        if (last >= getNMIPStarts())
            last = getNMIPStarts() - 1;
        CALL(CPXdelmipstarts(_env, _lp, sst, last));
    }
    public int getNMIPStarts() 
        throws IloException
    {
        return CPXgetnummipstarts(_env,_lp);
    }

    public String getMIPStartName(int which) 
        throws IloException
    {
        int[] surp = new int[1];
        surp[0] = 0;
        // The name lookup's status is checked through CALL.
        String[] rn = CPXgetmipstartname(_env,_lp, which, which, surp);
        CALL(surp[0]);
        return rn[0];
    }

    public int getMIPStartIndex(String name)
        throws IloException
    {
        // Throws through CALL when no start has that name.
        int[] which = new int[1];
        which[0] = 0;
        CALL(CPXgetmipstartindex(_env,_lp,name,which));
        return which[0];
    }

    public IloCplex.MIPStartEffort getMIPStart(int which,
                                               CplexIndex[] ivar,double[] vals,boolean[] defined)
        throws IloException
    {
        int[] cnt = new int[1];
        cnt[0] = 0;
        int[] intef = new int[1];
        intef[0] = 0;
        int[] pos = new int[1];
        pos[0] = 0;
        // The first call only queries the needed size, returned as a negative surplus.
        CPXgetmipstarts(_env,_lp,cnt,null,null,null,null,0,pos,which,which);
        
        int[] beg = new int[1];
        beg[0] = 0;
        double[] cvals = new double[-pos[0]];
        int[] ind = new int[-pos[0]];
        int j;
        
        CALL(CPXgetmipstarts(_env,_lp,cnt,beg,ind,cvals,intef,ind.length,pos,which,which));
        // Values are spread into dense per-column arrays. Variables missing from the start or not
        // extracted report 0 with defined false.
        int full = getNcols();
        double[] dvals = new double[full];
        boolean[] def = new boolean[full];
        for (j = 0; j < full; ++j)
            def[j] = false;
        for (j = 0; j < cnt[0]; ++j) {
            dvals[ind[j]] = cvals[j];
            def[ind[j]] = true;
        }
        if (ivar != null) {
            for (j = 0; j < ivar.length; ++j) {
                int vi = ivar[j].getIndex();
                if ((vi < 0) || !def[vi]) {
                    vals[j] = 0;
                    if (defined != null)
                        defined[j] = false;
                }
                else {
                    vals[j] = dvals[vi];
                    if (defined != null) 
                        defined[j] = true;
                }
            }
        }
        // Effort codes 0 to 5 map to the effort constants; any other code throws.
        switch (intef[0]) {
          case 0: return IloCplex.MIPStartEffort.Auto;
          case 1: return IloCplex.MIPStartEffort.CheckFeas;
          case 2: return IloCplex.MIPStartEffort.SolveFixed;
          case 3: return IloCplex.MIPStartEffort.SolveMIP;
          case 4: return IloCplex.MIPStartEffort.Repair;
          case 5: return IloCplex.MIPStartEffort.NoCheck;
          default: throw new IloException("Unexpected effort level!");
        }
    }

    static class MIPStartInfo {
        public final int[] ind;
        public final double[] val;
        private final int _length;

        /**
         * Holds one start's column indices and values, both of the given length.
         */
        public MIPStartInfo(int len) {
            ind = new int[len];
            val = new double[len];
            _length = len;
        }

        public int getLength() {
            return _length;
        }

    }

    MIPStartInfo getMIPStartInfo(int which) 
        throws IloException
    {
        int[] cnt = new int[1];
        cnt[0] = 0;
        int[] pos = new int[1];
        pos[0] = 0;

        // The first call only queries the needed size, returned as a negative surplus.
        CPXgetmipstarts(_env,_lp,cnt,null,null,null,null,0,pos,which,which);
        
        int[] beg = new int[1];
        beg[0] = 0;
        // The entry count is the negated surplus from the size query.
        MIPStartInfo info = new MIPStartInfo(-pos[0]);
        CALL(CPXgetmipstarts(_env,_lp,cnt,beg,info.ind,info.val,null,info.getLength(),pos,which,which));
        return info;
    }

    public IloNumVar[] getMIPStartVars(int which) 
        throws IloException 
    {
        // Maps the start's column indices to variables through _cols.
        MIPStartInfo info = getMIPStartInfo(which);
        IloNumVar[] vars = new IloNumVar[info.getLength()];
        int  j;
        for (j = 0; j < info.getLength(); ++j)
            vars[j] = (IloNumVar) _cols.getObject(info.ind[j]);
        return vars;
    }

    public double[] getMIPStartValues(int which) 
        throws IloException 
    {
        // Returns the start's values in the same order as getMIPStartVars.
        MIPStartInfo info = getMIPStartInfo(which);
        return info.val;
    }

    public void getRangeSA(double[] lblower, double[] lbupper, double[] ublower, double[] ubupper,
                           CpxRange[] range,int st, int len
                           )
        throws IloException
    {
        // Sensitivity data is computed for every row and only the requested ranges are copied out;
        // null outputs are skipped.
        int clen = getNrows();
        double[] lbLo = new double[clen];
        double[] lbUp = new double[clen];
        double[] ubLo = new double[clen];
        double[] ubUp = new double[clen];

        int i;
        _rangesa(0, clen-1, lbLo, lbUp, ubLo, ubUp);
        int end = st + len;
        if (lblower != null)
            for (i = st; i < end; ++i)
                lblower[i-st] = lbLo[range[i].getIndexValue()];
        if (lbupper != null)
            for (i = st; i < end; ++i)
                lbupper[i-st] = lbUp[range[i].getIndexValue()];
        if (ublower != null)
            for (i = st; i < end; ++i)
                ublower[i-st] = ubLo[range[i].getIndexValue()];
        if (ubupper != null)
            for (i = st; i < end; ++i)
                ubupper[i-st] = ubUp[range[i].getIndexValue()];
    }

    public void getRHSSA(double[] lower,double[] upper, CpxRange[] range,int st, int len)
        throws IloException
    {
        // Right-hand-side sensitivity for all rows, then picked out by range index.
        int clen = getNrows();
        double[] lo = new double[clen];
        double[] up = new double[clen]; 
        int i;
        _rhssa(0, clen-1, lo, up);
        int end = st + len;
        if (lower != null)
            for (i = st; i < end; ++i)
                lower[i-st] = lo[range[i].getIndexValue()];
        if (upper != null)
            for (i = st; i < end; ++i)
                upper[i-st] = up[range[i].getIndexValue()];
    }

    public void getBoundSA(double[] lblower,double[] lbupper,double[] ublower,double[] ubupper,
                           CplexIndex[] var, int st, int len)
        throws IloException
    {
        // Bound sensitivity for all columns, then picked out by variable index.
        int rlen = getNcols();
        double[] lbLo = new double[rlen];  
        double[] lbUp = new double[rlen]; 
        double[] ubLo = new double[rlen];
        double[] ubUp = new double[rlen]; 
        int i;
        _boundsa(0, rlen - 1, lbLo, lbUp, ubLo, ubUp);
        int end = st + len;
        if (lblower != null) 
            for (i = st; i < end; ++i)
                lblower[i-st] = lbLo[var[i].getIndex()];
        if (ublower != null) 
            for (i = st; i < end; ++i)
                ublower[i-st] = ubLo[var[i].getIndex()];
        if (lbupper != null) 
            for (i = st; i < end; ++i)
                lbupper[i-st] = lbUp[var[i].getIndex()];
        if (ubupper != null) 
            for (i = st; i < end; ++i)
                ubupper[i-st] = ubUp[var[i].getIndex()];
    }

    public void getObjSA(double[] lower,double[] upper,
                         CplexIndex[] var, int st, int len)
        throws IloException
    {
        // Objective sensitivity for all columns, then picked out by variable index.
        int rlen = getNcols();
        double[] lo = new double[rlen];  
        double[] up = new double[rlen]; 

        int i;
        _objsa(0, rlen - 1, lo, up);
        int end = st + len;
        if (lower != null) 
            for (i = st; i < end; ++i)
                lower[i-st] = lo[var[i].getIndex()];
        if (upper != null) 
            for (i = st; i < end; ++i)
                upper[i-st] = up[var[i].getIndex()];
    }

    boolean isSoln() {
        // True when the native status is one of the listed codes; the feasibility-relaxation
        // handles use this as their result.
        int stat = CPXgetstat(_env,_lp);
        return ((stat == 1) ||
                (stat == 5) ||
                (stat == 6) ||
                (stat == 41) ||
                (stat == 23) ||
                (stat == 127) ||
                (stat == 15) ||
                (stat == 14) ||
                (stat == 17) ||
                (stat == 16) ||
                (stat == 19) ||
                (stat == 18) ||
                (stat == 12) ||
                (stat == 101) ||
                (stat == 102) ||
                (stat == 115) ||
                (stat == 105) ||
                (stat == 107) ||
                (stat == 131) ||
                (stat == 109) ||
                (stat == 111) ||
                (stat == 113) ||
                (stat == 126) ||
                (stat == 121) ||
                (stat == 120) ||
                (stat == 123) ||
                (stat == 122) ||
                (stat == 125) ||
                (stat == 124) ||
                (stat == 116) );
    }

    /**
     * Runs feasibility relaxation over groups of constraints, each with a preference; results
     * follow the solve pattern.
     */
    static final class FeasoptExtHandle extends DefaultAsyncHandle
        implements IloCplex.FeasOptHandle {
        private boolean result = false;
        private int callStatus = 0;
        public FeasoptExtHandle(CplexI cplex, boolean async) {
            super(cplex, async);
        }
        public void start(IloConstraint[] rcs, double[] prefs)
            throws IloException
        {
            if (isAsync && (cpx.asynctab == null)) {
                throw new CpxException(1811, "Asynchronous invocation not supported for this instance");
            }
            int colLen    = 0;
            int nCSpec    = rcs.length;
            int i;
            
            IntArray sMatbeg  = new IntArray();
            IntArray sMatind  = new IntArray();
            ByteArray sMattyp = new ByteArray();
            DoubleArray sPrefs = new DoubleArray();
            
            // Null constraints are skipped entirely, so their preferences are not used.
            for (i=0; i<nCSpec; i++) {
                // Null constraints are skipped, so the group count can be smaller than rcs.length.
                // sMatbeg records where each group's members start in sMatind, and sPrefs keeps
                // each kept group's preference in the same position.
                if (rcs[i] != null) {         
                    sMatbeg.add(sMatind.getSize());
                    sPrefs.add(prefs[i]);
                    cpx.fillGroup(rcs[i],sMatind,sMattyp);
                }
            }
            colLen = sMatind.getSize();
            // Caches are dropped and callbacks installed after the groups are built.
            cpx.invalidate();
            init(Callbacks);            
            if (isAsync) {
                long[] asyncHandle = new long[1];
                asyncHandle[0] = 0L;
                callStatus = cpx.asynctab.feasoptext_async(cpx.getEnv(),cpx.getLP(),sMatbeg.getSize(),colLen,sPrefs.getArray(),sMatbeg.getArray(),sMatind.getArray(),sMattyp.getArray(),asyncHandle);
                cpx.CALL(callStatus);
                this.handle=asyncHandle;
            }
            else {
                callStatus = Cplex.CPXfeasoptext(cpx.getEnv(),cpx.getLP(),sMatbeg.getSize(),colLen,sPrefs.getArray(),sMatbeg.getArray(),sMatind.getArray(),sMattyp.getArray());
            }
        }
        /**
         * Completion is as in SolveHandle.stop, but the result is isSoln.
         */
        public boolean stop()
            throws IloException
        {
            try {
                if (isAsync) {
                    int stat = cpx.asynctab.feasoptext_join(checkHandle());
                    cpx.CALL(stat);
                }
                finit();
                cpx.fillXcache();
                cpx.setStatus(callStatus);
                cpx.checkCallbacks();
            }
            finally {
                finit();
            }
            result = cpx.isSoln();
            return result;
        }
        public void join()
            throws IloException
        {
            joinFeasOpt() ;
        }
        public boolean joinFeasOpt()
            throws IloException
        {
            if (isAsync)
                return stop();
            return result;
        }
    }
    public boolean feasOpt(IloConstraint[] rcs,double[] relax) 
        throws IloException
    {
        // Runs the relaxation synchronously and finishes it in finally.
        FeasoptExtHandle handle = new FeasoptExtHandle(this,false);
        try {
            handle.start(rcs,relax);
            return handle.stop();
        }
        finally {
            handle.finit();
        }
    }


	/**
	 * Runs feasibility relaxation with preferences per row side and per column bound; start turns
	 * them into dense per-row and per-column arrays.
	 */
	static final class EFeasoptHandle
			extends DefaultAsyncHandle implements IloCplex.FeasOptHandle {
		private boolean _result = false;
		private int _status = 0;
		public EFeasoptHandle(CplexI cpx,boolean async) {
			super(cpx,async);
		}
		public void start(IloRange crng[],
				double lb[], double ub[],
				IloNumVar cvar[],
				double lbw[], double ubw[])
				throws IloException {
			if (isAsync && cpx.asynctab==null)
				throw new CpxException(1811,
						"Asynchronous invocation not supported for this instance");
			final int nr = cpx.getNrows();
			final int nc = cpx.getNcols();
			double llb[] = null;
			double lub[] = null;
			double lbnd[] = null;
			double ubnd[] = null;
			double cpenq[] = null;
			byte senseg[] = null;
			double rv[] = null;
			int cnt = 0;
			int rngind[] = null;
			// Row preferences are handled only when crng is non-empty.
			if ( crng != null ) {
				int lrng = crng.length;
				if ( lrng > 0 ) {
					byte csense[] = null;
					if ( lb != null || ub != null ) {
						// Row-side work arrays are built only when lb or ub is given; senses are
						// read once and updated locally as rows are converted.
						rngind = new int[nr+1];
						csense = new byte[nr+1];
						rv = new double[nr+1];
						senseg = new byte[nr+1];
						cpx.CALL(Cplex.CPXgetsense(cpx._env,cpx._lp,senseg,0,nr-1));
						llb = new double[nr];
					}
					if ( lb != null ) {
						for (int i = 0 ; i < lrng ; i++) {
							if ( crng[i] != null ) {
								int ind = ((CpxRange)crng[i]).getIndexValue();
								boolean isQC = ((CpxRange)crng[i]).isQC();
								// Quadratic constraints are indexed in their own space and keep
								// one preference each. A 'L' one takes ub[i], 0 without ub; any
								// other sense takes lb[i].
								if ( isQC ) {
									byte[] sense = {(byte) 0};
									int[] nzcnt = {0};
									Cplex.CPXgetqconstr(cpx._env,cpx._lp,
											null,null,
											null,sense,
											null,null,0,nzcnt,
											null,null,
											null,0,nzcnt,
											ind);
									if ( cpenq == null )
										cpenq = new double[cpx._getNQCs()];
									if ( sense[0] == 'L' )
										cpenq[ind] = (ub != null) ? ub[i] : 0.0;
									else
										cpenq[ind] = lb[i];
								}
								else if ( senseg[ind] != 'L' ) {
									// An 'E' row is turned into a ranged row with range 0, so its
									// two sides can get separate preferences. The local sense is
									// updated, so the ub pass does not convert it again.
									if ( senseg[ind] == 'E' ) {
										senseg[ind] = 'R';
										rngind[cnt] = ind;
										csense[cnt] = 'R';
										rv[cnt] = 0.0;
										cnt++;
									}
									// Rows other than 'L' take their lb preference in llb.
									llb[ind] = lb[i];
								}
							}
						}
					}
					if ( ub != null ) {
						for (int i = 0 ; i < lrng ; i++) {
							if ( crng[i] != null && !((CpxRange)crng[i]).isQC() ) {
								int ind = ((CpxRange)crng[i]).getIndexValue();
								// 'L' rows take their ub preference in llb; ranged rows, including
								// 'E' rows converted above, take it in lub.
								if ( senseg[ind] != 'G' ) {
									if ( senseg[ind] == 'L' )
										llb[ind] = ub[i];
									else {
										if ( senseg[ind] == 'E' ) {
											senseg[ind] = 'R';
											rngind[cnt] = ind;
											csense[cnt] = 'R';
											rv[cnt] = 0.0;
											cnt++;
										}
										if ( lub == null )
											lub = new double[nr];
										lub[ind] = ub[i];
									}
								}
							}
						}
					}
					// The conversions are made on the native problem itself, in one batch.
					if ( cnt > 0 ) {
						cpx.CALL(Cplex.CPXchgsense(cpx._env,cpx._lp,cnt,rngind,csense));
						cpx.CALL(Cplex.CPXchgrngval(cpx._env,cpx._lp,cnt,rngind,rv));
					}
				}
			}
			// Column preferences are laid out densely by native column index.
			if ( cvar != null ) {
				int lvar = cvar.length;
				if ( lvar > 0 ) {
					if ( lbw != null ) {
						lbnd = new double[nc];
						for (int i = 0; i < lvar; ++i)
							lbnd[((CpxNumVar)cvar[i]).getVarIndexValue()] = lbw[i];
					}
					if ( ubw != null ) {
						ubnd = new double[nc];
						for (int i = 0; i < lvar; ++i)
							ubnd[((CpxNumVar)cvar[i]).getVarIndexValue()] = ubw[i];
					}
				}
			}
			// Caches are dropped and callbacks installed just before the relaxation starts.
			cpx.invalidate();
			init(Callbacks);
			if ( isAsync ) {
				long[] asyncHandle = {0L};
				_status   = cpx.asynctab.efeasopt_async(cpx._env,cpx._lp,
						llb,lub,
						lbnd,ubnd,cpenq,
						asyncHandle);
				cpx.CALL(_status);
				handle = asyncHandle;
			}else
				_status = Cplex.CPXEfeasopt(cpx._env,cpx._lp,
						llb,lub,
						lbnd,ubnd,cpenq);
		}
		/**
		 * Same completion as FeasoptExtHandle.stop.
		 */
		public boolean stop() throws IloException {
			try {
				if ( isAsync ) {
					int status = cpx.asynctab.efeasopt_join(checkHandle());
					cpx.CALL(status);
				}
				finit();
				cpx.fillXcache();
				cpx.setStatus(_status);
				cpx.checkCallbacks();
			} finally {
				finit();
			}
			_result = cpx.isSoln();
			return _result;
		}
		public void join() throws IloException {
			joinFeasOpt();
		}
		public boolean joinFeasOpt() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean feasOpt(IloRange crng[],
			double lb[], double ub[],
			IloNumVar cvar[],
			double lbw[], double ubw[])
			throws IloException {
		// Runs the relaxation synchronously and finishes it in finally.
		EFeasoptHandle ef = new EFeasoptHandle(this,false);
		try {
			ef.start(crng,lb,ub,cvar,lbw,ubw);
			return ef.stop();
		} finally {
			ef.finit();
		}
	}
	private final void fillElement(Object elt,IntArray ind,ByteArray res) throws IloException {
		// Appends one entry per extracted element: row 3, quadratic constraint 4, SOS 5, a bound
		// its own type code and a general constraint its extracted type. An LP matrix adds each of
		// its rows; elements with a negative index or no index add nothing.
		if ( elt instanceof CpxRange ) {
			int i = ((CpxRange)elt).getIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				if ( ((CpxRange)elt).isQC() )
					res.add((byte) 4);
				else
					res.add((byte) 3);
			}
		} else if ( elt instanceof CpxNumVarBound ) {
			int i = ((CpxNumVarBound)elt).getCpxVar().getVarIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				res.add((byte)((CpxNumVarBound)elt).getCpxType());
			}
		} else if ( elt instanceof CpxSOS ) {
			int i =  ((CpxSOS)elt).getIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				res.add((byte) 5);
			}
		} else if (elt instanceof CpxGC) {
			if (((CpxGC) elt).getGCIndex() != null) {
				ind.add(((CpxGC) elt).getGCIndex().getValue());
				res.add((byte) ((CpxGC) elt).getGCExtractedType());
			}
		} else if ( elt instanceof CpxLPMatrix ) {
			CpxLPMatrix cn = (CpxLPMatrix)elt;
			int cnt = cn.getNrows();
			for (int i = 0; i < cnt; i++) {
				fillElement(cn._row[i],ind,res);
			}
		}
	}
	private final void fillGroup(Object elt,IntArray ind,ByteArray res) throws IloException {
		// An And owned by another instance is expanded into its members recursively; anything else
		// is handled as one element.
		if ( elt instanceof CpxAnd && ((CpxAnd)elt).getCplexI()!=this ) {
			for (Iterator it  = ((CpxAnd)elt).iterator(); it.hasNext(); ) {
				CpxExtractable elt2 = (CpxExtractable)it.next();
				fillGroup(elt2,ind,res);
			}
		} else {
			fillElement(elt,ind,res);
		}
	}
	/**
	 * Shared start logic for conflict refinement over the full model or for a MIP start.
	 */
	abstract static class DefaultConflictHandle extends DefaultAsyncHandle {
		protected boolean _result = false;
		protected int _status = 0;

		public DefaultConflictHandle(CplexI cpx, boolean async) {
			super(cpx, async);
		}

		protected void internalStart(IloConstraint crng[],
			double pref[],
			int offset,
			int length,
			boolean ms, int idx)
			throws IloException {
			if ( isAsync && cpx.asynctab==null )
				throw new CpxException(1811,
						"Asynchronous invocation not supported for this instance");
			// idx names a MIP start and must stay -1 unless ms is set.
			if (!ms && idx != -1)
				throw new CpxRuntimeException();
			IntArray indv = new IntArray();
			IntArray indc = new IntArray();
			DoubleArray cpref = new DoubleArray();
			ByteArray res = new ByteArray();
			// Rebuilt on every start. Each distinct non-null constraint becomes one group,
			// numbered by its position in indv, so [a, b, a] gives a 0 and b 1.
			cpx._grpMap = new HashMap<>();
			for (int i = 0; i < length; i++) {
				int ind = i + offset;
				if (crng[ind] != null && !cpx._grpMap.containsKey(crng[ind])) {
					indv.add(indc.getSize());
					cpref.add(pref[ind]);
					cpx.fillGroup(crng[ind], indc, res);
					cpx._grpMap.put(crng[ind], indv.getSize()-1);
				}
			}
			// Names are flushed and callbacks installed only after the groups are built.
			cpx.flushNames();
			cpx.invalidate();
			init(Callbacks);
			if ( isAsync ) {
				long[] asyncHandle = {0L};
				if (ms) {
					_status = cpx.asynctab.refinemipstartconflictext_async(cpx.getEnv(),cpx.getLP(),
							idx,
							indv.getSize(),indc.getSize(),
							cpref.getArray(),
							indv.getArray(),indc.getArray(),
							res.getArray(),asyncHandle);
				} else {
					_status = cpx.asynctab.refineconflictext_async(cpx.getEnv(),cpx.getLP(),
							indv.getSize(),indc.getSize(),
							cpref.getArray(),
							indv.getArray(),indc.getArray(),
							res.getArray(),asyncHandle);
				}
				cpx.CALL(_status);
				handle = asyncHandle;
			}else {
				if (ms) {
					_status = Cplex.CPXrefinemipstartconflictext(cpx.getEnv(), cpx.getLP(),
							idx,
							indv.getSize(), indc.getSize(),
							cpref.getArray(),
							indv.getArray(), indc.getArray(),
							res.getArray());
				} else {
					_status = Cplex.CPXrefineconflictext(cpx.getEnv(), cpx.getLP(),
							indv.getSize(), indc.getSize(),
							cpref.getArray(),
							indv.getArray(), indc.getArray(),
							res.getArray());
				}
			}
		}
	}
	static final class RefineConflictHandle
			extends DefaultConflictHandle implements IloCplex.RefineConflictHandle {

		public RefineConflictHandle(CplexI cpx,boolean async) {
			super(cpx,async);
		}
		public void start(IloConstraint crng[],
				double pref[],
				int offset,
				int length)
				throws IloException {
			internalStart(crng,pref,offset,length,false,-1);
		}
		/**
		 * Completion as in the other handles; the result is false only when the native status
		 * equals 30.
		 */
		public boolean stop() throws IloException {
			try {
				if ( isAsync ) {
					int status = cpx.asynctab.refineconflictext_join(checkHandle());
					cpx.CALL(status);
				}
				finit();
				cpx.setStatus(_status);
				cpx.checkCallbacks();
				_result = (Cplex.CPXgetstat(cpx.getEnv(),cpx.getLP()) != 30);
			} finally {
				finit();
			}
			return _result;
		}
		public void join() throws IloException {
			joinRefineConflict();
		}
		public boolean joinRefineConflict() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean refineConflict(IloConstraint[] crng,double[] pref) throws IloException {
		// Arrays of different lengths are rejected before any work starts.
		if ( crng.length != pref.length )
			throw new IloException("IloCplex.refineConflict : constraint and preference arrays must have the same size.");
		return refineConflict(crng,pref,0, crng.length);
	}
	boolean refineConflict(IloConstraint[] crng,double[] pref,int offset,int length) throws IloException {
		// Runs the refinement synchronously and finishes it in finally.
		RefineConflictHandle ef = new RefineConflictHandle(this,false);
		try {
			ef.start(crng, pref, offset, length);
			return ef.stop();
		} finally {
			ef.finit();
		}
	}
	static final class RefineMIPStartConflictHandle
		extends DefaultConflictHandle implements IloCplex.RefineMIPStartConflictHandle {

		public RefineMIPStartConflictHandle(CplexI cpx, boolean async) {
			super(cpx, async);
		}
		public void start(int idx,
											 IloConstraint crng[],
											 double pref[],
											 int offset,
											 int length)
			throws IloException {
			internalStart(crng,pref,offset,length,true,idx);
		}
		/**
		 * Checks the refinement's own status through CALL, then maps the native status with
		 * setStatus(0).
		 */
		public boolean stop() throws IloException {
			if ( isAsync ) {
				try {
					int status = cpx.asynctab.refinemipstartconflictext_join(handle);
					cpx.CALL(status);
				} finally {
					finit();
				}
			}
			finit();
			cpx.CALL(_status);
			cpx.setStatus(0);
			cpx.checkCallbacks();
			_result = (Cplex.CPXgetstat(cpx.getEnv(),cpx.getLP()) != 30);
			return _result;
		}
		public void join() throws IloException {
			joinRefineMIPStartConflict();
		}
		public boolean joinRefineMIPStartConflict() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean refineMIPStartConflict(int idx,IloConstraint[] crng,double[] pref,int offset,int length) throws IloException {
		// Runs the refinement synchronously and finishes it in finally.
		RefineMIPStartConflictHandle ef = new RefineMIPStartConflictHandle(this,false);
		try {
			ef.start(idx,crng,pref,offset,length);
			return ef.stop();
		} finally {
			ef.finit();
		}
	}
	IloCplex.ConflictStatus[] getConflict(IloConstraint crng[],int offset,int length) throws IloException {
		// The first call with all outputs null checks that a conflict is available.
		CALL(CPXgetconflict(getEnv(),getLP(),null,null,null,null,null,null,null));
		IloCplex.ConflictStatus[] cres = new IloCplex.ConflictStatus[length];
		int upb = offset+length;
		int[] cpstat = {0};
		for (int i=offset;i<upb;++i) {
			// Each constraint is looked up in the group map of the last refinement, so it must
			// have been passed to that refinement.
			int idx = _grpMap.get(crng[i]);
			CALL(CPXgetconflictext(getEnv(),getLP(),cpstat,idx,idx));
			cres[i-offset] = IloCplex.ConflictStatus.make(cpstat[0]);
		}
		return cres;
	}
	CpxLinearNumExpr makeRay(double[] r) throws IloException {
		// Builds a linear expression with one term per non-zero entry, each on the variable of
		// that column.
		int n = r.length;
		CpxLinearNumExpr e = new CpxLinearNumExpr(null,null,0,0,0.0);
		e.makeSpace(n);
		for (int i=0;i<n;++i) {
			if ( r[i] != 0.0 )
				e.addTerm(r[i],(IloNumVar)_cols.getObject(i));
		}
		return e;
	}
	CpxLinearNumExpr getRay() throws IloException {
		// Reads the ray over all columns and turns it into an expression.
		double[] ray = new double[getNcols()];
		_getRay(ray);
		return makeRay(ray);
	}
	IloCopyable getDiverging() throws IloException {
		// A diverging column is reported in preference to a row; with neither, the result is null.
		int[] r = {-1};
		int[] c = {-1};
		CALL(Cplex.CPXgetijdiv(_env,_lp,r,c));
		if (c[0] >= 0)
			return _cols.getObject(c[0]);
		if (r[0] >= 0)
			return _rows.getObject(r[0]);
		return null;
	}

	double dualFarkas(IloConstraint[] con,double[] y) throws IloException {
		// y is made when null. con, when given, receives every row's constraint and needs one slot
		// per row.
		int nr = getNrows();
		if ( y == null )
			y = new double[nr];
		double[] fark = new double[1];
		_dualFarkas(y,fark);
		if ( con != null ){
			for (int i=0;i<nr;++i)
				con[i] = (IloConstraint)_rows.getObject(i);
		}
		return fark[0];
	}
	void qpIndefCertificate(IloNumVar[]vars,double[] cert) throws IloException {
		// vars receives every column's variable and needs one slot per column.
		_qpIndefCertificate(cert);
		int nc = getNcols();
		for (int i=0;i<nc;i++)
			vars[i] = (IloNumVar)_cols.getObject(i);
	}
	void protectVariables(IloNumVar[] vars, int offset, int length) throws IloCplex.UnknownObjectException, IloException {
		// Throws for an unextracted variable before anything is sent to the native side.
		int h = offset + length;
		int array[] = new int[length];
		int v = 0;
		for (int i = offset; i < h; ++i) {
			CpxNumVar nv = (CpxNumVar) vars[i];
			if ((nv.getVarIndex() == null) || (nv.getVarIndexValue() < 0))
				throw new IloCplex.UnknownObjectException(nv);
			array[v++] = nv.getVarIndexValue();
		}
		CALL(CPXcopyprotected(_env,_lp,v,array));
	}
	public IloCplex.Quality getQuality(int key,int soln) throws IloException {
		// The object is taken from the row index if set, else the quadratic-constraint index, else
		// the column index.
		final int[] ind = new int[1];
		final int[] rind = new int[1];
		final int[] qcind = new int[1];
		final double[] v = new double[1];
		IloCplex.Quality q = new IloCplex.Quality();
		_getQuality(key,ind,rind,qcind,v,soln);
		q.var = null;
		q.rng = null;
		if ( rind[0] >= 0 )
			q.rng = (CpxRange)_rows.getObject(rind[0]);
		else if (qcind[0] >= 0)
			q.rng = (CpxRange)_qcs.getObject(qcind[0]);
		else if ( ind[0] >= 0 )
			q.var = (CpxNumVar)_cols.getObject(ind[0]);
		q.value = v[0];
		return q;
	}
	final void setPriority(CplexIndex var, int prio) {
			// Priorities and directions are kept in _ord and reach the native problem when
			// _ord.install runs.
			_ord.setPriority(var,prio);
	}
	final void setPriorities(CplexIndex var[], int[] prio, int offset, int length) {
		_ord.setPriorities(var,prio,offset,length);
	}
	final void setDirection(CplexIndex var, int dir) {
		_ord.setDirection(var,dir);
	}
	final void setDirections(CplexIndex[] var, int[] dir, int offset, int length) {
		_ord.setDirections(var,dir,offset,length);
	}
	final int getPriority(CplexIndex n) {
		return _ord.getPriority(n);
	}
	final int getDirection(CplexIndex n)  {
		return _ord.getDirection(n);
	}
	final void getPriorities(int prio[], CplexIndex n[], int offset, int length) {
		_ord.getPriorities(n, prio, offset, length);
	}
	final void getDirections(int dir[], CplexIndex n[], int offset, int length) {
		_ord.getDirections(n, dir, offset, length);
	}
	public void copyOrder(int[] indices, int[] priorities, int[] directions) throws IloException {
		// Copies an order straight into the native problem.
		_copyOrder(indices,priorities,directions);
	}
	void writeOrder(String name) throws IloException  {
		// Names are flushed and the Java order installed before writing, so the file matches the
		// Java state.
		flushNames();
		_ord.install(this);
		_writeOrder(name);
	}
	void writeConflict(String name) throws IloException  {
		// The same preparation as writeOrder precedes the conflict write.
		flushNames();
		_ord.install(this);
		_writeConflict(name);
	}
	void writeParam(String name) throws IloException {
		// Writes the environment's parameters to a file.
		CALL(CPXwriteparam(_env,getBytes(name)));
	}
	void writeBasis(String name) throws IloException {
		flushNames();
		// Names are flushed before the basis is written.
		CALL(CPXmbasewrite(_env,_lp,getBytes(name)));
	}
	void writeSolution(String name,int number) throws IloException {
		flushNames();
		// Writes one pool solution to a file.
		CALL(CPXsolwritesolnpool(_env,_lp,number,getBytes(name)));
	}
	void writeSolutions(String name) throws IloException {
		flushNames();
		// Writes all pool solutions to a file.
		CALL(CPXsolwritesolnpoolall(_env,_lp,getBytes(name)));
	}
	void writeMIPStarts(String name, int begin, int numStarts) throws IloException {
		// Clamps the last index to the existing starts, like deleteMIPStarts.
		int upb = begin+numStarts-1;
		int nms = getNMIPStarts();
		flushNames();
		if ( upb >= nms ) upb = nms-1;
		CALL(CPXwritemipstarts(_env,_lp,getBytes(name),begin,upb));
	}
	void readOrder(String name) throws IloException {
		// After the native copy, _ord is reloaded from the problem, so Java and native orders
		// agree.
		CALL(CPXreadcopyorder(_env, _lp,getBytes(name)));
		_ord.read(this);
	}
	void readParam(String name) throws IloException {
		// Reads parameters into the environment.
		CALL(CPXreadcopyparam(_env, getBytes(name)));
	}
	void readBasis(String name) throws IloException {
		// Reads a basis into the problem.
		CALL(CPXreadcopybase(_env, _lp, getBytes(name)));
	}
	void readStartInfo(String name) throws IloException {
		// Reads start information into the problem.
		CALL(CPXreadcopystartinfo(_env, _lp, getBytes(name)));
	}
	void readMIPStart(String name) throws IloException {
		// Only the first start read is kept; any others are deleted.
		CALL(CPXreadcopymipstarts(_env, _lp, getBytes(name)));
		int nms = CPXgetnummipstarts(_env, _lp);
		if ( nms > 1 )
			CALL(CPXdelmipstarts(_env,_lp,1,nms-1));
	}
	void readMIPStarts(String name) throws IloException {
		// Keeps every start read from the file.
		CALL(CPXreadcopymipstarts(_env, _lp, getBytes(name)));
	}
	/**
	 * Linked stack of goals; each node points to the goal below it.
	 */
	static class GoalStack {
		public IloCplex.Goal _goal;
		public GoalStack _prev;
		public GoalStack(IloCplex.Goal g, GoalStack prev) {
			_goal = g; _prev = prev;
		}
	}



	/**
	 * With a goal, the run gets per-thread cut lists, goal parameters from initGoals, and goal
	 * callbacks in place of the user's branch, node, incumbent, user-cut and lazy callbacks. A
	 * root node holds the goal stack. Afterwards the goal callbacks are removed, the saved ones
	 * reinstalled and the parameters restored. Without a goal this is a plain solve.
	 */
	public final void solve(IloCplex master, IloCplex.Goal g) throws IloException {
		final int maxT = CPXEgetmaxthreads(_env);
		int[] mipSearchOriginal = {0};
		int[] advIndOriginal = {0};
		CpxCallback oldbc          = null;
		CpxCallback oldNodeCB      = null;
		CpxCallback oldIncumbentCB = null;
		CpxCallback oldUserCutCB   = null;
		CpxCallback oldLazyCB      = null;
		flushNames();
		if (g != null) {
			_globalCuts = new ArrayList[maxT];
			for(int t = 0; t < _globalCuts.length; t++)
				_globalCuts[t] = new ArrayList();
			initGoals(mipSearchOriginal, advIndOriginal);
			// The user's callbacks are saved before master.use replaces them.
			oldbc          = _cb[CpxCallback.Type.Branch];
			oldNodeCB      = _cb[CpxCallback.Type.Node];
			oldIncumbentCB = _cb[CpxCallback.Type.Incumbent];
			oldUserCutCB   = _cb[CpxCallback.Type.UserCut];
			oldLazyCB      = _cb[CpxCallback.Type.LazyConstraint];
			master.use(new CpxGoalBranchCallback(this));
			master.use(new CpxGoalNodeCallback(this));
			// The incumbent goal callback receives the current value of parameter 1016.
			master.use(new CpxGoalIncumbentCallback(this,getDoubleParam(1016)));
			master.use(new CpxGoalLazyConstraintCallback(this));
			master.use(new CpxGoalUserCutCallback(this));
			_rootNode = new CpxNode(master,Infinity);
			// The root node gets id 0.
			_rootNode._nId = new IloCplex.NodeId(0L);
			_rootNode.addGoalStack(g);
		}

		try {
			_rootGoal = g;
			solve();
			_rootGoal = null;
		} finally {
			if (g != null) {
				_globalCuts = null;
				_rootNode = null;
				// Slots are emptied and native functions removed before the saved callbacks are
				// reinstalled through setCallback.
				_cb[CpxCallback.Type.Branch] = null;
				_cb[CpxCallback.Type.Node] = null;
				_cb[CpxCallback.Type.Incumbent] = null;
				_cb[CpxCallback.Type.UserCut] = null;
				_cb[CpxCallback.Type.LazyConstraint] = null;
				CPXsetbranchcallbackfunc(getEnv(), null, null);
				CPXsetincumbentcallbackfunc(getEnv(), null, null);
				CPXsetnodecallbackfunc(getEnv(), null, null);
				CPXsetusercutcallbackfunc(getEnv(), null, null);
				CPXsetlazyconstraintcallbackfunc(getEnv(), null, null);
				// if we had one before, connect it back
				if (oldbc          != null) setCallback(oldbc);
				if (oldNodeCB      != null) setCallback(oldNodeCB);
				if (oldIncumbentCB != null) setCallback(oldIncumbentCB);
				if (oldUserCutCB   != null) setCallback(oldUserCutCB);
				if (oldLazyCB      != null) setCallback(oldLazyCB);
				finitGoals(mipSearchOriginal[0],advIndOriginal[0]);
			}
		}
	}
	public final IloCplex.Goal failGoal() {
		// A new goal object is made on each call.
		return new CpxFailGoal();
	}
	final CpxNode getRootNode() { return _rootNode; }
	final void setRootNode(CpxNode rn) { _rootNode = rn; }
	// ==== Above are fields needed by goal stuff


	public final void addGlobalCuts(ArrayList g,int mt) {
		// Each thread appends to its own list under that list's lock.
		synchronized(_globalCuts[mt]) {
			_globalCuts[mt].addAll(g);
		}
	}

	public final void postGlobalCuts(CpxGoalLazyConstraintCallback cb) throws IloException {
		// Drains every thread's list into the callback and clears it under the same lock.
		for(int t = 0; t< _globalCuts.length; t++) { 
			synchronized(_globalCuts[t]) {
				for(int i=0;i<_globalCuts[t].size();i++)
					  cb.addGlobalCut((IloRange)_globalCuts[t].get(i));
				_globalCuts[t].clear();
			}
		}
	}
	public final void postGlobalCuts(CpxGoalUserCutCallback cb) throws IloException {
		// Same draining for user cuts.
		for(int t=0; t<_globalCuts.length; t++) {
			synchronized(_globalCuts[t]) {
				for(int i=0; i<_globalCuts[t].size(); i++)
					cb.addGlobalCut((IloRange)_globalCuts[t].get(i));
				_globalCuts[t].clear();
			}
		}
	}

	/**
	 * The default search is on unless setDefaultSearch(false) was called.
	 */
	public final boolean useDefaultSearch() { return !_usesEval; }
	public final void setDefaultSearch(boolean v) { _usesEval = !v; }
	

	final void CALL(int status) throws IloException {
		// Status 0 returns. 1002 throws CplexEndedException. Other statuses take the channel
		// message or a lookup; if that is null or only spaces, the error string is fetched from
		// the environment into a 1024-byte buffer.
		if (status == 1002)
			throw new  IloCplex.CplexEndedException();
		else if (status != 0) {			
			String s = _getErrorMessage(status);
			if (s == null || s.replaceAll(" ", "").length()== 0) {
				try {
					byte[] buffer = new byte[1024];
					long r = Cplex.CPXgeterrorstring(getEnv(), status, buffer);
					if (r != 0)
						s = getString(buffer);
				}
				catch (Exception e) {
					// keep the message found so far
				}
			}
			throw new CpxException(status, s);
		}

	}
	/**
	 * Stores the last error-channel message for CALL instead of printing it.
	 */
	private static class ErrorChannelFunction
	implements MsgFunction
	{
		public void callIt(Object handle, byte[] msg) {
			String m = getString(msg);
			((CplexI)handle)._error = m;
		}
	}
	/**
	 * Prints warning-channel text to the current warning stream.
	 */
	private static class WarnChannelFunction
	implements MsgFunction
	{
		public void callIt(Object handle,byte[] msg) {
			String m = getString(msg);
			((CplexI)handle).warning().print(m);
		}
	}
	/**
	 * Prints output text to the current output stream; the log channel also goes here.
	 */
	private static class OutChannelFunction
	implements MsgFunction
	{
		public void callIt(Object handle, byte[] msg) {
			String m = getString(msg);
			((CplexI)handle).output().print(m);
		}
	}
	final void disableOutput() throws IloException {
		// Detaches the message functions from all channels.
		Cplex.CleanChannels(_env);
	}
	final void enableOutput() throws IloException {
		// Attaches this instance's functions to the error, warning, result and log channels.
		long[] errChan= new long [1];
		long[] warChan= new long [1];
		long[] outChan= new long [1];
		long[] logChan= new long [1];
		CALL(CPXgetchannels(_env,outChan,warChan,errChan,logChan));
		CALL(CPXaddfuncdest(_env,errChan[0],this,new ErrorChannelFunction()));
		CALL(CPXaddfuncdest(_env,warChan[0],this,new WarnChannelFunction()));
		CALL(CPXaddfuncdest(_env,outChan[0],this,new OutChannelFunction()));
		CALL(CPXaddfuncdest(_env,logChan[0],this,new OutChannelFunction()));
	}
	public final int getNNZs() {
		// Non-zero count of the native problem.
		return CPXgetnumnz(_env, _lp);
	}

	public final int getNNZs(int[] rowSt) { 
		return CPXEgetnumrownz(_env, _lp, rowSt);
	}
	public final int getNintVars() {
		// Integer column count from the native problem.
		return CPXgetnumint(_env,_lp);
	}
	public final int getNbinVars() {
		return CPXgetnumbin(_env, _lp);
	}
	public final int getNsemiContVars() {
		return CPXgetnumsemicont(_env, _lp);
	}
	public final int getNsemiIntVars() {
		return CPXgetnumsemiint(_env, _lp);
	}
	public final long getNiterations() {
		// MIP types report the MIP iteration count. Otherwise sifting iterations are reported if
		// any, then barrier iterations if any, and finally simplex iterations.
		if (isMIP())
			return CPXSgetmipitcnt(_env, _lp);
		long r = CPXSgetsiftitcnt(_env, _lp);
		if (r > 0)
			return r;
		r = CPXSgetbaritcnt(_env, _lp);
		if (r > 0)
			return r;
		return CPXSgetitcnt(_env, _lp);
	}
	public final long getNbarrierIterations() {
		return CPXSgetbaritcnt(_env,_lp);
	}
	public final long getNsiftingIterations() {
		return CPXSgetsiftitcnt(_env, _lp);
	}
	public final long getNsiftingPhaseOneIterations() {
		return CPXSgetsiftphase1cnt(_env, _lp);
	}
	public final long getNphaseOneIterations() {
		return CPXSgetphase1cnt(_env, _lp);
	}
	public final long getNcrossDExch() {
		return CPXSgetcrossdexchcnt(_env, _lp);
	}
	public final long getNcrossDPush() {
		return CPXSgetcrossdpushcnt(_env, _lp);
	}		
	public final long getNcrossPExch() {
		return CPXSgetcrosspexchcnt(_env, _lp);
	}		
	public final long getNcrossPPush() {
		return CPXSgetcrossppushcnt(_env, _lp);
	}
	public final int getNdualSuperbasics() {
		return CPXgetdsbcnt(_env,_lp);
	}
	public final int getNprimalSuperbasics() {
		return CPXgetpsbcnt(_env, _lp);
	}
	public final long getNnodes() {
		return CPXSgetnodecnt(_env,_lp);
	}
	public final long getNnodesLeft() {
		return CPXSgetnodeleftcnt(_env,_lp);
	}
	public final int getNcuts(int c) throws IloException {
		// Count of cuts of type c from the native side.
		int[] v = new int[1];
		CALL(CPXgetnumcuts(_env, _lp, c, v));
		return v[0];
	}

	public final long getIncumbentNode()  {
		// Only types 1, 7 and 11 have an incumbent node; other types give 0.
		int probType = CPXgetprobtype(_env, _lp);
		if (probType == 1 ||
				probType == 7 ||
				probType == 11)
			return CPXgetnodeint(_env, _lp);
		else
			return 0L;
	}
	public final int getCplexStatus() {
		return _status;
	}

	public final int getCplexSubStatus()
	{
		int probType = CPXgetprobtype(_env, _lp);
		// Only types 1, 7 and 11 have a substatus; other types give 0.
		if (probType == 1 ||
				probType == 7 ||
				probType == 11)
			return CPXgetsubstat(_env, _lp);
		else
			return 0;
	}
	public final int getMethod() {
		return CPXgetmethod(_env,_lp);
	}
	public final int getSubMethod(){
		// Only types 1, 7 and 11 have a submethod; other types give -1.
		int probType = CPXgetprobtype(_env, _lp);
		if (!(probType == 1 ||
				probType == 7 ||
				probType == 11))
			return -1;
		return CPXgetsubmethod(_env,_lp);
	}
	public final void setSense(int s) throws IloException {
		// Caches are dropped before the sense changes.
		invalidate();
		CALL(CPXchgobjsen(_env, _lp, s));
	}

	final void _getParamType(int p,int[] xtype) throws IloException {
		// Low-level wrappers: each passes the parameter straight to the native call and checks its
		// status through CALL.
		CALL(CPXgetparamtype(_env,p,xtype));
	}
	public final void _setIntParam(int p,int v) throws IloException {
		CALL(CPXsetintparam(_env,p,v));
	}
	public final void _getIntParam(int p,int[] v) throws IloException {
		CALL(CPXgetintparam(_env,p,v));
	}
	public final void _minIntParam(int p,int[] v) throws IloException {
		// The info call takes default, minimum and maximum slots in that order, and only the
		// wanted slot is given.
		CALL(CPXinfointparam(_env,p,null,v,null));
	}
	public final void _maxIntParam(int p,int[] v) throws IloException {
		CALL(CPXinfointparam(_env, p, null, null, v));
	}
	public final void _defIntParam(int p,int[] v) throws IloException {
		CALL(CPXinfointparam(_env, p, v, null, null));
	}
	public final void _setLongParam(int p,long v) throws IloException {
		CALL(CPXsetlongparam(_env,p,v));
	}
	public final void _getLongParam(int p,long[] v) throws IloException {
		CALL(CPXgetlongparam(_env,p,v));
	}
	public final void _minLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env, p, null, v, null));
	}
	public final void _maxLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env, p, null, null, v));
	}
	public final void _defLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env,p,v,null,null));
	}
	public final void _setDoubleParam(int p,double v) throws IloException {
		CALL(CPXsetdblparam(_env, p, v));
	}
	public final void _getDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXgetdblparam(_env, p, v));
	}
	public final void _minDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, null, v, null));
	}
	public final void _maxDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, null, null, v));
	}
	public final void _defDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, v, null, null));
	}
	private final boolean isEncoded(int p) throws IloException {
		// Asks the native side whether the string parameter uses the environment encoding.
		int[] v = { 0 };
		CALL(CPXEencodedstrparam(_env, p, v));
		return v[0] != 0;
	}
	public final void _setStringParam(int p,String v) throws IloException {
		// parameter 1130 is always handled like an encoded string parameter
		if (p == 1130)
			CALL(CPXsetstrparam(_env, p, getBytes(v)));
		else if (isEncoded(p))
			CALL(CPXsetstrparam(_env, p, getBytes(v)));
		else
			CALL(CPXsetstrparam(_env, p, getBytesOSDefault(v)));
	}
	private final String strParam2String(int p, byte[] buffer)
	throws IloException
	{
		// parameter 1130 is always handled like an encoded string parameter
		if (p == 1130)
			return getString(buffer);
		else if (isEncoded(p))
			return getString(buffer);
		else
			return getStringOSDefault(buffer);
	}
	public final void _getStringParam(int p,String[] v) throws IloException {
		// String values come back in a 512-byte buffer.
		byte[] buffer = new byte[512];
		CALL(CPXgetstrparam(_env, p, buffer));
		v[0] = strParam2String(p, buffer);
	}
	public final void _defStringParam(int p,String[] v) throws IloException {
		// Default string values come back in a 512-byte buffer.
		byte[] buffer = new byte[512];
		CALL(CPXinfostrparam(_env, p, buffer));
		v[0] = strParam2String(p, buffer);
	}
	public final void setDefaults() throws IloException {
		// Restores every environment parameter to its default.
		CALL(CPXsetdefaults(_env));
	}
	public final String getVersion() {
		 // Decodes the native version text.
		 return getString(CPXversion(_env));
	}
	public final int getVersionNumber() throws IloException {
		int[] ver = new int[1];
		CALL(CPXversionnumber(_env, ver));
		return ver[0];
	}
	final String getErrorMessage(int status) {
		// Looks up the error text for a status in a 1024-byte buffer.
		byte[] buffer = new byte[1024];
		CPXgeterrorstring(getEnv(), status, buffer);
		return getString(buffer);
	}
	final void readVMConfig(String f) throws IloException {
		byte[] str = getBytes(f);
		// Reads a virtual machine configuration file into the environment.
		CALL(CPXreadcopyvmconfig(_env,str));
	}
	final void copyVMConfig(String cfg) throws IloException {
		CALL(CPXcopyvmconfig(_env, cfg));
	}
	final void delVMConfig() throws IloException {
		CALL(CPXdelvmconfig(_env));
	}
	final boolean hasVMConfig() throws IloException {
		// A non-zero answer means a configuration is present; solves then use the distributed MIP
		// calls.
		int[] result = new int[1];
		CALL(CPXEhasvmconfig(_env, result));
		return result[0] != 0;
	}
	final String _getErrorMessage(int status) {
		// The channel message, when present, wins over a fresh lookup.
		if (_error != null)
			return _error;
		else
			return getErrorMessage(status);

	}
	final void clearErrorMessage() { _error = null; }
	final void _readModel(String name) throws IloException {
		// Names are flushed and caches dropped before the read.
		flushNames();
		invalidate();
		byte[] str = getBytes(name);
		CALL(CPXreadcopyprob(_env, _lp, str, null));
		// Normalize ranged rows: infinite ranges become 'L' or 'G' rows,
		// negative ranges are flipped.
		int rows = CPXgetnumrows(_env, _lp);
		byte[] sense = new byte[rows];
		CALL(CPXgetsense(_env, _lp, sense, 0, rows - 1));
		for (int i = 0; i < rows; i++) {
			// At the first 'R' row, range values and right-hand sides are read for all rows. The
			// inner loop goes on from that row with the same i, so the outer loop ends after one
			// pass.
			if (sense[i] == 'R') {
				int[] Ind = new int[rows];
				double[] RangeVal = new double[rows];
				double[] rhs = new double[rows];
				byte[] LSense = { 'L' };
				byte[] GSense = { 'G' };
				int[] S = { 0 };
				CALL(CPXgetrngval(_env, _lp, RangeVal, 0, rows - 1));
				CALL(CPXgetrhs(_env, _lp, rhs, 0, rows - 1));
				int j = 0;
				for (; i < rows; i++) {
					if (sense[i] == 'R') {
						S[0] = i;
						// Ranges of ±1E20 or beyond become 'L' or 'G' rows, one call each.
						if (RangeVal[i] <= -Infinity)
							CALL(CPXchgsense(_env, _lp, 1, S, LSense));
						else if (RangeVal[i] >= Infinity)
							CALL(CPXchgsense(_env, _lp, 1, S, GSense));
						else if (RangeVal[i] < 0) {
							// A negative range is flipped and packed into the first j slots: rhs
							// 10 with range -4 becomes rhs 6 with range 4, the same interval [6,
							// 10]. Since j never exceeds i, packing does not overwrite rows not
							// yet read.
							Ind[j] = i;
							rhs[j] = (rhs[i] + RangeVal[i]);
							RangeVal[j] = -RangeVal[i];
							j++;
						}
					}
				}
				// All flipped rows are changed in two batch calls.
				if (j > 0) {
					CALL(CPXchgrhs(_env, _lp, j, Ind, rhs));
					CALL(CPXchgrngval(_env, _lp, j, Ind, RangeVal));
				}
			}
		}
	}
	final void _writeModel(String name) throws IloException {
		flushNames();
		// Writes the problem to a file; the format follows the file name.
		byte[] fileName = getBytes(name);
		CALL(CPXwriteprob(_env, _lp, fileName, null));
	}
	final void _clearModel() throws IloException {
		// The old problem is freed and a new one made with probName. _lp is 0 in between, so a
		// failed creation leaves no handle.
		flushNames();
		invalidate();
		long[] nl = { _lp };
		CALL(CPXfreeprob(_env, nl));
		_lp = 0L;
		int[] status = new int[1];
		String name = probName();
		_lp = CPXcreateprob(_env, status, name);
		CALL(status[0]);
	}
	final double _getObjOffset() throws IloException {
		// Constant objective offset.
		double[] os = { 0.0 };
		CALL(CPXgetobjoffset(_env, _lp, os));
		return os[0];
	}
	final int _getSense() {
		// Objective sense read from the native problem.
		return CPXgetobjsen(_env, _lp);
	}
	final int _getNcols() {
		return CPXgetnumcols(_env, _lp);
	}
	final int _getNinds()
	{
		return CPXgetnumindconstrs(_env,_lp);
	}
	final int _getNLCs()
	{
		return CPXgetnumlazyconstraints(_env,_lp);
	}
	final int _getNUCs()
	{
		return CPXgetnumusercuts(_env,_lp);
	}
	final int _getNrows()
	{
		return CPXgetnumrows(_env,_lp);
	}
	final int _getNQCs() {
		return CPXgetnumqconstrs(_env, _lp);
	}
	final int _getNSOSs() {
		return CPXgetnumsos(_env, _lp);
	}
	private final void origProbType() throws IloException {
		// Type 3 goes back to 1, and _status is reset since the last solution no longer applies.
		int probType = CPXgetprobtype(_env, _lp);
		switch (probType) {
		case 3:
			_status = 0;
			CALL(CPXchgprobtype(_env, _lp, 1));
			break;
		case 5:
		case 7:
		case 8:
			{
				int[] optimalityTarget = new int[1];
				// The return code is ignored. If the read fails, optimalityTarget stays 0 and the type
				// becomes 7 only when isMIP() holds.
				CPXgetintparam(_env, 1131, optimalityTarget);
				// Types 5, 7 and 8 go back to 7 when the problem is MIP, or when it has a
				// quadratic objective and parameter 1131 is 3; otherwise to 5.
				_status = 0;
				// Parsed as isMIP() || (isQO() && optimalityTarget[0] == 3).
				if (isMIP() || isQO() && optimalityTarget[0] == 3)
					CALL(CPXchgprobtype(_env, _lp, 7));
				else
					CALL(CPXchgprobtype(_env, _lp, 5));
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Guards the two counters below.
	 */
	private final Object reloadPropertiesLock = new Object();

	/**
	 * reloadPropertiesDisabled counts open managers, and reloadPropertiesPending collects bits of
	 * checks postponed while any is open.
	 */
	private int reloadPropertiesDisabled   = 0;
	private int reloadPropertiesPending    = 0;
	private static final int
		CHECK_STILL_MIP_PENDING    =  1
		;
	/**
	 * While any manager is open, checkStillMIP only records that it is due; closing the last one
	 * runs it once. Managers suit try-with-resources, and dispose ignores repeat calls.
	 */
	final class ReloadPropertyManager implements AutoCloseable {

		private boolean disposed = false;

		public ReloadPropertyManager() {
			disableReloadProperties();
		}

		private void dispose(boolean enable) {
			if (disposed) {
				return;
			}
			if (enable) {
				try {
					enableReloadProperties();
				} catch (IloException exn) {
					throw new CpxRuntimeException(exn);
				}
			}
			disposed = true;
		}

		@Override
		public void close() {
			dispose(true);
		}

		@Override
		protected void finalize() {
			dispose(true);
		}
	}

	ReloadPropertyManager newReloadPropertyManager() {
		// Opening a manager immediately suspends the checks.
		return new ReloadPropertyManager();
	}

	static ReloadPropertyManager getNewReloadPropertyManager(CplexI cplex) {
		// Returns null for a null instance, which try-with-resources accepts.
		return cplex != null ?
			cplex.newReloadPropertyManager() :
			null;
	}

	private final void enableReloadProperties() throws IloException {
		// The count is lowered under the lock. When it reaches 0, the pending bits are taken and
		// cleared, and the check then runs outside the lock. Enabling more often than disabling
		// throws.
		int newPending = 0;
		synchronized (reloadPropertiesLock) {
			if (reloadPropertiesDisabled == 0) {
				throw new CpxRuntimeException("enableReloadProperties()"
						+ " called with"
						+ " reloadPropertiesDisabled == 0");
			}
			--reloadPropertiesDisabled;

			if (reloadPropertiesDisabled == 0) {
				newPending = reloadPropertiesPending;
				reloadPropertiesPending = 0;
			}
		}
		if ( newPending != 0 &&
				(newPending & CHECK_STILL_MIP_PENDING) != 0) {
			checkStillMIP();
		}
	}

	private final void disableReloadProperties() {
		// Each open manager adds one level of suspension.
		synchronized (reloadPropertiesLock) {
			++reloadPropertiesDisabled;
		}
	}

	private final boolean reloadPropertiesEnabled(int tasksPending) {
		// With two managers open the count is 2 and the bit is recorded; closing one leaves 1, and
		// closing the other runs the check once.
		synchronized (reloadPropertiesLock) {
			if (reloadPropertiesDisabled == 0) {
				return true;
			}
			reloadPropertiesPending |= tasksPending;
			return false;
		}
	}

	private final void checkStillMIP() throws IloException {
		// When checks are suspended, the call is recorded and returns.
		if (!reloadPropertiesEnabled(CHECK_STILL_MIP_PENDING)) {
			return;
		}

		// For types 1, 3, 7, 8 and 11, any integer, binary, SOS, semi-continuous or semi-integer
		// column, or any general constraint in categories 5 to 9, keeps the type.
		int PType = CPXgetprobtype(_env, _lp);
		if (PType == 3 || PType == 8 ||
				PType == 11 || PType == 7
				|| PType == 1
				) {
			if (CPXgetnumint(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumbin(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsos(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsemicont(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsemiint(_env, _lp) > 0) {
				return;
			}
			for (int i = 5; i < 10; i++) {
				if (CPXEgetnumgconstrs(_env, _lp, i) > 0) {
					return;
				}
			}
			// no discrete parts left: switch to the matching continuous problem type
			if (PType == 11) {
				// Without discrete parts, type 11 becomes 10, types 7 and 8 become 5 and the
				// others become 0.
				CALL(CPXchgprobtype(_env, _lp, 10));
			} else if (PType != 7 && PType != 8) {
				CALL(CPXchgprobtype(_env, _lp, 0));
			} else {
				CALL(CPXchgprobtype(_env, _lp, 5));
			}
		}
	}


   
   // Is the Cplex instance in a remote environment?
   private boolean isRemoteEnv = false;


   /**
    * Tests the upper bound first, so a row open on both sides becomes 'G' with rhs lb; lb 2 with
    * ub 1E20 gives 'G' 2. Returns false for a true range, leaving the outputs unset.
    */
   private boolean inferSenseAndRhs(int i, double[] lb, double[] ub, 
                                    byte[] senses, double[] rhs) {
      if (ub[i] >= Infinity) {
         senses[i] = 'G';
         rhs[i] = lb[i];
      } else if (lb[i] <= -Infinity) {
         senses[i] = 'L';
         rhs[i] = ub[i];
      } else if (lb[i] == ub[i]) {
         senses[i] = 'E';
         rhs[i] = ub[i];
      } else
         return false; // Neither senses[i] nor rhs[i] are assigned!
      return true;
   }

   // Called to actually add rows to the LP:
   final void _addRows(int n, double[] lb, double[] ub,
                       int[] matbeg, int[] matind, double[] matval,
                       String[] rngnam) throws IloException {
      // m counts ranged rows; their range values are set in a second call after the rows exist.
      int m = 0;
      
      byte[] senses = new byte[n];
      double[] rhs = new double[n];
      double[] rngval = new double[n];
      int[] rngind = new int[n];      

      int nrows = CPXgetnumrows(_env, _lp); // Number of rows before the add
      for(int i=0; i<n; i++) {
	 if (!inferSenseAndRhs(i, lb, ub, senses, rhs)) {
	    // Ranged row we have to handle separately:
	    senses[i] = 'R';
	    // Range rows get rhs lb and range ub-lb at their absolute row number. With 3 existing
	    // rows, new row 1 with bounds 2 and 7 becomes row 4 with rhs 2 and range 5.
	    rhs[i] = lb[i];
	    rngval[m] = ub[i] - lb[i];
	    rngind[m] = i + nrows;
	    m++;
	 }
      }

      // The problem type is reset and caches dropped before the native add.
      origProbType();
      invalidate();

      // matbeg is a begin array with n+1 entries; its closing entry matbeg[n] is the total
      // non-zero count. Ranges are passed as null here and set afterwards.
      CALL(CPXaddrows(_env, _lp, 0, n, matbeg[n], 
		      rhs, senses, matbeg, matind, matval,
		      null, rngnam));
	  
      if (m > 0) {
	 // Setting the range values of the ranged rows:
	 CALL(CPXchgrngval(_env, _lp, m, rngind, rngval));
      }
   }

   final void _delQCs(int start, int end) throws IloException {
      // An empty range returns after the type reset and cache drop, without a native call.
      origProbType();

      invalidate();
      if (start > end)
         return;

      CALL(CPXdelqconstrs(_env, _lp, start, end));
      checkStillMIP();
   }

   final void _delRows(int start, int end) throws IloException {
      origProbType();
      invalidate();

      // An empty range returns without deleting.
      if (start > end)
         return;

      // With _fixBasis and a basis available, the rows are pivoted into the basis before deletion.
      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         int num = end - start + 1;
         int[] irows = new int[num];

         for(int i=0; i< num; i++)
            irows[i] = start + i;

         CALL(CPXpivotin(_env, _lp, irows, num));
      }

      CALL(CPXdelrows(_env, _lp, start, end));
      checkStillMIP();
   }

   final void _delRows(int[] which) throws IloException {
      // Same as the range form, using a bitmap over current rows.
      origProbType();

      invalidate();

      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         int nrow = CPXgetnumrows(_env, _lp);
         // Now remove those rows from basis:
         int num = 0;
         int[] irows = new int[nrow];
         // The bitmap is turned into a list of row numbers for the pivot.
         for(int i=0; i<nrow; i++) {
            if (which[i] != 0)
               irows[num++] = i;
         }
         CALL(CPXpivotin(_env, _lp, irows, num));
      }

      CALL(CPXdelsetrows(_env, _lp, which));
      checkStillMIP();
   }

   final void _newColumns(int n, double[] lb, double[] ub,
                          byte[] types, String[] colName) throws IloException {
      origProbType();

      invalidate();
      // Any type code other than 'C' moves the problem to its MIP variant first: 5 to 7, 10 to 11,
      // other non-MIP types to 1.
      boolean hasIntVar = false;
      for(int i=0; i<n; i++)
         if (types[i] != 'C') {
            hasIntVar = true;
            break;
         }

      if (hasIntVar) {
         int probType = CPXgetprobtype(_env, _lp);
         // Switch to the mixed integer variant unless already there:
         if (probType != 1 && probType != 7 && probType != 11) {
            if (probType == 5)
               CALL(CPXchgprobtype(_env, _lp, 7));
            else if (probType == 10)
               CALL(CPXchgprobtype(_env, _lp, 11));
            else if (probType != 1)
               CALL(CPXchgprobtype(_env, _lp, 1));
         }
         CALL(CPXnewcols(_env, _lp, n, null, lb, ub, types, colName));
      } else {
         // Purely continuous columns are added without a type array.
         CALL(CPXnewcols(_env, _lp, n, null, lb, ub, null, colName));
      }
   }

   final void _delColumns(int start, int end) throws IloException {
      origProbType();
      invalidate();

      if (start > end)
         return;

      // With _fixBasis and a basis available, the columns have both bounds set to 0 and are
      // pivoted out before deletion.
      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         int num = end - start + 1;
         int[] which = new int[num];
         double[] lows = new double[num];
         byte[] ctype = new byte[num];

         for(int i=0; i<num; i++) {
            which[i] = start + i;
            ctype[i] = 'B';
         }
         CALL(CPXchgbds(_env, _lp, num, which, ctype, lows));
         CALL(CPXpivotout(_env, _lp, which, num));
      }

      CALL(CPXdelcols(_env, _lp, start, end));
      checkStillMIP();
   }

   final void _delColumns(int[] which) throws IloException {
      origProbType(); flushNames();

      invalidate();

      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         // ncol is also the length of which, the bitmap of the columns to delete.
         int ncol = CPXgetnumcols(_env, _lp);
         double[] lows = new double[ncol]; // All zero!

         int num = 0;
         // Build list from bitmap:
         int[] icols = new int[ncol];
         byte[] ctype = new byte[ncol];

         for(int i=0; i<ncol; i++)
            if (which[i] != 0) {
               ctype[num] = 'B';
               icols[num++] = i;
            }

         CALL(CPXchgbds(_env, _lp, num, icols, ctype, lows));
         CALL(CPXpivotout(_env, _lp, icols, num));
      }

      CALL(CPXdelsetcols(_env, _lp, which));
      checkStillMIP();
   }

   final void _addSOSs(int nn, byte[] type, int[] sosbeg, int[] sosind,
                       double[] weight, String[] name) throws IloException {
      // The problem type is reset and caches dropped before the sets are added.
      origProbType();
      invalidate();
      // sosbeg[nn] is the closing entry of the begin array, that is, the total member count.
      CALL(CPXaddsos(_env, _lp, nn, sosbeg[nn], type, sosbeg,
		     sosind, weight, name));
   }

   final void _delSOSs(int[] which) throws IloException {
      // Deletes the marked sets, then checks whether the problem is still MIP.
      origProbType();

      invalidate();
      CALL(CPXdelsetsos(_env, _lp, which));
      checkStillMIP();
   }

   final int _getSOSNZnum(int start, int end) throws IloException {
      // Size query: the negative-surplus status is expected, and its message is cleared so a later
      // error does not report it.
      int ncnt[] = new int[1];

      int status = CPXgetsos(_env, _lp, null, null, null, null, null, 0,
			     ncnt, start, end);

      // 1207: the arrays were too small, which is expected here
      if (status != 0 && status != 1207)
         CALL(status);
      
      // The value returned is negative of the actually required size of
      // the array:
      clearErrorMessage();
      return - ncnt[0];
   }

   final void _getSOSs(int start, int end, byte[] type, int[] sosbeg,
		       int[] sosind, double[] soswt) throws IloException {
      int[] sact = new int[1];
      int[] dummy = new int[1];
      CALL(CPXgetsos(_env, _lp, sact, type, sosbeg, sosind, soswt,
		     sosind.length, dummy, start, end));
      // Closing entry of the begin array:
      sosbeg[end - start  + 1] = sact[0];
   }

   final void _addNZs(int n, int[] rowIdx, int[] colIdx, double[] val) 
	throws IloException {
      origProbType();

      invalidate();

      // Only a local environment with the data check parameter off
      // uses the cached non-zero path; otherwise the coefficients are
      // changed directly.
      int[] performCheck = new int[1];      
      CPXgetintparam(_env, IloCplex.Param.Read.DataCheck.getValue(), performCheck);
      // A remote environment or data checking on change coefficients directly; otherwise they go
      // through the cached path.
      if(isRemoteEnv || performCheck[0] != 0) {
	 CALL(CPXchgcoeflist(_env, _lp, n, rowIdx, colIdx, val));
      }
      else {
	 CALL(CPXEcacheNewNZsByNZ(_env, _lp, n, rowIdx, colIdx, val));
      }
   }

   /**
    * Adds cuts as lazy constraints or user cuts. A two-sided cut is added as a 'G' part in the
    * batch and an 'L' part on its own.
    */
   final void _addCuts(int n, double[] lb, double[] ub, int[] matbeg,
		       int[] matind, double[] matval, String[] name, int lazy)
	throws IloException {

      byte[] sense      = new byte[n];
      double[] rhs      = new double[n];

      invalidate();
      // The problem type moves to a MIP form: 10 and 11 become 11, 5 and 7 become 7, others become
      // 1.
      int probType = CPXgetprobtype(_env, _lp);
      if (probType == 10 || probType == 11)
	CALL(CPXchgprobtype(_env, _lp, 11));
      else if (probType != 5 && probType != 7)
	CALL(CPXchgprobtype(_env, _lp, 1));
      else
	CALL(CPXchgprobtype(_env, _lp, 7));

      for ( int i = 0; i < n; i++) {
	 if ( !inferSenseAndRhs(i,lb,ub,sense,rhs) ){
	    // A two-sided cut is added as its 'G' part with the others
	    // below and as its 'L' part here by a separate API call:

	    sense[i] = 'G';
	    rhs[i] = lb[i];

            double[] cutrhs = new double[1];
            byte[] cutsense = new byte[1];
            int[] mbeg = new int[1];

            // The extra 'L' part uses the upper bound and its own slice of the non-zero arrays,
            // with begin array {0}.
            cutrhs[0] = ub[i];
            cutsense[0] = 'L';

            // Non-zeros and name of cut i only:
            int[] cutind = Arrays.copyOfRange(matind, matbeg[i], matbeg[i+1]);
            double[] cutval = Arrays.copyOfRange(matval, matbeg[i], matbeg[i+1]);
            String[] cutname = name == null ? null : new String[] {name[i]};
	    
            if (lazy != 0) {
               CALL(CPXaddlazyconstraints(_env, _lp, 1, 
                    matbeg[i+1]-matbeg[i], cutrhs, cutsense, 
                    mbeg, cutind, cutval, cutname));
            }
            else {
               CALL(CPXaddusercuts(_env, _lp, 1, 
                    matbeg[i+1]-matbeg[i], cutrhs, cutsense, 
                    mbeg, cutind, cutval, cutname));
            }
        }
      }
      
      // The batch call adds the one-sided cuts and the 'G' parts. Lazy constraints then set
      // parameter 1057 to 1.
      if (lazy != 0) {
         CALL(CPXaddlazyconstraints(_env, _lp, n, 
                matbeg[n], rhs, sense, matbeg, matind, matval, name));

         CALL(Cplex.CPXsetintparam(_env, 1057, 1));	 
      }
      else {
         CALL(CPXaddusercuts(_env, _lp, n, 
                matbeg[n], rhs, sense, matbeg, matind, matval, name));

	 // Clear the lowest bit of parameter 1167:
         int[] reformulations = new int[1];
         CALL(CPXgetintparam(_env, 1167, reformulations));
	 int mask = ~(1);
         int bitset = reformulations[0] & mask;
	 CALL(CPXsetintparam(_env, 1167, bitset));
      }      
   }

   final void _delCuts(int lazy) throws IloException {
      // Drops caches, frees lazy constraints or user cuts by flag, then checks whether the problem
      // is still MIP.
      if ( lazy != 0) {
         invalidate();
         CALL(CPXfreelazyconstraints(_env, _lp));
      }
      else {
	 invalidate();
         CALL(CPXfreeusercuts(_env, _lp));
      }
      checkStillMIP();
   }

   final void _setObjective(double[] c, double setofs) throws IloException {
      // Writes every column's coefficient with identity indices, then the offset.
      int n = c.length;
      int[] indx = new int[n];
      for(int i=0; i<n; i++)
	 indx[i] = i;
      origProbType();
      invalidate();
      CALL(CPXchgobj(_env, _lp, n, indx, c));
      CALL(CPXchgobjoffset(_env, _lp, setofs));
   }

   // Sort quadratic matrix entries as required by Cplex before
   // calling CPXcopyquad() and eliminate duplicates by summation.
   //
   // Return the new size of the cleaned-up list:
   //
   // Note that sorting is performed in-place, i.e. in arrays passed
   // as arguments. Likewise, duplicates are redirected to position at
   // the start of the respective arrays... Thus caveat: Do not use
   // original input after sort since changed!
   
   static int sortQ(int n, double[] Qval, int[] Qrow, int[] Qcol) {
      if (n < 2)
	 return n;

      double temp_val;
      int temp_row, temp_col;
         
      // The array has length > 1 and we wish to sort ascending, 
      // so shellsort works well

      int inc = n / 2;

      // Each pass halves the stride; the last pass has stride 1 and finishes as an insertion sort.
      while (inc > 0) {
	 // At this point the part of the array lying to the
	 // left of array[i] (i.e. lower index) is sorted. The idea
	 // of shell sort is to move array[i] back within this part 
	 // until it fits into sorted order. Now move to position i 
	 // a stride of inc to the right.   
	 
         for ( int i = 0; i < n-inc; i++) {
	    // Now move the above array[i] into the lower, sorted 
	    // part of the array by walking backwards in steps of 
	    // inc:
	    
            for ( int k = i, j = k+inc; 
                     k >= 0 && (Qrow[k] > Qrow[j] ||
                                ((Qrow[k] == Qrow[j]) && (Qcol[k] > Qcol[j])));
                     k -= inc, j -= inc ) {
                temp_val = Qval[k];
                Qval[k] = Qval[j];
                Qval[j] = temp_val;
                temp_row = Qrow[k];
                Qrow[k] = Qrow[j];
                Qrow[j] = temp_row;
                temp_col = Qcol[k];
                Qcol[k] = Qcol[j];
                Qcol[j] = temp_col;
	    }
	 } 
         // Calculate stride of next pass: 
         inc = inc / 2;
      }

      // Find duplicate coeffs. in Q if they exist.
      // Example, after sort  Qrow = {1,1,2} and  Qcol={2,2,2} then
      // we have to add Qval[0] and Qval[1].
	
      int last = 0;

      // Equal neighbours after sorting are summed into the slot at last.
      for ( int i = 1; i < n; i++) {
         if (Qcol[i] == Qcol[last] && Qrow[i] == Qrow[last])
	    Qval[last] += Qval[i];
	 else {
	    last+=1;
	    Qval[last] = Qval[i];
	    Qrow[last] = Qrow[i];
	    Qcol[last] = Qcol[i];
         }
      }

      return last+1;
   }

   final void _setQ(int nq, double[] Qval, int[] Qrow, int[] Qcol) 
        throws IloException {
      int  i;

      // Sorting merges duplicates, so nq may shrink before the matrix is built.
      nq = sortQ(nq, Qval, Qrow, Qcol);

      int nc = CPXgetnumcols(_env, _lp);
      
      // Every off-diagonal entry (r,c) is stored twice, as (r,c) and
      // as its mirror (c,r), so at most 2*nq non-zeros are needed:
      
      double[] varb = new double[2*nq];
      int[] varind = new int[2*nq];
      // cnt counts entries per column and mbeg holds running starts. For entries (0,0,3) and
      // (0,1,2) over two columns, cnt is {2,1} and mbeg {0,2}. Column 0 gets 6 in row 0 and 2 in
      // row 1, and column 1 gets 2 in row 0.
      int[] cnt = new int[nc];
      int[] mbeg = new int[nc];    

      // Count number of non-zeros in each column:
      for (i = 0; i < nq; i++) {
         int temp = Qrow[i];
	 cnt[temp] += 1;

	 temp = Qcol[i];
	 if ( Qrow[i] != Qcol[i] ) cnt[temp] += 1;
      }

      // Set column start:
      mbeg[0] = 0;
      for (i = 1; i < nc; i++) {
	 mbeg[i] = mbeg[i-1] + cnt[i-1];
      }
      
      // Note, we counted all non-zeros in lower AND UPPER triangle.
      // To be precise, we added one count for diagonal entries and
      // two counts (entry and mirror) for non-diagonal entries.

      // Set nonzero values and row indices:
      for (i = 0; i < nq; i++) {
         int row = Qrow[i];
         int col = Qcol[i];
         if (row == col) {
            // We double diagonal vals because we are assuming CPLEX 
            // function call uses 1/2 x'Qx:   
	    
            varb[mbeg[row]] = 2.0*Qval[i];
            varind[mbeg[row]] = row;
            mbeg[row] += 1;
         }
         else {
            varb[mbeg[row]] = Qval[i];
            varind[mbeg[row]] = col;
            mbeg[row] += 1;

            varb[mbeg[col]] = Qval[i];
            varind[mbeg[col]] = row;
            mbeg[col] += 1;
         }
      }

      // mbeg was advanced while filling, so subtracting cnt restores each column's start.
      for (i = 0; i < nc; i++)
         mbeg[i] = mbeg[i] - cnt[i];

      // The problem type is reset just before the matrix is copied.
      origProbType();
      invalidate();

      CALL(CPXcopyquad(_env, _lp, mbeg, cnt, varind, varb));
   }

   final void _setLb(int index, double lb) throws IloException {
      // Changes one lower bound after resetting the type and dropping caches.
      origProbType();

      invalidate();
      int[] ind  = new int[1];
      ind[0] = index;
      byte[] lu   = new byte[1];
      lu[0]  = 'L';
      double[] nb   = new double[1];
      nb[0]  = lb;
      CALL(CPXchgbds(_env, _lp, 1, ind, lu, nb));
   }

   final void _setLbs(int[] structIndices, double[] lb) 
        throws IloException {
      // All given columns get lower-bound changes in one call.
      byte[] lu = new byte[structIndices.length];
      for(int i=0; i<structIndices.length; i++)
	 lu[i] = 'L';
      origProbType();
      invalidate();
      CALL(CPXchgbds(_env, _lp, structIndices.length, structIndices,
		     lu, lb));
   }

   final void _setUb(int index, double ub) throws IloException {
      // Changes one upper bound.
      origProbType();
      invalidate();
      int[] ind  = new int[1];
      ind[0] = index;
      byte[] lu  = new byte[1];
      lu[0]  = 'U';
      double[] nb   = new double[1];
      nb[0]  = ub;
      CALL(CPXchgbds(_env, _lp, 1, ind, lu, nb));
   }

   final void _setUbs(int[] structIndices, double[] ub) 
        throws IloException {
      // All given columns get upper-bound changes in one call.
      byte[] lu = new byte[structIndices.length];
      for(int i=0; i<structIndices.length; i++)
	 lu[i] = 'U';
      origProbType();
      invalidate();
      CALL(CPXchgbds(_env, _lp, structIndices.length,
		     structIndices, lu, ub));
   }

   final void _setType(int index, byte xctype) throws IloException {
      // After a type change, checkStillMIP may move the problem back to a continuous type.
      origProbType();
      invalidate();
      int[] ind = new int[1];
      ind[0] = index;
      byte[] nb  = new byte[1];
      nb[0] = xctype;

      CALL(CPXchgctype(_env, _lp, 1, ind, nb));
      checkStillMIP();
   }
   
   final void _setTypes(int[] structIndices, byte[] xctype) 
        throws IloException {
      // Same as _setType for several columns in one call.
      origProbType();
      invalidate();

      CALL(CPXchgctype(_env, _lp, structIndices.length,
		       structIndices, xctype));
      checkStillMIP();
   }
   
   final void _setLHS(int index, double lhs) throws IloException {
      byte[] sense = new byte[1];
      int[] indices = new int[1];
      double[] rhs = new double[1];

      indices[0] = index;
      rhs[0]      = lhs;
      origProbType();
      invalidate();

      CALL(CPXgetsense(_env, _lp, sense, index, index));

      // 'G' rows take lhs as their rhs; an 'L' row with lhs -1E20 or below is left unchanged.
      if (sense[0] == 'G') {
         // For a G-row the LHS is its rhs value:
         CALL(CPXchgrhs(_env, _lp, 1, indices, rhs));
      }
      else if (sense[0] == 'L') {
         // Adapt original range accordingly.
	 if (lhs <=  -Infinity) { 
         }
         else {
            // An 'L' row with rhs 10 and lhs 4 becomes 'R' with rhs 4 and range 6; lhs equal to
            // rhs makes it 'E'.
            double[] uhs  = new double[1];
            CALL(CPXgetrhs(_env, _lp, uhs, index, index));
	    if (lhs == uhs[0]) {
	       sense[0] = 'E';
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));   
	    }
	    else {
	       sense[0] = 'R';
	       // Change current sense to Ranged:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense)); 
               CALL(CPXchgrhs(_env, _lp, 1, indices, rhs));
               double[] range = new double[1];
               range[0] = uhs[0] - lhs;
               CALL(CPXchgrngval(_env, _lp, 1, indices, range));
	    }
	 }
      }
      else if (sense[0] == 'E') {
	 // An 'E' row with an open lhs becomes 'L'; a different finite lhs makes it ranged with range
	 // old rhs minus lhs.
	 if (lhs <=  -Infinity) { 
            sense[0] = 'L';
            CALL(CPXchgsense(_env, _lp, 1, indices, sense));
         }
         else {
            double[] uhs = new double[1];
            CALL(CPXgetrhs(_env, _lp, uhs, index, index));
            if (uhs[0] != lhs) {
               sense[0] = 'R';
               // Change current sense to Ranged:
               CALL(CPXchgsense(_env, _lp, 1, indices, sense));
               CALL(CPXchgrhs(_env, _lp, 1, indices, rhs));
               double[] range = new double[1];
               range[0] = uhs[0] - lhs;
               CALL(CPXchgrngval(_env, _lp, 1, indices, range));
            }
         }	 
      } 
      else { 
	 // Ranged row:
         double[] uhs = new double[1];
         double[] current_range = new double[1];
         CALL(CPXgetrhs(_env, _lp, uhs, index, index));
         CALL(CPXgetrngval(_env, _lp, current_range, index, index));

         // A ranged row with an open lhs becomes 'L' at its upper end: rhs 2 with range 5 becomes
         // 'L' 7.
         if (lhs <= -Infinity) {
            // Ranged constraint with a too low lhs we have to change:
            sense[0] = 'L';
            CALL(CPXchgsense(_env, _lp, 1, indices, sense));
            uhs[0] = uhs[0] + current_range[0];
            CALL(CPXchgrhs(_env, _lp, 1, indices, uhs));
         } 
	 else if (uhs[0] != lhs) {
            // Otherwise a lhs equal to the upper end makes the row 'E'; any other value keeps it
            // ranged with range upper minus lhs.
            double upper = uhs[0] + current_range[0]; // The current upper bound
	    if (lhs == upper) {
	       sense[0] = 'E'; // Change to Equality
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	       CALL(CPXchgrhs(_env, _lp, 1, indices, rhs));
	    }
	    else {
               current_range[0] = upper - lhs;
               // Change RHS to current lhs value:
               CALL(CPXchgrhs(_env, _lp, 1, indices, rhs));
               // Change Range value to:
               CALL(CPXchgrngval(_env, _lp, 1, indices, current_range));
            }
         }
      }
   }

   final void _setRHS(int index, double rhs) throws IloException {
      byte[] sense = new byte[1];
      int[] indices = new int[1];
      double[] retArr = new double[1];

      indices[0] = index;
      origProbType();
      invalidate();
      CALL(CPXgetsense(_env, _lp, sense, index, index));

      // 'L' rows take rhs directly.
      if (sense[0] == 'L') {
	 // For an L-row the RHS is its rhs value:
	 retArr[0] = rhs; 
	 CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
      }
      else if (sense[0] == 'G') {
	 // Nothing to be done if the new rhs is infinity:
	 if (rhs >= Infinity)
	    ; // Nothing to be done
	 else {
	    // A 'G' row with rhs 8 and current value 3 becomes 'R' with rhs 3 and range 5; an equal
	    // value makes it 'E'.
	    CALL(CPXgetrhs(_env, _lp, retArr, index, index));
	    if (retArr[0] == rhs) {
	       sense[0] = 'E'; // It's an equality constraint now:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	    }
	    else if (retArr[0] <= -Infinity) { // lhs is invalid
	       sense[0] = 'L'; // It's a less or equal constraint now:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	       // Set the new rhs:
	       retArr[0] = rhs; 
	       CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	    }
	    else { // Standard Range constraint:
	       sense[0] = 'R';
	       // Change current sense to Ranged:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense)); 
	       // Change RHS to current lhs value:
	       CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	       // Change Range value to:
	       double[] newRngVal = new double[1];  
	       newRngVal[0] = rhs - retArr[0];
	       CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal));
	    }
	 }
      }
      else if (sense[0] == 'E') {
	 // Change to G-type if possible:
	 if (rhs >= Infinity) {
	    // An 'E' row with an open rhs becomes 'G'; an equal rhs changes nothing.
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 else {
	    CALL(CPXgetrhs(_env, _lp, retArr, index, index));
	    if (retArr[0] == rhs) {
	       // Requested rhs chg is equal to current rhs. do nothing:
	       return;
	    }
	    // Change to a Range constraint:
	    // Change current sense to Ranged:
	    sense[0] = 'R';
	    // Otherwise the current value stays as the lower side and the range becomes rhs minus it.
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense)); 
	    // The current value becomes the lhs:
	    CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	    // Change Range value to:
	    double[] newRngVal = new double[1];  
	    newRngVal[0] = rhs - retArr[0];
	    CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal));
	 }	 
      }
      else { // So this is a ranged constraint:
	 // For a ranged row, an open rhs makes it 'G'; otherwise the range is rhs minus the lower
	 // side, and a zero range makes it 'E'.
	 if (rhs >= Infinity) {
	    // Can we go to G type?:
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 else {
            CALL(CPXgetrhs(_env, _lp, retArr, index, index));
            double[] newRngVal = new double[1];
            newRngVal[0] = rhs - retArr[0];
            if (newRngVal[0] == 0.0) {
               sense[0] = 'E';
               CALL(CPXchgsense(_env, _lp, 1, indices, sense));
            }
            else
               CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal)); 
	 }
      }
   }

   final void _setLRHS(int index, double lhs, double rhs) 
        throws IloException {
      byte[] sense = new byte[1];
      int[] indices = new int[1];
      double[] lhsArr = new double[1];
      double[] rhsArr = new double[1];

      lhsArr[0] = lhs;
      rhsArr[0] = rhs;

      origProbType();
      invalidate();
      indices[0] = index;

      CALL(CPXgetsense(_env, _lp, sense, index, index));
      
      // Equal sides give 'E'; an open rhs gives 'G' with lhs; an open lhs gives 'L' with rhs.
      // Otherwise the row is 'R' with rhs lhs and range rhs-lhs, for example 1 and 4 give range 3.
      if (lhs == rhs) {
         if (sense[0] != 'E') {
            sense[0] = 'E';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
      }
      else if (rhs >= Infinity) {
	 if (sense[0] != 'G') {
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
      }
      else if (lhs <= -Infinity) {
	 if (sense[0] != 'L') {
	    sense[0] = 'L';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, rhsArr));
      }
      else {
	 if (sense[0] != 'R') {
	    sense[0] = 'R';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
	 double[] rngvalArr = new double[1];
	 rngvalArr[0] = rhs - lhs;
	 CALL(CPXchgrngval(_env, _lp, 1, indices, rngvalArr));
      }
   }

   final void _setObjCoef(int ind, double val) throws IloException {
      // Changes one linear objective coefficient.
      origProbType();

      invalidate();
      int[] indices = new int[1];
      indices[0] = ind;
      double[] values = new double[1];
      values[0] = val;
      CALL(CPXchgobj(_env, _lp, 1, indices, values));
   }

   final void _setObjCoefs(int nnz, int[] ind, 
                           double[] val) throws IloException {
      // Changes nnz linear objective coefficients in one call.
      origProbType();

      invalidate();
      CALL(CPXchgobj(_env, _lp, nnz, ind, val));
   }



    final void _setObjQCoef(int i, int j, double h)
    throws IloException
    {
    // The type switch runs only when the problem has neither a quadratic objective nor quadratic
    // constraints. The coefficient change below runs in every case, with diagonal values doubled
    // as in _setQ.
    origProbType();
    invalidate();

    // switch to the quadratic problem type (7: mixed integer, 5: continuous)
    if (!isQO() && !isQC())
      if (isMIP())  {
        CALL(CPXchgprobtype(_env,_lp,7));
      }
      else {
        CALL(CPXchgprobtype(_env,_lp,5));
      }
      if (i == j) {
        CALL(CPXchgqpcoef(_env,_lp,i,j,2*h));
      } else {
        CALL(CPXchgqpcoef(_env,_lp,i,j,h));
      }
    }

    final void _setNZ(int rngidx, int varidx, double val)
    throws IloException
    {
      origProbType();
    invalidate();

      CALL(CPXchgcoef(_env,_lp,rngidx,varidx,val));
    }

    final void _setNZs(int nz, int rngidx[], int varidx[], double val[])
    throws IloException
    {
      origProbType();
    invalidate();

      CALL(CPXchgcoeflist(_env,_lp,nz,rngidx,varidx,val));
    }

    final int _getQPNZnum()
    throws IloException
    {
      // Channels are detached for the size query and reattached after it, so its expected failure
      // message is not printed.
      disableOutput();
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int nc=CPXgetnumcols(_env,_lp);
      int status=CPXgetquad(_env,_lp,nnz,null,null,null,0,nget,0,nc-1);
      enableOutput();
      // 1207: negative surplus, the expected answer when querying the size
      if (status != 0 && status != 1207)
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getQP(int[] numnz,
                      int[] ix,
                      double[] coef)
    throws IloException
    { 
      // numnz needs one entry per column plus one; the first is set to 0 and the last to the
      // total.
      int[] nnz = new int[1];
      int[] nget = {0};
      int nc = CPXgetnumcols(_env,_lp);
      CALL(CPXgetquad(_env,_lp,nnz,numnz,ix,coef,ix.length,nget,0,nc-1));
      numnz[0] = 0;
      numnz[nc] = nnz[0];
    }

    final int _getRowNZnum(int i, int j)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int status = CPXgetrows(_env,_lp, nnz,null,null,null,0,nget,i,j);
      if (status != 0 && status != 1207) 
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getRows(int i, int j,
                        double[] lo,
                        double[] hi,
                        int[]    numnz, 
                        int[]    ix,
                        double[] coef)
    throws IloException
    { 
      int n = j-i+1;
      // Terms are read only when all three arrays are given, bounds only when both are.
      if ((numnz != null) && (ix != null) && (coef != null)) {
        int[] nnz  = new int[1];
        int[] nget = new int[1];
        CALL(CPXgetrows(_env,_lp,nnz,numnz,ix,coef, ix.length,nget,i,j));
        numnz[0] = 0;
        numnz[n] = nnz[0];
      }
      if ((lo != null) && (hi != null)) {
        double[] rhs  = new double[n];
        byte[]   ctype= new byte[n];
        CALL(CPXgetsense(_env,_lp,ctype,i,j));
        CALL(CPXgetrhs(_env,_lp,rhs,i,j));
        for(int c=0; c < n; c++) {
          if (ctype[c] == 'E')
            lo[c] = hi[c] = rhs[c];
          else if (ctype[c] == 'L') {
            lo[c] = -Infinity;
            hi[c] =	rhs[c];
          } 
          else if (ctype[c] == 'G') {
            lo[c] =	rhs[c];
            hi[c] = Infinity;
          }
          else {
            // Ranged rows read their range one at a time; the upper bound is rhs plus range.
            double[] range = new double[1];
            CALL(CPXgetrngval(_env,_lp,range,c+i,c+i));
            lo[c] = rhs[c];
            hi[c] = rhs[c]+range[0];
          }
        }
    }
    }

    final int _getColumnNZnum(int i, int j)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int status = CPXgetcols(_env,_lp,nnz,null,null,null,0,nget,i,j);
      if (status != 0 && status != 1207) 
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getColumns(int i, int j, int[] numnz, int[] ix, double[] coef)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      CALL(CPXgetcols(_env,_lp,nnz,numnz,ix,coef,ix.length,nget,i,j));
      numnz[0] = 0;
      numnz[j-i+1] = nnz[0];
    }

    final void _getVariables(int n, 
                             double[] obj, 
                             double[] lo, 
                             double[] hi,
                             byte[] type)
    throws IloException
    {
      CALL(CPXgetobj(_env,_lp,obj,0,n-1));
      CALL(CPXgetlb(_env,_lp,lo,0,n-1));
      CALL(CPXgetub(_env,_lp,hi,0,n-1));
      // Only types 1, 3, 7 and 11 carry column types; other types report every column as 'C'.
      int pType=CPXgetprobtype(_env,_lp);
      // only integer problem types carry column types
      if (pType != 1 && pType != 7 
        && pType != 11 && pType != 3)
        for(int i=0;i<n;i++)
          type[i]=(byte)'C';
      else
        CALL(CPXgetctype(_env,_lp,type,0,n-1)); 
    }

    private
    final void setStatus(int operationStatus)
    throws IloException
    {
      // Status 1101 is reported as status 4 and does not throw. Other statuses are mapped from the
      // native one, for example 101 to 1 and 127 to 23, and then CALL throws for a non-zero
      // operation status.
      _status = 0;
      if (operationStatus == 1101) {
        // this error is reported through the status instead of CALL
        _status = 4;
        operationStatus = 0;
      }
      else {
        // map MIP status codes onto the general status codes
        _status = CPXgetstat(_env,_lp);
        if (_status==101) _status=1;
        else if (_status==127) _status=23;
        else if (_status==103) _status=3;
        else if (_status==107) _status=11;
        else if (_status==108) _status=11;
        else if (_status==131) _status=25;
        else if (_status==132) _status=25;
        else if (_status==113) _status=13;
        else if (_status==114) _status=13;
        else if (_status==115) _status=5;
        else if (_status==121) _status=15;
        else if (_status==120) _status=14;
        else if (_status==123) _status=17;
        else if (_status==122) _status=16;
        else if (_status==125) _status=19;
        else if (_status==124) _status=18;
      }
     CALL(operationStatus);
    }

    final void _getObjValue(double[] obj)
    throws IloException
    { CALL(CPXgetobjval(_env,_lp,obj)); }

    final void _getBestObjValue(double[] obj)
    throws IloException
    { 
      // Non-MIP types give +bigReal for sense 1 and -bigReal otherwise; MIP types read the native
      // value.
      int pType = CPXgetprobtype(_env,_lp);
      if (pType != 1 && pType != 7 && pType != 11)
        if (CPXgetobjsen(_env,_lp)==1) obj[0] = bigReal;
        else obj[0] =-bigReal;
        else
          CALL(CPXgetbestobjval(_env,_lp,obj)); 
    }

    final void _getMIPRelativeGap(double[] relgap)
    throws IloException
    { 
      // Non-MIP types give bigReal as the gap.
      int pType = CPXgetprobtype(_env,_lp);
      if (pType != 1 && pType != 7 && pType != 11) relgap[0] = bigReal;
      else CALL(CPXgetmiprelgap(_env,_lp,relgap)); 
    }

    final void _getCutoff(double[] cutoff)
    throws IloException
    { 
      // Non-MIP types give ±bigReal by sense, as in _getBestObjValue.
      int pType = CPXgetprobtype(_env,_lp);
      if (pType != 1 && pType != 7 && pType != 11)
        if (CPXgetobjsen(_env,_lp)==1) cutoff[0] = bigReal; 
        else cutoff[0] = -bigReal;
        else CALL(CPXgetcutoff(_env,_lp,cutoff));
    }

    final void _getAX(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetax(_env,_lp,vals,i,j)); }

    final void _getPi(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetpi(_env,_lp,vals,i,j)); }

    final void _getRowInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetrowinfeas(_env,_lp,null,vals,i,j)); }

    final void _getQCInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetqconstrinfeas(_env,_lp,null,vals,i,j)); }

    final void _getIndInfeasibilities(int i, int j, double[]vals)
    throws IloException
    { CALL(CPXgetindconstrinfeas(_env,_lp,null,vals,i,j)); }

    final void _getSOSInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetsosinfeas(_env,_lp,null,vals,i,j)); }

    final void _getColInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetcolinfeas(_env,_lp,null,vals,i,j)); }

    final void _getReducedCosts(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetdj(_env,_lp,vals,i,j)); }

    final CpxLinearNumExpr getQCDSlack(int qc)
    throws IloException
    { 
      // Buffers are sized to the column count; only the first nget entries become terms.
      int nc = getNcols();
      int[] nget = new int[1];
      int[] surplus = new int[1];
      int[] vind = new int[nc];
      double[] v = new double[nc];
      CALL(CPXgetqconstrdslack(_env, _lp, qc, nget, vind, v, nc, surplus)); 
      CpxLinearNumExpr expr = new CpxLinearNumExpr(null,null,0,0,0.0);
      expr.makeSpace(nget[0]);
      for (int i=0; i<nget[0]; i++)
        expr.addTerm(v[i],(IloNumVar) _cols.getObject(vind[i]));
      return expr;
    }

    final boolean isDfeas()
    {
      // A failed native query reads as not dual feasible.
      int[] p = new int[1];
      int retval =  CPXsolninfo(_env,_lp,null,null,null,p);
      if (retval!=0) return false;
      else return (p[0]!=0);
    }

    final boolean isPfeas()
    {
      // A failed native query reads as not primal feasible.
      int[] p = new int[1];
      int retval =  CPXsolninfo(_env,_lp,null,null,p,null);
      if (retval!=0) return false;
      else return (p[0]!=0);
    }

    final void _getBase(int[] cstat, int[] rstat)
    throws IloException
    { CALL(CPXgetbase(_env,_lp,cstat,rstat)); }

    final void _setBase(int[] cstat, int[] rstat)
    throws IloException
    { CALL(CPXcopybase(_env,_lp,cstat,rstat)); }

    final void _rangesa(int i, int j, double[] lblower, double[] lbupper, double[] ublower, double[] ubupper)
    throws IloException
    { CALL(CPXErangesa(_env,_lp,i,j,lblower,lbupper,ublower,ubupper)); }

    final void _rhssa(int i, int j,double[] lower, double[] upper)
    throws IloException
    { CALL(CPXrhssa(_env,_lp,i,j,lower,upper)); }

    final void _boundsa(int i,int j,double[] lblower, double[] lbupper, double[] ublower, double[] ubupper)
    throws IloException
    { CALL(CPXboundsa(_env,_lp,i,j,lblower,lbupper,ublower,ubupper)); }

    final void _objsa(int i,int j,double[] lower, double[] upper)
    throws IloException
    { CALL(CPXobjsa(_env,_lp,i,j,lower,upper)); }

    final void _getQuality(int what, int[] isol, int[] ireq, int[] idet, double[] quality, int soln)
    throws IloException
    {
      // Results are written through one-element holders, each starting at -1, meaning no object.
      double[] feasvio      = {0.0};
      double[] feasres      = {0.0};
      double[] feasred      = {0.0};
      ireq[0] = idet[0] = isol[0] = -1;
      switch (what) {
      // Qualities 1 and 2 are compared with pool qualities 45, 49 and 58, and the largest wins
      // along with its object. A negative index from the pool maps to a row as -index-1, so -3
      // gives row 2.
      case 1:
      case 2:
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,isol,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,idet,45));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasvio,45));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,49));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasred,58));
        if (feasred[0] > feasres[0]) feasres[0] = feasred[0];
        if (feasres[0] > quality[0] && feasres[0] > feasvio[0]) {
          quality[0] = feasres[0]; isol[0] = ireq[0] = idet[0] = -1;
        }
        else if (feasvio[0] > quality[0]) {
          quality[0] = feasvio[0]; isol[0] = -1;
        }
        else {
          idet[0] = -1;
          if (isol[0]< 0) {
            ireq[0]  = -isol[0]-1;
            isol[0]  = -1;
          }
        }
        break;
      // For these qualities a negative index is turned into a row index the same way.
      case 5:
      case 6:
      case 9:
      case 15:
      case 16:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      case 29:
      case 30:
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,isol,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,quality,what));
        if (isol[0] <= -1) {
          ireq[0] = -isol[0] - 1;
          isol[0] = -1;
        }
        break;
      // Qualities 11 and 12 are compared with pool quality 43.
      case 11:
      case 12:
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,isol,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,idet,43));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,43));
        if (feasres[0] > quality[0]) {
          quality[0] = feasres[0]; isol[0] = -1; 
        }
        else {
          idet[0] = -1;
          if (isol[0]< 0) {
            ireq[0] = -isol[0]-1;
            isol[0] = -1;
          }
        }
       break;
      // Qualities 27 and 28 report a row index directly and are compared with pool quality 47.
      case 27:
      case 28:
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,ireq,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,soln,idet,47));
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,47));
        if (feasres[0] > quality[0]) {
          quality[0] = feasres[0]; ireq[0] = -1; 
        }
        else {
          idet[0] = -1;
        }
        break;
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
        // these qualities are not kept per pool solution
        CALL(CPXgetdblquality(_env,_lp,quality,what));
        break;
      // Other qualities are read per pool solution. 35 and 36 add pool quality 48; 3 and 4 add 46,
      // 50 and 59; 13 and 14 add 44.
      default:
        CALL(CPXgetsolnpooldblquality(_env,_lp,soln,quality,what));
        if (what == 35 || what == 36) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,48));
          quality[0] += feasres[0];
        }
        if (what == 3 || what == 4) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,46));
          quality[0] += feasres[0];
          CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,50));
          quality[0] += feasres[0];
          CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,59));
          quality[0] += feasres[0];
        }
        if (what == 13 || what == 14) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,soln,feasres,44));
          quality[0] += feasres[0];
        }
       break;
        
      }
    }

    final void _getRay(double[] x)
    throws IloException
    { CALL(CPXgetray(_env,_lp,x)); }

    final void _dualFarkas(double[] x,double[] beta)
    throws IloException
    { CALL(CPXdualfarkas(_env,_lp,x,beta)); }

    final void _qpIndefCertificate(double[] x)
    throws IloException
    { CALL(CPXqpindefcertificate(_env,_lp,x)); }

    final String _getDelQCname(int qc)
    throws IloException
    {
      String s;
      int[] status = new int[1];
      status[0] = 0;
      // Missing names (status 1219) give null without throwing.
      s=CPXgetqconstrname(_env,_lp,qc,status);
      // 1219: no names present, which is not an error here
      if (status[0] != 1219)
        CALL(status[0]);
      return s;
    }

    final void _getSOSNames(String[] name, int i, int j)
    throws IloException
    {
      // Names for sets i to j are copied into name starting at position i; a null array skips the
      // call.
      if (name == null) return;
      int[] status = new int[1];
      status[0] = 0;
      String[] s = CPXgetsosname(_env,_lp,i,j,status);
      if (status[0] != 1219)
        CALL(status[0]);
      if (s != null)
        System.arraycopy(s,0,name,i,s.length);
    }

    final void setProbName(String name)
    { CPXchgprobname(_env,_lp,name); }

    final void setObjName(String name)
    { CPXcopyobjname(_env,_lp,name); }

    /**
     * Queues of indices whose names must be pushed; flushRowNames and flushColNames empty them.
     */
    Vector rowNameIndices = new Vector();
    Vector colNameIndices = new Vector();

    /**
     * CHUNKSIZE bounds the count of names fetched in a single
     * call to CPLEX.
     */ 
    private static final int CHUNKSIZE = 10000000;

    final void setRowName(CplexIndex idx, String name) {
      // Only the index is queued; the name is read from the range at flush time, and negative
      // indices are not queued.
      if (idx._index >= 0)
	rowNameIndices.add(idx);
    }

    final void setColName(CplexIndex idx, String name) {
      // Queued without an index check; the name is read at flush time.
      colNameIndices.add(idx);
    }

    final void flushRowNames() throws IloException {
      int n=0, count = rowNameIndices.size();
      // Entries whose object has a null name are skipped. Each name is held aside while the native
      // call runs, written back afterwards whether or not the call failed, and only then is the
      // status checked.
      if (count == 0) return;
      int[] indices = new int[count];
      String[] names = new String[count];
      Iterator itIndex = rowNameIndices.iterator();

      while (itIndex.hasNext()) {
    indices[n] = ((CplexIndex) itIndex.next())._index;
    CpxRange rng = getRange(indices[n]);
    String name = rng.getName();
    if (name != null) {
      names[n++] = name;
      rng._name = null;
    }
      }
      count = n;
      rowNameIndices.clear();
      int error = CPXchgrowname(_env,_lp,n, indices, names);
      for (n=0; n<count; n++) {
    getRange(indices[n])._name = names[n];
      }
      CALL(error);
    }

    final void flushColNames() throws IloException {
      int n=0,count = colNameIndices.size();
      // Same flush for column names.
      if (count == 0) return;
      int[] indices = new int[count];
      String[] names = new String[count];
      Iterator itIndex = colNameIndices.iterator();

      while (itIndex.hasNext()) {
    indices[n] = ((CplexIndex) itIndex.next())._index;
    CpxNumVar var = getVariable(indices[n]);
    String name = var.getName();
    if (name != null) {
      names[n++] = name;
      var._name = null;
    }
      }
      count = n;
      colNameIndices.clear();
      int error = CPXchgcolname(_env,_lp,n, indices, names);
      for (n=0; n<count; n++) {
    getVariable(indices[n])._name = names[n];
      }
      CALL(error);
    }

    final void flushNames() throws IloException {
      // Flushes row names before column names.
      flushRowNames();
      flushColNames();
    }


    final void setQCname(CplexIndex qc, String name)
    {
       String[] n = new String[1];
         n[0] = name;
       int[] i = new int[1];
         i[0] = qc._index;
       // Applies the name at once; the return code is not checked.
       CPXEchgqcname(_env,_lp,1,i,n);
    }

    final void setSOSname(CplexIndex sos, String name)
    {
         String[] n = new String[1];
         n[0] = name;
       int[] i = new int[1];
       i[0] = sos._index;
       // Applies the name at once; the return code is not checked.
       CPXEchgsosname(_env,_lp,1,i,n);
    }

    final String _getProbName() {
      String[] name = new String[1];
      // A failed read gives null.
      if (CPXgetprobname(_env,_lp,name)!= 0) return null;
      return name[0];
    }

    final String _getObjName() {
      String[] name = new String[1];
      // A failed read gives null.
      if (CPXgetobjname(_env,_lp,name) != 0) return null;
      return name[0];
    }

    final void _getRowNames(String[] name, int i, int j)
    {
      int[] surplus = {0};
      int copied = 0;
      int begin = i;
      // Reads names in chunks of up to CHUNKSIZE+1 and places them from position i. For i 0 and j
      // 4 one call reads all five.
      int end = Math.min(i+CHUNKSIZE, j);
      while (begin <= j) {
        String[] buff = CPXgetrowname(_env,_lp, begin, end, surplus);
        if (buff != null)
          System.arraycopy(buff,0,name,i+copied,buff.length);
        copied += end-begin+1;
        begin = end+1;
        end = Math.min(begin+CHUNKSIZE, j);
      }
    }

    final void _getColNames(String[] name, int i, int j)
    {
      int[] surplus = {0};
      int copied = 0;
      int begin = i;
      // Same chunked read for column names.
      int end = Math.min(i+CHUNKSIZE, j);
      while (begin <= j) {
        String[] buff = CPXgetcolname(_env,_lp, begin, end, surplus);
        if (buff != null)
          System.arraycopy(buff,0,name,i+copied,buff.length);
        copied += end-begin+1;
        begin = end+1;
        end = Math.min(begin+CHUNKSIZE, j);
      }
    }

    final int _getOrderNum() throws IloException
    {
      int status=0;
      int cnt[] = new int[1];
      int dummy[] = new int[1];
      int nret[] = new int[1];
      // Status 3016 means no order and gives 0; the size status 1207 gives the negated count;
      // other errors throw.
      status=CPXgetorder(_env,_lp,cnt,dummy,dummy,dummy,0,nret);
      // 3016: no priority order present
      if (status==3016) {
        clearErrorMessage();
        return 0;
      }
      else if (status==1207) {
        clearErrorMessage();
        return -nret[0];
      }
      else {
        CALL(status);
      }
      return 0;
    }

    final void _getOrder(int[] cpxid, int[] priority, int[] direction)
    throws IloException
    {
      int[] dummy = new int[1];
      int[] nret = new int[1];
      // Arrays must be sized from _getOrderNum.
      CALL(CPXgetorder(_env,_lp,dummy,cpxid,priority,direction,cpxid.length,nret));
    }




    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------

    final void _copyOrder(int[] indices, int[] priorities, int[] directions) throws IloException {
        // Copies the order straight into the native problem.
        CALL(CPXcopyorder(_env, _lp, indices.length, indices, priorities, directions));
    }

    // ---------------------------------------------------------------------------

    final void _writeOrder(String filename) throws IloException {
        flushNames();
        // Names are flushed before writing.
        CALL(CPXordwrite(_env, _lp, getBytes(filename)));
    }

    // ---------------------------------------------------------------------------

    final void _writeConflict(String filename) throws IloException {
        flushNames();
        // Names are flushed before writing.
        CALL(CPXclpwrite(_env, _lp, getBytes(filename)));
    }

    // ---------------------------------------------------------------------------

    final int getProbType() {
        // Read from the native problem on each call.
        return CPXgetprobtype(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    final void setFixBasis(boolean fb) {
        // Affects later row and column deletions.
        _fixBasis = fb;
    }

    // ---------------------------------------------------------------------------

    final void _copyStart(double[] x, double[] dj,
            int[] cIndices, int cBeg, int cNum,
            double[] slack, double[] pi,
            int[] rIndices, int rBeg, int rNum) throws IloException {
        // Starts from the current native values and overwrites the given ones. Slacks are used
        // only together with x, and reduced costs only together with pi; the native reads' return
        // codes are not checked.
        origProbType();
        int nrows = CPXgetnumrows(_env, _lp);
        int ncols = CPXgetnumcols(_env, _lp);
        int cEnd = cBeg + cNum;
        int rEnd = rBeg + rNum;
        double[] xArray = null;
        double[] slackArray = null;
        double[] djArray = null;
        double[] piArray = null;
        if (cIndices != null && x != null) {
            xArray = new double[ncols];
            slackArray = new double[nrows];
            CPXgetx(_env, _lp, xArray, 0, ncols - 1);
            for (int i = cBeg; i < cEnd; i++)
                xArray[cIndices[i]] = x[i];
            if (rIndices != null && slack != null) {
                CPXgetslack(_env, _lp, slackArray, 0, nrows - 1);
                for (int i = rBeg; i < rEnd; i++)
                    slackArray[rIndices[i]] = slack[i];
            } else
                slackArray = null;
        }
        if (rIndices != null && pi != null) {
            djArray = new double[ncols];
            piArray = new double[nrows];
            CPXgetpi(_env, _lp, piArray, 0, nrows - 1);
            for (int i = rBeg; i < rEnd; i++)
                piArray[rIndices[i]] = pi[i];
            if (cIndices != null && dj != null) {
                CPXgetdj(_env, _lp, djArray, 0, ncols - 1);
                for (int i = cBeg; i < cEnd; i++)
                    djArray[cIndices[i]] = dj[i];
            } else
                djArray = null;
        }
        CALL(CPXcopystart(_env, _lp, null, null, xArray, slackArray, djArray, piArray));
    }

    // ---------------------------------------------------------------------------

    public void deleteNames() throws IloException {
        // Names are dropped both natively and from every Java table.
        flushNames();
        CALL(CPXdelnames(_env, _lp));
        _cols.deleteNames();
        _rows.deleteNames();
        _qcs.deleteNames();
        _soss.deleteNames();
        for (int i = 0; i < 10; i++)
            _gcs[i].deleteNames();
    }

    // ---------------------------------------------------------------------------

    private static final synchronized void init_cpxinit() {
        // Creates the shared initializer once.
        if (_cpxinit == null)
            _cpxinit = new CplexInitializer();
    }

    // ---------------------------------------------------------------------------


    private final void init() throws IloException {
        init_cpxinit();
        int[] status = new int[1];
        // Opens a local environment; init2 then prepares it.
        _env = CPXopenCPLEX(status);
        CALL(status[0]);
        init2();
    }

    // ---------------------------------------------------------------------------

    private final void init(String address, String[] options) throws IloException {
        init_cpxinit();
        int[] status = new int[1];
        _env = CPXSopenCPLEXremote(address, options, status);
        // A non-empty address marks the environment as remote, which changes the path _addNZs
        // takes.
        isRemoteEnv = ((address != null) && (address.length() > 0));
        CALL(status[0]);
        init2();
    }

    // ---------------------------------------------------------------------------

    private final void init2() throws IloException {
        int[] status = new int[1];
        // Prepares a newly opened environment: thread setup, UTF-8 fixed in 1130, parameters 2055
        // and 1035 fixed at 0, a new problem, bigReal and message channels.
        CALL(threadInit(_env));
        // pin the character encoding and a few parameters to fixed values
        CALL(CPXsetstrparam(_env, 1130, getBytes(encoding.name())));
        CALL(CPXEfixparam(_env, 1130));
        CALL(CPXsetintparam(_env, 2055, 0));
        CALL(CPXEfixparam(_env, 2055));
        CALL(CPXsetintparam(_env, 1035, 0));
        CALL(CPXEfixparam(_env, 1035));
        _lp = CPXcreateprob(_env, status, probName());
        CALL(status[0]);
        _status = 0;
        bigReal = CPXEgetbigreal(_env);
        // Detaching all channel functions before attaching this instance's leaves only its own.
        disableOutput();
        enableOutput();
    }

    // ---------------------------------------------------------------------------

    final void finit() {
        // Frees the problem if present, removes the info handler while ignoring errors, then
        // closes the environment.
        if (_lp != 0)
            CPXfreeprob(_env, new long[] { _lp });
        try {
            removeRemoteInfoHandler();
        } catch (IloException e) {
        }
        CPXcloseCPLEX(new long[] { _env });
    }

    // ---------------------------------------------------------------------------

    final void initGoals(int[] oldFirst, int[] oldSecond) throws IloException {
        // Saves 2070 and 1001 into the holders, then sets them to 1 and 0 for the goal-driven
        // solve.
        CALL(CPXgetintparam(_env, 2070, oldFirst));
        CALL(CPXsetintparam(_env, 2070, 1));
        CALL(CPXgetintparam(_env, 1001, oldSecond));
        CALL(CPXsetintparam(_env, 1001, 0));
    }

    // ---------------------------------------------------------------------------

    final void finitGoals(int oldFirst, int oldSecond) throws IloException {
        // Restores the two values saved by initGoals.
        CALL(CPXsetintparam(_env, 2070, oldFirst));
        CALL(CPXsetintparam(_env, 1001, oldSecond));
    }

    // ---------------------------------------------------------------------------

    static synchronized int lockILM(CplexI cpx) {
        // Static and synchronized, so shutdowns of different instances run one at a time.
        cpx.finit();
        return 0;
    }

    // ---------------------------------------------------------------------------









    // ---------------------------------------------------------------------------

    public double getSolnPoolMeanObjValue() throws IloException {
        double[] val = new double[1];
        // Mean objective of the pool.
        CALL(CPXgetsolnpoolmeanobjval(_env, _lp, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public int getSolnPoolNsolns() {
        // Number of pool solutions.
        return CPXgetsolnpoolnumsolns(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    public int getSolnPoolNreplaced() {
        // Number of pool solutions replaced so far.
        return CPXgetsolnpoolnumreplaced(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    public void delSolnPoolSolns(int begin, int num) throws IloException {
        // num is a count, not a last index: begin=2, num=3 deletes pool solutions 2..4. A count of
        // zero or less deletes nothing and keeps the caches.
        if (num > 0) {
            CALL(CPXdelsolnpoolsolns(_env, _lp, begin, begin + num - 1));
            _solnpoolX.invalidate();
            _solnpoolSlack.invalidate();
            _solnpoolQCSlack.invalidate();
        }
    }

    // ---------------------------------------------------------------------------

    public double getObjValue(int which) throws IloException {
        double[] val = new double[1];
        CALL(CPXgetsolnpoolobjval(_env, _lp, which, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public void getValuesForExpr(double[] val, int which) throws IloException {
        int n = getNcols();
        // val must hold one entry per column.
        CALL(CPXgetsolnpoolx(_env, _lp, which, val, 0, n - 1));
    }

    // ---------------------------------------------------------------------------

    public double[] getValues(IloNumVar[] vars, int first, int count, int which)
            throws IloCplex.UnknownObjectException, IloException {
        // Values come from the cached pool array for which; unextracted variables throw.
        double[] x = getSolnPoolXArray(which);
        double[] values = new double[count];
        CpxNumVar v;
        int end = first + count;
        for (int i = first; i < end; i++) {
            v = (CpxNumVar) vars[i];
            if (v.getVarIndex() == null || v.getVarIndexValue() < 0)
                throw new IloCplex.UnknownObjectException(v);
            values[i - first] = x[v.getVarIndexValue()];
        }
        return values;
    }

    // ---------------------------------------------------------------------------

    public double getQCSlack(int qc, int which) throws IloException {
        double[] val = new double[1];
        val[0] = 0.0;
        // which -1 reads the current solution, any other value a pool solution.
        if (which == -1)
            val[0] = getQCSlackArray()[qc];
        else
            val[0] = getSolnPoolQCSlackArray(which)[qc];
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public double[] getSlacks(int min, int max, int which) throws IloException {
        // which -1 reads the current solution's slacks.
        double[] slack = new double[max - min + 1];
        if (which == -1)
            System.arraycopy(getSlackArray(), min, slack, 0, slack.length);
        else
            System.arraycopy(getSolnPoolSlackArray(which), min, slack, 0, slack.length);
        return slack;
    }

    // ---------------------------------------------------------------------------

    private static class Filter {

        /**
         * Filter kind (1 diversity, any other range), bounds, variables by index, weights,
         * reference values and name.
         */
        public int _type;
        public double _lb;
        public double _ub;
        public double[] _weight;
        public CplexIndex[] _var;
        public String _name;
        public double[] _refval;

        Filter(CplexI cpx, int type, double lb, double ub, IloNumVar[] vars, double[] weight, double[] refval, String name) {
            _type = type;
            _lb = lb;
            _ub = ub;
            // With an empty variable list only kind and bounds are kept.
            if (vars.length != 0) {
                _var = new CplexIndex[vars.length];
                for (int i = 0; i < vars.length; i++) {
                    _var[i] = ((CpxNumVar) vars[i]).getVarIndex();
                }
                if (weight != null)
                    _weight = weight.clone();
                if (refval != null)
                    _refval = refval.clone();
                _name = name;
            }
        }

        /**
         * Same, but variables are given by native column number and mapped through _cols.
         */
        Filter(CplexI cpx, int type, double lb, double ub, int[] vars, double[] weight, double[] refval, String name) {
            _type = type;
            _lb = lb;
            _ub = ub;
            if (vars.length != 0) {
                _var = new CplexIndex[vars.length];
                for (int i = 0; i < vars.length; i++) {
                    _var[i] = ((CpxNumVar) cpx._cols.getObject(vars[i])).getVarIndex();
                }
                if (weight != null)
                    _weight = weight.clone();
                if (refval != null)
                    _refval = refval.clone();
                _name = name;
            }
        }

    }


    // ---------------------------------------------------------------------------

    private final void removeFromFilters(CplexIndex v) {
        // In each filter, the first entry matching v by identity is removed together with its
        // weight and reference value.
        int nf = _filter.size();
        for (int i = 0; i < nf; i++) {
            Filter f = (Filter) _filter.elementAt(i);
            int k;
            for (k = 0; k < f._var.length; k++) {
                if (f._var[k] == v) {
                    CplexIndex[] newVar = new CplexIndex[f._var.length - 1];
                    System.arraycopy(f._var, 0, newVar, 0, k);
                    System.arraycopy(f._var, k + 1, newVar, k, newVar.length - k);
                    f._var = newVar;
                    if (f._weight != null) {
                        double[] newWeight = new double[f._weight.length - 1];
                        System.arraycopy(f._weight, 0, newWeight, 0, k);
                        System.arraycopy(f._weight, k + 1, newWeight, k, newWeight.length - k);
                        f._weight = newWeight;
                    }
                    if (f._refval != null) {
                        double[] newRefval = new double[f._refval.length - 1];
                        System.arraycopy(f._refval, 0, newRefval, 0, k);
                        System.arraycopy(f._refval, k + 1, newRefval, k, newRefval.length - k);
                        f._refval = newRefval;
                    }
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    void removeFromFilters(int[] dstat) {
        // Deleted entries are replaced by the last kept one, moving backward. For [a, b, c] with b
        // deleted the result is [a, c], so order can change; arrays are then trimmed.
        int nf = _filter.size();
        for (int i = 0; i < nf; i++) {
            Filter f = (Filter) _filter.elementAt(i);
            int nv = f._var.length;
            for (int k = nv - 1; k >= 0; k--) {
                if (dstat[f._var[k].getIndex()] != 0) {
                    nv--;
                    f._var[k] = f._var[nv];
                    if (f._weight != null)
                        f._weight[k] = f._weight[nv];
                    if (f._refval != null)
                        f._refval[k] = f._refval[nv];
                }
            }
            if (nv != f._var.length) {
                CplexIndex[] newVar = new CplexIndex[nv];
                System.arraycopy(f._var, 0, newVar, 0, nv);
                f._var = newVar;
                if (f._weight != null) {
                    double[] newWeight = new double[nv];
                    System.arraycopy(f._weight, 0, newWeight, 0, nv);
                    f._weight = newWeight;
                }
                if (f._refval != null) {
                    double[] newRefval = new double[nv];
                    System.arraycopy(f._refval, 0, newRefval, 0, nv);
                    f._refval = newRefval;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    public void delFilter(IloCplex.FilterIndex fi) throws IloException {
        // The filter is removed in Java, and every native filter is deleted; flushFilters re-adds
        // the remaining ones on the next solve or write.
        _filter.remove(fi.getIndex());
        _filters.deleteIndices(fi, fi);
        delFiltersFromLP();
    }

    public void delFilters() throws IloException {
        // Removes all filters in Java and natively.
        _filter.removeAllElements();
        _filters.clear();
        delFiltersFromLP();
    }

    private final void delFiltersFromLP() throws IloException {
        // Deletes all native filters.
        int nf = CPXgetsolnpoolnumfilters(_env, _lp);
        if (nf != 0)
            CALL(CPXdelsolnpoolfilters(_env, _lp, 0, nf - 1));
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex[] readFilters(String fileName) throws IloException {
        // Replaces every filter with the ones from the file.
        delFiltersFromLP();
        _filters.clear();
        _filter.clear();
        CALL(CPXreadcopysolnpoolfilters(_env, _lp, getBytes(fileName)));
        int nf = CPXgetsolnpoolnumfilters(_env, _lp);
        IloCplex.FilterIndex[] ff = new IloCplex.FilterIndex[nf];
        for (int i = 0; i < nf; i++) {
            int[] span = { 0 };
            // The size query reports the negated entry count; its expected status is cleared.
            int stat = CPXEgetsolnpoolfilter(_env, _lp, null, null, null, null, null, null, null, 0, span, i);
            if (stat != 0 && stat != 1207)
                CALL(stat); // throw the exception for anything not expected

            // clear that last error message
            clearErrorMessage();

            span[0] = -span[0];
            int[] type = { 0 };
            double[] lo = { 0 };
            double[] up = { 0 };
            int[] var = new int[span[0]];
            double[] wei = new double[span[0]];
            double[] ref = new double[span[0]];
            int[] pspan = { 0 };
            CALL(CPXEgetsolnpoolfilter(_env, _lp, type, lo, up, null,
                    var, wei, ref, span[0], pspan, i));
            int[] size = { 0 };
            _filter.add(new Filter(this, type[0], lo[0], up[0],
                    var, wei, ref,
                    CPXgetsolnpoolfiltername(_env, _lp, i, size)));
            // Filter i gets FilterIndex i.
            ff[i] = (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(i), null);
        }
        return ff;
    }

    // ---------------------------------------------------------------------------

    private final void flushFilters() throws IloException {
        // Only filters beyond the native count are added; the index buffer is sized to the column
        // count and reused.
        int ff = _filter.size();
        int cf = CPXgetsolnpoolnumfilters(_env, _lp);
        if (ff > cf) {
            int[] vi = new int[getNcols()];
            for (int i = cf; i < ff; i++) {
                Filter f = (Filter) _filter.elementAt(i);
                for (int j = 0; j < f._var.length; j++)
                    vi[j] = f._var[j].getIndex();
                // type 1 is a diversity filter, anything else a range filter
                if (f._type == 1)
                    CALL(CPXaddsolnpooldivfilter(_env, _lp, f._lb, f._ub, f._var.length, vi,
                            f._weight, f._refval, f._name));
                else
                    CALL(CPXaddsolnpoolrngfilter(_env, _lp, f._lb, f._ub, f._var.length, vi,
                            f._weight, f._name));
            }
        }
    }

    // ---------------------------------------------------------------------------

    public void writeFilters(String fileName) throws IloException {
        // Names and pending filters are pushed before writing.
        flushNames();
        flushFilters();
        CALL(CPXfltwrite(_env, _lp, getBytes(fileName)));
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex addDiversityFilter(double lower, double upper, IloNumVar[] vars,
            double[] coefs, double[] refval, String name) {
        // Diversity filters are kind 1; the index is the count before the add.
        _filter.add(new Filter(this, 1, lower, upper, vars, coefs, refval, name));
        return (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(_filters.getNum()), null);
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex getFilterIndex(String name) throws IloException {
        int nf = _filter.size();
        // Returns the first filter with that name; none throws with status -1.
        for (int i = 0; i < nf; i++) {
            String fn = ((Filter) _filter.elementAt(i))._name;
            if (name.equals(fn))
                return (IloCplex.FilterIndex) _filters.getIndex(i);
        }
        throw new CpxException(-1, "unknown filter name");
    }

    // ---------------------------------------------------------------------------

    public int getNfilters() {
        // Count of Java filters, including any not yet pushed.
        return _filter.size();
    }

    // ---------------------------------------------------------------------------

    public double getFilterLowerBound(IloCplex.FilterIndex fi) {
        // Read from the Java filter by its index.
        return ((Filter) _filter.elementAt(fi.getIndex()))._lb;
    }

    // ---------------------------------------------------------------------------

    public double getFilterUpperBound(IloCplex.FilterIndex fi) {
        return ((Filter) _filter.elementAt(fi.getIndex()))._ub;
    }

    // ---------------------------------------------------------------------------

    public int getFilterType(IloCplex.FilterIndex fi) {
        return ((Filter) _filter.elementAt(fi.getIndex()))._type;
    }

    // ---------------------------------------------------------------------------

    public IloNumVar[] getFilterVars(IloCplex.FilterIndex fi) {
        // Maps stored indices to variables through _cols.
        CplexIndex[] var = ((Filter) _filter.elementAt(fi.getIndex()))._var;
        int n = var.length;
        IloNumVar[] vars = new IloNumVar[n];
        for (int i = 0; i < n; i++)
            vars[i] = (IloNumVar) _cols.getObject(var[i]);
        return vars;
    }

    // ---------------------------------------------------------------------------

    public double[] getFilterWeights(IloCplex.FilterIndex fi) {
        // Returns a copy, so callers cannot change the stored weights.
        return ((Filter) _filter.elementAt(fi.getIndex()))._weight.clone();
    }

    // ---------------------------------------------------------------------------

    public double[] getFilterRefVals(IloCplex.FilterIndex fi) {
        // Returns a copy of the stored reference values.
        return ((Filter) _filter.elementAt(fi.getIndex()))._refval.clone();
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex addRangeFilter(double lower, double upper,
            IloNumVar[] vars, double[] coefs, String name) {
        // Range filters are kind 2 and have no reference values.
        _filter.add(new Filter(this, 2, lower, upper, vars, coefs, null, name));
        return (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(_filters.getNum()), null);
    }

    // ---------------------------------------------------------------------------

    public double getCplexTime() throws IloException {
        double[] val = new double[1];
        // Current environment time.
        CALL(CPXgettime(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public double getDetTime() throws IloException {
        double[] val = new double[1];
        // Deterministic time counter.
        CALL(CPXgetdettime(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public int getNumCores() throws IloException {
        int[] val = new int[1];
        // Number of cores seen by the environment.
        CALL(CPXgetnumcores(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public static class AborterI {

        /**
         * Holds a native int flag that CPXsetterminate attaches to each instance using it. abort
         * sets it to 1, clear to 0, and end detaches every instance before freeing the flag.
         */
        boolean _isended = false;
        Vector _cplexList = new Vector();
        long _p;

        public AborterI() {
            CplexI.init_cpxinit();
            _p = Cplex.newNativeInt();
        }

        // ---------------------------------------------------------------------------

        void registerCplexI(CplexI cpx) {
            _cplexList.add(cpx);
        }

        // ---------------------------------------------------------------------------

        void unregisterCplexI(CplexI cpx) {
            _cplexList.remove(cpx);
        }

        // ---------------------------------------------------------------------------

        @Override
        protected void finalize() throws IloException {
            end();
        }

        // ---------------------------------------------------------------------------

        public void abort() {
            // Sets the shared flag that the attached environments read.
            Cplex.setNativeInt(_p, 1);
        }

        // ---------------------------------------------------------------------------

        public void clear() {
            Cplex.setNativeInt(_p, 0);
        }

        // ---------------------------------------------------------------------------

        public boolean isAborted() {
            return Cplex.getNativeInt(_p) != 0;
        }

        // ---------------------------------------------------------------------------

        public void end() throws IloException {
            if (_isended)
                return;
            _isended = true;
            while (_cplexList.size() > 0)
                ((CplexI) _cplexList.elementAt(0)).remove(this);
            Cplex.deleteNativeInt(_p);
        }

    }

    // ---------------------------------------------------------------------------

    private AborterI _abort = null;

    public void use(AborterI abort) throws IloException {
        // A previous aborter is detached first.
        if (_abort != null)
            remove(_abort);
        CALL(CPXsetterminate(_env, abort._p));
        abort.registerCplexI(this);
        _abort = abort;
    }

    // ---------------------------------------------------------------------------

    public void remove(AborterI abort) throws IloException {
        // Only the current aborter is detached natively, and only while the environment is open.
        if (_abort == abort) {
            if (_env != 0) {
                CALL(CPXsetterminate(_env, 0L));
            }
            _abort = null;
        }
        if (abort != null)
            abort.unregisterCplexI(this);
    }

    // ---------------------------------------------------------------------------

    public AborterI getAborter() {
        return _abort;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineMIPStartConflictHandle refineMIPStartConflict(int mipstart,
                                                        IloConstraint[] cons,
                                                        double[] pre,
                                                        int start,
                                                        int numcons,
                                                        boolean async) throws IloException {
        // On failure the handle is finished and the exception rethrown; synchronous runs are
        // stopped before the handle is returned.
        RefineMIPStartConflictHandle h = new RefineMIPStartConflictHandle(this, async);
        try {
            h.start(mipstart, cons, pre, start, numcons);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineConflictHandle refineConflict(IloConstraint[] cons,
            double[] pre,
            int start,
            int numcons,
            boolean async) throws IloException {
        // Same pattern for full-model conflict refinement.
        RefineConflictHandle h = new RefineConflictHandle(this, async);
        try {
            h.start(cons, pre, start, numcons);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineConflictHandle refineConflict(IloConstraint[] cons, double[] pre,
            boolean async) throws IloException {
        // Arrays of different lengths are rejected first.
        if (cons.length != pre.length)
            throw new IloException("IloCplex.refineConflict : constraint and preference arrays must have the same size.");
        return refineConflict(cons, pre, 0, cons.length, async);
    }

    // ---------------------------------------------------------------------------

    IloCplex.FeasOptHandle feasOpt(IloConstraint[] cons, double[] pre, boolean async) throws IloException {
        // Same pattern for grouped feasibility relaxation.
        FeasoptExtHandle h = new FeasoptExtHandle(this, async);
        try {
            h.start(cons, pre);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }






	IloCplex.FeasOptHandle feasOpt(IloRange[] rngs, double[] rnglb,
			double[] rngub, IloNumVar[] vars, double[] varlb, double[] varub,
			boolean async) throws IloException {
		// Same pattern for per-side feasibility relaxation.
		EFeasoptHandle handle = new EFeasoptHandle(this, async);
		try {
			handle.start(rngs, rnglb, rngub, vars, varlb, varub);
			if(!async)
				handle.stop();
		} catch(IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.TuneParamHandle tuneParam(final IloCplex.ParameterSet paramset, final boolean async) throws IloException {
		// Same pattern for tuning.
		final TuneParamHandle handle = new TuneParamHandle(this, async);

		try {
			handle.start(paramset);
			if(!async)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}

	IloCplex.SolveHandle solve(final boolean async) throws IloException {
		// Same pattern for solving.
		final SolveHandle handle = new SolveHandle(this, async);
		try {
			handle.start();
			if(!async)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.SolveFixedHandle solveFixed(final int soln, final boolean async) throws IloException {
		// Same pattern for solving the fixed problem.
		final SolveFixedHandle handle = new SolveFixedHandle(this, async);
		try {
			handle.start(soln);
			if(!async)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.PopulateHandle populate(final boolean async) throws IloException {
		// Same pattern for populate.
		final PopulateHandle handle = new PopulateHandle(this, async);
		try {
			handle.start();
			if(!async)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}

	static class InfoHandler implements CpxAsyncTab.InfoHandler {

		/**
		 * Forwards info events to the user's handler.
		 */
		public InfoHandler(final IloCplex.RemoteInfoHandler userhandler) {
			handler = userhandler;
		}

		public final IloCplex.RemoteInfoHandler handler;

		@Override
		public void info(final long cpx, final int myenv, final Object object, final Object info) {
			handler.main((Class)object, myenv, info);
		}
	}


	IloCplex.RemoteInfoHandler setRemoteInfoHandler(final IloCplex.RemoteInfoHandler userhandler) throws IloException {
		// Returns the previous handler; null removes without installing.
		final IloCplex.RemoteInfoHandler last = removeRemoteInfoHandler();
		if(userhandler != null) {
			final InfoHandler handler = new InfoHandler(userhandler);
			if(asynctab != null)
				CALL(asynctab.setInfoHandler(_env, handler));
			infoHandler = handler;
		}
		return last;
	}

	IloCplex.RemoteInfoHandler getRemoteInfoHandler() {
		return infoHandler != null ? infoHandler.handler : null;
	}

	IloCplex.RemoteInfoHandler removeRemoteInfoHandler() throws IloException {
		final IloCplex.RemoteInfoHandler last = getRemoteInfoHandler();
		infoHandler = null;
		if(asynctab != null)
			CALL(asynctab.setInfoHandler(_env, null));
		return last;
	}

	public int userfunction (final int what, final int infoint, final byte array[],
		final int length, final int idx[], final byte code[]) throws IloException
	{
		// Needs the async table; otherwise throws status 1811.
		if(asynctab != null)
			return asynctab.userfunction(_env, what, infoint, array, length, idx, code);
		throw new CpxException(1811, "user functions not supported for this instance");
	}
	
	public int transportctrl (final int what, final int info[]) throws IloException
	{
		// Needs the async table; otherwise throws status 1811.
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}

	public int transportctrl	(int what, long[] info) throws IloException {
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}

	public int transportctrl	(int what, double [] info) throws IloException {
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}


	// ----------------------------------------------------------------------
	// Generic callback method
	// ----------------------------------------------------------------------

	private IloCplex.Callback.Function genericCallback = null;
	private long genericContextMask = 0;
	private IloCplex genericCplex = null;

	/**
	 * Takes effect at the next initGeneric.
	 */
	synchronized void setGenericCallback(IloCplex cplex,
			IloCplex.Callback.Function cb,
			long contextMask) {
		genericCplex = cplex;
		genericCallback = cb;
		genericContextMask = contextMask;
	}

	private synchronized IloCplex getGenericCplex() {
		return genericCplex;
	}

	private synchronized IloCplex.Callback.Function getGenericCallback() {
		return genericCallback;
	}

	private int invokeGenericCallback(long contextPtr, long contextId)
	throws IloException {
		// A failed thread-id query leaves -1, and its error is stored in slot 0.
		CpxCallbackContext cbcontext =
			new CpxCallbackContext(getGenericCplex(), contextPtr, contextId,
					genericMark);
		int thrdId = -1;
		try {
			thrdId = cbcontext.getIntInfo(IloCplex.Callback.Context.Info.ThreadId);
		} catch(IloException ignore) {
			/* ignoring results in -1 as threadID */
		}

		try {
	    	getGenericCallback().invoke(cbcontext);
	    	return 0;
		} catch (Exception e) {
			// Exceptions are stored per thread except for context id 4; -1 tells the native side
			// the callback failed.
			if ( contextId != 4L )
				setGenericException(thrdId, e);
			return -1; // To signal that we will throw a user exception
		}
	}



	// Manage Expression markers
	private CpxLinearExpr.Marker _exprMarker = new CpxLinearExpr.Marker(); 

	/**
	 * Marker shared by the expressions of this instance.
	 */
	final CpxLinearExpr.Marker getExprMarker() {
		return _exprMarker; 
	}

	private Exception[] genericException = null;

	private synchronized void initGeneric(int clonesNb) throws IloException {
		// Registers only with both a function and a non-zero mask. The array has one slot per
		// thread plus one, so thread ids -1 to clonesNb-1 fit.
		if ( genericCallback != null && genericContextMask != 0 ) {
			CALL(Cplex.setGenericCallback(_env, _lp,this,genericContextMask));
			genericException = new Exception[clonesNb+1];
		}
		genericMark.set(getNcols());
	}

	private synchronized void setGenericException(int instance, Exception e) {
		// Stored at thread id plus one.
		genericException[instance+1] = e;
	}

	private synchronized void checkGenericException() throws IloException {
		// The first stored exception in slot order is wrapped with status 1006. The array is
		// dropped, so each error is reported once.
		if ( genericException==null )
			return;
		Exception cause=null;
		for (Exception e:genericException) {
			if ( e!=null) {
				cause=e;
				break;
			}
		}
		genericException=null;
		if ( cause != null ) {
			IloException ex = new CpxException(1006,"Exception in callback");
			ex.initCause(cause);
			throw ex;
		}
	}
	
	/**
	 * Wraps a native context pointer.
	 */
	static final class ContextPointer {
		public final long ptr;
		
		public ContextPointer(long ptr) {
			this.ptr=ptr;
		}
	}
	// ----------------------------------------------------------------------
	// Callback switches
	// ----------------------------------------------------------------------

	synchronized void callbackAbort(ContextPointer context) throws IloException {
		// These wrappers read or change the native callback context under this instance's lock.
		CPXcallbackabort(context.ptr);
	}

	synchronized int callbackGetIntInfo(ContextPointer context, int which) throws IloException {
		final int infoint[]={0};
		CALL(CPXcallbackgetinfoint (context.ptr, which, infoint));
		return infoint[0];
	}

	synchronized long callbackGetLongInfo(ContextPointer context, int which) throws IloException {
		final long infolong[]={0};
		CALL(CPXcallbackgetinfolong (context.ptr, which, infolong));
		return infolong[0];
	}

	synchronized double callbackGetDoubleInfo(ContextPointer context, int which) throws IloException {
		final double infodbl[]={0.};
		CALL(CPXcallbackgetinfodbl (context.ptr, which, infodbl));
		return infodbl[0];
	}

	synchronized void callbackPostHeuristicSolution(ContextPointer context, int cnt, int indices[], double values[], double objval, int strategy) throws IloException {
		CALL(CPXcallbackpostheursoln(context.ptr, cnt, indices, values, objval, strategy));
	}

	synchronized boolean callbackIsCandidatePoint(ContextPointer context) throws IloException {
		final int ispoint[]={0};
		CALL(CPXcallbackcandidateispoint (context.ptr, ispoint));
		return ispoint[0]!=0;
	}

	synchronized double[] callbackGetCandidatePoint(ContextPointer context, int begin, int end) throws IloException {
		// Length max(0, end-begin+1); begin 3 and end 1 give an empty array.
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetcandidatepoint (context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetCandidateObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		// The range 0 to -1 with a null array reads only the objective.
		CALL(CPXcallbackgetcandidatepoint (context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized boolean callbackIsCandidateRay(ContextPointer context) throws IloException {
		final int isray[]={0};
		CALL(CPXcallbackcandidateisray (context.ptr, isray));
		return isray[0]!=0;
	}

	synchronized double[] callbackGetCandidateRay(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetcandidateray (context.ptr, ret, begin, end));
		return ret;
	}

	synchronized void callbackRejectCandidate(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[]) throws IloException {
		// A zero count passes nulls for all arrays.
		if (cnt == 0)
			CALL(CPXcallbackrejectcandidate(context.ptr, 0, 0, null, null, null, null, null));
		else
			CALL(CPXcallbackrejectcandidate(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval));
	}

	synchronized void callbackRejectCandidateLocal(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[]) throws IloException {
		if (cnt == 0)
			CALL(CPXcallbackrejectcandidatelocal(context.ptr, 0, 0, null, null, null, null, null));
		else
			CALL(CPXcallbackrejectcandidatelocal(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval));
	}

	synchronized double[] callbackGetRelaxationPoint(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetrelaxationpoint (context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetRelaxationObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		CALL(CPXcallbackgetrelaxationpoint (context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized int callbackGetRelaxationStatus(ContextPointer context, long fullinfo) throws IloException {
		final int status[]={0};
		CALL(CPXcallbackgetrelaxationstatus (context.ptr, status, fullinfo));
		return status[0];
	}

	synchronized void callbackPruneNode(ContextPointer context) throws IloException {
		CALL(CPXcallbackprunenode (context.ptr));
	}

	synchronized void callbackExitCutLoop(ContextPointer context) throws IloException {
		CALL(CPXcallbackexitcutloop (context.ptr));
	}

	synchronized double[] callbackGetIncumbent(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetincumbent(context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetIncumbentObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		CALL(CPXcallbackgetincumbent(context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized double[] callbackGetLocalLB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetlocallb(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetLocalUB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetlocalub(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetGlobalLB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetgloballb(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetGlobalUB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetglobalub(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized void callbackAddUserCuts(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[], int purgeable[], int local[]) throws IloException {
		CALL(CPXcallbackaddusercuts(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval, purgeable, local));
	}

	synchronized long callbackMakeBranch(ContextPointer context, int varcnt, int varind[], byte dir[], double bd[], int cuts, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[], double objadj) throws IloException {
		// Returns the sequence number of the new branch.
		final long seqnumarray[]={0};
		CALL(CPXScallbackmakebranch(context.ptr, varcnt, varind, dir, bd, cuts, nzcnt, rhs, sense, matbeg, matind, matval, objadj,seqnumarray));
		return seqnumarray[0];
	}

	private IloModelingAssistance.Callback modelAsstCallback = null;

	void setModelAsstCallback(IloCplex cplex,IloModelingAssistance.Callback cb) {
		// Takes effect at the next initModelAsst.
		modelAsstCallback = cb;
	}

	private int invokeModelAsstCallback(int id, java.lang.String message)
	throws IloException {
		// Always reports success after the user function returns.
		modelAsstCallback.invoke(id,message);
		return 0;
	}

	private void initModelAsst() throws IloException {
		// Registers only when a callback is set.
		if ( modelAsstCallback !=null )
			CALL(Cplex.setModelAsstCallback(_env, _lp,this));
	}

	void clearMultiObj() throws IloException {
		// Resets to one objective with zero coefficients and weight 1; it throws if the problem is
		// still multi-objective afterwards.
		origProbType();
		invalidate();
		setNumObjs(1);
		int nc = getNcols();
		double newobj[] = new double[nc]; // zeros
		int indices[] = new int[nc]; // identity mapping
		for (int i = 0; i < nc; ++i)
			indices[i] = i;
		CALL(CPXmultiobjsetobj(_env, _lp, 0, nc, indices, newobj, 0.0, 1.0, 0,
				0.0, 0.0, null));
		if (isMultiObj())
			throw new CpxRuntimeException();
	}

	void setNumObjs(int nobjs) throws IloException {
		// Sets the number of objectives.
		CALL(CPXsetnumobjs(_env, _lp, nobjs));
	}

	void setMultiObj(int objidx, CplexIndex coefvars[], double coefs[],
			double offset, double weight, int priority, double abstol,
			double reltol) throws IloException {
		origProbType();
		invalidate();
		// Terms are summed into a dense array, so repeated columns add up.
		int nc = getNcols();
		double newobj[] = new double[nc]; // zeros
		for (int i = 0; i < coefvars.length; ++i)
			newobj[coefvars[i]._index] += coefs[i];
		int indices[] = new int[nc]; // identity mapping
		for (int i = 0; i < nc; ++i)
			indices[i] = i;
		CALL(CPXmultiobjsetobj(_env, _lp, objidx, nc, indices, newobj, offset,
				weight, priority, abstol, reltol, null));
	}

	int getMultiObjIntInfo(int objidx, int what) throws IloException {
		// Reads integer info for objective objidx.
		int res[] = new int[1];
		CALL(CPXmultiobjgetintinfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	long getMultiObjLongInfo(int objidx, int what) throws IloException {
		// Reads long info for objective objidx.
		long res[] = new long[1];
		CALL(CPXmultiobjgetlonginfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	double getMultiObjNumInfo(int objidx, int what) throws IloException {
		// Reads double info for objective objidx.
		double res[] = new double[1];
		CALL(CPXmultiobjgetdblinfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	int getMultiObjNsolves() {
		// Number of solves made for the multi-objective run.
		return CPXmultiobjgetnumsolves(_env, _lp);
	}

	boolean isMultiObj() {
		// Non-zero from the native side means multi-objective.
		return CPXEismultiobj(_env, _lp) != 0;
	}

	int getNumPrios() {
		// Number of priority levels.
		return CPXEgetnumprios (_env, _lp);
	}
}
