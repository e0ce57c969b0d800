// Part of the engine stand-in (not the real engine): the static engine binding, in pure Java.

package ilog.cplex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;
import java.util.function.ToIntBiFunction;

/*
 * Part of the engine stand-in (not the real engine): the static engine binding that CplexI
 * extends, written in pure Java. Where the real binding would call into a native engine, these
 * functions keep everything in Java objects:
 *
 * - Handles (environments, problems, parameter sets, message channels, native ints) are long ids
 *   of Java objects held in one registry; 0 is never a valid handle.
 * - Every function returns 0 or an error status; CPXgeterrorstring gives the text of each status
 *   used here (table ERRORS below), and the same text goes to the error channel of the
 *   environment when a call fails.
 * - A problem is stored in an EngineProblem (columns, rows with sense/rhs/range, objective and
 *   offset, quadratic objective, quadratic constraints, SOS, indicators, general constraints,
 *   lazy constraints, user cuts, MIP starts, order, names) and all queries are answered from it.
 *   Deleting columns or rows renumbers everything that refers to them.
 * - Problem types: 0 LP, 1 MILP, 3 fixed MILP, 5 QP, 7 MIQP, 8 fixed MIQP, 10 QCP, 11 MIQCP.
 *   Adding quadratic objective terms, quadratic constraints or discrete parts moves a problem to
 *   the matching type; a change to a continuous type drops the column types, a change to a type
 *   without a quadratic objective drops it.
 * - Optimizing hands the problem to EngineSolver. Its result is kept with the problem and every
 *   solution query is answered from it; any change of the problem drops it. Status codes:
 *   continuous types 1 optimal, 2 unbounded, 3 infeasible, 4 infeasible or unbounded, 11 time
 *   limit, 13 aborted; MIP types 101 optimal, 102 optimal within the gap tolerance, 103
 *   infeasible, 104 solution limit, 105/106 node limit with/without a solution, 107/108 time
 *   limit with/without a solution, 109/110 failure with/without a solution, 113/114 aborted
 *   with/without a solution, 118 unbounded, 119 infeasible or unbounded; populate 126 populate
 *   limit, 128 all solutions within the pool gaps collected, 129 the same within the gap
 *   tolerance.
 * - Parameters: a table of id -> type (1 int, 4 long, 2 double, 3 string), default, minimum and
 *   maximum; CplexI's own ids and those of the parameter classes of IloCplex.
 * - Parameter files (CPXwriteparam, CPXparamsetwrite and their readers): plain text, one
 *   parameter per line, "<id> <value>"; lines starting with '#' are comments. String parameters
 *   keep their bytes as given, and tuning tries settings: see EngineParams.
 * - Multiple objectives: see EngineMultiObj. The solution pool and its filters: see
 *   EnginePool.
 * - Message channels: the stand-in writes its log through the log channel, warnings through the
 *   warning channel and error texts through the error channel, to the MsgFunction destinations
 *   added with CPXaddfuncdest. Nothing is sent while the destinations are being added.
 * - Model, basis, MIP start, order, solution, start and filter files: see EngineFiles. Remote
 *   environments, their information handler and virtual-machine configurations: see EngineAsync.
 */
public class Cplex {

   public Cplex() {
   }

   // ---------------------------------------------------------------- callback functions

