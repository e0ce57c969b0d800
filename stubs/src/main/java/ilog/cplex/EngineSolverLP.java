// Part of the engine stand-in (not the real engine): the relaxations of EngineSolver through ojAlgo,
// and what ojAlgo does not return (multipliers, basis statuses, rays, Farkas certificates).

package ilog.cplex;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Part of the engine stand-in (not the real engine). Everything here works in "minimization form":
 * the objective handed to ojAlgo is sign * (c.x + 1/2 x'Qx) with sign = +1 to minimize, -1 to
 * maximize; {@link EngineSolver} turns multipliers back to the problem's sense.
 */
final class EngineSolverLP {
   private EngineSolverLP() {}

   static final double INF = EngineProblem.INF;

   static {
      // ojAlgo prints a notice about the hardware on its first use; keep it out of the user's output.
      PrintStream out = System.out;
      try {
         System.setOut(new PrintStream(OutputStream.nullOutputStream()));
         org.ojalgo.OjAlgoUtils.ENVIRONMENT.toString();
      } finally {
         System.setOut(out);
      }
   }

   /** Outcome of one relaxation: state 'O' optimal, 'I' infeasible, 'U' unbounded, 'T' time limit, 'E' failure. */
   static final class Rel {
      char state;
      double[] x;
      double obj;   // minimization form, no offset
   }

   static boolean fin(double v) { return v > -INF && v < INF; }

   /** Lower end of a row ('L' rows: -INF). */
   static double lo(EngineProblem.Row r) {
      switch (r.sense) {
      case 'L': return -INF;
      case 'R': return r.rng >= 0 ? r.rhs : r.rhs + r.rng;
      default: return r.rhs;
      }
   }

   /** Upper end of a row ('G' rows: INF). */
   static double hi(EngineProblem.Row r) {
      switch (r.sense) {
      case 'G': return INF;
      case 'R': return r.rng >= 0 ? r.rhs + r.rng : r.rhs;
      default: return r.rhs;
      }
   }

   static double dot(EngineProblem.Row r, double[] x) {
      double s = 0;
      for (Map.Entry<Integer, Double> e : r.coef.entrySet())
         s += e.getValue() * x[e.getKey()];
      return s;
   }

   /** lin.x + sum quad(i,j) x_i x_j of a quadratic constraint. */
   static double value(EngineProblem.QC q, double[] x) {
      double v = 0;
      for (Map.Entry<Integer, Double> e : q.lin.entrySet())
         v += e.getValue() * x[e.getKey()];
      for (int t = 0; t < q.quadIdx.size(); t++)
         v += q.quadVal.get(t) * x[q.quadIdx.get(t)[0]] * x[q.quadIdx.get(t)[1]];
      return v;
   }

   /** rhs - a.x per row of p. */
   static double[] slacks(EngineProblem p, double[] x) {
      double[] s = new double[p.rows.size()];
      for (int i = 0; i < s.length; i++)
         s[i] = p.rows.get(i).rhs - dot(p.rows.get(i), x);
      return s;
   }

   /** rhs - (lin + quad)(x) per quadratic constraint of p. */
   static double[] qcSlacks(EngineProblem p, double[] x) {
      double[] s = new double[p.qcs.size()];
      for (int k = 0; k < s.length; k++)
         s[k] = p.qcs.get(k).rhs - value(p.qcs.get(k), x);
      return s;
   }

   /** sign * (c.x + 1/2 x'Qx). */
   static double objMin(EngineProblem p, double sign, double[] x) {
      double s = 0;
      for (int j = 0; j < x.length; j++)
         s += p.cols.get(j).obj * x[j];
      for (Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet())
         for (Map.Entry<Integer, Double> f : e.getValue().entrySet())
            s += 0.5 * f.getValue() * x[e.getKey()] * x[f.getKey()];
      return sign * s;
   }

   /** Terms added to the minimization-form objective: lin.x + sum qv x_i x_j. */
   static final class Extra {
      double[] lin;
      final ArrayList<int[]> qi = new ArrayList<>();
      final ArrayList<Double> qv = new ArrayList<>();
   }

   /** Gradient of the objective in minimization form: sign * (c + Qx), plus the extra terms. */
   static double[] grad(EngineProblem p, double sign, double[] x, Extra ex) {
      double[] g = grad(p, sign, x);
      if (ex != null) {
         for (int j = 0; j < g.length; j++) g[j] += ex.lin[j];
         for (int t = 0; t < ex.qi.size(); t++) {
            int[] ij = ex.qi.get(t);
            g[ij[0]] += ex.qv.get(t) * x[ij[1]];
            g[ij[1]] += ex.qv.get(t) * x[ij[0]];
         }
      }
      return g;
   }

   /** Gradient of the objective in minimization form: sign * (c + Qx). */
   static double[] grad(EngineProblem p, double sign, double[] x) {
      int n = x.length;
      double[] g = new double[n];
      for (int j = 0; j < n; j++)
         g[j] = p.cols.get(j).obj;
      for (Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet())
         for (Map.Entry<Integer, Double> f : e.getValue().entrySet())
            g[e.getKey()] += f.getValue() * x[f.getKey()];
      for (int j = 0; j < n; j++)
         g[j] *= sign;
      return g;
   }

   /** Solves min sign*(c.x + 1/2 x'Qx) over lb &lt;= x &lt;= ub and the rows. */
   static Rel solve(EngineProblem p, double sign, double[] lb, double[] ub, List<EngineProblem.Row> rows,
                    double timeSeconds) {
      return solve(p, sign, null, lb, ub, rows, timeSeconds);
   }

   /** As above, with extra objective terms (ex may be null); obj then excludes them. */
   static Rel solve(EngineProblem p, double sign, Extra ex, double[] lb, double[] ub, List<EngineProblem.Row> rows,
                    double timeSeconds) {
      int n = lb.length;
      Rel rel = new Rel();
      for (int j = 0; j < n; j++)
         if (lb[j] > ub[j] + 1e-9 * (1 + Math.abs(ub[j]))) { rel.state = 'I'; return rel; }
      ExpressionsBasedModel m = new ExpressionsBasedModel();
      if (timeSeconds < 1e9)
         m.options.time_abort = Math.max(1L, (long) (timeSeconds * 1000));
      for (int j = 0; j < n; j++) {
         Variable v = m.addVariable("x" + j);
         if (fin(lb[j])) v.lower(lb[j]);
         if (fin(ub[j])) v.upper(Math.max(lb[j], ub[j]));
      }
      int k = 0;
      for (EngineProblem.Row r : rows) {
         double l = lo(r), h = hi(r);
         boolean any = false;
         for (double v : r.coef.values())
            if (v != 0) any = true;
         if (!any) {
            if (l > 1e-6 * (1 + Math.abs(l)) || h < -1e-6 * (1 + Math.abs(h))) { rel.state = 'I'; return rel; }
            continue;
         }
         if (!fin(l) && !fin(h)) continue;
         Expression e = m.addExpression("r" + (k++));
         for (Map.Entry<Integer, Double> c : r.coef.entrySet())
            if (c.getValue() != 0) e.add(c.getKey().intValue(), c.getValue().doubleValue());
         if (fin(l)) e.lower(l);
         if (fin(h)) e.upper(Math.max(l, h));
      }
      Expression o = m.addExpression("obj").weight(1);
      for (int j = 0; j < n; j++)
         if (p.cols.get(j).obj != 0) o.set(j, sign * p.cols.get(j).obj);
      for (Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet())
         for (Map.Entry<Integer, Double> f : e.getValue().entrySet())
            if (f.getValue() != 0) o.add(e.getKey().intValue(), f.getKey().intValue(), 0.5 * sign * f.getValue());
      if (ex != null) {
         for (int j = 0; j < n; j++)
            if (ex.lin[j] != 0) o.add(j, ex.lin[j]);
         for (int t = 0; t < ex.qi.size(); t++)
            o.add(ex.qi.get(t)[0], ex.qi.get(t)[1], ex.qv.get(t).doubleValue());
      }
      Optimisation.Result res;
      try {
         res = m.minimise();
      } catch (RuntimeException err) {
         rel.state = 'E';
         return rel;
      }
      Optimisation.State st = res.getState();
      rel.x = new double[n];
      for (int j = 0; j < n && j < res.size(); j++) {
         double v = res.doubleValue(j);
         rel.x[j] = Double.isNaN(v) ? 0 : v;
      }
      if (st == Optimisation.State.INFEASIBLE) rel.state = 'I';
      else if (st == Optimisation.State.UNBOUNDED) rel.state = 'U';
      else if (st.isOptimal() || st.isFeasible()) rel.state = st.isOptimal() || timeSeconds >= 1e9 ? 'O' : 'T';
      else rel.state = 'E';
      if (rel.state == 'O') {
         for (int j = 0; j < n; j++) // snap to the bounds ojAlgo's rounding leaves a hair outside
            rel.x[j] = Math.min(Math.max(rel.x[j], fin(lb[j]) ? lb[j] : -INF), fin(ub[j]) ? ub[j] : INF);
         rel.obj = objMin(p, sign, rel.x);
      }
      return rel;
   }

   // ---------------------------------------------------------------- multipliers and basis

   /** An active constraint: a row (index into rows) or a column bound. */
   private static final class Act {
      boolean row;
      int k;
      int sgn;      // allowed sign of the multiplier in minimization form: 1 (>= 0), -1 (<= 0), 0 free
      boolean atHi; // active at the upper end
      double y;     // multiplier
   }

   /** Multipliers and basis: filled by {@link #duals}. */
   static final class Duals {
      double[] pi;      // per row (minimization form)
      double[] dj;      // per column (minimization form)
      int[] cstat, rstat;
      boolean feasible;
   }

   /**
    * Multipliers at the optimal point x of min g over the rows and bounds: pi and dj = g - A^T pi,
    * with pi_i &gt;= 0 at active lower ends, &lt;= 0 at active upper ends, dj likewise at the
    * bounds; found by a small linear program over the active constraints (least sum of absolute
    * values), then polished on its support. Basis statuses from a maximal independent set of
    * active constraints.
    */
   static Duals duals(EngineProblem p, double sign, Extra ex, double[] lb, double[] ub, List<EngineProblem.Row> rows,
                      double[] x) {
      // Unlike the real engine, which reads its multipliers off the basis its own solver ends on,
      // these are rebuilt here from the constraints active at x. At a degenerate point, where
      // several sets of multipliers are valid, this keeps the one with the least sum of absolute
      // values, so the set returned need not match the engine's.
      int n = x.length, m = rows.size();
      double[] g = grad(p, sign, x, ex);
      ArrayList<Act> act = null;
      boolean ok = false;
      for (int attempt = 0; attempt < 3 && !ok; attempt++) {
         double tol = attempt == 0 ? 1e-7 : 1e-5;
         act = active(rows, lb, ub, x, tol, attempt == 2);
         ok = solveMultipliers(n, rows, act, g);
      }
      Duals d = new Duals();
      d.feasible = ok;
      d.pi = new double[m];
      if (ok) {
         polish(n, rows, act, g);
         for (Act a : act)
            if (a.row) d.pi[a.k] = a.y;
      }
      d.dj = new double[n];
      for (int j = 0; j < n; j++)
         d.dj[j] = g[j];
      for (int i = 0; i < m; i++)
         if (d.pi[i] != 0)
            for (Map.Entry<Integer, Double> e : rows.get(i).coef.entrySet())
               d.dj[e.getKey()] -= d.pi[i] * e.getValue();
      for (int j = 0; j < n; j++)
         if (Math.abs(d.dj[j]) <= 1e-12 * (1 + Math.abs(g[j]))) d.dj[j] = 0;
      basis(n, rows, lb, ub, x, act, d);
      return d;
   }

   private static ArrayList<Act> active(List<EngineProblem.Row> rows, double[] lb, double[] ub, double[] x,
                                        double tol, boolean free) {
      ArrayList<Act> act = new ArrayList<>();
      for (int i = 0; i < rows.size(); i++) {
         EngineProblem.Row r = rows.get(i);
         double l = lo(r), h = hi(r), ax = dot(r, x);
         boolean al = fin(l) && Math.abs(ax - l) <= tol * (1 + Math.abs(l));
         boolean ah = fin(h) && Math.abs(ax - h) <= tol * (1 + Math.abs(h));
         if (!al && !ah) continue;
         Act a = new Act();
         a.row = true; a.k = i; a.atHi = ah && !al;
         a.sgn = free || (al && ah) ? 0 : al ? 1 : -1;
         act.add(a);
      }
      for (int j = 0; j < x.length; j++) {
         boolean al = fin(lb[j]) && Math.abs(x[j] - lb[j]) <= tol * (1 + Math.abs(lb[j]));
         boolean ah = fin(ub[j]) && Math.abs(x[j] - ub[j]) <= tol * (1 + Math.abs(ub[j]));
         if (!al && !ah) continue;
         Act a = new Act();
         a.k = j; a.atHi = ah && !al;
         a.sgn = free || (al && ah) ? 0 : al ? 1 : -1;
         act.add(a);
      }
      return act;
   }

   /** Sum over the active set of y_a * normal_a = g, signs respected, least sum |y|. */
   private static boolean solveMultipliers(int n, List<EngineProblem.Row> rows, ArrayList<Act> act, double[] g) {
      ExpressionsBasedModel m = new ExpressionsBasedModel();
      Expression[] eq = new Expression[n];
      for (int j = 0; j < n; j++)
         eq[j] = m.addExpression("c" + j).lower(g[j] - 1e-8 * (1 + Math.abs(g[j]))).upper(g[j] + 1e-8 * (1 + Math.abs(g[j])));
      Expression obj = m.addExpression("obj").weight(1);
      int[] first = new int[act.size()];
      int v = 0;
      for (int a = 0; a < act.size(); a++) {
         Act t = act.get(a);
         first[a] = v;
         int parts = t.sgn == 0 ? 2 : 1;
         for (int q = 0; q < parts; q++) {
            double s = t.sgn == 0 ? (q == 0 ? 1 : -1) : t.sgn;
            m.addVariable("y" + v).lower(0);
            obj.set(v, 1);
            if (t.row) {
               for (Map.Entry<Integer, Double> e : rows.get(t.k).coef.entrySet())
                  eq[e.getKey()].add(v, s * e.getValue());
            } else eq[t.k].add(v, s);
            v++;
         }
      }
      for (int j = 0; j < n; j++) // columns without any active constraint need g_j = 0
         if (Math.abs(g[j]) <= 1e-9 * (1 + Math.abs(g[j]))) eq[j].level(0);
      if (v == 0) {
         for (int j = 0; j < n; j++)
            if (Math.abs(g[j]) > 1e-7) return false;
         return true;
      }
      Optimisation.Result res;
      try {
         res = m.minimise();
      } catch (RuntimeException ex) {
         return false;
      }
      if (res.getState().isFailure() || res.getState() == Optimisation.State.UNBOUNDED) return false;
      for (int a = 0; a < act.size(); a++) { // ojAlgo may call a barely consistent system infeasible: check it here
         if (first[a] >= res.size()) return false;
         Act t = act.get(a);
         if (t.sgn == 0) t.y = res.doubleValue(first[a]) - res.doubleValue(first[a] + 1);
         else t.y = t.sgn * Math.max(0, res.doubleValue(first[a]));
         if (Double.isNaN(t.y)) return false;
      }
      // check the equations, ojAlgo drops empty ones
      double[] resid = g.clone();
      for (Act t : act)
         subtract(resid, rows, t, t.y);
      for (int j = 0; j < n; j++)
         if (Math.abs(resid[j]) > 1e-6 * (1 + Math.abs(g[j]))) return false;
      return true;
   }

   private static void subtract(double[] r, List<EngineProblem.Row> rows, Act t, double y) {
      if (y == 0) return;
      if (t.row) {
         for (Map.Entry<Integer, Double> e : rows.get(t.k).coef.entrySet())
            r[e.getKey()] -= y * e.getValue();
      } else r[t.k] -= y;
   }

   private static double[] normal(int n, List<EngineProblem.Row> rows, Act t) {
      double[] v = new double[n];
      if (t.row) {
         for (Map.Entry<Integer, Double> e : rows.get(t.k).coef.entrySet())
            v[e.getKey()] += e.getValue();
      } else v[t.k] = 1;
      return v;
   }

   /** Re-solves the multipliers of the support exactly (least squares by Gram-Schmidt). */
   private static void polish(int n, List<EngineProblem.Row> rows, ArrayList<Act> act, double[] g) {
      ArrayList<Act> sup = new ArrayList<>();
      for (Act t : act)
         if (Math.abs(t.y) > 1e-12) sup.add(t);
      int k = sup.size();
      if (k == 0) return;
      double[][] q = new double[k][];
      double[][] r = new double[k][k];
      for (int a = 0; a < k; a++) {
         double[] v = normal(n, rows, sup.get(a));
         for (int b = 0; b < a; b++) {
            if (q[b] == null) continue;
            double d = 0;
            for (int j = 0; j < n; j++) d += q[b][j] * v[j];
            r[b][a] = d;
            for (int j = 0; j < n; j++) v[j] -= d * q[b][j];
         }
         double nr = 0;
         for (int j = 0; j < n; j++) nr += v[j] * v[j];
         nr = Math.sqrt(nr);
         if (nr < 1e-10) return; // dependent support: keep the values found
         r[a][a] = nr;
         for (int j = 0; j < n; j++) v[j] /= nr;
         q[a] = v;
      }
      double[] y = new double[k];
      for (int a = 0; a < k; a++) {
         double d = 0;
         for (int j = 0; j < n; j++) d += q[a][j] * g[j];
         y[a] = d;
      }
      for (int a = k - 1; a >= 0; a--) {
         for (int b = a + 1; b < k; b++) y[a] -= r[a][b] * y[b];
         y[a] /= r[a][a];
      }
      double[] resid = g.clone();
      for (int a = 0; a < k; a++)
         subtract(resid, rows, sup.get(a), y[a]);
      for (int j = 0; j < n; j++)
         if (Math.abs(resid[j]) > 1e-7 * (1 + Math.abs(g[j]))) return;
      for (int a = 0; a < k; a++) {
         Act t = sup.get(a);
         if (t.sgn != 0 && y[a] * t.sgn < -1e-9 * (1 + Math.abs(y[a]))) return;
      }
      for (int a = 0; a < k; a++)
         sup.get(a).y = y[a];
   }

   /** Basis statuses: the active constraints with nonzero multipliers, then the other active ones, kept while independent. */
   private static void basis(int n, List<EngineProblem.Row> rows, double[] lb, double[] ub, double[] x,
                             ArrayList<Act> act, Duals d) {
      // The statuses are built from the constraints active at x, not taken from a basis a solver
      // ended on. At a degenerate point they therefore need not match the real engine's statuses,
      // even where x does.
      ArrayList<Act> order = new ArrayList<>();
      if (act != null) {
         for (Act t : act)
            if (t.y != 0) order.add(t);
         for (Act t : act)
            if (t.y == 0 && !t.row) order.add(t);
         for (Act t : act)
            if (t.y == 0 && t.row) order.add(t);
      }
      d.cstat = new int[n];
      d.rstat = new int[rows.size()];
      java.util.Arrays.fill(d.cstat, 1);
      java.util.Arrays.fill(d.rstat, 1);
      ArrayList<double[]> q = new ArrayList<>();
      for (Act t : order) {
         if (q.size() >= n) break;
         if (!indep(q, normal(n, rows, t))) continue;
         if (t.row) {
            EngineProblem.Row r = rows.get(t.k);
            boolean atRhs = r.sense != 'R' || Math.abs(dot(r, x) - r.rhs) <= Math.abs(dot(r, x) - r.rhs - r.rng);
            d.rstat[t.k] = atRhs ? 0 : 2;
         } else d.cstat[t.k] = t.atHi ? 2 : 0;
      }
      for (int j = 0; j < n && q.size() < n; j++) { // free or between its bounds: superbasic
         if (d.cstat[j] != 1) continue;
         double[] e = new double[n];
         e[j] = 1;
         if (indep(q, e)) d.cstat[j] = 3;
      }
   }

   private static boolean indep(ArrayList<double[]> q, double[] v) {
      double n0 = 0;
      for (double a : v) n0 += a * a;
      n0 = Math.sqrt(n0);
      if (n0 == 0) return false;
      for (double[] b : q) {
         double d = 0;
         for (int j = 0; j < v.length; j++) d += b[j] * v[j];
         for (int j = 0; j < v.length; j++) v[j] -= d * b[j];
      }
      double nr = 0;
      for (double a : v) nr += a * a;
      nr = Math.sqrt(nr);
      if (nr <= 1e-9 * n0) return false;
      for (int j = 0; j < v.length; j++) v[j] /= nr;
      q.add(v);
      return true;
   }

   // ---------------------------------------------------------------- certificates

   /**
    * Unbounded problem: a direction d (|d_j| &lt;= 1) that keeps every row and bound feasible,
    * leaves a (convex) quadratic objective flat (Qd = 0) and improves the objective: c.d &lt; 0 to
    * minimize, &gt; 0 to maximize; null if none is found.
    */
   static double[] ray(EngineProblem p, double sign, double[] lb, double[] ub, List<EngineProblem.Row> rows) {
      int n = lb.length;
      ExpressionsBasedModel m = new ExpressionsBasedModel();
      for (int j = 0; j < n; j++)
         m.addVariable("d" + j).lower(fin(lb[j]) ? 0 : -1).upper(fin(ub[j]) ? 0 : 1);
      int k = 0;
      for (EngineProblem.Row r : rows) {
         if (!fin(lo(r)) && !fin(hi(r))) continue;
         Expression e = m.addExpression("r" + (k++));
         for (Map.Entry<Integer, Double> c : r.coef.entrySet())
            e.add(c.getKey().intValue(), c.getValue().doubleValue());
         if (fin(lo(r))) e.lower(0);
         if (fin(hi(r))) e.upper(0);
      }
      for (Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet()) { // Qd = 0
         Expression e2 = m.addExpression("q" + e.getKey()).level(0);
         for (Map.Entry<Integer, Double> f : e.getValue().entrySet())
            e2.add(f.getKey().intValue(), f.getValue().doubleValue());
      }
      Expression o = m.addExpression("obj").weight(1);
      for (int j = 0; j < n; j++)
         o.set(j, sign * p.cols.get(j).obj);
      Optimisation.Result res;
      try {
         res = m.minimise();
      } catch (RuntimeException err) {
         return null;
      }
      if (!res.getState().isOptimal() || res.getValue() > -1e-9) return null;
      double[] d = new double[n];
      for (int j = 0; j < n; j++)
         d[j] = res.doubleValue(j);
      return d;
   }

   /**
    * Infeasible linear problem: row multipliers y (y_i &gt;= 0 where the row's lower end is used,
    * &lt;= 0 where its upper end is used: 'G' rows &gt;= 0, 'L' rows &lt;= 0) such that the
    * aggregated row (y'A)x &gt;= y.b (b the used ends) cannot hold within the column bounds:
    * max over the bounds of (y'A)x &lt; y.b. null if none is found.
    */
   static double[] farkas(double[] lb, double[] ub, List<EngineProblem.Row> rows) {
      int n = lb.length, m = rows.size();
      ExpressionsBasedModel md = new ExpressionsBasedModel();
      Expression[] z = new Expression[n];
      for (int j = 0; j < n; j++)
         z[j] = md.addExpression("z" + j).level(0);
      Expression obj = md.addExpression("obj").weight(1);
      Expression norm = md.addExpression("norm").upper(1);
      int v = 0;
      int[] yl = new int[m], yh = new int[m];
      for (int i = 0; i < m; i++) {
         EngineProblem.Row r = rows.get(i);
         yl[i] = yh[i] = -1;
         for (int s = 0; s < 2; s++) {
            double end = s == 0 ? lo(r) : hi(r);
            if (!fin(end)) continue;
            double sg = s == 0 ? 1 : -1;
            md.addVariable("y" + v).lower(0);
            for (Map.Entry<Integer, Double> e : r.coef.entrySet())
               z[e.getKey()].add(v, sg * e.getValue());
            obj.set(v, sg * end);
            norm.set(v, 1);
            if (s == 0) yl[i] = v; else yh[i] = v;
            v++;
         }
      }
      for (int j = 0; j < n; j++) { // z_j = zp - zm; maximize y.b - max over the box of z.x
         if (fin(ub[j])) {
            md.addVariable("zp" + j).lower(0);
            z[j].add(v, -1);
            obj.set(v, -ub[j]);
            v++;
         }
         if (fin(lb[j])) {
            md.addVariable("zm" + j).lower(0);
            z[j].add(v, 1);
            obj.set(v, lb[j]);
            v++;
         }
      }
      if (v == 0) return null;
      Optimisation.Result res;
      try {
         res = md.maximise();
      } catch (RuntimeException ex) {
         return null;
      }
      if (!res.getState().isOptimal() || res.getValue() <= 1e-9) return null;
      double[] y = new double[m];
      for (int i = 0; i < m; i++)
         y[i] = (yl[i] >= 0 ? res.doubleValue(yl[i]) : 0) - (yh[i] >= 0 ? res.doubleValue(yh[i]) : 0);
      return y;
   }
}
