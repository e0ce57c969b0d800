// Part of the engine stand-in (not the real engine): the optimizer behind the stand-in binding Cplex.

package ilog.cplex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in (not the real engine): solves an {@link EngineProblem} with the
 * served library ojAlgo (linear and convex quadratic relaxations) and a plain branch and bound of
 * its own for integer, semi-continuous, SOS, indicator and general constraints; convex quadratic
 * constraints by a cutting-plane loop of linearizations.
 *
 * <p>Conventions of the results (all in the problem's own objective sense):
 * <ul>
 * <li>dj = g - A^T pi, where g = c (+ Qx for a quadratic objective) and A the linear rows.
 * <li>Minimization: pi_i &gt;= 0 on active 'G' rows (and on 'R' rows at their lower end),
 *     pi_i &lt;= 0 on active 'L' rows (and 'R' rows at their upper end), free on 'E' rows, 0 on
 *     rows that are not active; dj_j &gt;= 0 at a lower bound, &lt;= 0 at an upper bound, 0 between.
 *     Maximization: all those signs are reversed.
 * <li>slack_i = rhs_i - a_i.x for every row ('R' rows too); qcslack_k = rhs_k - (lin + quad)(x).
 * <li>Basis status codes (cstat per column, rstat per row): 0 at lower, 1 basic, 2 at upper,
 *     3 free nonbasic / superbasic. A row is "at lower" when it is active at rhs ('L', 'G', 'E'
 *     rows, 'R' rows at rhs), "at upper" when an 'R' row is active at its other end.
 * </ul>
 */
final class EngineSolver {
   private EngineSolver() {}

   static final double INF = EngineProblem.INF;

   /** Final status of a solve. */
   enum Status {
      OPTIMAL,            // LP/QP optimal, or MIP search completed
      OPTIMAL_TOL,        // MIP stopped because the gap tolerance was met
      INFEASIBLE,
      UNBOUNDED,
      INF_OR_UNBD,
      ABORTED_FEAS,       // aborted by the hooks, a feasible solution exists
      ABORTED_INFEAS,     // aborted by the hooks, no feasible solution
      TIME_LIMIT_FEAS,
      TIME_LIMIT_INFEAS,
      NODE_LIMIT_FEAS,
      NODE_LIMIT_INFEAS,
      SOL_LIMIT,          // the limit on the number of improving solutions was reached
      POPULATE_LIMIT,     // populate: the requested number of solutions was reached
      OPTIMAL_POPULATED,  // populate: every solution within the pool gaps was enumerated
      NUM_ERROR           // the relaxation solver failed
   }

   /** Solve settings (public fields with defaults). */
   static final class Settings {
      public double timeLimit = 1e75;         // seconds
      public long nodeLimit = Long.MAX_VALUE;
      public long solutionLimit = Long.MAX_VALUE; // improving MIP solutions
      public double relGap = 1e-4;
      public double absGap = 1e-6;
      public double intTol = 1e-5;
      public double feasTol = 1e-6;
      /** Minimization: only solutions with objective below upperCutoff; maximization: above lowerCutoff. */
      public double upperCutoff = 1e75, lowerCutoff = -1e75;
      /** A starting point of a continuous solve: the root counts its iterations from it instead of the lower bounds. */
      public double[] start;
      /** true: depth-first node selection; false: best bound first. */
      public boolean depthFirst = false;
      /** true: solve the continuous relaxation only (integrality, SOS, indicators, general constraints dropped). */
      public boolean relax = false;
      /** Cutting-plane rounds at one node (linearizations of quadratic constraints, user cuts). */
      public int qcRounds = 200;
      /** Populate: collect up to populateLimit solutions within the pool gaps of the best one. */
      public boolean populate = false;
      public int populateLimit = 20;
      public double poolAbsGap = 1e75, poolRelGap = 1e75;
   }

   /** A feasible solution found. */
   static final class Solution {
      public double[] x;
      public double obj;
   }

   /**
    * A node of the branch and bound: the bounds of the columns and the rows added in its subtree.
    * Objective values are in the problem's sense with the offset included.
    */
   static final class Node {
      public long id;               // sequence number (0: root)
      public int depth;
      public double[] lb, ub;       // column bounds at this node
      public final ArrayList<EngineProblem.Row> rows = new ArrayList<>(); // local rows of this subtree
      public double estimate;       // estimate given by the branching (default: the parent's objective; NaN at the root)
      public double objective = Double.NaN; // relaxation objective (after solving)
      public double[] x;            // relaxation solution (after solving), null before
      public Object data;           // the hooks' own data of the node
      double bnd;                   // lower bound in minimization form (parent's, then own)
   }

   /** One child of a branching: bound changes (column, 'L' lower / 'U' upper / 'B' both, value) and rows to add. */
   static final class Child {
      public final ArrayList<Integer> idx = new ArrayList<>();
      public final ArrayList<Character> lu = new ArrayList<>();
      public final ArrayList<Double> bd = new ArrayList<>();
      public final ArrayList<EngineProblem.Row> rows = new ArrayList<>();
      public double estimate = Double.NaN; // NaN: the parent's objective
      public Object data;
      public char kind = 'A';              // what is branched on: '0' a column, '1'/'2' an SOS of that type, 'A' other
      public int set = -1;                 // the index of that SOS in EngineProblem.soss
   }

   /**
    * What the binding can do at the branch-and-bound nodes. Every method has a no-op default.
    * Only abort is called for continuous problems (once more after the problem was solved);
    * while a MIP start is completed only abort, lazy and acceptIncumbent (source "start") are
    * called.
    */
   interface Hooks {
      /** Polled before each node and each MIP start: true stops the solve. */
      default boolean abort(Result r) { return false; }

      /** Chooses the next open node to process: an index into open, or -1 for the default choice. */
      default int selectNode(Result r, List<Node> open) { return -1; }

      /** Called when a node is about to be solved; false stops the solve (aborted) with the node left open. */
      default boolean nodeStart(Result r, Node n) { return true; }

      /** The relaxation of node n over rows, solved by the hooks, or null to let the solver solve it. */
      default EngineSolverLP.Rel relax(Result r, Node n, List<EngineProblem.Row> rows) { return null; }

      /**
       * User cuts at a node whose relaxation solution is n.x: rows to add (global) that cut it off.
       * Local cuts (for the subtree of n only) may be appended to n.rows. The node is solved again
       * when a returned or appended row cuts n.x off.
       */
      default List<EngineProblem.Row> cuts(Result r, Node n) { return null; }

      /**
       * A candidate solution that satisfies integrality and the problem's rows (including the
       * problem's lazy rows; n is null for a heuristic or start solution): return rows (lazy
       * constraints, global) to reject it; they are added and the node solved again (when none
       * cuts x off, the candidate is just rejected). null or empty to go on. Rows for the
       * subtree of n only may be appended to n.rows, with the same effect.
       */
      default List<EngineProblem.Row> lazy(Result r, Node n, double[] x, double obj) { return null; }

      /**
       * A candidate new incumbent (from a node, a heuristic or a start; n may be null): false
       * rejects it.
       */
      default boolean acceptIncumbent(Result r, Node n, double[] x, double obj, String source) { return true; }

      /**
       * Branching at node n: proposed are the children the solver would create. Return null to
       * keep them, another list to replace them (an empty list prunes the node).
       */
      default List<Child> branch(Result r, Node n, List<Child> proposed) { return null; }

      /** A heuristic at node n (after its relaxation): a full solution vector to try, or null. */
      default double[] heuristic(Result r, Node n) { return null; }
   }

   /** The outcome of a solve; also the live progress information handed to the hooks. */
   static final class Result {
      public Status status = Status.NUM_ERROR;
      public boolean mip;                       // solved by branch and bound
      public boolean primalFeasible, dualFeasible;
      public double objective = Double.NaN;     // objective of x, offset included
      public double[] x;                        // columns
      public double[] pi;                       // row duals
      public double[] dj;                       // reduced costs
      public double[] slack;                    // per row: rhs - a.x
      public double[] qcslack;                  // per quadratic constraint: rhs - q(x)
      public double[] qcpi;                     // per quadratic constraint: its multiplier, signed as pi (with the duals)
      public int[] cstat, rstat;                // basis statuses (codes above), null when not available
      public double[] ray;                      // unbounded LP/QP: a direction of unbounded improvement (x: a feasible point)
      public double[] farkas;                   // infeasible LP/QP: row multipliers proving infeasibility (see EngineSolverLP.farkas)
      public long iterations;                   // per relaxation solved, the columns moved off their lower bound, or off Settings.start (least pivots)
      public long nodes;                        // nodes processed after the root (0: solved at the root)
      public long nodesLeft;                    // open nodes
      public long incumbentNode = -1;           // node count when the incumbent was found
      public double bestBound = Double.NaN;     // best bound on the objective (offset included)
      public final ArrayList<Solution> solutions = new ArrayList<>(); // feasible solutions, in the order found
      public final long startNanos = System.nanoTime();

      /** Seconds since the start of the solve. */
      public double elapsed() { return (System.nanoTime() - startNanos) * 1e-9; }

      /** Relative MIP gap |best - bound| / (1e-10 + |best|), or 1e75 without an incumbent. */
      public double gap() {
         if (x == null || Double.isNaN(bestBound)) return 1e75;
         return Math.abs(objective - bestBound) / (1e-10 + Math.abs(objective));
      }
   }

   private static final Hooks NO_HOOKS = new Hooks() {};
   private static final double BOX = 1e7;

   /** Solves p with settings s (null: defaults) and hooks h (null: none). */
   static Result solve(EngineProblem p, Settings s, Hooks h) {
      Search c = new Search(p, s == null ? new Settings() : s, h == null ? NO_HOOKS : h);
      c.run();
      return c.r;
   }

   /** The state of one solve. Internally objectives are in minimization form: sign * objective. */
   private static final class Search {
      final EngineProblem p;
      final Settings s;
      final Hooks h;
      final Result r = new Result();
      final int n;
      final double sign;
      final boolean mip;
      final double[] lb0, ub0, scLb;
      final ArrayList<EngineProblem.Row> pool = new ArrayList<>(); // cuts, lazy rows and linearizations added
      final boolean[] lazyIn, cutIn;
      final ArrayList<EngineProblem.Row> gcRows = new ArrayList<>();
      final java.util.IdentityHashMap<EngineProblem.Row, EngineProblem.QC> cutOf = new java.util.IdentityHashMap<>();
      final double cutoff;
      ArrayList<Node> open = new ArrayList<>();
      double incMin = Double.POSITIVE_INFINITY, gapMin = Double.POSITIVE_INFINITY;
      long processed, nextId, improving, found;
      char stop;              // 'A' abort, 'T' time, 'N' nodes, 'S' solutions, 'P' populate limit, 'G' gap
      boolean unbounded, numError, prunedByGap, inStart, qcBox, infeasibleRoot;
      double[] unbX;
      List<EngineProblem.Row> lastRows;
      double[] lastLb, lastUb;

      Search(EngineProblem p, Settings s, Hooks h) {
         this.p = p; this.s = s; this.h = h;
         n = p.cols.size();
         sign = p.objsen < 0 ? -1 : 1;
         mip = !s.relax && p.isMIP();
         r.mip = mip;
         lb0 = new double[n]; ub0 = new double[n]; scLb = new double[n];
         for (int j = 0; j < n; j++) {
            EngineProblem.Col c = p.cols.get(j);
            double l = c.lb, u = c.ub;
            if (c.type == 'B') { l = Math.max(l, 0); u = Math.min(u, 1); }
            if ((c.type == 'S' || c.type == 'N') && l > 0) { scLb[j] = l; l = 0; }
            if ((c.type == 'S' || c.type == 'N') && u < 0) u = 0;
            lb0[j] = l; ub0[j] = u;
         }
         lazyIn = new boolean[p.lazy.size()];
         cutIn = new boolean[p.userCuts.size()];
         cutoff = sign > 0 ? s.upperCutoff : -s.lowerCutoff;
         if (mip) gcRelaxation();
      }

      boolean isInt(int j) {
         char t = p.cols.get(j).type;
         return !s.relax && (t == 'I' || t == 'B' || t == 'N');
      }

      double tol(double v) { return s.feasTol * Math.max(1, Math.abs(v)); }

      // ------------------------------------------------------------ main loop

      void run() {
         Node root = new Node();
         root.id = nextId++;
         root.lb = lb0.clone(); root.ub = ub0.clone();
         root.bnd = Double.NEGATIVE_INFINITY;
         root.estimate = Double.NaN;
         if (mip) mipStarts();
         if (stop == 0) open.add(root);
         while (!open.isEmpty() && stop == 0 && !unbounded) {
            updateProgress();
            if (h.abort(r)) { stop = 'A'; break; }
            if (r.elapsed() >= s.timeLimit) { stop = 'T'; break; }
            if (processed > 0 && processed - 1 >= s.nodeLimit) { stop = 'N'; break; }
            if (x() != null && !s.populate && open.size() > 0) {
               double b = bound(), gap = incMin - b;
               if (gap <= s.absGap || gap <= s.relGap * Math.abs(incMin)) { stop = 'G'; break; }
            }
            Node nd = select();
            if (mip && !h.nodeStart(r, nd)) { open.add(nd); stop = 'A'; break; }
            processed++;
            process(nd);
            if (improving >= s.solutionLimit && stop == 0) stop = 'S';
            if (s.populate && found >= s.populateLimit && stop == 0) stop = 'P';
         }
         if (!mip && stop == 0 && h.abort(r)) stop = 'A';
         updateProgress();
         finish();
      }

      double[] x() { return r.x; }

      /** Lower bound (minimization form) over the open nodes and the incumbent. */
      double bound() {
         double b = Math.min(incMin, gapMin);
         for (Node o : open)
            b = Math.min(b, o.bnd);
         return b;
      }

      void updateProgress() {
         r.nodes = Math.max(0, processed - 1);
         r.nodesLeft = open.size();
         double b = bound();
         r.bestBound = b == Double.POSITIVE_INFINITY ? Double.NaN
                     : b == Double.NEGATIVE_INFINITY ? -sign * 1e75 : sign * b + p.objoffset;
      }

      Node select() {
         int k = -1;
         if (mip && !inStart) k = h.selectNode(r, open);
         if (k < 0 || k >= open.size()) {
            // Only depth-first or best-bound selection happens here, and Node.estimate is kept but
            // never used to choose; CPLEX can also select nodes by best estimate.
            if (s.depthFirst || inStart) k = open.size() - 1;
            else {
               k = 0;
               for (int i = 1; i < open.size(); i++) {
                  Node a = open.get(i), b = open.get(k);
                  if (a.bnd < b.bnd || (a.bnd == b.bnd && a.id > b.id)) k = i;
               }
            }
         }
         return open.remove(k);
      }

      /** Nodes with a bound at or above this are pruned (minimization form). */
      double pruneLimit() {
         double lim = cutoff;
         if (x() != null) {
            if (s.populate) lim = Math.min(lim, incMin + Math.min(s.poolAbsGap, s.poolRelGap * Math.abs(incMin))
                                                + 1e-9 * (1 + Math.abs(incMin)));
            else lim = Math.min(lim, incMin - 1e-9 * (1 + Math.abs(incMin)));
         }
         return lim;
      }

      /** As pruneLimit, with the gap tolerances (a node pruned only by them makes the result "within tolerance"). */
      boolean prune(double bnd) {
         if (!mip) return false;
         double lim = pruneLimit();
         if (bnd >= lim) return true;
         if (x() != null && !s.populate
             && (incMin - bnd <= s.absGap || incMin - bnd <= s.relGap * Math.abs(incMin))) {
            prunedByGap = true;
            gapMin = Math.min(gapMin, bnd);
            return true;
         }
         return false;
      }

      // ------------------------------------------------------------ one node

      List<EngineProblem.Row> rowsFor(Node nd) {
         ArrayList<EngineProblem.Row> rows = new ArrayList<>(p.rows);
         rows.addAll(pool);
         if (mip) {
            rows.addAll(gcRows);
            rows.addAll(nd.rows);
            derivedRows(nd, rows);
         }
         return rows;
      }

      void process(Node nd) {
         boolean hooks = mip && !inStart;
         if (prune(nd.bnd)) return;
         int rounds = 0;
         while (true) {
            List<EngineProblem.Row> rows = rowsFor(nd);
            EngineSolverLP.Rel rel = hooks ? h.relax(r, nd, rows) : null;
            if (rel == null) rel = EngineSolverLP.solve(p, sign, nd.lb, nd.ub, rows, s.timeLimit - r.elapsed());
            if (rel.x != null && rel.state == 'O') r.iterations += moves(rel.x, nd.id == 0 && s.start != null ? s.start : nd.lb);
            if (rel.state == 'I') {
               if (nd.id == 0) infeasibleRoot = true;
               return;
            }
            if (rel.state == 'U') {
               // cutting planes and branching on constraints the relaxation leaves out go on in a large box
               if (!qcBox && (!p.qcs.isEmpty() || (mip && (!p.gcs.isEmpty() || !p.inds.isEmpty())))) {
                  // Bounds are clipped to plus or minus 1e7 so that cutting planes and branching
                  // can go on, and finish reports an incumbent touching that box as unbounded;
                  // CPLEX puts no such box on the columns.
                  qcBox = true;
                  for (double[] a : new double[][] {nd.lb, lb0}) for (int j = 0; j < n; j++) a[j] = Math.max(a[j], -BOX);
                  for (double[] a : new double[][] {nd.ub, ub0}) for (int j = 0; j < n; j++) a[j] = Math.min(a[j], BOX);
                  for (Node o : open) {
                     for (int j = 0; j < n; j++) { o.lb[j] = Math.max(o.lb[j], -BOX); o.ub[j] = Math.min(o.ub[j], BOX); }
                  }
                  continue;
               }
               unbounded = true;
               unbX = rel.x;
               lastRows = rows; lastLb = nd.lb; lastUb = nd.ub;
               return;
            }
            if (rel.state == 'T') { stop = 'T'; open.add(nd); return; }
            if (rel.state != 'O') { numError = true; return; }
            nd.x = rel.x;
            nd.bnd = Math.max(nd.bnd, rel.obj);
            nd.objective = sign * rel.obj + p.objoffset;
            if (!mip) { lastRows = rows; lastLb = nd.lb; lastUb = nd.ub; }
            if (prune(rel.obj)) return;
            if (rounds < s.qcRounds) {
               int local = nd.rows.size();
               // The only cuts added are linearizations of quadratic constraints and the user's
               // cuts; CPLEX also generates cuts of its own at the nodes.
               boolean again = qcCuts(rel.x);
               if (mip) again |= addViolated(p.userCuts, cutIn, rel.x) > 0;
               if (hooks) again |= added(h.cuts(r, nd), nd, local, rel.x);
               if (again) { rounds++; continue; }
            }
            // No heuristic of the solver's own runs here, only the user's; CPLEX runs its own
            // heuristics as well.
            if (hooks) {
               double[] hx = h.heuristic(r, nd);
               if (hx != null) tryFull(hx, "heuristic");
               if (prune(nd.bnd)) return;
            }
            List<Child> kids = mip ? violation(nd, rel.x) : null;
            if (kids == null) {
               if (addViolated(p.lazy, lazyIn, rel.x) > 0) continue;
               if (mip && !qcOk(rel.x)) { numError = true; return; }
               if (mip) {
                  int local = nd.rows.size();
                  List<EngineProblem.Row> ls = h.lazy(r, nd, rel.x, nd.objective);
                  if ((ls != null && !ls.isEmpty()) || nd.rows.size() > local) {
                     if (added(ls, nd, local, rel.x)) continue;
                     kids = enumerate(nd, rel.x);
                  }
               }
               if (kids == null) {
                  if (!p.qcs.isEmpty()) {
                     polish(nd, rel, rows);
                     nd.objective = sign * rel.obj + p.objoffset;
                  }
                  boolean acc = candidate(nd, rel.x, rel.obj, inStart ? "start" : "node");
                  if (!mip) return;
                  if (acc && !s.populate) return;
                  kids = enumerate(nd, rel.x);
               }
            }
            if (hooks) {
               List<Child> o = h.branch(r, nd, kids);
               if (o != null) kids = o;
            }
            for (int i = kids.size() - 1; i >= 0; i--) // the first child is taken first in a dive
               open.add(child(nd, kids.get(i)));
            return;
         }
      }

      static long moves(double[] x, double[] lb) {
         long k = 0;
         for (int j = 0; j < x.length; j++)
            if (Math.abs(x[j] - (EngineSolverLP.fin(lb[j]) ? lb[j] : 0)) > 1e-9) k++;
         return k;
      }

      Node child(Node nd, Child c) {
         Node k = new Node();
         k.id = nextId++;
         k.depth = nd.depth + 1;
         k.lb = nd.lb.clone(); k.ub = nd.ub.clone();
         k.rows.addAll(nd.rows);
         k.rows.addAll(c.rows);
         for (int i = 0; i < c.idx.size(); i++) {
            int j = c.idx.get(i);
            char t = c.lu.get(i);
            double v = c.bd.get(i);
            if (t == 'L' || t == 'B') k.lb[j] = v;
            if (t == 'U' || t == 'B') k.ub[j] = v;
         }
         k.bnd = nd.bnd;
         k.estimate = Double.isNaN(c.estimate) ? nd.objective : c.estimate;
         k.data = c.data;
         return k;
      }

      Child kid(double est, Object... changes) {
         Child c = new Child();
         c.estimate = est;
         for (int i = 0; i < changes.length; i += 3) {
            c.idx.add((Integer) changes[i]);
            c.lu.add((Character) changes[i + 1]);
            c.bd.add((Double) changes[i + 2]);
         }
         return c;
      }

      // ------------------------------------------------------------ incumbents

      /** A solution that satisfies everything: offers it as incumbent; false when rejected. */
      boolean candidate(Node nd, double[] x, double objMin, String source) {
         double obj = sign * objMin + p.objoffset;
         if (s.populate) {
            for (Solution o : r.solutions)
               if (same(o.x, x)) return true;
            if (objMin >= pruneLimit()) return true;
         } else if ((mip && objMin >= cutoff) || objMin >= incMin - 1e-9 * (1 + Math.abs(incMin))) return true;
         if (mip && !h.acceptIncumbent(r, nd, x, obj, source)) return false;
         Solution so = new Solution();
         so.x = x.clone();
         so.obj = obj;
         r.solutions.add(so);
         found++;
         if (objMin < incMin) {
            incMin = objMin;
            r.x = so.x;
            r.objective = obj;
            r.incumbentNode = r.nodes;
            improving++;
            open.removeIf(o -> prune(o.bnd));
         }
         return true;
      }

      static boolean same(double[] a, double[] b) {
         for (int j = 0; j < a.length; j++)
            if (Math.abs(a[j] - b[j]) > 1e-6 * (1 + Math.abs(a[j]))) return false;
         return true;
      }

      /** A full solution vector from a heuristic or a start: checked, then offered. */
      void tryFull(double[] x, String source) {
         if (x.length != n || !feasible(x)) return;
         List<EngineProblem.Row> ls = mip ? h.lazy(r, null, x, sign * EngineSolverLP.objMin(p, sign, x) + p.objoffset) : null;
         if (ls != null && !ls.isEmpty()) { pool.addAll(ls); return; }
         candidate(null, x, EngineSolverLP.objMin(p, sign, x), source);
      }

      boolean feasible(double[] x) {
         for (int j = 0; j < n; j++) {
            double l = lb0[j], u = ub0[j], v = x[j];
            if (v < l - tol(l) || v > u + tol(u)) return false;
            if (scLb[j] > 0 && !s.relax && Math.abs(v) > s.feasTol && v < scLb[j] - tol(scLb[j])) return false;
            if (isInt(j) && Math.abs(v - Math.rint(v)) > s.intTol) return false;
         }
         for (List<EngineProblem.Row> rs : List.of(p.rows, p.lazy, pool))
            for (EngineProblem.Row row : rs)
               if (violated(row, x)) return false;
         if (!qcOk(x)) return false;
         if (!mip) return true;
         Node root = new Node();
         root.lb = lb0; root.ub = ub0;
         return violation(root, x) == null;
      }

      boolean violated(EngineProblem.Row row, double[] x) {
         double a = EngineSolverLP.dot(row, x), l = EngineSolverLP.lo(row), u = EngineSolverLP.hi(row);
         return (EngineSolverLP.fin(l) && a < l - tol(l)) || (EngineSolverLP.fin(u) && a > u + tol(u));
      }

      /** Adds those of rows (lazy rows, user cuts) not in yet that x violates; returns how many. */
      int addViolated(List<EngineProblem.Row> rows, boolean[] in, double[] x) {
         int k = 0;
         for (int i = 0; i < in.length; i++)
            if (!in[i] && violated(rows.get(i), x)) { in[i] = true; pool.add(rows.get(i)); k++; }
         return k;
      }

      /** Adds rows (null: none) to the pool; whether they or nd's rows from local on cut x off. */
      boolean added(List<EngineProblem.Row> rows, Node nd, int local, double[] x) {
         boolean cut = false;
         if (rows != null)
            for (EngineProblem.Row c : rows) { pool.add(c); cut |= violated(c, x); }
         for (int i = local; i < nd.rows.size(); i++) cut |= violated(nd.rows.get(i), x);
         return cut;
      }

      /** MIP starts: the given discrete values are fixed and the rest completed by a short dive. */
      void mipStarts() {
         for (EngineProblem.MIPStart ms : p.mipStarts) {
            if (h.abort(r)) { stop = 'A'; return; }
            if (ms.idx == null) continue;
            boolean[] given = new boolean[n];
            double[] x = new double[n];
            for (int k = 0; k < ms.idx.length; k++)
               if (ms.idx[k] >= 0 && ms.idx[k] < n) { given[ms.idx[k]] = true; x[ms.idx[k]] = ms.val[k]; }
            boolean complete = true;
            for (boolean g : given) complete &= g;
            if (complete && (ms.effort == 1 || ms.effort == 5)) {
               if (ms.effort == 5) candidate(null, x, EngineSolverLP.objMin(p, sign, x), "start");
               else tryFull(x, "start");
               continue;
            }
            Node nd = new Node();
            nd.id = -1;
            nd.lb = lb0.clone(); nd.ub = ub0.clone();
            nd.bnd = Double.NEGATIVE_INFINITY;
            for (int j = 0; j < n; j++) {
               if (!given[j]) continue;
               double v = isInt(j) ? Math.rint(x[j]) : x[j];
               if (isInt(j) || ms.effort == 1 || (scLb[j] > 0 && v == 0)) { nd.lb[j] = v; nd.ub[j] = v; }
            }
            ArrayList<Node> saved = open;
            open = new ArrayList<>();
            open.add(nd);
            inStart = true;
            // With effort 2 one node is processed, with the given integer values fixed; every
            // other effort that gets here has at most 100 nodes to find a solution. CPLEX solves a
            // sub-MIP for effort 3 (solve MIP) and tries to repair an infeasible start for effort
            // 4 (repair), so neither is done in this stub.
            long before = found, limit = ms.effort == 2 ? 1 : 100;
            for (long k = 0; k < limit && !open.isEmpty() && found == before && stop == 0 && !unbounded; k++)
               process(select());
            inStart = false;
            open = saved;
            if (stop == 'T') stop = 0;
            unbounded = false;
         }
      }

      // ------------------------------------------------------------ what is violated, and how to branch

      /** Children that cut x off for the first violated requirement, or null when x satisfies them all. */
      List<Child> violation(Node nd, double[] x) {
         double est = nd.objective;
         // integrality: highest priority, then most fractional
         int best = -1;
         double bf = 0;
         int bp = Integer.MIN_VALUE;
         for (int j = 0; j < n; j++) {
            if (!isInt(j)) continue;
            double f = x[j] - Math.floor(x[j]);
            if (f <= s.intTol || f >= 1 - s.intTol) continue;
            int pr = p.priority != null && j < p.priority.length ? p.priority[j] : 0;
            double score = Math.min(f, 1 - f);
            // The branching column is the most fractional one among those of the highest priority;
            // CPLEX picks its branching variable by its variable selection parameter, which by
            // default leaves the choice to CPLEX.
            if (pr > bp || (pr == bp && score > bf)) { best = j; bf = score; bp = pr; }
         }
         if (best >= 0) {
            double v = x[best];
            int dir = p.direction != null && best < p.direction.length ? p.direction[best] : 0;
            Child down = kid(est, best, 'U', Math.floor(v)), up = kid(est, best, 'L', Math.ceil(v));
            down.kind = up.kind = '0';
            boolean upFirst = dir > 0 || (dir == 0 && v - Math.floor(v) >= 0.5);
            return upFirst ? List.of(up, down) : List.of(down, up);
         }
         // semi-continuous and semi-integer
         for (int j = 0; j < n; j++) {
            if (scLb[j] <= 0 || nd.lb[j] >= scLb[j] || nd.ub[j] <= 0) continue;
            if (x[j] > s.feasTol && x[j] < scLb[j] - tol(scLb[j])) {
               Child off = kid(est, j, 'U', 0.0), on = kid(est, j, 'L', scLb[j]);
               off.kind = on.kind = '0';
               return List.of(off, on);
            }
         }
         // special ordered sets
         for (int i = 0; i < p.soss.size(); i++) {
            List<Child> k = sosBranch(p.soss.get(i), nd, x, est);
            if (k != null) {
               for (Child c : k) { c.kind = p.soss.get(i).type == '2' ? '2' : '1'; c.set = i; }
               return k;
            }
         }
         // indicators
         for (EngineProblem.Indicator in : p.inds) {
            double a = in.complemented ? 0 : 1;
            int j = in.indvar;
            if ((in.dirs & 2) != 0 && Math.abs(x[j] - (1 - a)) <= s.intTol) {
               List<Child> k = EngineMip.offSide(p, in, nd.lb, nd.ub, x, s.feasTol, est);
               if (k != null) return k;
            }
            if ((in.dirs & 1) == 0 || Math.abs(x[j] - a) > s.intTol || (nd.lb[j] == a && nd.ub[j] == a)) continue;
            if (violated(in.row, x)) return List.of(kid(est, j, 'B', 1 - a), kid(est, j, 'B', a));
         }
         // general constraints
         for (EngineProblem.GC g : p.gcs) {
            List<Child> k = gcBranch(g, nd, x, est);
            if (k != null) return k;
         }
         return null;
      }

      List<Child> sosBranch(EngineProblem.SOS so, Node nd, double[] x, double est) {
         int len = so.idx.length;
         Integer[] ord = new Integer[len];
         for (int i = 0; i < len; i++) ord[i] = i;
         java.util.Arrays.sort(ord, (a, b) -> Double.compare(so.wt == null ? a : so.wt[a], so.wt == null ? b : so.wt[b]));
         int first = -1, last = -1, cnt = 0;
         double sw = 0, sx = 0;
         for (int i = 0; i < len; i++) {
            double v = Math.abs(x[so.idx[ord[i]]]);
            if (v <= s.feasTol) continue;
            if (first < 0) first = i;
            last = i;
            cnt++;
            sw += v * i; sx += v;
         }
         boolean two = so.type == '2';
         if (cnt <= 1 || (two && cnt == 2 && last == first + 1)) return null;
         int c = (int) Math.floor(sw / sx);
         Child a = new Child(), b = new Child();
         a.estimate = b.estimate = est;
         if (!two) { // a: zeros after c, b: zeros up to c, with first <= c < last
            c = Math.max(first, Math.min(last - 1, c));
            for (int i = 0; i < len; i++) zero(i > c ? a : b, so.idx[ord[i]]);
         } else {    // a: zeros before c, b: zeros after c, with first < c < last
            c = Math.max(first + 1, Math.min(last - 1, c));
            for (int i = 0; i < len; i++) {
               if (i < c) zero(a, so.idx[ord[i]]);
               if (i > c) zero(b, so.idx[ord[i]]);
            }
         }
         return List.of(a, b);
      }

      static void zero(Child c, int j) {
         c.idx.add(j); c.lu.add('B'); c.bd.add(0.0);
      }

      // ------------------------------------------------------------ general constraints

      static EngineProblem.Row row(char sense, double rhs, int[] idx, double[] val) {
         EngineProblem.Row r = new EngineProblem.Row();
         r.sense = sense;
         r.rhs = rhs;
         for (int i = 0; i < idx.length; i++)
            r.coef.merge(idx[i], val[i], Double::sum);
         return r;
      }

      /** Rows valid everywhere: res &gt;= |x|, res &gt;= every argument of a max, &lt;= of a min. */
      void gcRelaxation() {
         for (EngineProblem.GC g : p.gcs) {
            if (g.kind == 'A') {
               gcRows.add(row('G', 0, new int[] {g.resvar, g.vars[0]}, new double[] {1, -1}));
               gcRows.add(row('G', 0, new int[] {g.resvar, g.vars[0]}, new double[] {1, 1}));
            } else if (g.kind == 'M' || g.kind == 'm') {
               char sense = g.kind == 'M' ? 'G' : 'L';
               for (int v : g.vars)
                  if (v != g.resvar) gcRows.add(row(sense, 0, new int[] {g.resvar, v}, new double[] {1, -1}));
               if (EngineSolverLP.fin(g.constant)) gcRows.add(row(sense, g.constant, new int[] {g.resvar}, new double[] {1}));
            }
         }
      }

      /**
       * Rows that hold at this node because of its bounds: fixed indicators (their rows, or for the
       * other value of an equivalence the row's far side), signs of abs arguments, pieces.
       */
      void derivedRows(Node nd, List<EngineProblem.Row> rows) {
         for (EngineProblem.Indicator in : p.inds) {
            double a = in.complemented ? 0 : 1;
            if ((in.dirs & 1) != 0 && nd.lb[in.indvar] >= a - 1e-9 && nd.ub[in.indvar] <= a + 1e-9) rows.add(in.row);
            if ((in.dirs & 2) != 0 && nd.lb[in.indvar] >= 1 - a - 1e-9 && nd.ub[in.indvar] <= 1 - a + 1e-9 && in.row.sense != 'E')
               rows.add(EngineMip.beyond(in.row, in.row.sense == 'L' ? 'G' : 'L', EngineMip.margin(p, in.row, s.feasTol)));
         }
         for (EngineProblem.GC g : p.gcs) {
            if (g.kind == 'A') {
               int v = g.vars[0];
               double l = nd.lb[v], u = nd.ub[v];
               if (l >= 0) rows.add(row('L', 0, new int[] {g.resvar, v}, new double[] {1, -1}));
               else if (u <= 0) rows.add(row('L', 0, new int[] {g.resvar, v}, new double[] {1, 1}));
               else if (EngineSolverLP.fin(l) && EngineSolverLP.fin(u)) { // secant from above
                  double sl = (Math.abs(u) - Math.abs(l)) / (u - l);
                  rows.add(row('L', Math.abs(l) - sl * l, new int[] {g.resvar, v}, new double[] {1, -sl}));
               }
            } else if (g.kind == 'P') {
               int v = g.vars[0];
               double l = nd.lb[v], u = nd.ub[v];
               int k = piece(g, l, u);
               if (k != NONE && alternates(g, k, l).length == 0 && alternates(g, k, u).length == 0) {
                  double[] ln = line(g, k);
                  rows.add(row('E', ln[1], new int[] {g.resvar, v}, new double[] {1, -ln[0]}));
               }
               if (EngineSolverLP.fin(l) && EngineSolverLP.fin(u)) {
                  double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
                  ArrayList<Double> vals = new ArrayList<>();
                  for (double y : values(g, l)) vals.add(y);
                  for (double y : values(g, u)) vals.add(y);
                  for (int i = 0; i < g.bpx.length; i++)
                     if (g.bpx[i] > l && g.bpx[i] < u) vals.add(g.bpy[i]);
                  for (double y : vals) { lo = Math.min(lo, y); hi = Math.max(hi, y); }
                  EngineProblem.Row b = row('R', lo, new int[] {g.resvar}, new double[] {1});
                  b.rng = hi - lo;
                  rows.add(b);
               }
            }
         }
      }

      List<Child> gcBranch(EngineProblem.GC g, Node nd, double[] x, double est) {
         double res = x[g.resvar];
         if (g.kind == 'A') {
            int v = g.vars[0];
            if (Math.abs(res - Math.abs(x[v])) <= tol(res)) return null;
            return List.of(kid(est, v, 'L', 0.0), kid(est, v, 'U', 0.0));
         }
         if (g.kind == 'M' || g.kind == 'm') {
            boolean max = g.kind == 'M';
            double f = EngineSolverLP.fin(g.constant) ? g.constant : max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            for (int v : g.vars) f = max ? Math.max(f, x[v]) : Math.min(f, x[v]);
            if (Math.abs(res - f) <= tol(res)) return null;
            ArrayList<Child> kids = new ArrayList<>();
            for (int v : g.vars) {
               if (v == g.resvar) continue;
               Child c = kid(est);
               c.rows.add(row(max ? 'L' : 'G', 0, new int[] {g.resvar, v}, new double[] {1, -1}));
               kids.add(c);
            }
            if (EngineSolverLP.fin(g.constant)) kids.add(kid(est, g.resvar, max ? 'U' : 'L', g.constant));
            return kids;
         }
         if (g.kind == 'P') {
            int v = g.vars[0];
            double ok = Double.POSITIVE_INFINITY;
            for (double y : values(g, x[v])) ok = Math.min(ok, Math.abs(res - y));
            if (ok <= tol(res)) return null;
            double l = nd.lb[v], u = nd.ub[v];
            double bp = Double.NaN; // the breakpoint inside (l, u) nearest to x
            for (double b : g.bpx)
               if (b > l + 1e-9 && b < u - 1e-9 && (Double.isNaN(bp) || Math.abs(b - x[v]) < Math.abs(bp - x[v]))) bp = b;
            if (!Double.isNaN(bp)) return List.of(kid(est, v, 'U', bp), kid(est, v, 'L', bp));
            ArrayList<Child> kids = new ArrayList<>();
            if (u - l <= 1e-9) {
               for (double y : values(g, l)) kids.add(kid(est, g.resvar, 'B', y));
               return kids;
            }
            int k = piece(g, l, u);
            double[] ln = line(g, k);
            Child c = kid(est);
            c.rows.add(row('E', ln[1], new int[] {g.resvar, v}, new double[] {1, -ln[0]}));
            kids.add(c);
            for (double e : new double[] {l, u})
               for (double y : alternates(g, k, e))
                  kids.add(kid(est, v, 'B', e, g.resvar, 'B', y));
            return kids;
         }
         return null;
      }

      static final int NONE = Integer.MIN_VALUE;

      /** The piece holding the interval [l, u]: -1 before the first breakpoint, k for [bpx_k, bpx_k+1], last after; or NONE. */
      static int piece(EngineProblem.GC g, double l, double u) {
         int K = g.bpx.length;
         if (u <= g.bpx[0] + 1e-9) return -1;
         if (l >= g.bpx[K - 1] - 1e-9) return K - 1;
         for (int k = 0; k + 1 < K; k++)
            if (g.bpx[k] < g.bpx[k + 1] && l >= g.bpx[k] - 1e-9 && u <= g.bpx[k + 1] + 1e-9) return k;
         return NONE;
      }

      /** {slope, intercept} of a piece. */
      static double[] line(EngineProblem.GC g, int k) {
         int K = g.bpx.length;
         double sl, x0, y0;
         if (k < 0) { sl = g.preslope; x0 = g.bpx[0]; y0 = g.bpy[0]; }
         else if (k >= K - 1) { sl = g.postslope; x0 = g.bpx[K - 1]; y0 = g.bpy[K - 1]; }
         else { sl = (g.bpy[k + 1] - g.bpy[k]) / (g.bpx[k + 1] - g.bpx[k]); x0 = g.bpx[k]; y0 = g.bpy[k]; }
         return new double[] {sl, y0 - sl * x0};
      }

      /** The values the function may take at x (several at a step). */
      static double[] values(EngineProblem.GC g, double x) {
         int K = g.bpx.length;
         ArrayList<Double> v = new ArrayList<>();
         for (int i = 0; i < K; i++)
            if (Math.abs(g.bpx[i] - x) <= 1e-9 * (1 + Math.abs(x))) v.add(g.bpy[i]);
         if (v.isEmpty()) {
            double[] ln = line(g, piece(g, x, x));
            v.add(ln[0] * x + ln[1]);
         }
         double[] a = new double[v.size()];
         for (int i = 0; i < a.length; i++) a[i] = v.get(i);
         return a;
      }

      /** Values at the end point e of piece k other than the piece's own. */
      static double[] alternates(EngineProblem.GC g, int k, double e) {
         if (!EngineSolverLP.fin(e)) return new double[0];
         double[] ln = line(g, k);
         double own = ln[0] * e + ln[1];
         return java.util.Arrays.stream(values(g, e)).filter(y -> Math.abs(y - own) > 1e-9 * (1 + Math.abs(own))).toArray();
      }

      // ------------------------------------------------------------ quadratic constraints

      double qviol(EngineProblem.QC q, double[] x) {
         double v = EngineSolverLP.value(q, x);
         return q.sense == 'L' ? v - q.rhs : q.sense == 'G' ? q.rhs - v : Math.abs(v - q.rhs);
      }

      boolean qcOk(double[] x) {
         for (EngineProblem.QC q : p.qcs)
            if (qviol(q, x) > 1e-5 * (1 + Math.abs(q.rhs))) return false;
         return true;
      }

      /** Adds a linearization at x of every quadratic constraint that x violates. */
      boolean qcCuts(double[] x) {
         boolean any = false;
         for (EngineProblem.QC q : p.qcs) {
            if (qviol(q, x) <= 1e-7 * (1 + Math.abs(q.rhs))) continue;
            EngineProblem.Row c = linearize(q, x);
            pool.add(c);
            cutOf.put(c, q);
            any = true;
         }
         return any;
      }

      /** Linearization of quadratic constraint q at x. */
      static EngineProblem.Row linearize(EngineProblem.QC q, double[] x) {
         EngineProblem.Row c = new EngineProblem.Row();
         for (Map.Entry<Integer, Double> e : q.lin.entrySet()) c.coef.merge(e.getKey(), e.getValue(), Double::sum);
         for (int t = 0; t < q.quadIdx.size(); t++) {
            int[] ij = q.quadIdx.get(t);
            double w = q.quadVal.get(t);
            c.coef.merge(ij[0], w * x[ij[1]], Double::sum);
            c.coef.merge(ij[1], w * x[ij[0]], Double::sum);
         }
         double v = EngineSolverLP.value(q, x), gx = EngineSolverLP.dot(c, x);
         c.sense = q.sense == 'E' ? (v > q.rhs ? 'L' : 'G') : q.sense;
         c.rhs = q.rhs - v + gx;
         return c;
      }

      /**
       * Sharpens the point the cutting planes reached (accurate on the constraints but not along
       * them) by a few sequential quadratic steps: the curvature of the quadratic constraints,
       * weighted by their multipliers, joins the objective, and the constraints are linearized at
       * the current point.
       */
      void polish(Node nd, EngineSolverLP.Rel rel, List<EngineProblem.Row> rows) {
         int K = p.qcs.size();
         double[] x = rel.x, lam = new double[K];
         EngineSolverLP.Duals d = EngineSolverLP.duals(p, sign, null, nd.lb, nd.ub, rows, x);
         if (!d.feasible) return;
         for (int i = 0; i < rows.size(); i++) {
            EngineProblem.QC q = cutOf.get(rows.get(i));
            if (q != null) lam[p.qcs.indexOf(q)] += Math.abs(d.pi[i]);
         }
         List<EngineProblem.Row> use = null;
         double[] best = null;
         for (int it = 0; it < 20; it++) {
            EngineSolverLP.Extra ex = new EngineSolverLP.Extra();
            ex.lin = new double[n];
            ArrayList<EngineProblem.Row> fresh = new ArrayList<>();
            for (EngineProblem.Row row : rows)
               if (!cutOf.containsKey(row)) fresh.add(row);
            int base = fresh.size();
            for (int k = 0; k < K; k++) {
               EngineProblem.QC q = p.qcs.get(k);
               fresh.add(linearize(q, x));
               double w = (q.sense == 'G' ? -1 : 1) * lam[k];
               if (w == 0) continue;
               for (int t = 0; t < q.quadIdx.size(); t++) {
                  int[] ij = q.quadIdx.get(t);
                  double v = w * q.quadVal.get(t);
                  ex.qi.add(ij); ex.qv.add(v);
                  ex.lin[ij[0]] -= v * x[ij[1]];
                  ex.lin[ij[1]] -= v * x[ij[0]];
               }
            }
            EngineSolverLP.Rel st = EngineSolverLP.solve(p, sign, ex, nd.lb, nd.ub, fresh, s.timeLimit - r.elapsed());
            if (st.state != 'O') break;
            r.iterations += moves(st.x, nd.lb);
            EngineSolverLP.Duals dd = EngineSolverLP.duals(p, sign, ex, nd.lb, nd.ub, fresh, st.x);
            if (!dd.feasible) break;
            java.util.Arrays.fill(lam, 0);
            for (int k = 0; k < K; k++) lam[k] = Math.abs(dd.pi[base + k]);
            double step = 0;
            for (int j = 0; j < n; j++) step = Math.max(step, Math.abs(st.x[j] - x[j]) / (1 + Math.abs(x[j])));
            x = st.x;
            use = fresh;
            if (step <= 1e-9) break;
         }
         if (use == null) return;
         for (EngineProblem.QC q : p.qcs)
            if (qviol(q, x) > 1e-7 * (1 + Math.abs(q.rhs))) return;
         for (EngineProblem.Row row : use)
            if (!cutOf.containsKey(row) && violated(row, x)) return;
         double obj = EngineSolverLP.objMin(p, sign, x);
         if (obj > rel.obj + 1e-6 * (1 + Math.abs(rel.obj))) return;
         ArrayList<EngineProblem.Row> fin = new ArrayList<>(rows);
         for (EngineProblem.QC q : p.qcs) {
            EngineProblem.Row c = linearize(q, x);
            fin.add(c);
            pool.add(c);
            cutOf.put(c, q);
         }
         rel.x = x;
         rel.obj = obj;
         if (!mip) lastRows = fin;
      }

      // ------------------------------------------------------------ extra branching on integer solutions

      /** Children that enumerate around an integer-feasible x: one integer column fixed, below, above. */
      List<Child> enumerate(Node nd, double[] x) {
         for (int j = 0; j < n; j++) {
            if (!isInt(j) || nd.lb[j] >= nd.ub[j]) continue;
            double v = Math.rint(x[j]);
            ArrayList<Child> kids = new ArrayList<>();
            kids.add(kid(nd.objective, j, 'B', v));
            if (v - 1 >= nd.lb[j]) kids.add(kid(nd.objective, j, 'U', v - 1));
            if (v + 1 <= nd.ub[j]) kids.add(kid(nd.objective, j, 'L', v + 1));
            for (Child c : kids) c.kind = '0';
            return kids;
         }
         return new ArrayList<>();
      }

      // ------------------------------------------------------------ the result

      void finish() {
         boolean feas = r.x != null;
         EngineSolverLP.Duals d = null;
         if (feas && qcBox)
            for (double v : r.x) if (Math.abs(v) >= BOX * (1 - 1e-9)) { unbounded = true; unbX = r.x; feas = false; r.x = null; }
         if (feas && !mip && stop == 0 && lastRows != null) {
            d = EngineSolverLP.duals(p, sign, null, lastLb, lastUb, lastRows, r.x);
            // a quadratic objective that ojAlgo calls optimal although no multipliers fit: look for a ray
            if (!d.feasible && !p.q.isEmpty() && (r.ray = EngineSolverLP.ray(p, sign, lastLb, lastUb, lastRows)) != null) {
               unbounded = true;
               unbX = r.x;
               d = null;
            }
         }
         if (stop == 'A') r.status = feas ? Status.ABORTED_FEAS : Status.ABORTED_INFEAS;
         else if (stop == 'T') r.status = feas ? Status.TIME_LIMIT_FEAS : Status.TIME_LIMIT_INFEAS;
         else if (stop == 'N') r.status = feas ? Status.NODE_LIMIT_FEAS : Status.NODE_LIMIT_INFEAS;
         else if (stop == 'S') r.status = Status.SOL_LIMIT;
         else if (stop == 'P') r.status = Status.POPULATE_LIMIT;
         else if (unbounded) {
            boolean sure = mip ? feas || (unbX != null && feasible(unbX)) : unbX != null && feasible(unbX);
            if (!mip && r.ray == null && lastRows != null) r.ray = EngineSolverLP.ray(p, sign, lastLb, lastUb, lastRows);
            if (!mip && r.ray == null) sure = false;
            r.status = sure ? Status.UNBOUNDED : Status.INF_OR_UNBD;
            r.bestBound = Double.NaN;
            if (!mip) r.solutions.clear();
            if (sure && !mip) { // the feasible point reached, as the solution that goes with the ray
               r.x = unbX;
               r.objective = sign * EngineSolverLP.objMin(p, sign, unbX) + p.objoffset;
               feas = true;
            }
         } else if (feas)
            r.status = s.populate ? Status.OPTIMAL_POPULATED : prunedByGap || stop == 'G' ? Status.OPTIMAL_TOL : Status.OPTIMAL;
         else if (numError) r.status = Status.NUM_ERROR;
         else {
            r.status = Status.INFEASIBLE;
            if (!mip && infeasibleRoot) r.farkas = EngineSolverLP.farkas(lb0, ub0, new ArrayList<>(p.rows));
         }
         if (r.status == Status.OPTIMAL || r.status == Status.OPTIMAL_TOL || r.status == Status.OPTIMAL_POPULATED)
            r.bestBound = stop == 'G' || prunedByGap ? r.bestBound : r.objective;
         r.primalFeasible = feas;
         if (!feas) return;
         r.slack = EngineSolverLP.slacks(p, r.x);
         r.qcslack = EngineSolverLP.qcSlacks(p, r.x);
         if (d == null) return;
         int m = p.rows.size();
         r.pi = new double[m];
         for (int i = 0; i < m; i++) r.pi[i] = sign * d.pi[i] + 0.0;
         r.dj = new double[n];
         for (int j = 0; j < n; j++) r.dj[j] = sign * d.dj[j] + 0.0;
         r.cstat = d.cstat;
         r.rstat = java.util.Arrays.copyOf(d.rstat, m);
         r.qcpi = new double[p.qcs.size()];
         for (int i = m; i < lastRows.size(); i++) // the linearizations of the quadratic constraints
            if (cutOf.containsKey(lastRows.get(i))) r.qcpi[p.qcs.indexOf(cutOf.get(lastRows.get(i)))] += sign * d.pi[i];
         r.dualFeasible = d.feasible;
      }
   }
}