   public interface BranchCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int type, int sos,
                 int nodecnt, int bdcnt, int[] nodebeg, int[] xindex, byte[] lu, double[] bd,
                 double[] nodeest, int[] useraction);
   }

   public interface BranchNoSolCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int type, int sos,
                 int nodecnt, int bdcnt, int[] nodebeg, int[] xindex, byte[] lu, double[] bd,
                 double[] nodeest, int[] useraction);
   }

   public interface HeuristicCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, double[] objval,
                 double[] x, int[] checkfeas, int[] useraction);
   }

   public interface IncumbentCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, double objval, double[] x,
                 int[] isfeas, int[] useraction);
   }

   public interface LPCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle);
   }

   public interface LazyConstraintCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int[] useraction);
   }

   public interface MIPCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle);
   }

   public interface MIPInfoCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle);
   }

   public interface NetCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle);
   }

   public interface NodeCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, long[] nodeindex,
                 int[] useraction);
   }

   public interface SolveCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int[] useraction);
   }

   public interface TuningCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle);
   }

   public interface UserCutCallbackFunction {
      int callIt(long env, long cbdata, int wherefrom, Object cbhandle, int[] useraction);
   }

   // ---------------------------------------------------------------- status codes

   static final int NO_ENV = 1002;
   static final int BAD_ARG = 1003;
   static final int NO_PROB = 1009;
   static final int BAD_PARAM = 1013;
   static final int PARAM_RANGE = 1014;
   static final int PARAM_FIXED = 1015;
   static final int WRONG_TYPE = 1016;
   static final int NOT_FOR_MIP = 1017;
   static final int PARAM_KIND = 1018;
   static final int NOT_IN_SET = 1019;
   static final int INDEX_RANGE = 1200;
   static final int BAD_SENSE = 1201;
   static final int BAD_CTYPE = 1202;
   static final int NO_SPACE = 1207;
   static final int NO_NAME = 1210;
   static final int NO_SOLN = 1217;
   static final int NO_NAMES = 1219;
   static final int NAME_NOT_FOUND = 1220;
   static final int SOLVER_FAILED = 1256;
   static final int NO_BASIS = 1262;
   static final int FILE_OPEN = 1422;
   static final int FILE_FORMAT = 1435;
   static final int NO_REMOTE = 1811;
   static final int NO_ORDER = 3016;
   static final int NOT_CONVEX = 5002;

   private static final HashMap<Integer, String> ERRORS = new HashMap<>();
   static {
      ERRORS.put(NO_ENV, "No environment exists.");
      ERRORS.put(BAD_ARG, "Bad argument.");
      ERRORS.put(1006, "Exception in callback.");
      ERRORS.put(NO_PROB, "No problem exists.");
      ERRORS.put(BAD_PARAM, "Unknown parameter number.");
      ERRORS.put(PARAM_RANGE, "Parameter value out of range.");
      ERRORS.put(PARAM_FIXED, "Parameter is fixed.");
      ERRORS.put(WRONG_TYPE, "Not available for this problem type.");
      ERRORS.put(NOT_FOR_MIP, "Not available for mixed-integer problems.");
      ERRORS.put(PARAM_KIND, "Parameter is of another type.");
      ERRORS.put(NOT_IN_SET, "Parameter not in the parameter set.");
      ERRORS.put(INDEX_RANGE, "Index out of range.");
      ERRORS.put(BAD_SENSE, "Invalid sense.");
      ERRORS.put(BAD_CTYPE, "Invalid column type.");
      ERRORS.put(NO_SPACE, "Insufficient array space.");
      ERRORS.put(NO_NAME, "Entry has no name.");
      ERRORS.put(NO_SOLN, "No solution exists.");
      ERRORS.put(NO_NAMES, "No names exist.");
      ERRORS.put(NAME_NOT_FOUND, "Name not found.");
      ERRORS.put(SOLVER_FAILED, "The solver of the stand-in failed.");
      ERRORS.put(NO_BASIS, "No basis exists.");
      ERRORS.put(FILE_OPEN, "Could not open file.");
      ERRORS.put(FILE_FORMAT, "Bad file format.");
      ERRORS.put(NO_REMOTE, "Not supported in this process: there is no remote side.");
      ERRORS.put(NO_ORDER, "No priority order exists.");
      ERRORS.put(NOT_CONVEX, "The quadratic objective is not convex.");
      ERRORS.put(EngineAnalysis.NO_CONFLICT, "No conflict is available.");
   }

   static String errorText(int status) {
      String s = ERRORS.get(status);
      return "Error " + status + ": " + (s != null ? s : "Unknown error code.");
   }

   // ---------------------------------------------------------------- handles

   private static final ConcurrentHashMap<Long, Object> HANDLES = new ConcurrentHashMap<>();
   private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

   static long register(Object o) {
      long h = NEXT_HANDLE.getAndIncrement();
      HANDLES.put(h, o);
      return h;
   }

   /** Drops a handle made with register. */
   static void release(long h) {
      HANDLES.remove(h);
   }

   static <T> T lookup(long h, Class<T> c) {
      Object o = HANDLES.get(h);
      return c.isInstance(o) ? c.cast(o) : null;
   }

   /** A message channel: the destinations added with CPXaddfuncdest. */
   static final class Channel {
      final ArrayList<Object> handles = new ArrayList<>();
      final ArrayList<MsgFunction> functions = new ArrayList<>();
      long id;

      synchronized void send(String text) {
         byte[] b = zbytes(text);
         for (int i = 0; i < functions.size(); i++)
            functions.get(i).callIt(handles.get(i), b);
      }

      synchronized void clear() {
         handles.clear();
         functions.clear();
      }
   }

   /** An environment: parameters, channels and the problems created in it. */
   static final class Env {
      long id;
      final HashMap<Integer, Object> params = new HashMap<>();
      final HashSet<Integer> fixed = new HashSet<>();
      final Channel out = new Channel(), warn = new Channel(), err = new Channel(),
         log = new Channel();
      final ArrayList<Prob> probs = new ArrayList<>();
      final long start = System.nanoTime();
      long terminate;
      long ticks;
      String pendingWarning;
      final EngineAsync.Remote remote = new EngineAsync.Remote();
   }

   /** A native int (the aborter's flag). */
   static final class NativeInt {
      volatile int value;
   }

   /** A parameter set: values by parameter id, in the order they were added. */
   static final class ParamSetData {
      final LinkedHashMap<Integer, Object> values = new LinkedHashMap<>();
   }

   static Env env(long h) {
      return lookup(h, Env.class);
   }

   static Prob prob(long env, long lp) {
      Prob p = lookup(lp, Prob.class);
      return (p != null && p.env.id == env) ? p : null;
   }

   private static int fail(Env e, int status) {
      if (e != null)
         e.err.send(errorText(status));
      return status;
   }

   static int fail(Env e, int status, String detail) {
      if (e != null)
         e.err.send(errorText(status) + " " + detail);
      return status;
   }

   /** The status for a call whose environment or problem handle is not valid. */
   static int badHandle(long env) {
      Env e = env(env);
      return e == null ? NO_ENV : fail(e, NO_PROB);
   }

   static byte[] zbytes(String s) {
      byte[] b = s.getBytes(StandardCharsets.UTF_8);
      return Arrays.copyOf(b, b.length + 1);
   }

   static String zstring(byte[] b) {
      return zstring(b, StandardCharsets.UTF_8);
   }

   /** The bytes of b up to its first zero, as text in charset cs. */
   static String zstring(byte[] b, Charset cs) {
      if (b == null)
         return null;
      int n = 0;
      while (n < b.length && b[n] != 0)
         n++;
      return new String(b, 0, n, cs);
   }

   /** Copies the bytes of s in charset cs into buf with a terminating zero, cut to fit. */
   static void putString(String s, byte[] buf, Charset cs) {
      if (buf == null)
         return;
      byte[] b = s.getBytes(cs);
      int n = Math.min(b.length, buf.length - 1);
      if (n < 0)
         return;
      System.arraycopy(b, 0, buf, 0, n);
      buf[n] = 0;
   }

   // ---------------------------------------------------------------- environment

   public static long CPXopenCPLEX(int[] status) {
      Env e = new Env();
      e.id = register(e);
      e.out.id = register(e.out);
      e.warn.id = register(e.warn);
      e.err.id = register(e.err);
      e.log.id = register(e.log);
      if (status != null)
         status[0] = 0;
      return e.id;
   }

   /**
    * There is no remote side: the environment is opened in this process and marked remote (see
    * EngineAsync); a warning saying so goes to the warning channel at the first optimization.
    */
   public static long CPXSopenCPLEXremote(String address, String[] options, int[] status) {
      long h = CPXopenCPLEX(status);
      EngineAsync.open(env(h), address);
      return h;
   }

   public static int CPXcloseCPLEX(long[] envp) {
      Env e = env(envp[0]);
      if (e == null)
         return NO_ENV;
      for (Prob p : new ArrayList<>(e.probs))
         HANDLES.remove(p.id);
      e.probs.clear();
      HANDLES.remove(e.out.id);
      HANDLES.remove(e.warn.id);
      HANDLES.remove(e.err.id);
      HANDLES.remove(e.log.id);
      HANDLES.remove(e.id);
      envp[0] = 0L;
      return 0;
   }

   public static int threadInit(long env) {
      return env(env) == null ? NO_ENV : 0;
   }

   public static double CPXEgetbigreal(long env) {
      return 1e75;
   }

   public static byte[] CPXversion(long env) {
      // A fixed string for every call and every handle, whereas the library reports the release
      // actually loaded.
      return zbytes("1.0.0.0 (engine stand-in)");
   }

   public static int CPXversionnumber(long env, int[] version) {
      if (env(env) == null)
         return NO_ENV;
      // A fixed number, whereas the library reports the release actually loaded, coded as one
      // integer.
      version[0] = 1000000;
      return 0;
   }

   public static int CPXgetnumcores(long env, int[] cores) {
      if (env(env) == null)
         return NO_ENV;
      cores[0] = Runtime.getRuntime().availableProcessors();
      return 0;
   }

   /** The stand-in optimizes in one thread. */
   public static int CPXEgetmaxthreads(long env) {
      return 1;
   }

   public static int CPXgettime(long env, double[] t) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      t[0] = (System.nanoTime() - e.start) * 1e-9;
      return 0;
   }

   /** Deterministic time: the iterations and nodes of all optimizations in the environment. */
   public static int CPXgetdettime(long env, double[] t) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      t[0] = e.ticks;
      return 0;
   }

   public static int CPXsetterminate(long env, long p) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      e.terminate = p;
      return 0;
   }

   public static long newNativeInt() {
      return register(new NativeInt());
   }

   public static int getNativeInt(long p) {
      NativeInt n = lookup(p, NativeInt.class);
      return n == null ? 0 : n.value;
   }

   public static void setNativeInt(long p, int v) {
      NativeInt n = lookup(p, NativeInt.class);
      if (n != null)
         n.value = v;
   }

   public static void deleteNativeInt(long p) {
      if (lookup(p, NativeInt.class) != null)
         HANDLES.remove(p);
   }

   // ---------------------------------------------------------------- channels and errors

   public static int CPXgetchannels(long env, long[] results, long[] warning, long[] error,
                                    long[] log) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      if (results != null) results[0] = e.out.id;
      if (warning != null) warning[0] = e.warn.id;
      if (error != null) error[0] = e.err.id;
      if (log != null) log[0] = e.log.id;
      return 0;
   }

   public static int CPXaddfuncdest(long env, long channel, CplexI handle, MsgFunction fn) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      Channel c = lookup(channel, Channel.class);
      if (c == null || fn == null)
         return fail(e, BAD_ARG);
      synchronized (c) {
         c.handles.add(handle);
         c.functions.add(fn);
      }
      return 0;
   }

   /** Removes every destination from the channels of the environment. */
   public static void CleanChannels(long env) {
      Env e = env(env);
      if (e == null)
         return;
      e.out.clear();
      e.warn.clear();
      e.err.clear();
      e.log.clear();
   }

   /** Returns 0 for a status the stand-in does not know, non-zero otherwise. */
   public static long CPXgeterrorstring(long env, int status, byte[] buffer) {
      putString(errorText(status), buffer, StandardCharsets.UTF_8);
      return ERRORS.containsKey(status) ? 1L : 0L;
   }

   // ---------------------------------------------------------------- parameters

   static final int P_INT = 1, P_DOUBLE = 2, P_STRING = 3, P_LONG = 4;

   /** Type, default, minimum and maximum of one parameter. */
   static final class PInfo {
      final int id, type;
      final Object def, min, max;

      PInfo(int id, int type, Object def, Object min, Object max) {
         this.id = id;
         this.type = type;
         this.def = def;
         this.min = min;
         this.max = max;
      }
   }

   private static final HashMap<Integer, PInfo> PARAMS = new HashMap<>();

   private static void pInt(int id, int def, int min, int max) {
      PARAMS.put(id, new PInfo(id, P_INT, def, min, max));
   }

   private static void pLong(int id, long def, long min, long max) {
      PARAMS.put(id, new PInfo(id, P_LONG, def, min, max));
   }

   private static void pDbl(int id, double def, double min, double max) {
      PARAMS.put(id, new PInfo(id, P_DOUBLE, def, min, max));
   }

   private static void pStr(int id, String def) {
      PARAMS.put(id, new PInfo(id, P_STRING, def, null, null));
   }

   // ids the stand-in reads itself
   static final int P_ADVIND = 1001, P_EPRHS = 1016, P_LPMETHOD = 1062, P_QPMETHOD = 1063,
      P_DATACHECK = 3101, P_SIMDISPLAY = 3105, P_MIPDISPLAY = 3106, P_POOLCAPACITY = 3113,
      P_POPULATELIM = 3116, P_NODESEL = 3122, P_NODELIM = 3202, P_INTSOLLIM = 3203,
      P_EPGAP = 3302, P_EPAGAP = 3303, P_EPINT = 3304, P_CUTLO = 3305, P_CUTUP = 3306,
      P_TILIM = 3307, P_POOLGAP = 3310, P_POOLAGAP = 3311;

   static {
      final int IMAX = Integer.MAX_VALUE;
      final long LMAX = Long.MAX_VALUE;
      final double BIG = 1e75;
      // CplexI's own ids
      pInt(P_ADVIND, 1, 0, 2);
      pInt(1035, 0, 0, 1);
      pInt(1057, 3, 0, 3);
      pInt(P_LPMETHOD, 0, 0, 6);
      pInt(P_QPMETHOD, 0, 0, 6);
      pInt(1067, 0, 0, IMAX);
      pStr(1130, "UTF-8");
      pInt(1131, 0, 0, 3);
      pInt(1167, 3, 0, 3);
      pInt(2025, 0, 0, 6);
      pInt(2055, 0, 0, 1);
      pInt(2070, 0, 0, 2);
      pDbl(P_EPRHS, 1e-6, 1e-9, 1e-1);
      // boolean parameters of IloCplex (int 0/1)
      pInt(3001, 1, 0, 1);
      pInt(3002, 0, 0, 1);
      pInt(3003, 0, 0, 1);
      // int parameters of IloCplex
      pInt(P_DATACHECK, 0, 0, 2);
      pInt(3102, 0, 0, 4);
      pInt(3103, 2, 0, 2);
      pInt(3104, 0, 0, IMAX);
      pInt(P_SIMDISPLAY, 1, 0, 2);
      pInt(P_MIPDISPLAY, 2, 0, 5);
      pInt(3107, 0, 0, 5);
      pInt(3108, 0, 0, 6);
      pInt(3109, 1, 0, 2);
      pInt(3110, 1, 0, 3);
      pInt(3111, 1, 1, 2);
      pInt(3112, 1, 1, IMAX);
      pInt(P_POOLCAPACITY, 2100000000, 0, 2100000000);
      pInt(3114, 0, 0, 4);
      pInt(3115, 0, 0, 2);
      pInt(P_POPULATELIM, 20, 0, 2100000000);
      pInt(3117, 0, -1, 4);
      pInt(3118, 0, -1, 1);
      pInt(3119, 0, -1, IMAX);
      pInt(3120, 1, 0, 2);
      pInt(3121, 0, 0, 5);
      pInt(P_NODESEL, 1, 0, 3);
      // long parameters of IloCplex
      pLong(3201, LMAX, 0, LMAX);
      pLong(P_NODELIM, LMAX, 0, LMAX);
      pLong(P_INTSOLLIM, LMAX, 1, LMAX);
      // double parameters of IloCplex
      pDbl(3301, 1e-6, 1e-9, 1e-1);
      pDbl(P_EPGAP, 1e-4, 0, 1);
      pDbl(P_EPAGAP, 1e-6, 0, BIG);
      pDbl(P_EPINT, 1e-5, 0, 0.5);
      pDbl(P_CUTLO, -BIG, -BIG, BIG);
      pDbl(P_CUTUP, BIG, -BIG, BIG);
      pDbl(P_TILIM, BIG, 0, BIG);
      pDbl(3308, BIG, 0, BIG);
      pDbl(3309, 0, -BIG, BIG);
      pDbl(P_POOLGAP, BIG, 0, BIG);
      pDbl(P_POOLAGAP, BIG, 0, BIG);
      pDbl(3312, BIG, 0, BIG);
      pDbl(3313, BIG, 0, BIG);
      pDbl(3314, 2048, 0, BIG);
      // string parameters of IloCplex
      pStr(3401, ".");
   }

   private static Object paramValue(Env e, PInfo pi) {
      Object v = e.params.get(pi.id);
      return v != null ? v : pi.def;
   }

   static int intParam(Env e, int id) {
      return ((Number) paramValue(e, PARAMS.get(id))).intValue();
   }

   static long longParam(Env e, int id) {
      return ((Number) paramValue(e, PARAMS.get(id))).longValue();
   }

   static double dblParam(Env e, int id) {
      return ((Number) paramValue(e, PARAMS.get(id))).doubleValue();
   }

   /** Checks that a value of the given kind may go to parameter id; returns 0 or a status. */
   private static int checkParam(PInfo pi, Object v) {
      if (pi == null)
         return BAD_PARAM;
      if (pi.type == P_STRING)
         return v instanceof String ? 0 : PARAM_KIND;
      if (pi.type == P_DOUBLE) {
         if (!(v instanceof Double))
            return PARAM_KIND;
         double d = (Double) v;
         return (d < (Double) pi.min || d > (Double) pi.max) ? PARAM_RANGE : 0;
      }
      if (!(v instanceof Integer || v instanceof Long))
         return PARAM_KIND;
      long l = ((Number) v).longValue();
      return (l < ((Number) pi.min).longValue() || l > ((Number) pi.max).longValue())
         ? PARAM_RANGE : 0;
   }

   /** The value v converted to the kind parameter pi keeps. */
   private static Object asKind(PInfo pi, Object v) {
      if (pi.type == P_INT)
         return ((Number) v).intValue();
      if (pi.type == P_LONG)
         return ((Number) v).longValue();
      return v;
   }

   static int setParam(long env, int id, Object v) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      PInfo pi = PARAMS.get(id);
      int st = checkParam(pi, v);
      if (st != 0)
         return fail(e, st, "(parameter " + id + ")");
      if (e.fixed.contains(id))
         return fail(e, PARAM_FIXED, "(parameter " + id + ")");
      e.params.put(id, asKind(pi, v));
      return 0;
   }

   /** Whether parameter pi exists and is of the kind asked (P_INT, P_LONG: either; 0: any). */
   private static boolean ofKind(PInfo pi, int kind) {
      return pi != null && (kind == 0 || pi.type == kind
                            || (pi.type == P_INT || pi.type == P_LONG)
                            && (kind == P_INT || kind == P_LONG));
   }

   private static int paramError(Env e, int id) {
      return fail(e, PARAMS.containsKey(id) ? PARAM_KIND : BAD_PARAM, "(parameter " + id + ")");
   }

   /** Hands the environment and parameter id, when it is of the kind asked (see ofKind), to f. */
   private static int withParam(long env, int id, int kind, BiConsumer<Env, PInfo> f) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      PInfo pi = PARAMS.get(id);
      if (!ofKind(pi, kind))
         return paramError(e, id);
      f.accept(e, pi);
      return 0;
   }

   public static int CPXsetintparam(long env, int id, int v) {
      return setParam(env, id, v);
   }

   public static int CPXsetlongparam(long env, int id, long v) {
      return setParam(env, id, v);
   }

   public static int CPXsetdblparam(long env, int id, double v) {
      return setParam(env, id, v);
   }

   public static int CPXsetstrparam(long env, int id, byte[] v) {
      return setParam(env, id, EngineParams.raw(v));
   }

   public static int CPXgetintparam(long env, int id, int[] v) {
      return withParam(env, id, P_INT, (e, pi) -> v[0] = ((Number) paramValue(e, pi)).intValue());
   }

   public static int CPXgetlongparam(long env, int id, long[] v) {
      return withParam(env, id, P_LONG, (e, pi) -> v[0] = ((Number) paramValue(e, pi)).longValue());
   }

   public static int CPXgetdblparam(long env, int id, double[] v) {
      return withParam(env, id, P_DOUBLE, (e, pi) -> v[0] = (Double) paramValue(e, pi));
   }

   public static int CPXgetstrparam(long env, int id, byte[] v) {
      return withParam(env, id, P_STRING,
                       (e, pi) -> EngineParams.putRaw((String) paramValue(e, pi), v));
   }

   public static int CPXinfointparam(long env, int id, int[] def, int[] min, int[] max) {
      return withParam(env, id, P_INT, (e, pi) -> {
         if (def != null) def[0] = ((Number) pi.def).intValue();
         if (min != null) min[0] = (int) Math.max(Integer.MIN_VALUE, ((Number) pi.min).longValue());
         if (max != null) max[0] = (int) Math.min(Integer.MAX_VALUE, ((Number) pi.max).longValue());
      });
   }

   public static int CPXinfolongparam(long env, int id, long[] def, long[] min, long[] max) {
      return withParam(env, id, P_LONG, (e, pi) -> {
         if (def != null) def[0] = ((Number) pi.def).longValue();
         if (min != null) min[0] = ((Number) pi.min).longValue();
         if (max != null) max[0] = ((Number) pi.max).longValue();
      });
   }

   public static int CPXinfodblparam(long env, int id, double[] def, double[] min, double[] max) {
      return withParam(env, id, P_DOUBLE, (e, pi) -> {
         if (def != null) def[0] = (Double) pi.def;
         if (min != null) min[0] = (Double) pi.min;
         if (max != null) max[0] = (Double) pi.max;
      });
   }

   public static int CPXinfostrparam(long env, int id, byte[] def) {
      return withParam(env, id, P_STRING, (e, pi) -> EngineParams.putRaw((String) pi.def, def));
   }

   public static int CPXgetparamtype(long env, int id, int[] type) {
      return withParam(env, id, 0, (e, pi) -> type[0] = pi.type);
   }

   /** Every parameter except the fixed ones goes back to its default. */
   public static int CPXsetdefaults(long env) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      e.params.keySet().retainAll(e.fixed);
      return 0;
   }

   /** No string parameter of the stand-in is kept in the encoding of parameter 1130. */
   public static int CPXEencodedstrparam(long env, int id, int[] encoded) {
      return withParam(env, id, P_STRING, (e, pi) -> encoded[0] = 0);
   }

   /** A fixed parameter keeps its current value: later sets fail and CPXsetdefaults skips it. */
   public static int CPXEfixparam(long env, int id) {
      return withParam(env, id, 0, (e, pi) -> {
         e.params.put(id, paramValue(e, pi));
         e.fixed.add(id);
      });
   }

   // parameter sets

   public static long CPXparamsetcreate(long env, int[] status) {
      if (env(env) == null) {
         status[0] = NO_ENV;
         return 0L;
      }
      status[0] = 0;
      return register(new ParamSetData());
   }

   /** Hands the environment and parameter set ps to f. */
   private static int withSet(long env, long ps, ToIntBiFunction<Env, ParamSetData> f) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      ParamSetData s = lookup(ps, ParamSetData.class);
      if (s == null)
         return fail(e, BAD_ARG);
      return f.applyAsInt(e, s);
   }

   public static int CPXparamsetfree(long env, long[] ps) {
      return withSet(env, ps[0], (e, s) -> {
         HANDLES.remove(ps[0]);
         ps[0] = 0L;
         return 0;
      });
   }

   private static int paramSetAdd(long env, long ps, int id, Object v) {
      return withSet(env, ps, (e, s) -> {
         PInfo pi = PARAMS.get(id);
         int st = checkParam(pi, v);
         if (st != 0)
            return fail(e, st, "(parameter " + id + ")");
         s.values.put(id, asKind(pi, v));
         return 0;
      });
   }

   public static int CPXparamsetaddint(long env, long ps, int id, int v) {
      return paramSetAdd(env, ps, id, v);
   }

   public static int CPXparamsetaddlong(long env, long ps, int id, long v) {
      return paramSetAdd(env, ps, id, v);
   }

   public static int CPXparamsetadddbl(long env, long ps, int id, double v) {
      return paramSetAdd(env, ps, id, v);
   }

   public static int CPXparamsetaddstr(long env, long ps, int id, byte[] v) {
      return paramSetAdd(env, ps, id, EngineParams.raw(v));
   }

   /** Hands the value of parameter id in set ps, when of the kind asked (see ofKind), to put. */
   private static int paramSetGet(long env, long ps, int id, int kind, Consumer<Object> put) {
      return withSet(env, ps, (e, s) -> {
         if (!ofKind(PARAMS.get(id), kind))
            return paramError(e, id);
         Object v = s.values.get(id);
         if (v == null)
            return fail(e, NOT_IN_SET, "(parameter " + id + ")");
         put.accept(v);
         return 0;
      });
   }

   public static int CPXparamsetgetint(long env, long ps, int id, int[] v) {
      return paramSetGet(env, ps, id, P_INT, o -> v[0] = ((Number) o).intValue());
   }

   public static int CPXparamsetgetlong(long env, long ps, int id, long[] v) {
      return paramSetGet(env, ps, id, P_LONG, o -> v[0] = ((Number) o).longValue());
   }

   public static int CPXparamsetgetdbl(long env, long ps, int id, double[] v) {
      return paramSetGet(env, ps, id, P_DOUBLE, o -> v[0] = (Double) o);
   }

   public static int CPXparamsetgetstr(long env, long ps, int id, byte[] v) {
      return paramSetGet(env, ps, id, P_STRING, o -> EngineParams.putRaw((String) o, v));
   }

   /** cnt gets the number of ids; surplus = space - cnt, and 1207 when that is negative. */
   public static int CPXparamsetgetids(long env, long ps, int[] cnt, int[] ids, int space,
                                       int[] surplus) {
      return withSet(env, ps, (e, s) -> {
         int st = room(e, s.values.size(), cnt, space, surplus);
         if (st != 0)
            return st;
         int k = 0;
         for (Integer id : s.values.keySet())
            ids[k++] = id;
         return 0;
      });
   }

   /** Reads "<id> <value>" lines into values; returns 0 or a status. */
   private static int readParams(Env e, String file, Map<Integer, Object> values) {
      try (BufferedReader in = new BufferedReader(
              new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1))) {
         String line;
         int lineNo = 0;
         while ((line = in.readLine()) != null) {
            lineNo++;
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#"))
               continue;
            int sp = t.indexOf(' ');
            Object v;
            PInfo pi;
            try {
               pi = PARAMS.get(Integer.parseInt(sp < 0 ? t : t.substring(0, sp)));
               if (pi == null)
                  return fail(e, BAD_PARAM, "(" + file + ", line " + lineNo + ")");
               String s = sp < 0 ? "" : t.substring(sp + 1).trim();
               if (pi.type == P_STRING)
                  v = s;
               else if (pi.type == P_DOUBLE)
                  v = Double.parseDouble(s);
               else
                  v = Long.parseLong(s);
            } catch (NumberFormatException ex) {
               return fail(e, FILE_FORMAT, "(" + file + ", line " + lineNo + ")");
            }
            int st = checkParam(pi, v);
            if (st != 0)
               return fail(e, st, "(" + file + ", line " + lineNo + ")");
            values.put(pi.id, asKind(pi, v));
         }
      } catch (IOException ex) {
         return fail(e, FILE_OPEN, "(" + file + ")");
      }
      return 0;
   }

   private static int writeParams(Env e, String file, Map<Integer, Object> values) {
      try (PrintWriter out = new PrintWriter(
              new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1))) {
         // Parameters are written by numeric id here, whereas the library's own parameter files
         // name each parameter, so the two kinds of file cannot be read in place of each other.
         out.println("# parameters written by the engine stand-in: <id> <value>");
         for (Map.Entry<Integer, Object> en : values.entrySet()) {
            Object v = en.getValue();
            out.println(en.getKey() + " "
                        + (v instanceof Double ? Double.toString((Double) v) : v));
         }
      } catch (IOException ex) {
         return fail(e, FILE_OPEN, "(" + file + ")");
      }
      return 0;
   }

   public static int CPXparamsetreadcopy(long env, long ps, byte[] file) {
      return withSet(env, ps, (e, s) -> {
         LinkedHashMap<Integer, Object> read = new LinkedHashMap<>();
         int st = readParams(e, zstring(file), read);
         if (st == 0) {
            s.values.clear();
            s.values.putAll(read);
         }
         return st;
      });
   }

   public static int CPXparamsetwrite(long env, long ps, byte[] file) {
      return withSet(env, ps, (e, s) -> writeParams(e, zstring(file), s.values));
   }

   /** Writes every parameter whose value differs from its default, in id order. */
   public static int CPXwriteparam(long env, byte[] file) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      TreeMap<Integer, Object> changed = new TreeMap<>();
      for (Map.Entry<Integer, Object> en : e.params.entrySet())
         if (!en.getValue().equals(PARAMS.get(en.getKey()).def))
            changed.put(en.getKey(), en.getValue());
      return writeParams(e, zstring(file), changed);
   }

   /** Sets the parameters back to their defaults, then to the values in the file. */
   public static int CPXreadcopyparam(long env, byte[] file) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      LinkedHashMap<Integer, Object> read = new LinkedHashMap<>();
      int st = readParams(e, zstring(file), read);
      if (st != 0)
         return st;
      CPXsetdefaults(env);
      for (Map.Entry<Integer, Object> en : read.entrySet())
         if (!e.fixed.contains(en.getKey()))
            e.params.put(en.getKey(), en.getValue());
      return 0;
   }

   // ---------------------------------------------------------------- problems

   /** The result of the last optimization of a problem. */
   static final class Sol {
      EngineSolver.Result r;
      int stat;
      int method, submethod;
      boolean mipType;
      /** Solution pool: how many solutions made room for others. */
      int replaced;
      /** Multi-objective optimization: the levels solved. */
      EngineMultiObj.Level[] levels;
   }

   /** A solution pool filter. */
   static final class Filter {
      boolean diversity;
      double lb, ub;
      int[] idx;
      double[] wt, ref;
      String name;
   }

   /** One problem: its EngineProblem, its type and what the optimizations left. */
   static final class Prob {
      final Env env;
      long id;
      final EngineProblem p = new EngineProblem();
      int type;
      String objName;
      Sol sol;
      /** A basis given with CPXcopybase or CPXcopystart: column and row statuses. */
      int[] ucstat, urstat;
      /** The starting point x given with CPXcopystart (null: none). */
      double[] startX;
      int[] protectedCols = new int[0];
      final ArrayList<Filter> filters = new ArrayList<>();
      /** Fixed types (3, 8): the solution the discrete columns are fixed at. */
      double[] fixedX;
      /** The CplexI whose modeling assistance callback is registered (null: none). */
      CplexI modelAsst;
      /** The last conflict refined, null when none. */
      EngineAnalysis.Conflict conflict;

      Prob(Env env) {
         this.env = env;
      }

      /** The stored solution no longer belongs to the problem (its basis stays as start). */
      void changed() {
         EngineAnalysis.changed(this);
         sol = null;
      }

      /** Rows or columns came: the solution and start no longer fit, the basis grows. */
      void resized() {
         deleted(null, null);
      }

      /** Columns or rows were deleted (marked; null: none): the basis keeps the others. */
      void deleted(boolean[] cols, boolean[] rows) {
         changed();
         EngineAnalysis.fitBasis(this, cols, rows);
         startX = null;
      }

      int ncols() {
         return p.cols.size();
      }

      int nrows() {
         return p.rows.size();
      }
   }

   static boolean isMipType(int t) {
      return t == 1 || t == 7 || t == 11;
   }

   static boolean isFixedType(int t) {
      return t == 3 || t == 8;
   }

   static boolean isContinuousType(int t) {
      return t == 0 || t == 5 || t == 10;
   }

   private static boolean hasQType(int t) {
      return t == 5 || t == 7 || t == 8 || t == 10 || t == 11;
   }

   private static boolean hasQCType(int t) {
      return t == 10 || t == 11;
   }

   /** Discrete parts were added: a continuous type becomes its mixed-integer type. */
   private static void toMip(Prob pr) {
      if (pr.type == 0 || pr.type == 3) pr.type = 1;
      else if (pr.type == 5 || pr.type == 8) pr.type = 7;
      else if (pr.type == 10) pr.type = 11;
   }

   /** Quadratic objective terms were added. */
   private static void toQP(Prob pr) {
      if (pr.type == 0) pr.type = 5;
      else if (pr.type == 1) pr.type = 7;
   }

   /** Quadratic constraints were added. */
   private static void toQC(Prob pr) {
      if (pr.type == 0 || pr.type == 5) pr.type = 10;
      else if (pr.type == 1 || pr.type == 7) pr.type = 11;
   }

   private static boolean inRange(int begin, int end, int n) {
      return begin >= 0 && end < n && begin <= end + 1;
   }

   private static boolean validSense(byte s, boolean ranged) {
      return s == 'L' || s == 'G' || s == 'E' || (ranged && s == 'R');
   }

   private static boolean validCtype(byte t) {
      return t == 'C' || t == 'B' || t == 'I' || t == 'S' || t == 'N';
   }

   /** 0 when each of the cnt indices is below n, else the status naming the first that is not. */
   static int checkIndices(Prob pr, int cnt, int[] indices, int n, String what) {
      for (int k = 0; k < cnt; k++)
         if (indices[k] < 0 || indices[k] >= n)
            return fail(pr.env, INDEX_RANGE, "(" + what + " " + indices[k] + ")");
      return 0;
   }

   /**
    * Checks the cnt indices into the list of problem lp (entries called what), then hands each
    * listed entry with its position k to set; the problem has changed (change) when set did.
    */
   private static <T> int setEach(long env, long lp, Function<EngineProblem, ArrayList<T>> list,
                                  String what, int cnt, int[] indices, boolean change,
                                  ObjIntConsumer<T> set) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<T> l = list.apply(pr.p);
      int st = checkIndices(pr, cnt, indices, l.size(), what);
      if (st != 0)
         return st;
      for (int k = 0; k < cnt; k++)
         set.accept(l.get(indices[k]), k);
      if (change)
         pr.changed();
      return 0;
   }

   /** Keeps the per-column order arrays as long as the columns. */
   private static void fitOrder(EngineProblem p) {
      int n = p.cols.size();
      if (p.priority != null && p.priority.length != n) {
         p.priority = Arrays.copyOf(p.priority, n);
         p.direction = Arrays.copyOf(p.direction, n);
      }
   }

   public static long CPXcreateprob(long env, int[] status, String name) {
      Env e = env(env);
      if (e == null) {
         status[0] = NO_ENV;
         return 0L;
      }
      Prob pr = new Prob(e);
      pr.p.name = name != null ? name : "";
      pr.id = register(pr);
      synchronized (e.probs) {
         e.probs.add(pr);
      }
      status[0] = 0;
      return pr.id;
   }

   public static int CPXfreeprob(long env, long[] lpp) {
      Prob pr = prob(env, lpp[0]);
      if (pr == null)
         return badHandle(env);
      HANDLES.remove(pr.id);
      synchronized (pr.env.probs) {
         pr.env.probs.remove(pr);
      }
      lpp[0] = 0L;
      return 0;
   }

   public static int CPXgetprobtype(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? -1 : pr.type;
   }

   /**
    * A continuous type drops the column types, a type without a quadratic objective drops it. A
    * problem with quadratic constraints keeps them: it takes the matching type with quadratic
    * constraints (0, 5 give 10; 1, 7 give 11). A fixed type (3, 8) fixes the discrete columns at
    * the incumbent.
    */
   public static int CPXchgprobtype(long env, long lp, int type) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      return changeType(pr, type, -1);
   }

   public static int CPXchgprobtypesolnpool(long env, long lp, int type, int soln) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      return changeType(pr, type, soln);
   }

   private static int changeType(Prob pr, int type, int soln) {
      if (type != 0 && type != 1 && type != 3 && type != 5 && type != 7 && type != 8
          && type != 10 && type != 11)
         return fail(pr.env, BAD_ARG, "(problem type " + type + ")");
      if (!pr.p.qcs.isEmpty() && !hasQCType(type) && !isFixedType(type))
         type = isContinuousType(type) ? 10 : 11;
      if (type == pr.type && !isFixedType(type))
         return 0;
      double[] fx = null;
      if (isFixedType(type)) {
         double[] x = poolX(pr, soln);
         if (x == null)
            return fail(pr.env, NO_SOLN);
         fx = x.clone();
      }
      EngineProblem p = pr.p;
      if (isContinuousType(type))
         for (EngineProblem.Col c : p.cols)
            c.type = 'C';
      if (!hasQType(type))
         p.q.clear();
      pr.type = type;
      pr.fixedX = fx;
      pr.changed();
      return 0;
   }

   // ---------------------------------------------------------------- building

   /** Reads rows from the usual begin/index/value arrays; returns 0 or a status. */
   private static int readRows(Prob pr, int ncols, int rcnt, int nzcnt, double[] rhs,
                               byte[] sense, int[] beg, int[] ind, double[] val, String[] names,
                               boolean ranged, ArrayList<EngineProblem.Row> out) {
      for (int i = 0; i < rcnt; i++) {
         EngineProblem.Row r = new EngineProblem.Row();
         r.sense = sense != null ? (char) sense[i] : 'E';
         if (!validSense((byte) r.sense, ranged))
            return fail(pr.env, BAD_SENSE, "('" + r.sense + "')");
         r.rhs = rhs != null ? rhs[i] : 0.0;
         r.name = names != null ? names[i] : null;
         int b = beg != null ? beg[i] : 0;
         int en = (i + 1 < rcnt && beg != null) ? beg[i + 1] : nzcnt;
         for (int k = b; k < en; k++) {
            int j = ind[k];
            if (j < 0 || j >= ncols)
               return fail(pr.env, INDEX_RANGE, "(column " + j + ")");
            if (val[k] != 0.0)
               r.coef.merge(j, val[k], Double::sum);
         }
         out.add(r);
      }
      return 0;
   }

   public static int CPXnewcols(long env, long lp, int ccnt, double[] obj, double[] lb,
                                double[] ub, byte[] ctype, String[] colname) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      boolean discrete = false;
      if (ctype != null)
         for (int i = 0; i < ccnt; i++) {
            if (!validCtype(ctype[i]))
               return fail(pr.env, BAD_CTYPE, "('" + (char) ctype[i] + "')");
            discrete |= ctype[i] != 'C';
         }
      for (int i = 0; i < ccnt; i++) {
         EngineProblem.Col c = new EngineProblem.Col();
         c.obj = obj != null ? obj[i] : 0.0;
         c.lb = lb != null ? lb[i] : 0.0;
         c.ub = ub != null ? ub[i] : EngineProblem.INF;
         c.type = ctype != null ? (char) ctype[i] : 'C';
         c.name = colname != null ? colname[i] : null;
         pr.p.cols.add(c);
      }
      if (discrete)
         toMip(pr);
      fitOrder(pr.p);
      pr.resized();
      return 0;
   }

   public static int CPXaddrows(long env, long lp, int ccnt, int rcnt, int nzcnt, double[] rhs,
                                byte[] sense, int[] rmatbeg, int[] rmatind, double[] rmatval,
                                String[] colname, String[] rowname) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineProblem.Row> rows = new ArrayList<>();
      int st = readRows(pr, pr.ncols() + ccnt, rcnt, nzcnt, rhs, sense, rmatbeg, rmatind,
                        rmatval, rowname, true, rows);
      if (st != 0)
         return st;
      for (int i = 0; i < ccnt; i++) {
         EngineProblem.Col c = new EngineProblem.Col();
         c.name = colname != null ? colname[i] : null;
         pr.p.cols.add(c);
      }
      fitOrder(pr.p);
      pr.p.rows.addAll(rows);
      pr.resized();
      return 0;
   }

   /** Adds rows to the lazy constraints or the user cuts (to) of problem lp. */
   private static int addCuts(long env, long lp,
                              Function<EngineProblem, ArrayList<EngineProblem.Row>> to, int rcnt,
                              int nzcnt, double[] rhs, byte[] sense, int[] beg, int[] ind,
                              double[] val, String[] names) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineProblem.Row> rows = new ArrayList<>();
      int st = readRows(pr, pr.ncols(), rcnt, nzcnt, rhs, sense, beg, ind, val, names, false, rows);
      if (st != 0)
         return st;
      to.apply(pr.p).addAll(rows);
      pr.changed();
      return 0;
   }

   public static int CPXaddlazyconstraints(long env, long lp, int rcnt, int nzcnt, double[] rhs,
                                           byte[] sense, int[] beg, int[] ind, double[] val,
                                           String[] names) {
      return addCuts(env, lp, p -> p.lazy, rcnt, nzcnt, rhs, sense, beg, ind, val, names);
   }

   public static int CPXaddusercuts(long env, long lp, int rcnt, int nzcnt, double[] rhs,
                                    byte[] sense, int[] beg, int[] ind, double[] val,
                                    String[] names) {
      return addCuts(env, lp, p -> p.userCuts, rcnt, nzcnt, rhs, sense, beg, ind, val, names);
   }

   /** Drops the lazy constraints or the user cuts (of) of problem lp. */
   private static int freeCuts(long env, long lp,
                               Function<EngineProblem, ArrayList<EngineProblem.Row>> of) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      of.apply(pr.p).clear();
      pr.changed();
      return 0;
   }

   public static int CPXfreelazyconstraints(long env, long lp) {
      return freeCuts(env, lp, p -> p.lazy);
   }

   public static int CPXfreeusercuts(long env, long lp) {
      return freeCuts(env, lp, p -> p.userCuts);
   }

   /** sum linval.x + sum quadval x_quadrow x_quadcol (sense) rhs; sense 'L', 'G' or 'E'. */
   public static int CPXaddqconstr(long env, long lp, int linnzcnt, int quadnzcnt, double rhs,
                                   int sense, int[] linind, double[] linval, int[] quadrow,
                                   int[] quadcol, double[] quadval, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!validSense((byte) sense, false))
         return fail(pr.env, BAD_SENSE, "('" + (char) sense + "')");
      int n = pr.ncols();
      EngineProblem.QC q = new EngineProblem.QC();
      q.name = name;
      q.sense = (char) sense;
      q.rhs = rhs;
      for (int k = 0; k < linnzcnt; k++) {
         if (linind[k] < 0 || linind[k] >= n)
            return fail(pr.env, INDEX_RANGE, "(column " + linind[k] + ")");
         if (linval[k] != 0.0)
            q.lin.merge(linind[k], linval[k], Double::sum);
      }
      for (int k = 0; k < quadnzcnt; k++) {
         if (quadrow[k] < 0 || quadrow[k] >= n || quadcol[k] < 0 || quadcol[k] >= n)
            return fail(pr.env, INDEX_RANGE);
         if (quadval[k] != 0.0) {
            q.quadIdx.add(new int[] { quadrow[k], quadcol[k] });
            q.quadVal.add(quadval[k]);
         }
      }
      pr.p.qcs.add(q);
      toQC(pr);
      pr.changed();
      return 0;
   }

   /** Set i uses the entries sosbeg[i] up to sosbeg[i+1] (numsosnz for the last). */
   public static int CPXaddsos(long env, long lp, int numsos, int numsosnz, byte[] sostype,
                               int[] sosbeg, int[] sosind, double[] soswt, String[] names) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int n = pr.ncols();
      ArrayList<EngineProblem.SOS> add = new ArrayList<>();
      for (int i = 0; i < numsos; i++) {
         EngineProblem.SOS s = new EngineProblem.SOS();
         s.type = (char) sostype[i];
         if (s.type != '1' && s.type != '2')
            return fail(pr.env, BAD_ARG, "(SOS type '" + s.type + "')");
         s.name = names != null ? names[i] : null;
         int b = sosbeg[i];
         int en = i + 1 < numsos ? sosbeg[i + 1] : numsosnz;
         s.idx = new int[Math.max(0, en - b)];
         s.wt = new double[s.idx.length];
         for (int k = b; k < en; k++) {
            if (sosind[k] < 0 || sosind[k] >= n)
               return fail(pr.env, INDEX_RANGE, "(column " + sosind[k] + ")");
            s.idx[k - b] = sosind[k];
            s.wt[k - b] = soswt[k];
         }
         add.add(s);
      }
      pr.p.soss.addAll(add);
      if (numsos > 0)
         toMip(pr);
      pr.changed();
      return 0;
   }

   /**
    * type: 1 the column at its active value forces the row, 2 the row forces the column to its
    * active value, 3 both; complemented: the active value is 0 instead of 1.
    */
   public static int CPXaddindconstraints(long env, long lp, int indcnt, int[] type, int[] indvar,
                                          int[] complemented, int nzcnt, double[] rhs,
                                          byte[] sense, int[] linbeg, int[] linind,
                                          double[] linval, String[] names) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int n = pr.ncols();
      ArrayList<EngineProblem.Row> rows = new ArrayList<>();
      int st = readRows(pr, n, indcnt, nzcnt, rhs, sense, linbeg, linind, linval, null, false,
                        rows);
      if (st != 0)
         return st;
      ArrayList<EngineProblem.Indicator> add = new ArrayList<>();
      for (int i = 0; i < indcnt; i++) {
         if (indvar[i] < 0 || indvar[i] >= n)
            return fail(pr.env, INDEX_RANGE, "(column " + indvar[i] + ")");
         int t = type != null ? type[i] : 1;
         if (t < 1 || t > 3)
            return fail(pr.env, BAD_ARG, "(indicator type " + t + ")");
         EngineProblem.Indicator ind = new EngineProblem.Indicator();
         ind.name = names != null ? names[i] : null;
         ind.indvar = indvar[i];
         ind.complemented = complemented != null && complemented[i] != 0;
         ind.dirs = t;
         EngineProblem.Row r = rows.get(i);
         ind.row.sense = r.sense;
         ind.row.rhs = r.rhs;
         ind.row.coef.putAll(r.coef);
         add.add(ind);
      }
      pr.p.inds.addAll(add);
      if (indcnt > 0)
         toMip(pr);
      pr.changed();
      return 0;
   }

   private static int addGC(Prob pr, EngineProblem.GC g) {
      int n = pr.ncols();
      if (g.resvar < 0 || g.resvar >= n)
         return fail(pr.env, INDEX_RANGE, "(column " + g.resvar + ")");
      for (int v : g.vars)
         if (v < 0 || v >= n)
            return fail(pr.env, INDEX_RANGE, "(column " + v + ")");
      pr.p.gcs.add(g);
      toMip(pr);
      pr.changed();
      return 0;
   }

   /** resvar = |argvar|. */
   public static int CPXEaddabs(long env, long lp, int resvar, int argvar, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      EngineProblem.GC g = new EngineProblem.GC();
      g.kind = 'A';
      g.name = name;
      g.resvar = resvar;
      g.vars = new int[] { argvar };
      return addGC(pr, g);
   }

   /**
    * resvar = max or min of the operands and the constant; operand k (k < dim) is the column
    * varind[k] (its weight opval[k] is 1 for every caller).
    */
   private static int addMaxMin(long env, long lp, char kind, int resvar, double constant,
                                int dim, int[] varind, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      EngineProblem.GC g = new EngineProblem.GC();
      g.kind = kind;
      g.name = name;
      g.resvar = resvar;
      g.constant = constant;
      g.vars = varind != null ? Arrays.copyOf(varind, dim) : new int[0];
      return addGC(pr, g);
   }

   public static int CPXEaddmaxexpr(long env, long lp, int resvar, double constant, int nz,
                                    int dim, int[] opind, int[] varind, double[] opval,
                                    String name) {
      return addMaxMin(env, lp, 'M', resvar, constant, dim, varind, name);
   }

   public static int CPXEaddminexpr(long env, long lp, int resvar, double constant, int nz,
                                    int dim, int[] opind, int[] varind, double[] opval,
                                    String name) {
      return addMaxMin(env, lp, 'm', resvar, constant, dim, varind, name);
   }

   /**
    * resvar = f(argvar): f has the nx breakpoints x and the ny = nx + 1 slopes y of its pieces
    * (y[0] before the first breakpoint; between two equal breakpoints the height of the step),
    * and passes through the point (a, fa) (CplexI.addPWL passes them so).
    */
   public static int CPXEaddpwl(long env, long lp, int resvar, int nx, double[] x, int ny,
                                double[] y, double a, double fa, int argvar,
                                String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (ny != nx + 1)
         return fail(pr.env, BAD_ARG, "(a piecewise-linear function needs one slope more than breakpoints)");
      EngineProblem.GC g = new EngineProblem.GC();
      g.kind = 'P';
      g.name = name;
      g.resvar = resvar;
      g.vars = new int[] { argvar };
      EngineMip.pwl(g, nx, x, y, a, fa);
      return addGC(pr, g);
   }

   // ---------------------------------------------------------------- deleting

   private static void remap(TreeMap<Integer, Double> m, int[] map) {
      TreeMap<Integer, Double> n = new TreeMap<>();
      for (Map.Entry<Integer, Double> en : m.entrySet()) {
         int j = map[en.getKey()];
         if (j >= 0)
            n.put(j, en.getValue());
      }
      m.clear();
      m.putAll(n);
   }

   private static void remap(ArrayList<EngineProblem.Row> rows, int[] map) {
      for (EngineProblem.Row r : rows)
         remap(r.coef, map);
   }

   /**
    * Renumbers the column indices idx in place, moving those kept (and the entries of the
    * parallel arrays vals that are not null) to the front; returns how many are kept.
    */
   private static int remap(int[] idx, int[] map, double[]... vals) {
      int m = 0;
      for (int t = 0; t < idx.length; t++)
         if (map[idx[t]] >= 0) {
            for (double[] v : vals)
               if (v != null)
                  v[m] = v[t];
            idx[m++] = map[idx[t]];
         }
      return m;
   }

   /**
    * Deletes the columns marked in del and renumbers every reference to the later ones. Terms of
    * deleted columns leave rows, objective, constraints, SOS, starts and filters; indicators on a
    * deleted column and general constraints on one go away.
    */
   private static void deleteColumns(Prob pr, boolean[] del) {
      EngineProblem p = pr.p;
      int n = p.cols.size();
      int[] map = new int[n];
      int k = 0;
      for (int j = 0; j < n; j++)
         map[j] = del[j] ? -1 : k++;
      if (k == n)
         return;
      ArrayList<EngineProblem.Col> cols = new ArrayList<>(k);
      for (int j = 0; j < n; j++)
         if (!del[j])
            cols.add(p.cols.get(j));
      p.cols.clear();
      p.cols.addAll(cols);
      remap(p.rows, map);
      remap(p.lazy, map);
      remap(p.userCuts, map);
      for (EngineProblem.Objective o : p.objs)
         remap(o.coef, map);
      TreeMap<Integer, TreeMap<Integer, Double>> q = new TreeMap<>();
      for (Map.Entry<Integer, TreeMap<Integer, Double>> en : p.q.entrySet()) {
         int i = map[en.getKey()];
         if (i < 0)
            continue;
         remap(en.getValue(), map);
         if (!en.getValue().isEmpty())
            q.put(i, en.getValue());
      }
      p.q.clear();
      p.q.putAll(q);
      for (EngineProblem.QC c : p.qcs) {
         remap(c.lin, map);
         ArrayList<int[]> qi = new ArrayList<>();
         ArrayList<Double> qv = new ArrayList<>();
         for (int t = 0; t < c.quadIdx.size(); t++) {
            int[] ij = c.quadIdx.get(t);
            if (map[ij[0]] >= 0 && map[ij[1]] >= 0) {
               qi.add(new int[] { map[ij[0]], map[ij[1]] });
               qv.add(c.quadVal.get(t));
            }
         }
         c.quadIdx.clear();
         c.quadIdx.addAll(qi);
         c.quadVal.clear();
         c.quadVal.addAll(qv);
      }
      for (EngineProblem.SOS s : p.soss) {
         int m = remap(s.idx, map, s.wt);
         s.idx = Arrays.copyOf(s.idx, m);
         s.wt = Arrays.copyOf(s.wt, m);
      }
      p.inds.removeIf(ind -> map[ind.indvar] < 0);
      for (EngineProblem.Indicator ind : p.inds) {
         ind.indvar = map[ind.indvar];
         remap(ind.row.coef, map);
      }
      // a general constraint loses the operands deleted (the code deletes them before the constraint)
      p.gcs.removeIf(g -> map[g.resvar] < 0);
      for (EngineProblem.GC g : p.gcs) {
         g.resvar = map[g.resvar];
         g.vars = Arrays.stream(g.vars).map(v -> map[v]).filter(v -> v >= 0).toArray();
      }
      for (EngineProblem.MIPStart s : p.mipStarts) {
         int m = remap(s.idx, map, s.val);
         s.idx = Arrays.copyOf(s.idx, m);
         s.val = Arrays.copyOf(s.val, m);
      }
      if (p.priority != null) {
         int[] pri = new int[k], dir = new int[k];
         for (int j = 0; j < n; j++)
            if (map[j] >= 0) {
               pri[map[j]] = p.priority[j];
               dir[map[j]] = p.direction[j];
            }
         p.priority = pri;
         p.direction = dir;
      }
      pr.protectedCols = Arrays.copyOf(pr.protectedCols, remap(pr.protectedCols, map));
      for (Filter f : pr.filters) {
         int m = remap(f.idx, map, f.wt, f.ref);
         f.idx = Arrays.copyOf(f.idx, m);
         if (f.wt != null) f.wt = Arrays.copyOf(f.wt, m);
         if (f.ref != null) f.ref = Arrays.copyOf(f.ref, m);
      }
      pr.fixedX = null;
      pr.deleted(del, null);
   }

   /** Marks entries begin..end of n; null when the range is not valid. */
   private static boolean[] marks(int begin, int end, int n) {
      if (!inRange(begin, end, n))
         return null;
      boolean[] del = new boolean[n];
      for (int i = begin; i <= end; i++)
         del[i] = true;
      return del;
   }

   /** Marks the entries with a non-zero delstat, then writes each new index (-1: deleted) back. */
   private static boolean[] marks(int[] delstat, int n) {
      boolean[] del = new boolean[n];
      int k = 0;
      for (int i = 0; i < n; i++) {
         del[i] = delstat[i] != 0;
         delstat[i] = del[i] ? -1 : k++;
      }
      return del;
   }

   private static <T> void deleteMarked(ArrayList<T> list, boolean[] del) {
      ArrayList<T> keep = new ArrayList<>();
      for (int i = 0; i < list.size(); i++)
         if (!del[i])
            keep.add(list.get(i));
      list.clear();
      list.addAll(keep);
   }

   public static int CPXdelcols(long env, long lp, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      boolean[] del = marks(begin, end, pr.ncols());
      if (del == null)
         return fail(pr.env, INDEX_RANGE);
      deleteColumns(pr, del);
      return 0;
   }

   public static int CPXdelsetcols(long env, long lp, int[] delstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      deleteColumns(pr, marks(delstat, pr.ncols()));
      return 0;
   }

   /**
    * Deletes entries begin..end of the list of problem lp, then hands the problem and the marks
    * to then (null: nothing more).
    */
   private static int deleteRange(long env, long lp, Function<Prob, ArrayList<?>> list, int begin,
                                  int end, BiConsumer<Prob, boolean[]> then) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<?> l = list.apply(pr);
      boolean[] del = marks(begin, end, l.size());
      if (del == null)
         return fail(pr.env, INDEX_RANGE);
      deleteMarked(l, del);
      if (then != null)
         then.accept(pr, del);
      return 0;
   }

   public static int CPXdelrows(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, pr -> pr.p.rows, begin, end, (pr, del) -> pr.deleted(null, del));
   }

   public static int CPXdelsetrows(long env, long lp, int[] delstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      boolean[] del = marks(delstat, pr.nrows());
      deleteMarked(pr.p.rows, del);
      pr.deleted(null, del);
      return 0;
   }

   public static int CPXdelqconstrs(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, pr -> pr.p.qcs, begin, end, (pr, del) -> pr.changed());
   }

   public static int CPXdelsetsos(long env, long lp, int[] delstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      deleteMarked(pr.p.soss, marks(delstat, pr.p.soss.size()));
      pr.changed();
      return 0;
   }

   public static int CPXdelindconstrs(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, pr -> pr.p.inds, begin, end, (pr, del) -> pr.changed());
   }

   /**
    * The general constraints of category cat, in order: 3 rows, 4 quadratic constraints, 5 SOS,
    * 6 indicators, 7 absolute values and piecewise-linear functions, 8 min, 9 max.
    */
   private static ArrayList<?> category(Prob pr, int cat) {
      EngineProblem p = pr.p;
      switch (cat) {
      case 3: return p.rows;
      case 4: return p.qcs;
      case 5: return p.soss;
      case 6: return p.inds;
      case 7: case 8: case 9: {
         ArrayList<EngineProblem.GC> l = new ArrayList<>();
         for (EngineProblem.GC g : p.gcs)
            if (cat == 7 ? (g.kind == 'A' || g.kind == 'P') : g.kind == (cat == 8 ? 'm' : 'M'))
               l.add(g);
         return l;
      }
      default: return null;
      }
   }

   private static ArrayList<EngineProblem.GC> pwls(Prob pr) {
      ArrayList<EngineProblem.GC> l = new ArrayList<>();
      for (EngineProblem.GC g : pr.p.gcs)
         if (g.kind == 'P')
            l.add(g);
      return l;
   }

   public static int CPXEgetnumgconstrs(long env, long lp, int cat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return 0;
      ArrayList<?> l = category(pr, cat);
      return l == null ? 0 : l.size();
   }

   public static int CPXEdelgconstrs(long env, long lp, int cat, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<?> l = category(pr, cat);
      if (l == null)
         return fail(pr.env, BAD_ARG, "(category " + cat + ")");
      boolean[] del = marks(begin, end, l.size());
      if (del == null)
         return fail(pr.env, INDEX_RANGE);
      if (cat == 3) {
         deleteMarked(pr.p.rows, del);
         pr.resized();
         return 0;
      }
      if (cat >= 7)
         deleteGCs(pr, l, del);
      else
         deleteMarked(l, del);
      pr.changed();
      return 0;
   }

   /** Deletes from the problem the general constraints marked in del of the list l of them. */
   private static void deleteGCs(Prob pr, ArrayList<?> l, boolean[] del) {
      HashSet<Object> gone = new HashSet<>();
      for (int i = 0; i < l.size(); i++)
         if (del[i])
            gone.add(l.get(i));
      pr.p.gcs.removeIf(gone::contains);
   }

   public static int CPXgetnumpwl(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pwls(pr).size();
   }

   public static int CPXdelsetpwl(long env, long lp, int[] delstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineProblem.GC> l = pwls(pr);
      deleteGCs(pr, l, marks(delstat, l.size()));
      pr.changed();
      return 0;
   }

   /** Removes the names of columns, rows and all constraints. */
   public static int CPXdelnames(long env, long lp) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      EngineProblem p = pr.p;
      for (EngineProblem.Col c : p.cols) c.name = null;
      for (EngineProblem.Row r : p.rows) r.name = null;
      for (EngineProblem.QC q : p.qcs) q.name = null;
      for (EngineProblem.SOS s : p.soss) s.name = null;
      for (EngineProblem.Indicator i : p.inds) i.name = null;
      for (EngineProblem.GC g : p.gcs) g.name = null;
      return 0;
   }

   // ---------------------------------------------------------------- changing

   /** lu: 'L' lower, 'U' upper, 'B' both bounds. */
   public static int CPXchgbds(long env, long lp, int cnt, int[] indices, byte[] lu, double[] bd) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int n = pr.ncols();
      for (int k = 0; k < cnt; k++) {
         if (indices[k] < 0 || indices[k] >= n)
            return fail(pr.env, INDEX_RANGE, "(column " + indices[k] + ")");
         if (lu[k] != 'L' && lu[k] != 'U' && lu[k] != 'B')
            return fail(pr.env, BAD_ARG, "(bound type '" + (char) lu[k] + "')");
      }
      for (int k = 0; k < cnt; k++) {
         EngineProblem.Col c = pr.p.cols.get(indices[k]);
         if (lu[k] != 'U') c.lb = bd[k];
         if (lu[k] != 'L') c.ub = bd[k];
      }
      pr.changed();
      return 0;
   }

   /** Sets one coefficient; row -1 means the objective, column -1 the right-hand side. */
   private static int setCoef(Prob pr, int i, int j, double v) {
      if (i < -1 || i >= pr.nrows() || j < -1 || j >= pr.ncols() || (i < 0 && j < 0))
         return fail(pr.env, INDEX_RANGE, "(" + i + ", " + j + ")");
      if (i < 0)
         pr.p.cols.get(j).obj = v;
      else if (j < 0)
         pr.p.rows.get(i).rhs = v;
      else if (v == 0.0)
         pr.p.rows.get(i).coef.remove(j);
      else
         pr.p.rows.get(i).coef.put(j, v);
      return 0;
   }

   public static int CPXchgcoef(long env, long lp, int i, int j, double v) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int st = setCoef(pr, i, j, v);
      pr.changed();
      return st;
   }

   public static int CPXchgcoeflist(long env, long lp, int cnt, int[] rowlist, int[] collist,
                                    double[] vallist) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      for (int k = 0; k < cnt; k++)
         if (rowlist[k] < 0 || rowlist[k] >= pr.nrows() || collist[k] < 0
             || collist[k] >= pr.ncols())
            return fail(pr.env, INDEX_RANGE, "(" + rowlist[k] + ", " + collist[k] + ")");
      for (int k = 0; k < cnt; k++)
         setCoef(pr, rowlist[k], collist[k], vallist[k]);
      pr.changed();
      return 0;
   }

   /** New non-zeros, one by one: the same as CPXchgcoeflist in the stand-in. */
   public static int CPXEcacheNewNZsByNZ(long env, long lp, int cnt, int[] rowlist, int[] collist,
                                         double[] vallist) {
      return CPXchgcoeflist(env, lp, cnt, rowlist, collist, vallist);
   }

   public static int CPXchgctype(long env, long lp, int cnt, int[] indices, byte[] ctype) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      boolean discrete = false;
      for (int k = 0; k < cnt; k++) {
         if (indices[k] < 0 || indices[k] >= pr.ncols())
            return fail(pr.env, INDEX_RANGE, "(column " + indices[k] + ")");
         if (!validCtype(ctype[k]))
            return fail(pr.env, BAD_CTYPE, "('" + (char) ctype[k] + "')");
         discrete |= ctype[k] != 'C';
      }
      for (int k = 0; k < cnt; k++)
         pr.p.cols.get(indices[k]).type = (char) ctype[k];
      if (discrete)
         toMip(pr);
      pr.changed();
      return 0;
   }

   public static int CPXchgobj(long env, long lp, int cnt, int[] indices, double[] values) {
      return setEach(env, lp, p -> p.cols, "column", cnt, indices, true,
                     (c, k) -> c.obj = values[k]);
   }

   public static int CPXchgobjoffset(long env, long lp, double offset) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.p.objoffset = offset;
      pr.changed();
      return 0;
   }

   /** 1 minimize, -1 maximize. */
   public static int CPXchgobjsen(long env, long lp, int sense) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (sense != 1 && sense != -1)
         return fail(pr.env, BAD_ARG, "(objective sense " + sense + ")");
      pr.p.objsen = sense;
      pr.changed();
      return 0;
   }

   private static void setQ(EngineProblem p, int i, int j, double v) {
      if (v == 0.0) {
         TreeMap<Integer, Double> r = p.q.get(i);
         if (r != null) {
            r.remove(j);
            if (r.isEmpty())
               p.q.remove(i);
         }
      } else
         p.q.computeIfAbsent(i, x -> new TreeMap<>()).put(j, v);
   }

   /** Sets Q(i,j) and Q(j,i) of the objective 1/2 x'Qx. */
   public static int CPXchgqpcoef(long env, long lp, int i, int j, double v) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (i < 0 || i >= pr.ncols() || j < 0 || j >= pr.ncols())
         return fail(pr.env, INDEX_RANGE, "(" + i + ", " + j + ")");
      setQ(pr.p, i, j, v);
      setQ(pr.p, j, i, v);
      if (v != 0.0)
         toQP(pr);
      pr.changed();
      return 0;
   }

   /** Replaces Q: column j holds qmatcnt[j] entries from qmatbeg[j] (row index, value). */
   public static int CPXcopyquad(long env, long lp, int[] qmatbeg, int[] qmatcnt, int[] qmatind,
                                 double[] qmatval) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int n = pr.ncols();
      for (int j = 0; j < n; j++)
         for (int k = qmatbeg[j]; k < qmatbeg[j] + qmatcnt[j]; k++)
            if (qmatind[k] < 0 || qmatind[k] >= n)
               return fail(pr.env, INDEX_RANGE, "(row " + qmatind[k] + ")");
      pr.p.q.clear();
      boolean any = false;
      for (int j = 0; j < n; j++)
         for (int k = qmatbeg[j]; k < qmatbeg[j] + qmatcnt[j]; k++)
            if (qmatval[k] != 0.0) {
               setQ(pr.p, j, qmatind[k], qmatval[k]);
               any = true;
            }
      if (any)
         toQP(pr);
      pr.changed();
      return 0;
   }

   public static int CPXchgrhs(long env, long lp, int cnt, int[] indices, double[] values) {
      return setEach(env, lp, p -> p.rows, "row", cnt, indices, true, (r, k) -> r.rhs = values[k]);
   }

   public static int CPXchgrngval(long env, long lp, int cnt, int[] indices, double[] values) {
      return setEach(env, lp, p -> p.rows, "row", cnt, indices, true, (r, k) -> r.rng = values[k]);
   }

   public static int CPXchgsense(long env, long lp, int cnt, int[] indices, byte[] sense) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      for (int k = 0; k < cnt; k++) {
         if (indices[k] < 0 || indices[k] >= pr.nrows())
            return fail(pr.env, INDEX_RANGE, "(row " + indices[k] + ")");
         if (!validSense(sense[k], true))
            return fail(pr.env, BAD_SENSE, "('" + (char) sense[k] + "')");
      }
      for (int k = 0; k < cnt; k++) {
         EngineProblem.Row r = pr.p.rows.get(indices[k]);
         if (r.sense != 'R' && sense[k] == 'R')
            r.rng = 0.0;
         r.sense = (char) sense[k];
      }
      pr.changed();
      return 0;
   }

   // names

   public static int CPXchgcolname(long env, long lp, int cnt, int[] indices, String[] names) {
      return setEach(env, lp, p -> p.cols, "column", cnt, indices, false,
                     (c, k) -> c.name = names[k]);
   }

   public static int CPXchgrowname(long env, long lp, int cnt, int[] indices, String[] names) {
      return setEach(env, lp, p -> p.rows, "row", cnt, indices, false, (r, k) -> r.name = names[k]);
   }

   public static int CPXEchgqcname(long env, long lp, int cnt, int[] indices, String[] names) {
      return setEach(env, lp, p -> p.qcs, "quadratic constraint", cnt, indices, false,
                     (q, k) -> q.name = names[k]);
   }

   public static int CPXEchgsosname(long env, long lp, int cnt, int[] indices, String[] names) {
      return setEach(env, lp, p -> p.soss, "SOS", cnt, indices, false, (s, k) -> s.name = names[k]);
   }

   public static int CPXchgprobname(long env, long lp, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.p.name = name != null ? name : "";
      return 0;
   }

   public static int CPXcopyobjname(long env, long lp, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.objName = name;
      return 0;
   }

   /** Columns that presolve must keep. */
   public static int CPXcopyprotected(long env, long lp, int cnt, int[] indices) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int st = checkIndices(pr, cnt, indices, pr.ncols(), "column");
      if (st == 0)
         pr.protectedCols = Arrays.copyOf(indices, cnt);
      return st;
   }

   /** Replaces the branching order; columns not listed get priority 0 and direction 0. */
   public static int CPXcopyorder(long env, long lp, int cnt, int[] indices, int[] priority,
                                  int[] direction) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int n = pr.ncols();
      int st = checkIndices(pr, cnt, indices, n, "column");
      if (st != 0)
         return st;
      if (cnt == 0) {
         pr.p.priority = null;
         pr.p.direction = null;
         return 0;
      }
      int[] pri = new int[n], dir = new int[n];
      for (int k = 0; k < cnt; k++) {
         pri[indices[k]] = priority != null ? priority[k] : 0;
         dir[indices[k]] = direction != null ? direction[k] : 0;
      }
      pr.p.priority = pri;
      pr.p.direction = dir;
      return 0;
   }

   // ---------------------------------------------------------------- queries

   public static int CPXgetnumcols(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.ncols();
   }

   public static int CPXgetnumrows(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.nrows();
   }

   public static int CPXgetnumnz(long env, long lp) {
      return CPXEgetnumrownz(env, lp, null);
   }

   /**
    * The number of non-zeros of the rows; rowSt (when given) receives where each row starts in
    * the row-wise list of non-zeros, and one entry more the total.
    */
   public static int CPXEgetnumrownz(long env, long lp, int[] rowSt) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return 0;
      int nz = 0;
      int m = pr.nrows();
      for (int i = 0; i < m; i++) {
         if (rowSt != null && i < rowSt.length)
            rowSt[i] = nz;
         nz += pr.p.rows.get(i).coef.size();
      }
      if (rowSt != null && m < rowSt.length)
         rowSt[m] = nz;
      return nz;
   }

   private static int countType(long env, long lp, char t) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return 0;
      int n = 0;
      for (EngineProblem.Col c : pr.p.cols)
         if (c.type == t)
            n++;
      return n;
   }

   public static int CPXgetnumbin(long env, long lp) {
      return countType(env, lp, 'B');
   }

   public static int CPXgetnumint(long env, long lp) {
      return countType(env, lp, 'I');
   }

   public static int CPXgetnumsemicont(long env, long lp) {
      return countType(env, lp, 'S');
   }

   public static int CPXgetnumsemiint(long env, long lp) {
      return countType(env, lp, 'N');
   }

   public static int CPXgetnumsos(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.soss.size();
   }

   public static int CPXgetnumqconstrs(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.qcs.size();
   }

   public static int CPXgetnumindconstrs(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.inds.size();
   }

   public static int CPXgetnumlazyconstraints(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.lazy.size();
   }

   public static int CPXgetnumusercuts(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.userCuts.size();
   }

   /**
    * cnt (when given) gets the count needed, surplus (when given) space - needed; 0 when that is
    * not negative, else 1207.
    */
   private static int room(Env e, int need, int[] cnt, int space, int[] surplus) {
      if (cnt != null)
         cnt[0] = need;
      if (surplus != null)
         surplus[0] = space - need;
      return space < need ? fail(e, NO_SPACE) : 0;
   }

   /**
    * The non-zeros of entries one after another, entry i with the indices idx[i] and values
    * val[i] (beg: where each starts). Counts as room; nothing is stored when space is short.
    */
   private static int getNonzeros(Prob pr, int[][] idx, double[][] val, int[] nzcnt, int[] beg,
                                  int[] ind, double[] v, int space, int[] surplus) {
      int need = 0;
      for (int[] l : idx)
         need += l.length;
      int st = room(pr.env, need, nzcnt, space, surplus);
      if (st != 0)
         return st;
      int k = 0;
      for (int i = 0; i < idx.length; i++) {
         if (beg != null)
            beg[i] = k;
         for (int t = 0; t < idx[i].length; t++, k++) {
            if (ind != null) ind[k] = idx[i][t];
            if (v != null) v[k] = val[i][t];
         }
      }
      return 0;
   }

   /** Row-wise (or column-wise) non-zeros of lines of (index, value) maps, as getNonzeros. */
   private static int getMatrix(Prob pr, ArrayList<TreeMap<Integer, Double>> lines, int[] nzcnt,
                                int[] beg, int[] ind, double[] val, int space, int[] surplus) {
      int[][] idx = new int[lines.size()][];
      double[][] v = new double[lines.size()][];
      for (int i = 0; i < idx.length; i++) {
         idx[i] = lines.get(i).keySet().stream().mapToInt(Integer::intValue).toArray();
         v[i] = lines.get(i).values().stream().mapToDouble(Double::doubleValue).toArray();
      }
      return getNonzeros(pr, idx, v, nzcnt, beg, ind, val, space, surplus);
   }

   public static int CPXgetrows(long env, long lp, int[] nzcnt, int[] rmatbeg, int[] rmatind,
                                double[] rmatval, int space, int[] surplus, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.nrows()))
         return fail(pr.env, INDEX_RANGE);
      ArrayList<TreeMap<Integer, Double>> lines = new ArrayList<>();
      for (int i = begin; i <= end; i++)
         lines.add(pr.p.rows.get(i).coef);
      return getMatrix(pr, lines, nzcnt, rmatbeg, rmatind, rmatval, space, surplus);
   }

   public static int CPXgetcols(long env, long lp, int[] nzcnt, int[] cmatbeg, int[] cmatind,
                                double[] cmatval, int space, int[] surplus, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.ncols()))
         return fail(pr.env, INDEX_RANGE);
      ArrayList<TreeMap<Integer, Double>> lines = new ArrayList<>();
      for (int j = begin; j <= end; j++)
         lines.add(new TreeMap<>());
      for (int i = 0; i < pr.nrows(); i++)
         for (Map.Entry<Integer, Double> en
                 : pr.p.rows.get(i).coef.subMap(begin, true, end, true).entrySet())
            lines.get(en.getKey() - begin).put(i, en.getValue());
      return getMatrix(pr, lines, nzcnt, cmatbeg, cmatind, cmatval, space, surplus);
   }

   /** Quadratic objective, column by column (Q is kept symmetric). */
   public static int CPXgetquad(long env, long lp, int[] nzcnt, int[] qmatbeg, int[] qmatind,
                                double[] qmatval, int space, int[] surplus, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.ncols()))
         return fail(pr.env, INDEX_RANGE);
      ArrayList<TreeMap<Integer, Double>> lines = new ArrayList<>();
      for (int j = begin; j <= end; j++) {
         TreeMap<Integer, Double> c = pr.p.q.get(j);
         lines.add(c != null ? c : new TreeMap<>());
      }
      return getMatrix(pr, lines, nzcnt, qmatbeg, qmatind, qmatval, space, surplus);
   }

   /** Hands entries begin..end of the list of problem lp to put, with their position from 0. */
   private static <T> int getEach(long env, long lp, Function<EngineProblem, ArrayList<T>> list,
                                  int begin, int end, ObjIntConsumer<T> put) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<T> l = list.apply(pr.p);
      if (!inRange(begin, end, l.size()))
         return fail(pr.env, INDEX_RANGE);
      for (int i = begin; i <= end; i++)
         put.accept(l.get(i), i - begin);
      return 0;
   }

   public static int CPXgetlb(long env, long lp, double[] lb, int begin, int end) {
      return getEach(env, lp, p -> p.cols, begin, end, (c, k) -> lb[k] = c.lb);
   }

   public static int CPXgetub(long env, long lp, double[] ub, int begin, int end) {
      return getEach(env, lp, p -> p.cols, begin, end, (c, k) -> ub[k] = c.ub);
   }

   public static int CPXgetobj(long env, long lp, double[] obj, int begin, int end) {
      return getEach(env, lp, p -> p.cols, begin, end, (c, k) -> obj[k] = c.obj);
   }

   public static int CPXgetctype(long env, long lp, byte[] ctype, int begin, int end) {
      return getEach(env, lp, p -> p.cols, begin, end, (c, k) -> ctype[k] = (byte) c.type);
   }

   public static int CPXgetrhs(long env, long lp, double[] rhs, int begin, int end) {
      return getEach(env, lp, p -> p.rows, begin, end, (r, k) -> rhs[k] = r.rhs);
   }

   public static int CPXgetsense(long env, long lp, byte[] sense, int begin, int end) {
      return getEach(env, lp, p -> p.rows, begin, end, (r, k) -> sense[k] = (byte) r.sense);
   }

   /** The range of each row; 0 for rows that are not ranged. */
   public static int CPXgetrngval(long env, long lp, double[] rng, int begin, int end) {
      return getEach(env, lp, p -> p.rows, begin, end,
                     (r, k) -> rng[k] = r.sense == 'R' ? r.rng : 0.0);
   }

   /**
    * One quadratic constraint. The counts (linnzcnt, quadnzcnt) are those needed; each surplus
    * is space - needed, and 1207 is returned when one of them is negative.
    */
   public static int CPXgetqconstr(long env, long lp, int[] linnzcnt, int[] quadnzcnt,
                                   double[] rhs, byte[] sense, int[] linind, double[] linval,
                                   int linspace, int[] linsurplus, int[] quadrow, int[] quadcol,
                                   double[] quadval, int quadspace, int[] quadsurplus, int which) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (which < 0 || which >= pr.p.qcs.size())
         return fail(pr.env, INDEX_RANGE);
      EngineProblem.QC q = pr.p.qcs.get(which);
      int nl = q.lin.size(), nq = q.quadVal.size();
      if (linnzcnt != null) linnzcnt[0] = nl;
      if (quadnzcnt != null) quadnzcnt[0] = nq;
      if (rhs != null) rhs[0] = q.rhs;
      if (sense != null) sense[0] = (byte) q.sense;
      if (linsurplus != null) linsurplus[0] = linspace - nl;
      if (quadsurplus != null) quadsurplus[0] = quadspace - nq;
      if (linspace < nl || quadspace < nq)
         return fail(pr.env, NO_SPACE);
      int k = 0;
      for (Map.Entry<Integer, Double> en : q.lin.entrySet()) {
         if (linind != null) linind[k] = en.getKey();
         if (linval != null) linval[k] = en.getValue();
         k++;
      }
      for (k = 0; k < nq; k++) {
         if (quadrow != null) quadrow[k] = q.quadIdx.get(k)[0];
         if (quadcol != null) quadcol[k] = q.quadIdx.get(k)[1];
         if (quadval != null) quadval[k] = q.quadVal.get(k);
      }
      return 0;
   }

   public static int CPXgetsos(long env, long lp, int[] numsosnz, byte[] sostype, int[] sosbeg,
                               int[] sosind, double[] soswt, int space, int[] surplus, int begin,
                               int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.p.soss.size()))
         return fail(pr.env, INDEX_RANGE);
      int[][] idx = new int[end - begin + 1][];
      double[][] wt = new double[idx.length][];
      for (int i = begin; i <= end; i++) {
         idx[i - begin] = pr.p.soss.get(i).idx;
         wt[i - begin] = pr.p.soss.get(i).wt;
      }
      int st = getNonzeros(pr, idx, wt, numsosnz, sosbeg, sosind, soswt, space, surplus);
      if (st == 0 && sostype != null)
         for (int i = begin; i <= end; i++)
            sostype[i - begin] = (byte) pr.p.soss.get(i).type;
      return st;
   }

   /** Indicators begin..end: type (direction bits), column, complemented flag and row. */
   public static int CPXgetindconstraints(long env, long lp, int[] type, int[] indvar,
                                          int[] complemented, int[] nzcnt, double[] rhs,
                                          byte[] sense, int[] linbeg, int[] linind,
                                          double[] linval, int space, int[] surplus, int begin,
                                          int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.p.inds.size()))
         return fail(pr.env, INDEX_RANGE);
      ArrayList<TreeMap<Integer, Double>> lines = new ArrayList<>();
      for (int i = begin; i <= end; i++) {
         EngineProblem.Indicator ind = pr.p.inds.get(i);
         lines.add(ind.row.coef);
         if (type != null) type[i - begin] = ind.dirs;
         if (indvar != null) indvar[i - begin] = ind.indvar;
         if (complemented != null) complemented[i - begin] = ind.complemented ? 1 : 0;
         if (rhs != null) rhs[i - begin] = ind.row.rhs;
         if (sense != null) sense[i - begin] = (byte) ind.row.sense;
      }
      return getMatrix(pr, lines, nzcnt, linbeg, linind, linval, space, surplus);
   }

   /**
    * Piecewise-linear constraint which (counting only those): resvar, argvar, the slopes before
    * the first and after the last breakpoint, the breakpoint count and the breakpoints. surplus
    * = space - breakpoints; 1207 when negative.
    */
   public static int CPXgetpwl(long env, long lp, int which, int[] resvar, int[] argvar,
                               double[] preslope, double[] postslope, int[] nbreaks,
                               double[] breakx, double[] breaky, int space, int[] surplus) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineProblem.GC> l = pwls(pr);
      if (which < 0 || which >= l.size())
         return fail(pr.env, INDEX_RANGE);
      EngineProblem.GC g = l.get(which);
      int nb = g.bpx.length;
      if (resvar != null) resvar[0] = g.resvar;
      if (argvar != null) argvar[0] = g.vars[0];
      if (preslope != null) preslope[0] = g.preslope;
      if (postslope != null) postslope[0] = g.postslope;
      int st = room(pr.env, nb, nbreaks, space, surplus);
      if (st != 0)
         return st;
      for (int k = 0; k < nb; k++) {
         if (breakx != null) breakx[k] = g.bpx[k];
         if (breaky != null) breaky[k] = g.bpy[k];
      }
      return 0;
   }

   /** Columns with a priority or a direction, in column order; 3016 when there is no order. */
   public static int CPXgetorder(long env, long lp, int[] cnt, int[] indices, int[] priority,
                                 int[] direction, int space, int[] surplus) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      EngineProblem p = pr.p;
      ArrayList<Integer> cols = new ArrayList<>();
      if (p.priority != null)
         for (int j = 0; j < p.priority.length; j++)
            if (p.priority[j] != 0 || p.direction[j] != 0)
               cols.add(j);
      int n = cols.size();
      if (n == 0)
         return fail(pr.env, NO_ORDER);
      int st = room(pr.env, n, cnt, space, surplus);
      if (st != 0)
         return st;
      for (int k = 0; k < n; k++) {
         int j = cols.get(k);
         if (indices != null) indices[k] = j;
         if (priority != null) priority[k] = p.priority[j];
         if (direction != null) direction[k] = p.direction[j];
      }
      return 0;
   }

   public static int CPXgetobjsen(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.objsen;
   }

   public static int CPXgetobjoffset(long env, long lp, double[] offset) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      offset[0] = pr.p.objoffset;
      return 0;
   }

   /** Names of entries begin..end (null for an entry without a name). */
   private static String[] names(Prob pr, ArrayList<?> list, int begin, int end, int[] status) {
      if (!inRange(begin, end, list.size())) {
         if (status != null)
            status[0] = fail(pr.env, INDEX_RANGE);
         return null;
      }
      String[] s = new String[end - begin + 1];
      for (int i = begin; i <= end; i++)
         s[i - begin] = nameOf(list.get(i));
      if (status != null)
         status[0] = 0;
      return s;
   }

   private static String nameOf(Object o) {
      if (o instanceof EngineProblem.Col) return ((EngineProblem.Col) o).name;
      if (o instanceof EngineProblem.Row) return ((EngineProblem.Row) o).name;
      if (o instanceof EngineProblem.QC) return ((EngineProblem.QC) o).name;
      if (o instanceof EngineProblem.SOS) return ((EngineProblem.SOS) o).name;
      if (o instanceof EngineProblem.Indicator) return ((EngineProblem.Indicator) o).name;
      if (o instanceof EngineProblem.GC) return ((EngineProblem.GC) o).name;
      if (o instanceof EngineProblem.MIPStart) return ((EngineProblem.MIPStart) o).name;
      return null;
   }

   public static String[] CPXgetcolname(long env, long lp, int begin, int end, int[] surplus) {
      Prob pr = prob(env, lp);
      return pr == null ? null : names(pr, pr.p.cols, begin, end, null);
   }

   public static String[] CPXgetrowname(long env, long lp, int begin, int end, int[] surplus) {
      Prob pr = prob(env, lp);
      return pr == null ? null : names(pr, pr.p.rows, begin, end, null);
   }

   /** status 1219 when none of the sets has a name. */
   public static String[] CPXgetsosname(long env, long lp, int begin, int end, int[] status) {
      Prob pr = prob(env, lp);
      if (pr == null) {
         status[0] = badHandle(env);
         return null;
      }
      String[] s = names(pr, pr.p.soss, begin, end, status);
      if (s != null && Arrays.stream(s).allMatch(x -> x == null))
         status[0] = fail(pr.env, NO_NAMES);
      return s;
   }

   /** The name of one entry: 1219 when it has none. */
   private static String oneName(long env, long lp, Function<EngineProblem, ArrayList<?>> entries,
                                 int which, int[] status) {
      Prob pr = prob(env, lp);
      if (pr == null) {
         status[0] = badHandle(env);
         return null;
      }
      ArrayList<?> list = entries.apply(pr.p);
      if (which < 0 || which >= list.size()) {
         status[0] = fail(pr.env, INDEX_RANGE);
         return null;
      }
      String s = nameOf(list.get(which));
      status[0] = s == null ? fail(pr.env, NO_NAMES) : 0;
      return s;
   }

   public static String CPXgetqconstrname(long env, long lp, int which, int[] status) {
      return oneName(env, lp, p -> p.qcs, which, status);
   }

   public static String CPXgetindconstrname(long env, long lp, int which, int[] status) {
      return oneName(env, lp, p -> p.inds, which, status);
   }

   /** 1219 when no piecewise-linear constraint has a name, 1210 when only this one has none. */
   public static String CPXgetpwlname(long env, long lp, int which, int[] status) {
      Prob pr = prob(env, lp);
      if (pr == null) {
         status[0] = badHandle(env);
         return null;
      }
      ArrayList<EngineProblem.GC> l = pwls(pr);
      if (which < 0 || which >= l.size()) {
         status[0] = fail(pr.env, INDEX_RANGE);
         return null;
      }
      String s = l.get(which).name;
      if (s != null)
         status[0] = 0;
      else if (l.stream().allMatch(g -> g.name == null))
         status[0] = fail(pr.env, NO_NAMES);
      else
         status[0] = fail(pr.env, NO_NAME);
      return s;
   }

   public static int CPXgetprobname(long env, long lp, String[] name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      name[0] = pr.p.name;
      return 0;
   }

   public static int CPXgetobjname(long env, long lp, String[] name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      name[0] = pr.objName;
      return 0;
   }

   // ---------------------------------------------------------------- MIP starts

   /** Start i uses the entries beg[i] up to beg[i+1] (nzcnt for the last). */
   public static int CPXaddmipstarts(long env, long lp, int mcnt, int nzcnt, int[] beg,
                                     int[] varindices, double[] values, int[] effortlevel,
                                     String[] names) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineProblem.MIPStart> add = new ArrayList<>();
      for (int i = 0; i < mcnt; i++) {
         EngineProblem.MIPStart s = new EngineProblem.MIPStart();
         s.name = names != null ? names[i] : null;
         s.effort = effortlevel != null ? effortlevel[i] : 0;
         if (s.effort < 0 || s.effort > 5)
            return fail(pr.env, BAD_ARG, "(effort " + s.effort + ")");
         int b = beg[i];
         int en = i + 1 < mcnt ? beg[i + 1] : nzcnt;
         TreeMap<Integer, Double> m = new TreeMap<>();
         for (int k = b; k < en; k++) {
            if (varindices[k] < 0 || varindices[k] >= pr.ncols())
               return fail(pr.env, INDEX_RANGE, "(column " + varindices[k] + ")");
            m.put(varindices[k], values[k]);
         }
         setStart(s, m);
         add.add(s);
      }
      pr.p.mipStarts.addAll(add);
      return 0;
   }

   private static void setStart(EngineProblem.MIPStart s, TreeMap<Integer, Double> m) {
      s.idx = new int[m.size()];
      s.val = new double[m.size()];
      int k = 0;
      for (Map.Entry<Integer, Double> en : m.entrySet()) {
         s.idx[k] = en.getKey();
         s.val[k++] = en.getValue();
      }
   }

   /** Sets the listed values in the listed starts (others of a start stay); effort when given. */
   public static int CPXchgmipstarts(long env, long lp, int mcnt, int[] mipstartindices,
                                     int nzcnt, int[] beg, int[] varindices, double[] values,
                                     int[] effortlevel) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      for (int i = 0; i < mcnt; i++) {
         if (mipstartindices[i] < 0 || mipstartindices[i] >= pr.p.mipStarts.size())
            return fail(pr.env, INDEX_RANGE, "(MIP start " + mipstartindices[i] + ")");
         int en = i + 1 < mcnt ? beg[i + 1] : nzcnt;
         for (int k = beg[i]; k < en; k++)
            if (varindices[k] < 0 || varindices[k] >= pr.ncols())
               return fail(pr.env, INDEX_RANGE, "(column " + varindices[k] + ")");
      }
      for (int i = 0; i < mcnt; i++) {
         EngineProblem.MIPStart s = pr.p.mipStarts.get(mipstartindices[i]);
         TreeMap<Integer, Double> m = new TreeMap<>();
         for (int k = 0; k < s.idx.length; k++)
            m.put(s.idx[k], s.val[k]);
         int en = i + 1 < mcnt ? beg[i + 1] : nzcnt;
         for (int k = beg[i]; k < en; k++)
            m.put(varindices[k], values[k]);
         setStart(s, m);
         if (effortlevel != null)
            s.effort = effortlevel[i];
      }
      return 0;
   }

   public static int CPXdelmipstarts(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, pr -> pr.p.mipStarts, begin, end, null);
   }

   /** Starts begin..end; nzcnt gets the entries needed, surplus = space - needed (1207 < 0). */
   public static int CPXgetmipstarts(long env, long lp, int[] nzcnt, int[] beg, int[] varindices,
                                     double[] values, int[] effortlevel, int space,
                                     int[] surplus, int begin, int end) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (!inRange(begin, end, pr.p.mipStarts.size()))
         return fail(pr.env, INDEX_RANGE);
      int[][] idx = new int[end - begin + 1][];
      double[][] val = new double[idx.length][];
      for (int i = begin; i <= end; i++) {
         idx[i - begin] = pr.p.mipStarts.get(i).idx;
         val[i - begin] = pr.p.mipStarts.get(i).val;
      }
      int st = getNonzeros(pr, idx, val, nzcnt, beg, varindices, values, space, surplus);
      if (st == 0 && effortlevel != null)
         for (int i = begin; i <= end; i++)
            effortlevel[i - begin] = pr.p.mipStarts.get(i).effort;
      return st;
   }

   public static int CPXgetnummipstarts(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.p.mipStarts.size();
   }

   public static int CPXgetmipstartindex(long env, long lp, String name, int[] index) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      for (int i = 0; i < pr.p.mipStarts.size(); i++)
         if (name != null && name.equals(pr.p.mipStarts.get(i).name)) {
            index[0] = i;
            return 0;
         }
      return fail(pr.env, NAME_NOT_FOUND, "('" + name + "')");
   }

   public static String[] CPXgetmipstartname(long env, long lp, int begin, int end, int[] status) {
      Prob pr = prob(env, lp);
      return pr == null ? null : names(pr, pr.p.mipStarts, begin, end, status);
   }

   // ---------------------------------------------------------------- optimizing

   static EngineSolver.Settings settings(Env e) {
      EngineSolver.Settings s = new EngineSolver.Settings();
      s.timeLimit = dblParam(e, P_TILIM);
      s.nodeLimit = longParam(e, P_NODELIM);
      s.solutionLimit = longParam(e, P_INTSOLLIM);
      s.relGap = dblParam(e, P_EPGAP);
      s.absGap = dblParam(e, P_EPAGAP);
      s.intTol = dblParam(e, P_EPINT);
      s.feasTol = dblParam(e, P_EPRHS);
      s.upperCutoff = dblParam(e, P_CUTUP);
      s.lowerCutoff = dblParam(e, P_CUTLO);
      s.depthFirst = intParam(e, P_NODESEL) == 0;
      s.populateLimit = intParam(e, P_POPULATELIM);
      s.poolAbsGap = dblParam(e, P_POOLAGAP);
      s.poolRelGap = dblParam(e, P_POOLGAP);
      return s;
   }

   /**
    * The continuous problem of a fixed type: discrete columns fixed at pr.fixedX (a
    * semi-continuous column at 0 stays at 0, otherwise it keeps its bounds), indicators whose
    * column is fixed at its active value added as rows after the problem's rows (at the other
    * value of an equivalence, the far side of the row that the solution is on); members of an SOS
    * at 0 stay at 0, and general constraints are left out.
    */
   static EngineProblem fixedProblem(Prob pr) {
      EngineProblem p = pr.p, f = new EngineProblem();
      f.name = p.name;
      f.objsen = p.objsen;
      f.objoffset = p.objoffset;
      for (int j = 0; j < p.cols.size(); j++) {
         EngineProblem.Col c = p.cols.get(j), d = new EngineProblem.Col();
         d.name = c.name;
         d.obj = c.obj;
         d.lb = c.lb;
         d.ub = c.ub;
         double v = pr.fixedX[j];
         if (c.type == 'B' || c.type == 'I' || c.type == 'N')
            d.lb = d.ub = Math.rint(v);
         else if (c.type == 'S' && v == 0.0)
            d.lb = d.ub = 0.0;
         f.cols.add(d);
      }
      for (EngineProblem.SOS sos : p.soss)
         for (int j : sos.idx)
            if (pr.fixedX[j] == 0.0)
               f.cols.get(j).lb = f.cols.get(j).ub = 0.0;
      f.rows.addAll(p.rows);
      f.q.putAll(p.q);
      f.qcs.addAll(p.qcs);
      for (EngineProblem.Indicator ind : p.inds) {
         double v = Math.rint(pr.fixedX[ind.indvar]);
         if (v == (ind.complemented ? 0.0 : 1.0) && (ind.dirs & 1) != 0)
            f.rows.add(ind.row);
         else if (v != (ind.complemented ? 0.0 : 1.0) && (ind.dirs & 2) != 0) // the side the solution is on
            f.rows.add(EngineMip.beyond(ind.row, ind.row.sense == 'E' ? (EngineSolverLP.dot(ind.row, pr.fixedX) < ind.row.rhs ? 'L' : 'G')
                                       : ind.row.sense == 'L' ? 'G' : 'L', EngineMip.margin(p, ind.row, dblParam(pr.env, P_EPRHS))));
      }
      return f;
   }

   private static int statusCode(EngineSolver.Result r, boolean mip, boolean populate) {
      switch (r.status) {
      case OPTIMAL: return !mip ? 1 : populate ? 128 : 101;
      case OPTIMAL_TOL: return !mip ? 1 : populate ? 129 : 102;
      case INFEASIBLE: return mip ? 103 : 3;
      case UNBOUNDED: return mip ? 118 : 2;
      case INF_OR_UNBD: return mip ? 119 : 4;
      case ABORTED_FEAS: return mip ? 113 : 13;
      case ABORTED_INFEAS: return mip ? 114 : 13;
      case TIME_LIMIT_FEAS: return mip ? 107 : 11;
      case TIME_LIMIT_INFEAS: return mip ? 108 : 11;
      case NODE_LIMIT_FEAS: return 105;
      case NODE_LIMIT_INFEAS: return 106;
      case SOL_LIMIT: return 104;
      case POPULATE_LIMIT: return 126;
      case OPTIMAL_POPULATED: return 128;
      default: return mip ? (r.x != null ? 109 : 110) : 0;
      }
   }

   private static String statusText(int stat) {
      switch (stat) {
      case 1: return "optimal";
      case 2: return "unbounded";
      case 3: return "infeasible";
      case 4: return "infeasible or unbounded";
      case 11: return "time limit";
      case 13: return "aborted";
      case 101: return "integer optimal";
      case 102: return "integer optimal within the gap tolerance";
      case 103: return "integer infeasible";
      case 104: return "solution limit";
      case 105: case 106: return "node limit";
      case 107: case 108: return "time limit";
      case 109: case 110: return "failure";
      case 113: case 114: return "aborted";
      case 118: return "unbounded";
      case 119: return "infeasible or unbounded";
      case 126: return "populate limit";
      case 128: return "all solutions collected";
      case 129: return "all solutions collected within the gap tolerance";
      default: return "status " + stat;
      }
   }

   private static String typeName(int t) {
      switch (t) {
      case 0: return "LP";
      case 1: return "MILP";
      case 3: return "fixed MILP";
      case 5: return "QP";
      case 7: return "MIQP";
      case 8: return "fixed MIQP";
      case 10: return "QCP";
      case 11: return "MIQCP";
      default: return "type " + t;
      }
   }

   /**
    * Optimizes problem lp and keeps the result with it. A MIP type is searched by branch and
    * bound when mip (or populate) is set, and relaxed otherwise; a fixed type is solved with its
    * discrete columns fixed. method and submethod are what CPXgetmethod and CPXgetsubmethod
    * report afterwards.
    */
   static int optimize(long env, long lp, int method, boolean mip, boolean populate) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      final Env e = pr.env;
      pr.changed();
      if (populate && !isMipType(pr.type))
         return fail(e, WRONG_TYPE, "(populate needs a mixed-integer problem)");
      EngineModelAsst.check(pr);
      boolean search = isMipType(pr.type) && (mip || populate);
      EngineProblem p = isFixedType(pr.type) ? fixedProblem(pr) : pr.p;
      EngineSolver.Settings s = settings(e);
      s.relax = !search;
      s.populate = populate;
      s.start = search || intParam(e, P_ADVIND) == 0 ? null : pr.startX;
      if (EngineMip.indefinite(p) != null)
         return fail(e, NOT_CONVEX);
      // the registered callbacks; terminating (the aborter) or interrupting the thread stops too
      EngineCallbacks hooks = new EngineCallbacks(e, pr, p, method) {
         @Override
         public boolean acceptIncumbent(EngineSolver.Result r, EngineSolver.Node n, double[] x,
                                        double obj, String source) {
            return EnginePool.passes(pr, x) && super.acceptIncumbent(r, n, x, obj, source);
         }
      };
      boolean display = intParam(e, search ? P_MIPDISPLAY : P_SIMDISPLAY) > 0;
      EngineAsync.starts(e, typeName(pr.type), pr.nrows(), pr.ncols());
      if (display)
         e.log.send(String.format("Engine stand-in: %s, %d rows, %d columns, %d non-zeros.%n",
                                  typeName(pr.type), pr.nrows(), pr.ncols(),
                                  CPXgetnumnz(env, lp)));
      EngineSolver.Result r;
      try {
         r = search ? null : EngineAnalysis.fromBasis(pr, p, s);
         if (r == null)
            r = EngineSolver.solve(p, s, hooks);
      } catch (RuntimeException ex) {
         return fail(e, SOLVER_FAILED, "(" + ex + ")");
      } finally {
         hooks.finish();
      }
      if (p != pr.p)
         cutToProblem(pr, r);
      e.ticks += r.iterations + r.nodes;
      int stat = statusCode(r, search, populate);
      EngineAsync.ends(e, stat);
      if (display)
         e.log.send(String.format("Solution status %d (%s)%s, %d iterations%s.%n", stat,
                                  statusText(stat),
                                  r.x != null ? String.format(": objective %.10g", r.objective)
                                  : "",
                                  r.iterations,
                                  search ? ", " + r.nodes + " nodes" : ""));
      if (stat == 0)
         return fail(e, SOLVER_FAILED, "(" + r.status + ")");
      Sol sol = new Sol();
      sol.r = r;
      sol.stat = stat;
      sol.mipType = search;
      sol.method = search ? 12 : method;
      sol.submethod = search ? 1 : 0;
      if (search)
         sol.replaced = EnginePool.fill(e, r, p.objsen);
      pr.sol = sol;
      return 0;
   }

   /** Drops from a result the entries of rows that fixedProblem added. */
   static void cutToProblem(Prob pr, EngineSolver.Result r) {
      int m = pr.nrows();
      if (r.pi != null && r.pi.length > m) r.pi = Arrays.copyOf(r.pi, m);
      if (r.slack != null && r.slack.length > m) r.slack = Arrays.copyOf(r.slack, m);
      if (r.rstat != null && r.rstat.length > m) r.rstat = Arrays.copyOf(r.rstat, m);
      if (r.farkas != null && r.farkas.length > m) r.farkas = Arrays.copyOf(r.farkas, m);
   }

   static int lpMethod(long env, int id) {
      Env e = env(env);
      int m = e == null ? 0 : intParam(e, id);
      return m == 0 ? 1 : m;
   }

   public static int CPXlpopt(long env, long lp) {
      return optimize(env, lp, lpMethod(env, P_LPMETHOD), false, false);
   }

   public static int CPXprimopt(long env, long lp) {
      return optimize(env, lp, 1, false, false);
   }

   public static int CPXdualopt(long env, long lp) {
      return optimize(env, lp, 2, false, false);
   }

   public static int CPXhybnetopt(long env, long lp, int method) {
      // The method argument is ignored and the same solver runs, with 3 recorded for CPXgetmethod.
      // In the C library, method chooses the simplex variant that finishes the problem after the
      // network step.
      return optimize(env, lp, 3, false, false);
   }

   public static int CPXhybbaropt(long env, long lp, int method) {
      // The method argument is ignored and the same solver runs, with 4 recorded for CPXgetmethod.
      // In the C library, method chooses the crossover after the barrier, or none.
      return optimize(env, lp, 4, false, false);
   }

   public static int CPXqpopt(long env, long lp) {
      return optimize(env, lp, lpMethod(env, P_QPMETHOD), false, false);
   }

   public static int CPXmipopt(long env, long lp) {
      return optimize(env, lp, lpMethod(env, P_LPMETHOD), true, false);
   }

   /** There are no distributed workers: the search runs here (see EngineAsync). */
   public static int CPXdistmipopt(long env, long lp) {
      return EngineAsync.distmipopt(env, lp);
   }

   public static int CPXpopulate(long env, long lp) {
      return optimize(env, lp, lpMethod(env, P_LPMETHOD), true, true);
   }

   // ---------------------------------------------------------------- solution

   /** x of the incumbent (soln -1) or of pool solution soln; null when there is none. */
   private static double[] poolX(Prob pr, int soln) {
      Sol s = pr.sol;
      if (s == null)
         return null;
      if (soln == -1)
         return s.r.x;
      if (!s.mipType || soln < 0 || soln >= s.r.solutions.size())
         return null;
      return s.r.solutions.get(soln).x;
   }

   /** The solution of pr, or null after reporting 1217. */
   private static Sol solution(Prob pr) {
      if (pr.sol == null || pr.sol.r.x == null) {
         fail(pr.env, NO_SOLN);
         return null;
      }
      return pr.sol;
   }

   /** Hands problem lp and its solution to f; 1217 when it has none. */
   private static int onSolution(long env, long lp, ToIntBiFunction<Prob, Sol> f) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      Sol s = solution(pr);
      return s == null ? NO_SOLN : f.applyAsInt(pr, s);
   }

   private static int copyRange(Prob pr, double[] from, double[] to, int begin, int end) {
      if (!inRange(begin, end, from.length))
         return fail(pr.env, INDEX_RANGE);
      System.arraycopy(from, begin, to, 0, end - begin + 1);
      return 0;
   }

   public static int CPXgetstat(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null ? 0 : pr.sol.stat;
   }

   /** The stand-in gives no sub-status. */
   public static int CPXgetsubstat(long env, long lp) {
      return 0;
   }

   /** 1 primal, 2 dual, 3 network, 4 barrier simplex (as requested), 12 branch and bound. */
   public static int CPXgetmethod(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null ? 0 : pr.sol.method;
   }

   public static int CPXgetsubmethod(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null ? 0 : pr.sol.submethod;
   }

   /** Solution type: 0 none, 1 basic, 2 non-basic, 3 primal only (branch and bound). */
   public static int CPXsolninfo(long env, long lp, int[] method, int[] type, int[] pfeas,
                                 int[] dfeas) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      Sol s = pr.sol;
      boolean has = s != null && s.r.x != null;
      if (method != null) method[0] = s == null ? 0 : s.method;
      if (type != null)
         type[0] = !has ? 0 : s.mipType ? 3 : s.r.cstat != null ? 1 : 2;
      if (pfeas != null) pfeas[0] = has && s.r.primalFeasible ? 1 : 0;
      if (dfeas != null) dfeas[0] = s != null && !s.mipType && s.r.dualFeasible ? 1 : 0;
      return 0;
   }

   public static int CPXgetobjval(long env, long lp, double[] obj) {
      return onSolution(env, lp, (pr, s) -> {
         obj[0] = s.r.objective;
         return 0;
      });
   }

   public static int CPXgetx(long env, long lp, double[] x, int begin, int end) {
      return onSolution(env, lp, (pr, s) -> copyRange(pr, s.r.x, x, begin, end));
   }

   /** Duals and reduced costs: continuous solutions only. */
   private static int getDual(long env, long lp, double[] out, int begin, int end, boolean pi) {
      return onSolution(env, lp, (pr, s) -> {
         if (s.mipType)
            return fail(pr.env, NOT_FOR_MIP);
         double[] v = pi ? s.r.pi : s.r.dj;
         if (v == null)
            return fail(pr.env, NO_SOLN, "(no dual values)");
         return copyRange(pr, v, out, begin, end);
      });
   }

   public static int CPXgetpi(long env, long lp, double[] pi, int begin, int end) {
      return getDual(env, lp, pi, begin, end, true);
   }

   public static int CPXgetdj(long env, long lp, double[] dj, int begin, int end) {
      return getDual(env, lp, dj, begin, end, false);
   }

   /** offset + c.x + 1/2 x'Qx. */
   private static double objective(EngineProblem p, double[] x) {
      double v = p.objoffset;
      for (int j = 0; j < p.cols.size(); j++)
         v += p.cols.get(j).obj * x[j];
      double qv = 0.0;
      for (Map.Entry<Integer, TreeMap<Integer, Double>> en : p.q.entrySet())
         for (Map.Entry<Integer, Double> f : en.getValue().entrySet())
            qv += f.getValue() * x[en.getKey()] * x[f.getKey()];
      return v + 0.5 * qv;
   }

   public static int CPXgetslack(long env, long lp, double[] slack, int begin, int end) {
      return onSolution(env, lp, (pr, s) -> {
         double[] v = s.r.slack != null ? s.r.slack : EngineSolverLP.slacks(pr.p, s.r.x);
         return copyRange(pr, v, slack, begin, end);
      });
   }

   public static int CPXgetqconstrslack(long env, long lp, double[] slack, int begin, int end) {
      return onSolution(env, lp, (pr, s) -> {
         double[] v = s.r.qcslack != null ? s.r.qcslack : EngineSolverLP.qcSlacks(pr.p, s.r.x);
         return copyRange(pr, v, slack, begin, end);
      });
   }

   /** Row activities a.x. */
   public static int CPXgetax(long env, long lp, double[] ax, int begin, int end) {
      return onSolution(env, lp, (pr, s) -> {
         if (!inRange(begin, end, pr.nrows()))
            return fail(pr.env, INDEX_RANGE);
         for (int i = begin; i <= end; i++)
            ax[i - begin] = EngineSolverLP.dot(pr.p.rows.get(i), s.r.x);
         return 0;
      });
   }

   /** Objective value of x for problem lp (the handle of the problem, not of its environment). */
   public static double CPXEobjfromx(long lp, double[] x) {
      Prob pr = lookup(lp, Prob.class);
      return pr == null ? 0.0 : objective(pr.p, x);
   }

   public static int CPXgetbestobjval(long env, long lp, double[] obj) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (pr.sol == null)
         return fail(pr.env, NO_SOLN);
      if (!pr.sol.mipType)
         return fail(pr.env, WRONG_TYPE);
      EngineSolver.Result r = pr.sol.r;
      obj[0] = !Double.isNaN(r.bestBound) ? r.bestBound : r.x != null ? r.objective
         : -pr.p.objsen * 1e75;
      return 0;
   }

   public static int CPXgetmiprelgap(long env, long lp, double[] gap) {
      return onSolution(env, lp, (pr, s) -> {
         if (!s.mipType)
            return fail(pr.env, WRONG_TYPE);
         gap[0] = s.r.gap();
         return 0;
      });
   }

   /** The incumbent's objective, or the cutoff parameter when it is tighter or none exists. */
   public static int CPXgetcutoff(long env, long lp, double[] cutoff) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      Sol s = pr.sol;
      boolean min = pr.p.objsen == 1;
      double c = min ? dblParam(pr.env, P_CUTUP) : dblParam(pr.env, P_CUTLO);
      if (s != null && s.r.x != null)
         c = min ? Math.min(c, s.r.objective) : Math.max(c, s.r.objective);
      cutoff[0] = c;
      return 0;
   }

   // counters

   private static EngineSolver.Result result(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null ? null : pr.sol.r;
   }

   public static long CPXSgetitcnt(long env, long lp) {
      EngineSolver.Result r = result(env, lp);
      return r == null ? 0L : r.iterations;
   }

   public static long CPXSgetmipitcnt(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null || !pr.sol.mipType ? 0L : pr.sol.r.iterations;
   }

   public static long CPXSgetnodecnt(long env, long lp) {
      EngineSolver.Result r = result(env, lp);
      return r == null ? 0L : r.nodes;
   }

   public static long CPXSgetnodeleftcnt(long env, long lp) {
      EngineSolver.Result r = result(env, lp);
      return r == null ? 0L : r.nodesLeft;
   }

   public static long CPXgetnodeint(long env, long lp) {
      EngineSolver.Result r = result(env, lp);
      return r == null ? 0L : Math.max(0L, r.incumbentNode);
   }

   /** The stand-in has no phase one, barrier, sifting or crossover of its own: 0. */
   public static long CPXSgetphase1cnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetbaritcnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetsiftitcnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetsiftphase1cnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetcrossppushcnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetcrosspexchcnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetcrossdpushcnt(long env, long lp) {
      return 0L;
   }

   public static long CPXSgetcrossdexchcnt(long env, long lp) {
      return 0L;
   }

   public static int CPXgetdsbcnt(long env, long lp) {
      // Always 0 in this stub, whereas the library counts the dual superbasic variables of the
      // current solution.
      return 0;
   }

   public static int CPXgetpsbcnt(long env, long lp) {
      // Always 0 in this stub, whereas the library counts the primal superbasic variables of the
      // current solution.
      return 0;
   }

   /** The stand-in adds no cuts of its own. */
   public static int CPXgetnumcuts(long env, long lp, int cuttype, int[] num) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      num[0] = 0;
      return 0;
   }

   // infeasibilities of a point (x null: the current solution)

   private static double[] point(Prob pr, double[] x) {
      if (x != null)
         return x;
      Sol s = solution(pr);
      return s == null ? null : s.r.x;
   }

   /** Below lo: v - lo (negative); above hi: v - hi (positive); 0 in between. */
   private static double outside(double v, double lo, double hi) {
      return v < lo ? v - lo : v > hi ? v - hi : 0.0;
   }

   private static double rowInfeas(EngineProblem.Row r, double v) {
      switch (r.sense) {
      case 'L': return outside(v, -Double.MAX_VALUE, r.rhs);
      case 'G': return outside(v, r.rhs, Double.MAX_VALUE);
      case 'E': return v - r.rhs;
      default:
         return r.rng >= 0 ? outside(v, r.rhs, r.rhs + r.rng) : outside(v, r.rhs + r.rng, r.rhs);
      }
   }

   /** How far one entry (number i of its list) of problem pr is from holding at x. */
   private interface Infeas<T> {
      double of(Prob pr, T entry, int i, double[] x);
   }

   /** f at x (null: the current solution) of entries begin..end of the list of problem lp. */
   private static <T> int getInfeas(long env, long lp, Function<EngineProblem, ArrayList<T>> list,
                                    double[] x, double[] infeas, int begin, int end, Infeas<T> f) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<T> l = list.apply(pr.p);
      if (!inRange(begin, end, l.size()))
         return fail(pr.env, INDEX_RANGE);
      double[] px = point(pr, x);
      if (px == null)
         return NO_SOLN;
      for (int i = begin; i <= end; i++)
         infeas[i - begin] = f.of(pr, l.get(i), i, px);
      return 0;
   }

   public static int CPXgetrowinfeas(long env, long lp, double[] x, double[] infeas, int begin,
                                     int end) {
      return getInfeas(env, lp, p -> p.rows, x, infeas, begin, end,
                       (pr, r, i, px) -> rowInfeas(r, EngineSolverLP.dot(r, px)));
   }

   /** Bound violation; for a discrete column outside its bounds or not integral, the distance. */
   public static int CPXgetcolinfeas(long env, long lp, double[] x, double[] infeas, int begin,
                                     int end) {
      return getInfeas(env, lp, p -> p.cols, x, infeas, begin, end, (pr, c, j, px) -> {
         double v = px[j];
         double d;
         if (c.type == 'S' || c.type == 'N')
            d = v == 0.0 ? 0.0 : outside(v, c.lb, c.ub);
         else
            d = outside(v, c.lb, c.ub);
         if (d == 0.0 && (c.type == 'B' || c.type == 'I' || c.type == 'N')
             && Math.abs(v - Math.rint(v)) > dblParam(pr.env, P_EPINT))
            d = v - Math.rint(v);
         return d;
      });
   }

   public static int CPXgetqconstrinfeas(long env, long lp, double[] x, double[] infeas,
                                         int begin, int end) {
      return getInfeas(env, lp, p -> p.qcs, x, infeas, begin, end, (pr, q, i, px) -> {
         EngineProblem.Row r = new EngineProblem.Row();
         r.sense = q.sense;
         r.rhs = q.rhs;
         return rowInfeas(r, EngineSolverLP.value(q, px));
      });
   }

   /** The row's violation when the indicator's column is at its active value, else 0. */
   public static int CPXgetindconstrinfeas(long env, long lp, double[] x, double[] infeas,
                                           int begin, int end) {
      return getInfeas(env, lp, p -> p.inds, x, infeas, begin, end, (pr, ind, i, px) -> {
         double a = ind.complemented ? 0.0 : 1.0;
         boolean active = Math.abs(px[ind.indvar] - a) <= dblParam(pr.env, P_EPINT);
         EngineProblem.Row r = ind.row;
         double v = EngineSolverLP.dot(r, px);
         double m = EngineMip.margin(pr.p, r, dblParam(pr.env, P_EPRHS));
         if (active)
            return (ind.dirs & 1) != 0 ? rowInfeas(r, v) : 0.0;
         if ((ind.dirs & 2) != 0) // the far side of the row (see EngineMip.offSide)
            return r.sense == 'G' || (r.sense == 'E' && v < r.rhs)
                   ? outside(v, -Double.MAX_VALUE, r.rhs - m)
                   : outside(v, r.rhs + m, Double.MAX_VALUE);
         return 0.0;
      });
   }

   /**
    * How far an SOS is from holding: the sum of the magnitudes of the members that would have to
    * become 0 (all but the largest one, or the largest two adjacent ones for type 2).
    */
   public static int CPXgetsosinfeas(long env, long lp, double[] x, double[] infeas, int begin,
                                     int end) {
      return getInfeas(env, lp, p -> p.soss, x, infeas, begin, end, (pr, s, i, px) -> {
         Integer[] ord = new Integer[s.idx.length];
         for (int k = 0; k < ord.length; k++)
            ord[k] = k;
         Arrays.sort(ord, (a, b) -> Double.compare(s.wt[a], s.wt[b]));
         double total = 0.0, keep = 0.0;
         for (int k = 0; k < ord.length; k++) {
            double v = Math.abs(px[s.idx[ord[k]]]);
            total += v;
            double w = v + (s.type == '2' && k + 1 < ord.length
                            ? Math.abs(px[s.idx[ord[k + 1]]]) : 0.0);
            keep = Math.max(keep, w);
         }
         return total - keep;
      });
   }

   // ---------------------------------------------------------------- basis and start

   /** The basis of the solution, else the one given with CPXcopybase/CPXcopystart. */
   private static int[][] basis(Prob pr) {
      Sol s = pr.sol;
      if (s != null && !s.mipType && s.r.cstat != null && s.r.rstat != null)
         return new int[][] { s.r.cstat, s.r.rstat };
      if (pr.ucstat != null && pr.urstat != null)
         return new int[][] { pr.ucstat, pr.urstat };
      return null;
   }

   public static int CPXgetbase(long env, long lp, int[] cstat, int[] rstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int[][] b = basis(pr);
      if (b == null)
         return fail(pr.env, NO_BASIS);
      if (cstat != null)
         System.arraycopy(b[0], 0, cstat, 0, b[0].length);
      if (rstat != null)
         System.arraycopy(b[1], 0, rstat, 0, b[1].length);
      return 0;
   }

   /** Column statuses cstat and row statuses rstat: 0 at lower, 1 basic, 2 at upper, 3 free. */
   public static int CPXcopybase(long env, long lp, int[] cstat, int[] rstat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.changed();
      pr.ucstat = Arrays.copyOf(cstat, pr.ncols());
      pr.urstat = Arrays.copyOf(rstat, pr.nrows());
      return 0;
   }

   public static int CPXEcangetbase(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr != null && basis(pr) != null ? 1 : 0;
   }

   /** Makes the listed rows basic in the current basis (see EngineAnalysis.pivot). */
   public static int CPXpivotin(long env, long lp, int[] rlist, int rlen) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.pivot(pr, rlist, rlen, true);
   }

   /** Makes the listed columns non-basic at their lower bound in the current basis. */
   public static int CPXpivotout(long env, long lp, int[] clist, int clen) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.pivot(pr, clist, clen, false);
   }

   /**
    * Keeps x as starting point, and a basis when cstat and rstat are given (the stand-in has no
    * use for slack, dj and pi).
    */
   public static int CPXcopystart(long env, long lp, int[] cstat, int[] rstat, double[] x,
                                  double[] slack, double[] dj, double[] pi) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.changed();
      if (cstat != null && rstat != null) {
         pr.ucstat = Arrays.copyOf(cstat, pr.ncols());
         pr.urstat = Arrays.copyOf(rstat, pr.nrows());
      } else // a start without a basis replaces the basis kept
         pr.ucstat = pr.urstat = null;
      pr.startX = x != null ? x.clone() : null;
      return 0;
   }

   /** An unbounded direction of the last (unbounded) continuous solve. */
   public static int CPXgetray(long env, long lp, double[] z) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (pr.sol == null || pr.sol.r.ray == null)
         return fail(pr.env, NO_SOLN, "(no unbounded direction)");
      System.arraycopy(pr.sol.r.ray, 0, z, 0, pr.sol.r.ray.length);
      return 0;
   }

   /** No presolve in the stand-in: the point maps to itself. */
   public static int CPXcrushx(long env, long lp, double[] x, double[] prex) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      System.arraycopy(x, 0, prex, 0, pr.ncols());
      return 0;
   }

   public static int CPXcrushpi(long env, long lp, double[] pi, double[] prepi) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      // pi is copied unchanged, one entry per row, since there is no presolved problem here. The
      // library instead maps the duals of the original problem to those of the presolved one.
      System.arraycopy(pi, 0, prepi, 0, pr.nrows());
      return 0;
   }

   public static int CPXslackfromx(long env, long lp, double[] x, double[] slack) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      double[] s = EngineSolverLP.slacks(pr.p, x);
      System.arraycopy(s, 0, slack, 0, s.length);
      return 0;
   }

   public static int CPXqconstrslackfromx(long env, long lp, double[] x, double[] slack) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      double[] s = EngineSolverLP.qcSlacks(pr.p, x);
      System.arraycopy(s, 0, slack, 0, s.length);
      return 0;
   }

   // ---------------------------------------------------------------- solution pool

   private static ArrayList<EngineSolver.Solution> pool(Prob pr) {
      return pr.sol == null || !pr.sol.mipType ? new ArrayList<>() : pr.sol.r.solutions;
   }

   public static int CPXgetsolnpoolnumsolns(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pool(pr).size();
   }

   public static int CPXgetsolnpoolnumreplaced(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null || pr.sol == null ? 0 : pr.sol.replaced;
   }

   public static int CPXgetsolnpoolmeanobjval(long env, long lp, double[] obj) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<EngineSolver.Solution> l = pool(pr);
      if (l.isEmpty())
         return fail(pr.env, NO_SOLN);
      double s = 0.0;
      for (EngineSolver.Solution x : l)
         s += x.obj;
      obj[0] = s / l.size();
      return 0;
   }

   /** Hands problem lp and x of its pool solution soln (-1: the incumbent) to f. */
   private static int onPool(long env, long lp, int soln, ToIntBiFunction<Prob, double[]> f) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      double[] x = poolX(pr, soln);
      if (x == null)
         return fail(pr.env, soln == -1 ? NO_SOLN : INDEX_RANGE);
      return f.applyAsInt(pr, x);
   }

   public static int CPXgetsolnpoolobjval(long env, long lp, int soln, double[] obj) {
      return onPool(env, lp, soln, (pr, x) -> {
         obj[0] = soln == -1 ? pr.sol.r.objective : pr.sol.r.solutions.get(soln).obj;
         return 0;
      });
   }

   public static int CPXgetsolnpoolx(long env, long lp, int soln, double[] x, int begin, int end) {
      return onPool(env, lp, soln, (pr, v) -> copyRange(pr, v, x, begin, end));
   }

   public static int CPXgetsolnpoolslack(long env, long lp, int soln, double[] slack, int begin,
                                         int end) {
      return onPool(env, lp, soln,
                    (pr, x) -> copyRange(pr, EngineSolverLP.slacks(pr.p, x), slack, begin, end));
   }

   public static int CPXgetsolnpoolqconstrslack(long env, long lp, int soln, double[] slack,
                                                int begin, int end) {
      return onPool(env, lp, soln,
                    (pr, x) -> copyRange(pr, EngineSolverLP.qcSlacks(pr.p, x), slack, begin, end));
   }

   public static int CPXdelsolnpoolsolns(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, Cplex::pool, begin, end, null);
   }

   // filters

   private static int addFilter(long env, long lp, boolean diversity, double lb, double ub,
                                int nzcnt, int[] ind, double[] wt, double[] ref, String name) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      int st = checkIndices(pr, nzcnt, ind, pr.ncols(), "column");
      if (st != 0)
         return st;
      Filter f = new Filter();
      f.diversity = diversity;
      f.lb = lb;
      f.ub = ub;
      f.idx = Arrays.copyOf(ind, nzcnt);
      f.wt = wt != null ? Arrays.copyOf(wt, nzcnt) : null;
      f.ref = ref != null ? Arrays.copyOf(ref, nzcnt) : null;
      f.name = name;
      pr.filters.add(f);
      return 0;
   }

   public static int CPXaddsolnpooldivfilter(long env, long lp, double lb, double ub, int nzcnt,
                                             int[] ind, double[] weight, double[] refval,
                                             String name) {
      return addFilter(env, lp, true, lb, ub, nzcnt, ind, weight, refval, name);
   }

   public static int CPXaddsolnpoolrngfilter(long env, long lp, double lb, double ub, int nzcnt,
                                             int[] ind, double[] val, String name) {
      return addFilter(env, lp, false, lb, ub, nzcnt, ind, val, null, name);
   }

   public static int CPXdelsolnpoolfilters(long env, long lp, int begin, int end) {
      return deleteRange(env, lp, pr -> pr.filters, begin, end, null);
   }

   public static int CPXgetsolnpoolnumfilters(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : pr.filters.size();
   }

   public static String CPXgetsolnpoolfiltername(long env, long lp, int which, int[] status) {
      Prob pr = prob(env, lp);
      if (pr == null) {
         status[0] = badHandle(env);
         return null;
      }
      if (which < 0 || which >= pr.filters.size()) {
         status[0] = fail(pr.env, INDEX_RANGE);
         return null;
      }
      status[0] = 0;
      return pr.filters.get(which).name;
   }

   /**
    * Filter which: type (1 diversity, 2 range), bounds, entries. nzcnt and surplus as for the
    * matrix queries (1207 when space is short).
    */
   public static int CPXEgetsolnpoolfilter(long env, long lp, int[] type, double[] lb,
                                           double[] ub, int[] nzcnt, int[] ind, double[] val,
                                           double[] refval, int space, int[] surplus,
                                           int which) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      if (which < 0 || which >= pr.filters.size())
         return fail(pr.env, INDEX_RANGE);
      Filter f = pr.filters.get(which);
      int n = f.idx.length;
      if (type != null) type[0] = f.diversity ? 1 : 2;
      if (lb != null) lb[0] = f.lb;
      if (ub != null) ub[0] = f.ub;
      int st = room(pr.env, n, nzcnt, space, surplus);
      if (st != 0)
         return st;
      for (int k = 0; k < n; k++) {
         if (ind != null) ind[k] = f.idx[k];
         if (val != null && f.wt != null) val[k] = f.wt[k];
         if (refval != null && f.ref != null) refval[k] = f.ref[k];
      }
      return 0;
   }

   // ---------------------------------------------------------------- multiple objectives

   public static int CPXEismultiobj(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr != null && pr.p.objs.size() > 1 ? 1 : 0;
   }

   public static int CPXgetnumobjs(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : EngineMultiObj.numObjs(pr);
   }

   public static int CPXEgetnumprios(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : EngineMultiObj.priorities(pr).length;
   }

   public static int CPXsetnumobjs(long env, long lp, int n) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineMultiObj.setNumObjs(pr, n);
   }

   public static int CPXmultiobjsetobj(long env, long lp, int objidx, int cnt, int[] indices,
                                       double[] values, double offset, double weight,
                                       int priority, double abstol, double reltol,
                                       String name) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env)
         : EngineMultiObj.setObj(pr, objidx, cnt, indices, values, offset, weight, priority,
                                 abstol, reltol, name);
   }

   public static int CPXmultiobjgetobj(long env, long lp, int objidx, double[] coef, int begin,
                                       int end, double[] offset, double[] weight,
                                       int[] priority, double[] abstol, double[] reltol) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env)
         : EngineMultiObj.getObj(pr, objidx, coef, begin, end, offset, weight, priority,
                                 abstol, reltol);
   }

   public static int CPXmultiobjgetnumsolves(long env, long lp) {
      Prob pr = prob(env, lp);
      return pr == null ? 0 : EngineMultiObj.numSolves(pr);
   }

   /** paramsets: one handle per priority level (0: none), or null. */
   public static int CPXmultiobjopt(long env, long lp, long[] paramsets) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ParamSetData[] sets = new ParamSetData[paramsets == null ? 0 : paramsets.length];
      for (int k = 0; k < sets.length; k++)
         sets[k] = lookup(paramsets[k], ParamSetData.class);
      return EngineModelAsst.checkOnce(pr, () -> EngineMultiObj.optimize(pr, sets));
   }

   public static int CPXmultiobjgetintinfo(long env, long lp, int what, int[] v, int subprob) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineMultiObj.info(pr, what, v, subprob);
   }

   public static int CPXmultiobjgetlonginfo(long env, long lp, int what, long[] v, int subprob) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineMultiObj.info(pr, what, v, subprob);
   }

   public static int CPXmultiobjgetdblinfo(long env, long lp, int what, double[] v, int subprob) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineMultiObj.info(pr, what, v, subprob);
   }

   // ---------------------------------------------------------------- remote configuration

   /** Virtual-machine configurations are kept with the environment (see EngineAsync). */
   public static int CPXEhasvmconfig(long env, int[] result) {
      return EngineAsync.hasConfig(env, result);
   }

   public static int CPXdelvmconfig(long env) {
      return EngineAsync.delConfig(env);
   }

   public static int CPXcopyvmconfig(long env, String config) {
      return EngineAsync.copyConfig(env, config, null);
   }

   public static int CPXreadcopyvmconfig(long env, byte[] file) {
      return EngineAsync.copyConfig(env, null, zstring(file));
   }

   // ---------------------------------------------------------------- callbacks (EngineCallbacks)

   public static int CPXsetlpcallbackfunc(long env, LPCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.LP, fn, handle);
   }

   public static int CPXsetnetcallbackfunc(long env, NetCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.NET, fn, handle);
   }

   public static int CPXsettuningcallbackfunc(long env, TuningCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.TUNING, fn, handle);
   }

   public static int CPXsetinfocallbackfunc(long env, MIPInfoCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.INFO, fn, handle);
   }

   public static int CPXsetmipcallbackfunc(long env, MIPCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.MIP, fn, handle);
   }

   public static int CPXsetbranchcallbackfunc(long env, BranchCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.BRANCH, fn, handle);
   }

   public static int CPXsetbranchnosolncallbackfunc(long env, BranchNoSolCallbackFunction fn,
                                                    CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.BRANCH_NOSOL, fn, handle);
   }

   public static int CPXsetnodecallbackfunc(long env, NodeCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.NODE, fn, handle);
   }

   public static int CPXsetheuristiccallbackfunc(long env, HeuristicCallbackFunction fn,
                                                 CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.HEURISTIC, fn, handle);
   }

   public static int CPXsetincumbentcallbackfunc(long env, IncumbentCallbackFunction fn,
                                                 CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.INCUMBENT, fn, handle);
   }

   public static int CPXsetsolvecallbackfunc(long env, SolveCallbackFunction fn, CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.SOLVE, fn, handle);
   }

   public static int CPXsetusercutcallbackfunc(long env, UserCutCallbackFunction fn,
                                               CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.USERCUT, fn, handle);
   }

   public static int CPXsetlazyconstraintcallbackfunc(long env, LazyConstraintCallbackFunction fn,
                                                      CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.LAZY, fn, handle);
   }

   public static int CPXsetdeletenodecallbackfunc(long env, CpxDeleteNodeCallbackFunction fn,
                                                  CplexI handle) {
      return EngineCallbacks.set(env, EngineCallbacks.DELETE, fn, handle);
   }

   /** The generic callback of CplexI for the contexts in mask (null or 0: none). */
   public static int setGenericCallback(long env, long lp, CplexI cpx, long mask) {
      return EngineCallbacks.setGeneric(env, lp, cpx, mask);
   }

   /** Registers cpx (null: none) to hear the modeling assistance of EngineModelAsst. */
   public static int setModelAsstCallback(long env, long lp, CplexI cpx) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      pr.modelAsst = cpx;
      return 0;
   }

   /** The stand-in does not presolve: there is no reduced problem (0). */
   public static int CPXgetredlp(long env, long lp, long[] redlp) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      redlp[0] = 0L;
      return 0;
   }

   public static int CPXgetcallbacknodelp(long env, long cbdata, int wherefrom, long[] nodelp) {
      return EngineCallbacks.nodeLp(env, cbdata, nodelp);
   }

   public static int CPXcutcallbackadd(long env, long cbdata, int wherefrom, int nzcnt,
                                       double rhs, byte sense, int[] ind, double[] val,
                                       int purgeable) {
      // purgeable is not passed on. In the library it says whether the cut may later be purged or
      // filtered.
      return EngineCallbacks.cut(env, cbdata, nzcnt, rhs, sense, ind, val, false);
   }

   public static int CPXcutcallbackaddlocal(long env, long cbdata, int wherefrom, int nzcnt,
                                            double rhs, byte sense, int[] ind, double[] val) {
      return EngineCallbacks.cut(env, cbdata, nzcnt, rhs, sense, ind, val, true);
   }

   // ---------------------------------------------------------------- analysis, pool files,
   // FeasOpt, conflicts, tuning and callback queries

   /**
    * The dual slack of quadratic constraint qc: its multiplier times its gradient at the solution,
    * the nget non-zero entries by column; surplus = space - nget, 1207 when negative.
    */
   public static int CPXgetqconstrdslack(long env, long lp, int qc, int[] nget, int[] ind, double[] val,
                                         int space, int[] surplus) {
      return onSolution(env, lp, (pr, s) -> {
         if (qc < 0 || qc >= pr.p.qcs.size())
            return fail(pr.env, INDEX_RANGE);
         if (s.r.qcpi == null)
            return fail(pr.env, NO_SOLN, "(no dual values)");
         TreeMap<Integer, Double> d = EngineMip.gradient(pr.p.qcs.get(qc), s.r.x, s.r.qcpi[qc]);
         nget[0] = Math.min(space, d.size());
         if (surplus != null)
            surplus[0] = space - d.size();
         int k = 0;
         for (Map.Entry<Integer, Double> en : d.entrySet())
            if (k < nget[0]) {
               ind[k] = en.getKey();
               val[k++] = en.getValue();
            }
         return space < d.size() ? fail(pr.env, NO_SPACE) : 0;
      });
   }

   public static int CPXgetdblquality(long env, long lp, double[] quality, int what) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.quality(pr, -1, what, null, quality);
   }

   public static int CPXdualfarkas(long env, long lp, double[] y, double[] proof) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.dualFarkas(pr, y, proof);
   }

   /** A direction x along which the quadratic objective is not convex (in its sense). */
   public static int CPXqpindefcertificate(long env, long lp, double[] x) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      double[] d = EngineMip.indefinite(pr.p);
      if (d == null)
         return fail(pr.env, WRONG_TYPE, "(the objective is convex)");
      System.arraycopy(d, 0, x, 0, d.length);
      return 0;
   }

   public static int CPXgetijdiv(long env, long lp, int[] idiv, int[] jdiv) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.ijdiv(pr, idiv, jdiv);
   }

   public static int CPXboundsa(long env, long lp, int begin, int end, double[] lblower,
                                double[] lbupper, double[] ublower, double[] ubupper) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.sidesa(pr, false, begin, end, lblower, lbupper, ublower, ubupper);
   }

   public static int CPXobjsa(long env, long lp, int begin, int end, double[] lower, double[] upper) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.objsa(pr, begin, end, lower, upper);
   }

   public static int CPXrhssa(long env, long lp, int begin, int end, double[] lower, double[] upper) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.rhssa(pr, begin, end, lower, upper);
   }

   public static int CPXErangesa(long env, long lp, int begin, int end, double[] lblower,
                                 double[] lbupper, double[] ublower, double[] ubupper) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.sidesa(pr, true, begin, end, lblower, lbupper, ublower, ubupper);
   }

   public static int CPXbasicpresolve(long env, long lp, double[] redlb, double[] redub, int[] rstat) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.basicPresolve(pr, redlb, redub, rstat);
   }

   public static int CPXreadcopymipstarts(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.readMIPStarts(pr, zstring(file));
   }

   public static int CPXwritemipstarts(long env, long lp, byte[] file, int begin, int end) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env)
         : EngineFiles.writeMIPStarts(pr, zstring(file), begin, end);
   }

   /** Quality measure what of pool solution soln (-1: the current solution). */
   public static int CPXgetsolnpooldblquality(long env, long lp, int soln, double[] quality, int what) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.quality(pr, soln, what, null, quality);
   }

   public static int CPXgetsolnpoolintquality(long env, long lp, int soln, int[] quality, int what) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.quality(pr, soln, what, quality, null);
   }

   public static int CPXreadcopysolnpoolfilters(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EnginePool.read(pr, zstring(file));
   }

   public static int CPXfltwrite(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EnginePool.write(pr, zstring(file));
   }

   /** Solution soln of the pool, -1 the incumbent. */
   public static int CPXsolwritesolnpool(long env, long lp, int soln, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.writeSolutions(pr, zstring(file), soln);
   }

   public static int CPXsolwritesolnpoolall(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.writeSolutions(pr, zstring(file), -2);
   }

   public static int CPXfeasoptext(long env, long lp, int grpcnt, int concnt, double[] grppref,
                                   int[] grpbeg, int[] grpind, byte[] grptype) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.feasoptext(pr, grpcnt, concnt, grppref, grpbeg, grpind, grptype);
   }

   /** Preferences per row for its rhs end and its rhs + rng end, per column bound, per quadratic constraint. */
   public static int CPXEfeasopt(long env, long lp, double[] rhs, double[] rng, double[] lb,
                                 double[] ub, double[] qc) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.efeasopt(pr, rhs, rng, lb, ub, qc);
   }

   public static int CPXrefineconflictext(long env, long lp, int grpcnt, int concnt,
                                          double[] grppref, int[] grpbeg, int[] grpind,
                                          byte[] grptype) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.refine(pr, -1, grpcnt, concnt, grppref, grpbeg, grpind, grptype);
   }

   public static int CPXrefinemipstartconflictext(long env, long lp, int mipstart, int grpcnt,
                                                  int concnt, double[] grppref, int[] grpbeg,
                                                  int[] grpind, byte[] grptype) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.refine(pr, mipstart, grpcnt, concnt, grppref, grpbeg, grpind, grptype);
   }

   public static int CPXgetconflictext(long env, long lp, int[] grpstat, int begin, int end) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.getConflictExt(pr, grpstat, begin, end);
   }

   public static int CPXgetconflict(long env, long lp, int[] confstat, int[] rowind,
                                    int[] rowbdstat, int[] confnumrows, int[] colind,
                                    int[] colbdstat, int[] confnumcols) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.getConflict(pr, confstat, rowind, rowbdstat, confnumrows, colind, colbdstat, confnumcols);
   }

   public static int CPXclpwrite(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineAnalysis.clpwrite(pr, zstring(file));
   }

   public static int CPXtuneparam(long env, long lp, int icnt, int[] inum, int[] ival, int dcnt,
                                  int[] dnum, double[] dval, int scnt, int[] snum, byte[][] sval,
                                  int[] tunestat) {
      Prob pr = prob(env, lp);
      if (pr == null)
         return badHandle(env);
      ArrayList<Prob> probs = new ArrayList<>();
      probs.add(pr);
      return EngineParams.tune(pr.env, probs, icnt, inum, ival, dcnt, dnum, dval, scnt, snum,
                               sval, tunestat);
   }

   /** The models of the files are read into problems of their own, freed after tuning. */
   public static int CPXtuneparamprobset(long env, int pcnt, byte[][] files, byte[][] types,
                                         int icnt, int[] inum, int[] ival, int dcnt, int[] dnum,
                                         double[] dval, int scnt, int[] snum, byte[][] sval,
                                         int[] tunestat) {
      Env e = env(env);
      if (e == null)
         return NO_ENV;
      ArrayList<Prob> probs = new ArrayList<>();
      int[] st = { 0 };
      try {
         for (int k = 0; k < pcnt && st[0] == 0; k++) {
            Prob pr = prob(env, CPXcreateprob(env, st, zstring(files[k])));
            if (pr != null) {
               probs.add(pr);
               st[0] = CPXreadcopyprob(env, pr.id, files[k], types == null ? null : types[k]);
            }
         }
         if (st[0] == 0)
            st[0] = EngineParams.tune(e, probs, icnt, inum, ival, dcnt, dnum, dval, scnt, snum,
                                      sval, tunestat);
      } finally {
         for (Prob pr : probs)
            CPXfreeprob(env, new long[] { pr.id });
      }
      return st[0];
   }

   public static int CPXgetcallbackinfo(long env, long cbdata, int wherefrom, int what, double[] out) {
      return EngineCallbacks.info(env, cbdata, what, out);
   }

   public static int CPXgetcallbackinfo(long env, long cbdata, int wherefrom, int what, int[] out) {
      return EngineCallbacks.info(env, cbdata, what, out);
   }

   public static int CPXgetcallbackinfo(long env, long cbdata, int wherefrom, int what, long[] out) {
      return EngineCallbacks.info(env, cbdata, what, out);
   }

   public static int CPXgetcallbackincumbent(long env, long cbdata, int wherefrom, double[] x,
                                             int begin, int end) {
      return EngineCallbacks.incumbent(env, cbdata, x, begin, end);
   }

   public static int CPXgetcallbacknodex(long env, long cbdata, int wherefrom, double[] x, int begin,
                                         int end) {
      return EngineCallbacks.nodeX(env, cbdata, x, begin, end);
   }

   public static int CPXgetcallbackbranchconstraints(long env, long cbdata, int wherefrom, int which,
                                                     int[] cuts, int[] nzcnt, double[] rhs,
                                                     byte[] sense, int[] beg, int[] ind,
                                                     double[] val, int space, int[] surplus) {
      return EngineCallbacks.branchRows(env, cbdata, which, cuts, nzcnt, rhs, sense, beg, ind, val,
                                        space, surplus);
   }

   public static int CPXSgetcallbacknodeinfo(long env, long cbdata, int wherefrom, long node, int what,
                                             int[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, false);
   }

   public static int CPXSgetcallbacknodeinfo(long env, long cbdata, int wherefrom, long node, int what,
                                             long[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, false);
   }

   public static int CPXSgetcallbacknodeinfo(long env, long cbdata, int wherefrom, long node, int what,
                                             double[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, false);
   }

   public static int CPXSgetcallbacknodeinfo(long env, long cbdata, int wherefrom, long node, int what,
                                             Object[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, false);
   }

   public static int CPXSgetcallbackseqinfo(long env, long cbdata, int wherefrom, long node, int what,
                                            int[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, true);
   }

   public static int CPXSgetcallbackseqinfo(long env, long cbdata, int wherefrom, long node, int what,
                                            long[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, true);
   }

   public static int CPXSgetcallbackseqinfo(long env, long cbdata, int wherefrom, long node, int what,
                                            Object[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, true);
   }

   public static int CPXSgetcallbackseqinfo(long env, long cbdata, int wherefrom, long node, int what,
                                            double[] out) {
      return EngineCallbacks.nodeInfo(env, cbdata, node, what, out, true);
   }

   public static int CPXScallbacksetnodeuserhandle(long env, long cbdata, int wherefrom, long node,
                                                   Object handle, Object[] old) {
      return EngineCallbacks.setNodeHandle(env, cbdata, node, false, handle, old);
   }

   public static int CPXScallbacksetuserhandle(long env, long cbdata, int wherefrom, Object handle,
                                               Object[] old) {
      return EngineCallbacks.setNodeHandle(env, cbdata, 0, true, handle, old);
   }

   public static int CPXSbranchcallbackbranchasCPLEX(long env, long cbdata, int wherefrom, int num,
                                                     Object handle, long[] seq) {
      return EngineCallbacks.branchAsProposed(env, cbdata, num, handle, seq);
   }

   public static int CPXSbranchcallbackbranchbds(long env, long cbdata, int wherefrom, int cnt,
                                                 int[] ind, byte[] lu, double[] bd, double est,
                                                 Object handle, long[] seq) {
      return EngineCallbacks.branch(env, cbdata, cnt, ind, lu, bd, 0, 0, null, null, null, null,
                                    null, est, handle, seq);
   }

   public static int CPXSbranchcallbackbranchconstraints(long env, long cbdata, int wherefrom,
                                                         int rcnt, int nzcnt, double[] rhs,
                                                         byte[] sense, int[] beg, int[] ind,
                                                         double[] val, double est, Object handle,
                                                         long[] seq) {
      return EngineCallbacks.branch(env, cbdata, 0, null, null, null, rcnt, nzcnt, rhs, sense, beg,
                                    ind, val, est, handle, seq);
   }

   public static int CPXgetprestat(long env, long lp, int[] prestat, int[] pcstat, int[] prstat,
                                   int[] ocstat, int[] orstat) {
      return EngineCallbacks.prestat(env, lp, prestat, pcstat, prstat, ocstat, orstat);
   }

   public static int CPXcallbackgetinfoint(long context, int what, int[] out) {
      return EngineCallbacks.ctxInfo(context, what, out);
   }

   public static int CPXcallbackgetinfolong(long context, int what, long[] out) {
      return EngineCallbacks.ctxInfo(context, what, out);
   }

   public static int CPXcallbackgetinfodbl(long context, int what, double[] out) {
      return EngineCallbacks.ctxInfo(context, what, out);
   }

   public static int CPXcallbackabort(long context) {
      return EngineCallbacks.ctxAbort(context);
   }

   public static int CPXcallbackcandidateispoint(long context, int[] ispoint) {
      return EngineCallbacks.candidateIs(context, ispoint, false);
   }

   public static int CPXcallbackcandidateisray(long context, int[] isray) {
      return EngineCallbacks.candidateIs(context, isray, true);
   }

   public static int CPXcallbackgetcandidatepoint(long context, double[] x, int begin, int end,
                                                  double[] obj) {
      return EngineCallbacks.candidate(context, x, begin, end, obj, false);
   }

   public static int CPXcallbackgetcandidateray(long context, double[] ray, int begin, int end) {
      return EngineCallbacks.candidate(context, ray, begin, end, null, true);
   }

   public static int CPXcallbackgetrelaxationpoint(long context, double[] x, int begin, int end,
                                                   double[] obj) {
      return EngineCallbacks.relaxation(context, x, begin, end, obj);
   }

   public static int CPXcallbackgetrelaxationstatus(long context, int[] status, long flags) {
      // flags is not passed on. In the library a flag can ask for the status without solving the
      // relaxation.
      return EngineCallbacks.relaxationStatus(context, status);
   }

   public static int CPXcallbackgetincumbent(long context, double[] x, int begin, int end,
                                             double[] obj) {
      return EngineCallbacks.ctxIncumbent(context, x, begin, end, obj);
   }

   public static int CPXcallbackgetlocallb(long context, double[] lb, int begin, int end) {
      return EngineCallbacks.bounds(context, lb, begin, end, true, false);
   }

   public static int CPXcallbackgetlocalub(long context, double[] ub, int begin, int end) {
      return EngineCallbacks.bounds(context, ub, begin, end, true, true);
   }

   public static int CPXcallbackgetgloballb(long context, double[] lb, int begin, int end) {
      return EngineCallbacks.bounds(context, lb, begin, end, false, false);
   }

   public static int CPXcallbackgetglobalub(long context, double[] ub, int begin, int end) {
      return EngineCallbacks.bounds(context, ub, begin, end, false, true);
   }

   public static int CPXcallbackpostheursoln(long context, int cnt, int[] ind, double[] val,
                                             double obj, int strategy) {
      // obj is not passed on. In the library it gives the solution's objective value, or
      // CPX_INFBOUND to have the engine compute it.
      return EngineCallbacks.postSolution(context, cnt, ind, val, strategy);
   }

   public static int CPXcallbackrejectcandidate(long context, int rcnt, int nzcnt, double[] rhs,
                                                byte[] sense, int[] beg, int[] ind, double[] val) {
      return EngineCallbacks.reject(context, rcnt, nzcnt, rhs, sense, beg, ind, val, false);
   }

   public static int CPXcallbackrejectcandidatelocal(long context, int rcnt, int nzcnt,
                                                     double[] rhs, byte[] sense, int[] beg,
                                                     int[] ind, double[] val) {
      return EngineCallbacks.reject(context, rcnt, nzcnt, rhs, sense, beg, ind, val, true);
   }

   public static int CPXcallbackaddusercuts(long context, int rcnt, int nzcnt, double[] rhs,
                                            byte[] sense, int[] beg, int[] ind, double[] val,
                                            int[] purgeable, int[] local) {
      // purgeable is not passed on, only local. In the library it says, cut by cut, whether the
      // engine may purge the cut later.
      return EngineCallbacks.userCuts(context, rcnt, nzcnt, rhs, sense, beg, ind, val, local);
   }

   public static int CPXcallbackprunenode(long context) {
      return EngineCallbacks.prune(context);
   }

   public static int CPXcallbackexitcutloop(long context) {
      return EngineCallbacks.exitCutLoop(context);
   }

   public static int CPXScallbackmakebranch(long context, int cnt, int[] ind, byte[] lu, double[] bd,
                                            int rcnt, int nzcnt, double[] rhs, byte[] sense,
                                            int[] beg, int[] rind, double[] rval, double est,
                                            long[] seq) {
      return EngineCallbacks.makeBranch(context, cnt, ind, lu, bd, rcnt, nzcnt, rhs, sense, beg,
                                        rind, rval, est, seq);
   }

   // ---------------------------------------------------------------- files (EngineFiles)

   /** The file type is not used: the stand-in has one model format. */
   public static int CPXreadcopyprob(long env, long lp, byte[] file, byte[] type) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.readProb(pr, zstring(file));
   }

   public static int CPXwriteprob(long env, long lp, byte[] file, byte[] type) {
      Prob pr = prob(env, lp);
      // type is not read, so the model is always written in the one format of EngineFiles. The
      // library picks the format from type or, when type is null, from the file name's extension.
      return pr == null ? badHandle(env) : EngineFiles.writeProb(pr, zstring(file));
   }

   public static int CPXreadcopybase(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.readBasis(pr, zstring(file));
   }

   public static int CPXmbasewrite(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.writeBasis(pr, zstring(file));
   }

   public static int CPXreadcopyorder(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.readOrder(pr, zstring(file));
   }

   public static int CPXordwrite(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.writeOrder(pr, zstring(file));
   }

   public static int CPXreadcopystartinfo(long env, long lp, byte[] file) {
      Prob pr = prob(env, lp);
      return pr == null ? badHandle(env) : EngineFiles.readStartInfo(pr, zstring(file));
   }
}
