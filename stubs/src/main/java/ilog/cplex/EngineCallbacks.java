// Part of the engine stand-in (not the real engine): the callbacks called during an optimization.

package ilog.cplex;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the engine stand-in (not the real engine): the callback functions registered in an
 * environment, and the hooks through which the branch and bound of EngineSolver calls them.
 *
 * <p>Each CPXset...callbackfunc keeps its function object and handle per environment. One
 * EngineCallbacks serves one optimization and calls them with these wherefrom codes: 1 (primal,
 * also the default), 2 (dual) or 6 (barrier) for the LP callback, once a continuous problem is
 * solved (the stand-in solves it in one step); 101 for the MIP and MIP-info callbacks before
 * each node; 102 branch; 103 node selection (after the root); 104 heuristic; 105 solve (the node
 * LP); 106 user cuts, in each cut round; 111, 117, 119 incumbent from a node, a heuristic, a MIP
 * start; 112 delete node (a node with a user handle, once processed or when the search ends);
 * 115 lazy constraints. The search has no place for the network callback or the branch callback
 * of a node without a solution (113): they are kept but not called. A callback that returns
 * non-zero or sets user action 1 stops the optimization with an aborted status: no further node
 * is processed and no point accepted. The generic callback is called through
 * CplexI.invokeGenericCallback for the contexts in its mask: thread up and down around the
 * optimization, local and global progress where the MIP callbacks are called, candidate where
 * the lazy constraint callback is, relaxation where the user cut callback is.
 *
 * <p>cbdata and the generic callback's context pointer are handles of a Call, which the query
 * functions resolve: its node (node 0; the remaining nodes by index in the node callback), its
 * point (the node's relaxation, or the candidate), the branches proposed and made, the cuts.
 * Every child carries a NodeData as its node data: the user's handle and the child's sequence
 * number (the root is 0), which is the node id of infos 209 and 220 and of the branches made.
 */
class EngineCallbacks implements EngineSolver.Hooks {
   static final int LP = 0, NET = 1, TUNING = 2, INFO = 3, MIP = 4, BRANCH = 5, BRANCH_NOSOL = 6,
      NODE = 7, HEURISTIC = 8, INCUMBENT = 9, SOLVE = 10, USERCUT = 11, LAZY = 12, DELETE = 13;
   static final long THREAD_UP = 2, THREAD_DOWN = 4, LOCAL_PROGRESS = 8, GLOBAL_PROGRESS = 16,
      CANDIDATE = 32, RELAXATION = 64;

   /** What one environment registered. */
   static final class Registry {
      final Object[] fn = new Object[14], handle = new Object[14];
      CplexI generic;
      long mask, genericLp;
      int depth; // > 0 while a callback runs: an optimization it starts calls no callbacks
   }

   private static final Map<Cplex.Env, Registry> REGISTRIES =
      Collections.synchronizedMap(new WeakHashMap<>());

   static Registry registry(Cplex.Env e) {
      return REGISTRIES.computeIfAbsent(e, k -> new Registry());
   }

   /** CPXset...callbackfunc: fn (null: none) and its handle for callbacks of the given kind. */
   static int set(long env, int kind, Object fn, Object handle) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      Registry g = registry(e);
      g.fn[kind] = fn;
      g.handle[kind] = fn == null ? null : handle;
      return 0;
   }

   /** The generic callback of cpx for problem lp and the contexts in mask (null or 0: none). */
   static int setGeneric(long env, long lp, CplexI cpx, long mask) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      Registry g = registry(e);
      g.generic = mask == 0 ? null : cpx;
      g.mask = mask;
      g.genericLp = lp;
      return 0;
   }

   /** The node data of a child. */
   static final class NodeData {
      Object handle;
      final long seq;
      int branchVar = -1;
      double[] inf = {0, 0}; // sum and count of the integer infeasibilities of the parent's point

      NodeData(long seq, Object handle) {
         this.seq = seq;
         this.handle = handle;
      }
   }

   final Cplex.Env e;
   final Cplex.Prob pr;
   final EngineProblem p;
   final Registry reg;
   final boolean on;
   final int lpWhere;
   final double sign, startTime, startTicks;
   EngineSolver.Result r = new EngineSolver.Result();
   boolean stop, started, rootDone, pruned, exitLoop;
   int polls;
   EngineSolver.Node cur, candidateNode;
   List<EngineProblem.Row> curRows = new ArrayList<>();
   ArrayList<EngineSolver.Child> branches; // made by the generic callback at the current node
   double[] rejected;
   final ArrayDeque<double[]> posted = new ArrayDeque<>();
   long nextSeq = 1;
   final LinkedHashSet<NodeData> live = new LinkedHashSet<>();
   NodeData done; // the node processed last: deleted at the next poll

   /** The callbacks of an optimization of p (the problem of pr, or its fixed form). */
   EngineCallbacks(Cplex.Env e, Cplex.Prob pr, EngineProblem p, int method) {
      this.e = e;
      this.pr = pr;
      this.p = p;
      reg = registry(e);
      on = reg.depth == 0;
      lpWhere = method == 2 ? 2 : method == 4 ? 6 : 1;
      sign = p != null && p.objsen < 0 ? -1 : 1;
      startTime = (System.nanoTime() - e.start) * 1e-9;
      startTicks = e.ticks;
   }

   private boolean terminated() {
      Cplex.NativeInt t = Cplex.lookup(e.terminate, Cplex.NativeInt.class);
      return (t != null && t.value != 0) || Thread.currentThread().isInterrupted();
   }

   private interface Fn {
      int call(long cbdata);
   }

   /** Runs a callback with cbdata c; a non-zero return or user action 1 stops the optimization. */
   private void run(Call c, int[] action, Fn f) {
      long h = Cplex.register(c);
      reg.depth++;
      try {
         if (f.call(h) != 0 || (action != null && action[0] == 1))
            stop = true;
      } finally {
         reg.depth--;
         Cplex.release(h);
         if (c.lp != null)
            Cplex.release(c.lp.id);
      }
   }

   private static Method invoke;

   /** Calls the generic callback in context id, when its mask has it. */
   private void generic(long id, Call c) {
      if (!on || reg.generic == null || (reg.mask & id) == 0 || pr == null || reg.genericLp != pr.id)
         return;
      c.ctx = id;
      long h = Cplex.register(c);
      reg.depth++;
      try {
         if (invoke == null) {
            Method m = CplexI.class.getDeclaredMethod("invokeGenericCallback", long.class, long.class);
            m.setAccessible(true);
            invoke = m;
         }
         if ((Integer) invoke.invoke(reg.generic, h, id) != 0)
            stop = true;
      } catch (ReflectiveOperationException ex) {
         stop = true;
      } finally {
         reg.depth--;
         Cplex.release(h);
      }
   }

   private void delete(NodeData d) {
      CpxDeleteNodeCallbackFunction f = (CpxDeleteNodeCallbackFunction) reg.fn[DELETE];
      if (d == null || d.handle == null || f == null)
         return;
      reg.depth++;
      try {
         f.callIt(e.id, 112, reg.handle[DELETE], d.seq, d.handle);
      } finally {
         reg.depth--;
      }
   }

   /** After the optimization: thread down, and the nodes left are deleted. */
   void finish() {
      if (!on)
         return;
      if (started)
         generic(THREAD_DOWN, new Call(null, null, 0));
      delete(done);
      for (NodeData d : live)
         delete(d);
      live.clear();
   }

   // ------------------------------------------------------------ hooks

   @Override
   public boolean abort(EngineSolver.Result r) {
      this.r = r;
      if (on && !stop) {
         if (!started) {
            started = true;
            generic(THREAD_UP, new Call(null, null, 0));
         }
         delete(done);
         done = null;
         if (r.mip || polls++ > 0) {
            if (r.mip) {
               Cplex.MIPInfoCallbackFunction fi = (Cplex.MIPInfoCallbackFunction) reg.fn[INFO];
               if (fi != null)
                  run(new Call(null, null, 0), null, h -> fi.callIt(e.id, h, 101, reg.handle[INFO]));
               Cplex.MIPCallbackFunction fm = (Cplex.MIPCallbackFunction) reg.fn[MIP];
               if (fm != null && !stop)
                  run(new Call(null, null, 0), null, h -> fm.callIt(e.id, h, 101, reg.handle[MIP]));
            } else {
               Cplex.LPCallbackFunction fl = (Cplex.LPCallbackFunction) reg.fn[LP];
               if (fl != null)
                  run(new Call(null, null, 0), null, h -> fl.callIt(e.id, h, lpWhere, reg.handle[LP]));
            }
            if (!stop)
               generic(LOCAL_PROGRESS, new Call(null, null, 0));
            if (!stop)
               generic(GLOBAL_PROGRESS, new Call(null, null, 0));
         }
      }
      return stop || terminated();
   }

   @Override
   public int selectNode(EngineSolver.Result r, List<EngineSolver.Node> open) {
      Cplex.NodeCallbackFunction f = (Cplex.NodeCallbackFunction) reg.fn[NODE];
      if (!on || stop || !rootDone || f == null)
         return -1;
      Call c = new Call(null, null, 0);
      c.open = open;
      long[] num = {-1};
      int[] act = {0};
      run(c, act, h -> f.callIt(e.id, h, 103, reg.handle[NODE], num, act));
      return !stop && act[0] == 2 && num[0] >= 0 && num[0] < open.size() ? (int) num[0] : -1;
   }

   @Override
   public boolean nodeStart(EngineSolver.Result r, EngineSolver.Node n) {
      if (stop) // the node callback aborted: the node it selected is not processed
         return false;
      cur = n;
      rootDone = true;
      pruned = exitLoop = false;
      branches = null;
      candidateNode = null;
      rejected = null;
      if (n.data instanceof NodeData) {
         live.remove(n.data);
         done = (NodeData) n.data;
      }
      return true;
   }

   @Override
   public EngineSolverLP.Rel relax(EngineSolver.Result r, EngineSolver.Node n,
                                   List<EngineProblem.Row> rows) {
      curRows = rows;
      candidateNode = null;
      Cplex.SolveCallbackFunction f = (Cplex.SolveCallbackFunction) reg.fn[SOLVE];
      if (!on || stop || f == null)
         return null;
      Call c = new Call(n, n.x, n.objective);
      int[] act = {0};
      run(c, act, h -> f.callIt(e.id, h, 105, reg.handle[SOLVE], act));
      if (stop || act[0] != 2 || c.lp == null || c.lp.sol == null)
         return null;
      // the node LP's solution, as the user's solve left it, is the node's relaxation
      EngineSolver.Result s = c.lp.sol.r;
      EngineSolverLP.Rel rel = new EngineSolverLP.Rel();
      switch (s.status) {
      case OPTIMAL: rel.state = 'O'; break;
      case INFEASIBLE: rel.state = 'I'; break;
      case UNBOUNDED: rel.state = 'U'; break;
      default: return null;
      }
      rel.x = s.x;
      rel.obj = s.x == null ? 0 : EngineSolverLP.objMin(p, sign, s.x);
      return rel;
   }

   @Override
   public List<EngineProblem.Row> cuts(EngineSolver.Result r, EngineSolver.Node n) {
      if (!on || stop || pruned || exitLoop)
         return null;
      ArrayList<EngineProblem.Row> out = new ArrayList<>();
      Cplex.UserCutCallbackFunction f = (Cplex.UserCutCallbackFunction) reg.fn[USERCUT];
      if (f != null) {
         Call c = new Call(n, n.x, n.objective);
         int[] act = {0};
         run(c, act, h -> f.callIt(e.id, h, 106, reg.handle[USERCUT], act));
         out.addAll(c.cuts);
      }
      if (!stop) {
         Call c = new Call(n, n.x, n.objective);
         generic(RELAXATION, c);
         out.addAll(c.cuts);
      }
      return out;
   }

   @Override
   public double[] heuristic(EngineSolver.Result r, EngineSolver.Node n) {
      Cplex.HeuristicCallbackFunction f = (Cplex.HeuristicCallbackFunction) reg.fn[HEURISTIC];
      if (!on || stop || pruned)
         return null;
      if (f != null) {
         Call c = new Call(n, n.x, n.objective);
         double[] x = n.x.clone(), objval = {n.objective};
         int[] feas = {0}, act = {0};
         run(c, act, h -> f.callIt(e.id, h, 104, reg.handle[HEURISTIC], objval, x, feas, act));
         // the solver checks every solution it is given, also one not to be checked (feas 0)
         if (!stop && act[0] == 2)
            return x;
      }
      return posted.poll();
   }

   @Override
   public List<EngineProblem.Row> lazy(EngineSolver.Result r, EngineSolver.Node n, double[] x,
                                       double obj) {
      if (n != null)
         candidateNode = n;
      if (!on || stop)
         return null;
      ArrayList<EngineProblem.Row> out = new ArrayList<>();
      Cplex.LazyConstraintCallbackFunction f = (Cplex.LazyConstraintCallbackFunction) reg.fn[LAZY];
      if (f != null) {
         Call c = new Call(n, x, obj);
         int[] act = {0};
         run(c, act, h -> f.callIt(e.id, h, 115, reg.handle[LAZY], act));
         out.addAll(c.cuts);
      }
      if (!stop) {
         Call c = new Call(n, x, obj);
         generic(CANDIDATE, c);
         out.addAll(c.cuts);
         if (c.reject)
            rejected = x;
      }
      return out;
   }

   @Override
   public boolean acceptIncumbent(EngineSolver.Result r, EngineSolver.Node n, double[] x,
                                  double obj, String source) {
      if (n != null)
         candidateNode = n;
      // a candidate the generic callback rejected, or an integral node it branches on
      if (x == rejected || (n != null && n == cur && branches != null))
         return false;
      Cplex.IncumbentCallbackFunction f = (Cplex.IncumbentCallbackFunction) reg.fn[INCUMBENT];
      if (!on || stop || f == null)
         return !stop; // after an abort no point is accepted
      int where = source.equals("node") ? 111 : source.equals("start") ? 119 : 117;
      Call c = new Call(n, x, obj);
      int[] feas = {1}, act = {0};
      run(c, act, h -> f.callIt(e.id, h, where, reg.handle[INCUMBENT], obj, x.clone(), feas, act));
      return feas[0] != 0;
   }

   @Override
   public List<EngineSolver.Child> branch(EngineSolver.Result r, EngineSolver.Node n,
                                          List<EngineSolver.Child> proposed) {
      if (!on)
         return null;
      List<EngineSolver.Child> kids = null;
      Cplex.BranchCallbackFunction f = (Cplex.BranchCallbackFunction) reg.fn[BRANCH];
      if (pruned)
         kids = new ArrayList<>();
      else if (branches != null)
         kids = branches;
      else if (!stop && f != null) {
         Call c = new Call(n, n.x, n.objective);
         // a node whose point is integral (its candidate was offered) proposes no branches
         c.proposed = n == candidateNode ? List.of() : proposed;
         int cnt = c.proposed.size(), bdcnt = 0, q = 0;
         for (EngineSolver.Child k : c.proposed)
            for (char t : k.lu)
               bdcnt += t == 'B' ? 2 : 1;
         int[] beg = new int[cnt], xi = new int[bdcnt], act = {0};
         byte[] lu = new byte[bdcnt];
         double[] bd = new double[bdcnt], est = new double[cnt];
         for (int i = 0; i < cnt; i++) {
            EngineSolver.Child k = c.proposed.get(i);
            beg[i] = q;
            est[i] = Double.isNaN(k.estimate) ? n.objective : k.estimate;
            for (int t = 0; t < k.idx.size(); t++) // a fixing is a lower and an upper bound
               for (char s : k.lu.get(t) == 'B' ? new char[] {'L', 'U'} : new char[] {k.lu.get(t)}) {
                  xi[q] = k.idx.get(t);
                  lu[q] = (byte) s;
                  bd[q++] = k.bd.get(t);
               }
         }
         char kind = cnt == 0 ? '0' : c.proposed.get(0).kind;
         int type = "012".indexOf(kind) >= 0 ? kind - '0' : 3;
         int sos = cnt == 0 ? -1 : c.proposed.get(0).set;
         run(c, act, h -> f.callIt(e.id, h, 102, reg.handle[BRANCH], type, sos, cnt, xi.length, beg,
                                   xi, lu, bd, est, act));
         if (!stop && act[0] == 2)
            kids = c.made;
      }
      if (kids == null)
         kids = new ArrayList<>(proposed);
      for (EngineSolver.Child k : kids)
         if (!(k.data instanceof NodeData))
            k.data = data(n, k, null);
      return kids;
   }

   /** A new NodeData for child k of n. */
   private NodeData data(EngineSolver.Node n, EngineSolver.Child k, Object handle) {
      NodeData d = new NodeData(nextSeq++, handle);
      if (!k.idx.isEmpty() && k.kind != '1' && k.kind != '2')
         d.branchVar = k.idx.get(0);
      if (n != null && n.x != null)
         d.inf = infeasibility(n.x);
      live.add(d);
      return d;
   }

   /** Sum and count of the integer infeasibilities of x. */
   private double[] infeasibility(double[] x) {
      double tol = Cplex.dblParam(e, Cplex.P_EPINT), sum = 0, cnt = 0;
      for (int j = 0; j < x.length; j++) {
         char t = p.cols.get(j).type;
         double f = Math.abs(x[j] - Math.rint(x[j]));
         if ((t == 'I' || t == 'B' || t == 'N') && f > tol) {
            sum += f;
            cnt++;
         }
      }
      return new double[] {sum, cnt};
   }

   // ------------------------------------------------------------ one call

   /** One callback call: what its cbdata or context pointer stands for. */
   final class Call {
      final EngineSolver.Node n;   // the current node, or null
      final double[] x;            // the node's relaxation point, or the candidate
      final double obj;
      long ctx;                    // the generic callback's context (0: a callback function)
      List<EngineSolver.Node> open; // node callback: the remaining nodes
      List<EngineSolver.Child> proposed = List.of();
      final ArrayList<EngineSolver.Child> made = new ArrayList<>();
      final ArrayList<EngineProblem.Row> cuts = new ArrayList<>();
      boolean reject;
      double progress;
      Cplex.Prob lp;               // the node LP, once asked for

      Call(EngineSolver.Node n, double[] x, double obj) {
         this.n = n;
         this.x = x;
         this.obj = obj;
      }

      EngineCallbacks s() {
         return EngineCallbacks.this;
      }

      int fail(int status, String what) {
         return Cplex.fail(e, status, "(" + what + ")");
      }

      int copy(double[] from, double[] to, int begin, int end) {
         if (from == null)
            return fail(Cplex.NO_SOLN, "no point here");
         if (to == null || end < begin)
            return 0;
         if (begin < 0 || end >= from.length)
            return fail(Cplex.INDEX_RANGE, begin + ".." + end);
         System.arraycopy(from, begin, to, 0, end - begin + 1);
         return 0;
      }

      /** A callback info item (null: not known here). */
      Double info(int what) {
         boolean inc = r.x != null;
         double v;
         switch (what) {
         case 1: case 2: v = r.objective; break;
         case 3: case 4: v = inc ? 0 : Double.NaN; break;
         case 5: case 6: case 109: v = inc ? 1 : 0; break;
         case 18: v = progress; break;
         case 19: v = startTime + Cplex.dblParam(e, Cplex.P_TILIM); break;
         case 20: case 142: v = r.iterations; break;
         case 27: v = 1e75; break; // the stand-in has no deterministic time limit
         case 28: v = startTime; break;
         case 29: v = startTicks; break;
         case 101: v = inc ? r.objective : sign * 1e75; break;
         case 102: v = r.bestBound; break;
         case 106: v = inc ? r.objective : Cplex.dblParam(e, sign > 0 ? Cplex.P_CUTUP : Cplex.P_CUTLO); break;
         case 124: v = 1; break; // one thread, number 0
         case 125: v = r.gap(); break;
         case 140: v = r.nodes; break;
         case 141: v = open != null ? open.size() : r.nodesLeft; break;
         case 12: case 21: case 22: case 23: case 24: // no superbasics, no crossover
         case 107: case 108: case 110: case 111: case 112: case 115: case 117: case 119: case 120:
         case 122: case 126: case 133: case 134: case 135: case 136: case 137: // no cuts of these kinds
         case 123:
            v = 0;
            break;
         default: return null;
         }
         return v;
      }

      /**
       * Kappa quality measure what, as getQuality gives it after a solve, of the LP of the node
       * processed last with the basis of its solution; 1262 when that LP has no solution.
       */
      int kappa(int what, Object out) {
         if (cur == null || cur.x == null)
            return fail(Cplex.NO_BASIS, "no node LP solution");
         Cplex.Prob q = new Call(cur, cur.x, cur.objective).nodeLp();
         EngineSolverLP.Duals d = EngineSolverLP.duals(q.p, sign, null, cur.lb, cur.ub, q.p.rows, cur.x);
         q.sol = new Cplex.Sol();
         q.sol.r = new EngineSolver.Result();
         q.sol.r.x = cur.x;
         q.sol.r.cstat = d.cstat;
         q.sol.r.rstat = d.rstat;
         double[] v = {0};
         int st = EngineAnalysis.quality(q, -1, what, null, v);
         Cplex.release(q.id);
         return st != 0 ? st : put(v[0], out);
      }

      /** The node at index i: in the node callback a remaining node, else 0 the current one. */
      EngineSolver.Node node(long i) {
         if (open != null)
            return i >= 0 && i < open.size() ? open.get((int) i) : null;
         return i == 0 ? n : null;
      }

      EngineSolver.Node bySeq(long seq) {
         for (EngineSolver.Node o : open != null ? open : n != null ? List.of(n) : List.<EngineSolver.Node>of())
            if (seq(o) == seq)
               return o;
         return null;
      }

      long seq(EngineSolver.Node o) {
         return o.data instanceof NodeData ? ((NodeData) o.data).seq : 0;
      }

      NodeData data(EngineSolver.Node o) {
         if (!(o.data instanceof NodeData)) // the root
            o.data = new NodeData(0, null);
         return (NodeData) o.data;
      }

      double objective(EngineSolver.Node o) {
         if (o.x != null)
            return o.objective;
         return o.bnd == Double.NEGATIVE_INFINITY ? -sign * 1e75 : sign * o.bnd + p.objoffset;
      }

      int nodeInfo(EngineSolver.Node o, int what, Object out) {
         if (o == null)
            return fail(Cplex.INDEX_RANGE, "no such node");
         if (what == 210) {
            ((Object[]) out)[0] = o.data instanceof NodeData ? ((NodeData) o.data).handle : null;
            return 0;
         }
         double[] inf = o.x != null ? infeasibility(o.x)
            : o.data instanceof NodeData ? ((NodeData) o.data).inf : new double[2];
         double v;
         switch (what) {
         case 201: v = inf[0]; break;
         case 202: v = inf[1]; break;
         case 203: v = Double.isNaN(o.estimate) ? objective(o) : o.estimate; break;
         case 204: case 222: v = o.depth; break;
         case 205: v = objective(o); break;
         case 207: v = o.data instanceof NodeData ? ((NodeData) o.data).branchVar : -1; break;
         case 209: case 220: v = seq(o); break;
         case 221: v = open != null ? open.indexOf(o) : 0; break;
         default: return fail(Cplex.BAD_ARG, "node info " + what);
         }
         return put(v, out);
      }

      /** The node LP: the current node's columns, bounds and rows, as a problem of its own. */
      Cplex.Prob nodeLp() {
         if (lp == null) {
            Cplex.Prob q = new Cplex.Prob(e);
            q.p.name = p.name;
            q.p.objsen = p.objsen;
            q.p.objoffset = p.objoffset;
            for (int j = 0; j < p.cols.size(); j++) {
               EngineProblem.Col c = new EngineProblem.Col();
               c.name = p.cols.get(j).name;
               c.obj = p.cols.get(j).obj;
               c.lb = n.lb[j];
               c.ub = n.ub[j];
               q.p.cols.add(c);
            }
            q.p.rows.addAll(curRows);
            q.p.q.putAll(p.q);
            q.type = p.q.isEmpty() ? 0 : 5;
            q.id = Cplex.register(q);
            lp = q;
         }
         return lp;
      }

      /** Reads rows from begin/index/value arrays into out; a row names each column once. */
      int rows(int rcnt, int nzcnt, double[] rhs, byte[] sense, int[] beg, int[] ind, double[] val,
               List<EngineProblem.Row> out) {
         for (int i = 0; i < rcnt; i++) {
            EngineProblem.Row row = new EngineProblem.Row();
            row.sense = (char) sense[i];
            row.rhs = rhs[i];
            if ("LGE".indexOf(row.sense) < 0)
               return fail(Cplex.BAD_SENSE, "'" + row.sense + "'");
            for (int k = beg[i]; k < (i + 1 < rcnt ? beg[i + 1] : nzcnt); k++) {
               if (ind[k] < 0 || ind[k] >= p.cols.size())
                  return fail(Cplex.INDEX_RANGE, "column " + ind[k]);
               if (row.coef.put(ind[k], val[k]) != null)
                  return fail(Cplex.BAD_ARG, "column " + ind[k] + " twice in a row");
            }
            out.add(row);
         }
         return 0;
      }

      /** A child made by a callback: bound changes and rows; its sequence number goes to seq. */
      int branch(int cnt, int[] ind, byte[] lu, double[] bd, int rcnt, int nzcnt, double[] rhs,
                 byte[] sense, int[] beg, int[] rind, double[] rval, double est, Object handle,
                 long[] seq, List<EngineSolver.Child> to) {
         if (n == null)
            return fail(Cplex.BAD_ARG, "no node to branch");
         EngineSolver.Child k = new EngineSolver.Child();
         for (int i = 0; i < cnt; i++) {
            if (ind[i] < 0 || ind[i] >= p.cols.size() || "LUB".indexOf(lu[i]) < 0)
               return fail(Cplex.BAD_ARG, "bound change " + i);
            k.idx.add(ind[i]);
            k.lu.add((char) lu[i]);
            k.bd.add(bd[i]);
         }
         int st = rows(rcnt, nzcnt, rhs, sense, beg, rind, rval, k.rows);
         if (st != 0)
            return st;
         k.estimate = est;
         return made(k, handle, seq, to);
      }

      int made(EngineSolver.Child k, Object handle, long[] seq, List<EngineSolver.Child> to) {
         NodeData d = EngineCallbacks.this.data(n, k, handle);
         k.data = d;
         to.add(k);
         if (seq != null)
            seq[0] = d.seq;
         return 0;
      }

      /** Cuts: global ones for the call's list, local ones for the current node's subtree. */
      int cut(int rcnt, int nzcnt, double[] rhs, byte[] sense, int[] beg, int[] ind, double[] val,
              boolean local) {
         return rows(rcnt, nzcnt, rhs, sense, beg, ind, val, local && n != null ? n.rows : cuts);
      }

      /** An error unless the generic callback is called in one of the contexts. */
      int in(long contexts) {
         return (ctx & contexts) != 0 ? 0 : fail(Cplex.BAD_ARG, "not in this context");
      }

      /** A generic callback's info item. */
      int genericInfo(int what, Object out) {
         double v;
         switch (what) {
         case 1: case 13: case 14: v = 0; break; // thread 0, no restarts, called in the cut loop
         case 12: // candidate source, as the incumbent callback's wherefrom: node, heuristic, MIP start
            if (in(CANDIDATE) != 0)
               return Cplex.BAD_ARG;
            v = !rootDone ? 119 : n != null ? 111 : 117; // starts come before the root
            break;
         case 2: v = r.nodes; break;
         case 3: v = r.iterations; break;
         case 4: v = info(101); break; // best integer
         case 5: v = r.bestBound; break;
         case 6: v = 1; break;
         case 7: v = info(109); break;
         case 8: v = r.elapsed(); break;
         case 9: v = e.ticks + r.iterations + r.nodes; break;
         case 15: v = r.nodesLeft; break;
         case 10: case 11:
            if (n == null)
               return fail(Cplex.BAD_ARG, "no node here");
            v = what == 10 ? seq(n) : n.depth;
            break;
         default: return fail(Cplex.BAD_ARG, "info " + what);
         }
         return put(v, out);
      }

      /** Full x from cnt values: the rest is completed by a search with those values fixed. */
      int post(int cnt, int[] ind, double[] val, int strategy) {
         int ncols = p.cols.size();
         double[] sol = new double[ncols];
         boolean[] given = new boolean[ncols];
         for (int i = 0; i < cnt; i++) {
            if (ind[i] < 0 || ind[i] >= ncols)
               return fail(Cplex.INDEX_RANGE, "column " + ind[i]);
            sol[ind[i]] = val[i];
            given[ind[i]] = true;
         }
         int missing = 0;
         for (boolean g : given)
            missing += g ? 0 : 1;
         if (missing > 0) {
            if (strategy < 2)
               return fail(Cplex.BAD_ARG, "a partial solution needs completing");
            EngineProblem q = new EngineProblem();
            q.objsen = p.objsen;
            q.rows.addAll(p.rows);
            q.q.putAll(p.q);
            q.qcs.addAll(p.qcs);
            q.soss.addAll(p.soss);
            q.inds.addAll(p.inds);
            q.gcs.addAll(p.gcs);
            for (int j = 0; j < ncols; j++) {
               EngineProblem.Col a = p.cols.get(j), c = new EngineProblem.Col();
               c.obj = a.obj;
               c.type = a.type;
               c.lb = given[j] ? sol[j] : a.lb;
               c.ub = given[j] ? sol[j] : a.ub;
               q.cols.add(c);
            }
            EngineSolver.Result full = EngineSolver.solve(q, null, null);
            if (full.x == null)
               return 0; // nothing completes it: the solution is dropped
            sol = full.x;
         }
         posted.add(sol);
         return 0;
      }
   }

   static int put(double v, Object out) {
      if (out instanceof int[])
         ((int[]) out)[0] = (int) v;
      else if (out instanceof long[])
         ((long[]) out)[0] = (long) v;
      else
         ((double[]) out)[0] = v;
      return 0;
   }

   // ------------------------------------------------------------ the binding's entry points

   /** The call of cbdata, or null (then the status went to the environment). */
   static Call call(long env, long cbdata) {
      Call c = Cplex.lookup(cbdata, Call.class);
      if (c != null && c.s().e.id == env)
         return c;
      Cplex.fail(Cplex.env(env), Cplex.BAD_ARG, "(no callback data)");
      return null;
   }

   static Call context(long ptr) {
      Call c = Cplex.lookup(ptr, Call.class);
      return c != null && c.ctx != 0 ? c : null;
   }

   static int info(long env, long cbdata, int what, Object out) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      if (what >= 127 && what <= 132) // the kappa statistics: quality measures 52 to 57
         return c.kappa(what - 75, out);
      Double v = c.info(what);
      return v == null ? c.fail(Cplex.BAD_ARG, "info " + what) : put(v, out);
   }

   static int nodeInfo(long env, long cbdata, long node, int what, Object out, boolean bySeq) {
      Call c = call(env, cbdata);
      return c == null ? Cplex.BAD_ARG : c.nodeInfo(bySeq ? c.bySeq(node) : c.node(node), what, out);
   }

   static int setNodeHandle(long env, long cbdata, long node, boolean current, Object h, Object[] old) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      EngineSolver.Node o = current ? c.n : c.node(node);
      if (o == null)
         return c.fail(Cplex.INDEX_RANGE, "no such node");
      NodeData d = c.data(o);
      if (old != null)
         old[0] = d.handle;
      d.handle = h;
      return 0;
   }

   static int incumbent(long env, long cbdata, double[] x, int begin, int end) {
      Call c = call(env, cbdata);
      return c == null ? Cplex.BAD_ARG : c.copy(c.s().r.x, x, begin, end);
   }

   /** The point of the node LP when a callback solved it, else the call's point. */
   static int nodeX(long env, long cbdata, double[] x, int begin, int end) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      boolean own = c.lp != null && c.lp.sol != null && c.lp.sol.r.x != null;
      return c.copy(own ? c.lp.sol.r.x : c.x, x, begin, end);
   }

   static int nodeLp(long env, long cbdata, long[] lp) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      if (c.n == null)
         return c.fail(Cplex.BAD_ARG, "no node here");
      lp[0] = c.nodeLp().id;
      return 0;
   }

   static int cut(long env, long cbdata, int nzcnt, double rhs, byte sense, int[] ind, double[] val,
                  boolean local) {
      Call c = call(env, cbdata);
      return c == null ? Cplex.BAD_ARG
         : c.cut(1, nzcnt, new double[] {rhs}, new byte[] {sense}, new int[] {0}, ind, val, local);
   }

   /** The rows of proposed branch which; 1207 when space is short of the non-zeros. */
   static int branchRows(long env, long cbdata, int which, int[] cnt, int[] nzcnt, double[] rhs,
                         byte[] sense, int[] beg, int[] ind, double[] val, int space, int[] surplus) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      if (which < 0 || which >= c.proposed.size())
         return c.fail(Cplex.INDEX_RANGE, "branch " + which);
      List<EngineProblem.Row> rows = c.proposed.get(which).rows;
      int nz = 0;
      for (EngineProblem.Row row : rows)
         nz += row.coef.size();
      cnt[0] = rows.size();
      nzcnt[0] = nz;
      surplus[0] = space - nz;
      if (space < nz)
         return Cplex.NO_SPACE;
      int k = 0;
      for (int i = 0; i < rows.size(); i++) {
         EngineProblem.Row row = rows.get(i);
         rhs[i] = row.rhs;
         sense[i] = (byte) row.sense;
         beg[i] = k;
         for (Map.Entry<Integer, Double> t : row.coef.entrySet()) {
            ind[k] = t.getKey();
            val[k++] = t.getValue();
         }
      }
      return 0;
   }

   static int branch(long env, long cbdata, int cnt, int[] ind, byte[] lu, double[] bd, int rcnt,
                     int nzcnt, double[] rhs, byte[] sense, int[] beg, int[] rind, double[] rval,
                     double est, Object handle, long[] seq) {
      Call c = call(env, cbdata);
      return c == null ? Cplex.BAD_ARG
         : c.branch(cnt, ind, lu, bd, rcnt, nzcnt, rhs, sense, beg, rind, rval, est, handle, seq, c.made);
   }

   /** The proposed branch num, made with the user's handle. */
   static int branchAsProposed(long env, long cbdata, int num, Object handle, long[] seq) {
      Call c = call(env, cbdata);
      if (c == null)
         return Cplex.BAD_ARG;
      if (num < 0 || num >= c.proposed.size())
         return c.fail(Cplex.INDEX_RANGE, "branch " + num);
      EngineSolver.Child a = c.proposed.get(num), k = new EngineSolver.Child();
      k.idx.addAll(a.idx);
      k.lu.addAll(a.lu);
      k.bd.addAll(a.bd);
      k.rows.addAll(a.rows);
      k.estimate = a.estimate;
      k.kind = a.kind;
      k.set = a.set;
      return c.made(k, handle, seq, c.made);
   }

   /** The stand-in does not presolve: every column and row stands for itself. */
   static int prestat(long env, long lp, int[] prestat, int[] pcstat, int[] prstat, int[] ocstat,
                      int[] orstat) {
      Cplex.Prob pr = Cplex.prob(env, lp);
      if (pr == null)
         return Cplex.badHandle(env);
      if (prestat != null)
         prestat[0] = 0;
      for (int[] a : new int[][] {pcstat, ocstat, prstat, orstat})
         if (a != null)
            for (int j = 0; j < (a == pcstat || a == ocstat ? pr.ncols() : pr.nrows()); j++)
               a[j] = j;
      return 0;
   }

   /** Calls the tuning callback of e with the progress made (0 to 1); true: stop tuning. */
   static boolean tuning(Cplex.Env e, double progress) {
      EngineCallbacks s = new EngineCallbacks(e, null, null, 0);
      Cplex.TuningCallbackFunction f = (Cplex.TuningCallbackFunction) s.reg.fn[TUNING];
      if (!s.on || f == null)
         return false;
      Call c = s.new Call(null, null, 0);
      c.progress = progress;
      s.run(c, null, h -> f.callIt(e.id, h, 0, s.reg.handle[TUNING]));
      return s.stop;
   }

   // ------------------------------------------------------------ the generic callback's functions

   static int ctxInfo(long ptr, int what, Object out) {
      Call c = context(ptr);
      return c == null ? Cplex.BAD_ARG : c.genericInfo(what, out);
   }

   static int ctxAbort(long ptr) {
      Call c = context(ptr);
      if (c == null)
         return Cplex.BAD_ARG;
      c.s().stop = true;
      return 0;
   }

   static int candidate(long ptr, double[] x, int begin, int end, double[] obj, boolean ray) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(CANDIDATE);
      if (st != 0)
         return st;
      if (ray) // the stand-in offers no unbounded candidates
         return c.fail(Cplex.NO_SOLN, "no ray");
      if (obj != null)
         obj[0] = c.obj;
      return c.copy(c.x, x, begin, end);
   }

   /** Whether the candidate is a point (1) or a ray (0): always a point here. */
   static int candidateIs(long ptr, int[] out, boolean ray) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(CANDIDATE);
      if (st == 0)
         out[0] = ray ? 0 : 1;
      return st;
   }

   static int relaxation(long ptr, double[] x, int begin, int end, double[] obj) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      if (st != 0)
         return st;
      if (obj != null)
         obj[0] = c.obj;
      return c.copy(c.x, x, begin, end);
   }

   /** The relaxation of the node was solved to optimality (1) before the context is called. */
   static int relaxationStatus(long ptr, int[] status) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      if (st == 0)
         status[0] = 1;
      return st;
   }

   static int ctxIncumbent(long ptr, double[] x, int begin, int end, double[] obj) {
      Call c = context(ptr);
      if (c == null)
         return Cplex.BAD_ARG;
      EngineSolver.Result r = c.s().r;
      if (obj != null && r.x != null)
         obj[0] = r.objective;
      return c.copy(r.x, x, begin, end);
   }

   /** Local (the node's, where there is one) or global bounds. */
   static int bounds(long ptr, double[] out, int begin, int end, boolean local, boolean upper) {
      Call c = context(ptr);
      if (c == null)
         return Cplex.BAD_ARG;
      if (local && c.n != null)
         return c.copy(upper ? c.n.ub : c.n.lb, out, begin, end);
      EngineProblem p = c.s().p;
      double[] b = new double[p.cols.size()];
      for (int j = 0; j < b.length; j++) {
         EngineProblem.Col col = p.cols.get(j);
         b[j] = upper ? (col.type == 'B' ? Math.min(col.ub, 1) : col.ub)
                      : (col.type == 'B' ? Math.max(col.lb, 0) : col.lb);
      }
      return c.copy(b, out, begin, end);
   }

   static int postSolution(long ptr, int cnt, int[] ind, double[] val, int strategy) {
      Call c = context(ptr);
      return c == null ? Cplex.BAD_ARG : c.post(cnt, ind, val, strategy);
   }

   static int reject(long ptr, int rcnt, int nzcnt, double[] rhs, byte[] sense, int[] beg,
                     int[] ind, double[] val, boolean local) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(CANDIDATE);
      if (st != 0)
         return st;
      c.reject = true;
      return c.cut(rcnt, nzcnt, rhs, sense, beg, ind, val, local);
   }

   static int userCuts(long ptr, int rcnt, int nzcnt, double[] rhs, byte[] sense, int[] beg,
                       int[] ind, double[] val, int[] local) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      for (int i = 0; i < rcnt && st == 0; i++) {
         int end = i + 1 < rcnt ? beg[i + 1] : nzcnt;
         int[] ri = java.util.Arrays.copyOfRange(ind, beg[i], end);
         double[] rv = java.util.Arrays.copyOfRange(val, beg[i], end);
         st = c.cut(1, end - beg[i], new double[] {rhs[i]}, new byte[] {sense[i]}, new int[] {0},
                    ri, rv, local != null && local[i] != 0);
      }
      return st;
   }

   /** Prunes the current node: nothing below it can improve (its bound becomes infinite). */
   static int prune(long ptr) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      if (st == 0) {
         c.s().pruned = true;
         c.n.bnd = Double.POSITIVE_INFINITY;
      }
      return st;
   }

   static int exitCutLoop(long ptr) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      if (st == 0)
         c.s().exitLoop = true;
      return st;
   }

   /** A child of the current node; the node then branches only into the children made so. */
   static int makeBranch(long ptr, int cnt, int[] ind, byte[] lu, double[] bd, int rcnt, int nzcnt,
                         double[] rhs, byte[] sense, int[] beg, int[] rind, double[] rval, double est,
                         long[] seq) {
      Call c = context(ptr);
      int st = c == null ? Cplex.BAD_ARG : c.in(RELAXATION);
      if (st != 0)
         return st;
      EngineCallbacks s = c.s();
      ArrayList<EngineSolver.Child> to = s.branches != null ? s.branches : new ArrayList<>();
      st = c.branch(cnt, ind, lu, bd, rcnt, nzcnt, rhs, sense, beg, rind, rval, est, null, seq, to);
      if (st == 0)
         s.branches = to;
      return st;
   }
}
