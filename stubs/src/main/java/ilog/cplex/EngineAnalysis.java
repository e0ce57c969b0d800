// Part of the engine stand-in (not the real engine): basis, sensitivity, certificates, quality,
// basic presolve, feasibility relaxation (FeasOpt) and conflict refinement behind the binding Cplex.

package ilog.cplex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Part of the engine stand-in (not the real engine).
 * <ul>
 * <li>A linear problem is read as A x - r = 0: variable k &lt; n is column k, variable n + i the
 *     logical r_i = a_i.x of row i, bounded by the row's ends. A basis has one basic variable
 *     (status 1) per row; a nonbasic column sits at its lower (0) or upper (2) bound or, free (3), at
 *     0 or its solution value; a nonbasic row at its rhs (0) or, 'R' rows, at rhs + rng (2).
 * <li>Duals of a basis in minimization form: y = B^-T g_B with g = sign * c; d = g - M^T y.
 * <li>A basis given with CPXcopybase/CPXcopystart, or kept from the last continuous solution when
 *     the problem changes, starts the next solve of a linear problem: when it is optimal, its
 *     basic solution is taken without iterations. Added columns enter at their lower bound, added
 *     rows as basic; deletions keep the basis while it stays one (CPXpivotin/out see to that).
 * <li>Sensitivity: ranges over which the final basis stays optimal (1e20: no limit).
 * <li>Quality: the stand-in does not scale, so a scaled measure equals the unscaled one. Index
 *     of a max measure: column j, or row i as -i-1 (MaxSlack: i; quadratic, indicator and
 *     piecewise-linear measures: their own index). Kappa (39, 51) is the 1-norm condition number
 *     of the final basis of a continuous solution, the one basis kept; its statistics are over
 *     that basis: 52-55 the share of bases stable, suspicious, unstable, ill-posed (the error
 *     kappa x 1e-16 of double arithmetic below 1e-9, below 1e-6, below 1e-2, above), 56 the
 *     largest kappa, 57 (attention) the share of unstable and ill-posed bases.
 * <li>FeasOpt: each relaxable side of a row, quadratic constraint or indicator and each relaxable
 *     column bound gets a violation column v &gt;= 0; a group with preference w &gt; 0 costs sum
 *     v / w (mode 0, 1), 1 / w when any of its v is nonzero (mode 2, 3), or sum v^2 / w (mode 4,
 *     5); preference 0 keeps a part as it is, SOS are never relaxed. Odd modes then optimize the
 *     original objective within the least cost. The objective reported is the least cost (even
 *     modes) or the original objective (odd modes).
 * <li>Conflict: constraints in no group stay; groups with preference &lt;= 0 are left out; the
 *     others are dropped by a deletion filter, lowest preference first, while what is left stays
 *     infeasible. Status 31 (minimal conflict) or 30 (the problem with all groups is feasible).
 *     CPXclpwrite writes the members, one per line.
 * </ul>
 */
final class EngineAnalysis {
   private EngineAnalysis() {}

   static final double INF = EngineProblem.INF;
   static final int NO_CONFLICT = 1719;

   static boolean fin(double v) {
      return EngineSolverLP.fin(v);
   }

   private static int fail(Cplex.Prob pr, int st, String detail) {
      return Cplex.fail(pr.env, st, detail);
   }

   /** The continuous solution of pr with its basis, or null. */
   private static EngineSolver.Result lpResult(Cplex.Prob pr) {
      Cplex.Sol s = pr.sol;
      return s == null || s.mipType || s.r.x == null || s.r.cstat == null ? null : s.r;
   }

   // ---------------------------------------------------------------- the basis

   /** A basis of the linear part of a problem: values and LU factors. */
   static final class Basis {
      final EngineProblem p;
      final int n, m;
      final double[][] a;
      final double[] lo, hi, z, g;
      final int[] stat, head, pos, piv;
      final double[][] lu;

      private Basis(EngineProblem p, int[] cstat, int[] rstat) {
         this.p = p;
         n = p.cols.size();
         m = p.rows.size();
         a = new double[m][n];
         lu = new double[m][m];
         lo = new double[n + m]; hi = new double[n + m]; g = new double[n + m]; z = new double[n + m];
         stat = new int[n + m]; pos = new int[n + m]; head = new int[m]; piv = new int[m];
         for (int j = 0; j < n; j++) {
            EngineProblem.Col c = p.cols.get(j);
            lo[j] = c.lb; hi[j] = c.ub; stat[j] = cstat[j];
            g[j] = (p.objsen < 0 ? -1 : 1) * c.obj;
         }
         for (int i = 0; i < m; i++) {
            EngineProblem.Row r = p.rows.get(i);
            for (Map.Entry<Integer, Double> e : r.coef.entrySet()) a[i][e.getKey()] += e.getValue();
            lo[n + i] = EngineSolverLP.lo(r); hi[n + i] = EngineSolverLP.hi(r); stat[n + i] = rstat[i];
         }
      }

      double col(int i, int k) {
         return k < n ? a[i][k] : k - n == i ? -1 : 0;
      }

      /** Nonbasic variable k: -1 at its lower end, 1 at its upper end, 2 free, 0 fixed. */
      int side(int k) {
         if (lo[k] == hi[k])
            return 0;
         if (stat[k] == 3)
            return 2;
         boolean atRhs = stat[k] == 0;
         if (k >= n)
            return atRhs == rhsHigh(p, k - n) ? 1 : -1;
         return atRhs ? -1 : 1;
      }

      /** Factors B; false when it is singular. */
      boolean factor() {
         double scale = 1;
         for (int i = 0; i < m; i++) {
            piv[i] = i;
            for (int q = 0; q < m; q++) {
               lu[i][q] = col(i, head[q]);
               scale = Math.max(scale, Math.abs(lu[i][q]));
            }
         }
         for (int k = 0; k < m; k++) {
            int b = k;
            for (int i = k + 1; i < m; i++)
               if (Math.abs(lu[i][k]) > Math.abs(lu[b][k])) b = i;
            if (Math.abs(lu[b][k]) <= 1e-11 * scale) return false;
            double[] t = lu[k]; lu[k] = lu[b]; lu[b] = t;
            int ti = piv[k]; piv[k] = piv[b]; piv[b] = ti;
            for (int i = k + 1; i < m; i++) {
               double f = lu[i][k] /= lu[k][k];
               if (f != 0)
                  for (int q = k + 1; q < m; q++) lu[i][q] -= f * lu[k][q];
            }
         }
         return true;
      }

      /** B x = b. */
      double[] solve(double[] b) {
         double[] x = new double[m];
         for (int i = 0; i < m; i++) {
            double s = b[piv[i]];
            for (int q = 0; q < i; q++) s -= lu[i][q] * x[q];
            x[i] = s;
         }
         for (int i = m - 1; i >= 0; i--) {
            double s = x[i];
            for (int q = i + 1; q < m; q++) s -= lu[i][q] * x[q];
            x[i] = s / lu[i][i];
         }
         return x;
      }

      /** B^T y = c. */
      double[] solveT(double[] c) {
         double[] w = new double[m], y = new double[m];
         for (int i = 0; i < m; i++) {
            double s = c[i];
            for (int q = 0; q < i; q++) s -= lu[q][i] * w[q];
            w[i] = s / lu[i][i];
         }
         for (int i = m - 1; i >= 0; i--) {
            double s = w[i];
            for (int q = i + 1; q < m; q++) s -= lu[q][i] * w[q];
            w[i] = s;
         }
         for (int i = 0; i < m; i++) y[piv[i]] = w[i];
         return y;
      }

      /** -B^-1 M_k: how the basic variables move when variable k moves. */
      double[] move(int k) {
         double[] b = new double[m];
         for (int i = 0; i < m; i++) b[i] = -col(i, k);
         return solve(b);
      }

      /** Row of basic variable k in the tableau B^-1 M: its entry for every variable. */
      double[] row(int k) {
         double[] e = new double[m], r = new double[n + m];
         e[pos[k]] = 1;
         double[] w = solveT(e);
         for (int h = 0; h < n + m; h++)
            for (int i = 0; i < m; i++) r[h] += col(i, h) * w[i];
         return r;
      }

      /** Reduced costs d of all variables. */
      double[] reduced() {
         double[] gb = new double[m];
         for (int q = 0; q < m; q++) gb[q] = g[head[q]];
         double[] y = solveT(gb), d = g.clone();
         for (int k = 0; k < n + m; k++)
            for (int i = 0; i < m; i++) d[k] -= col(i, k) * y[i];
         return d;
      }

      /** Range of a step t keeping every basic variable within its bounds when they move by dz t. */
      double[] ratio(double[] dz) {
         double l = -INF, h = INF;
         for (int q = 0; q < m; q++) {
            int k = head[q];
            double d = dz[q];
            if (Math.abs(d) < 1e-12) continue;
            double up = fin(hi[k]) ? Math.max(0, hi[k] - z[k]) / d : d > 0 ? INF : -INF;
            double dn = fin(lo[k]) ? Math.min(0, lo[k] - z[k]) / d : d > 0 ? -INF : INF;
            h = Math.min(h, d > 0 ? up : dn);
            l = Math.max(l, d > 0 ? dn : up);
         }
         return new double[] {l, h};
      }
   }

   /**
    * The basis of the given statuses with the values of its basic solution (free nonbasic columns
    * at x, or 0 without x); null when it is not a nonsingular basis with finite nonbasic values.
    */
   static Basis basis(EngineProblem p, int[] cstat, int[] rstat, double[] x) {
      if (cstat == null || rstat == null || cstat.length != p.cols.size() || rstat.length != p.rows.size())
         return null;
      Basis b = new Basis(p, cstat, rstat);
      int cnt = 0;
      for (int k = 0; k < b.n + b.m; k++) {
         b.pos[k] = -1;
         if (b.stat[k] == 1) {
            if (cnt == b.m) return null;
            b.pos[k] = cnt;
            b.head[cnt++] = k;
            continue;
         }
         EngineProblem.Row r = k < b.n ? null : p.rows.get(k - b.n);
         double v = b.stat[k] == 3 ? (x == null ? 0 : k < b.n ? x[k] : EngineSolverLP.dot(r, x))
            : k < b.n ? (b.stat[k] == 0 ? b.lo[k] : b.hi[k]) : (b.stat[k] == 0 ? r.rhs : r.rhs + r.rng);
         if (!fin(v) || (k >= b.n && b.stat[k] == 2 && r.sense != 'R')) return null;
         b.z[k] = v;
      }
      if (cnt != b.m || !b.factor()) return null;
      double[] rhs = new double[b.m];
      for (int k = 0; k < b.n + b.m; k++)
         if (b.stat[k] != 1)
            for (int i = 0; i < b.m; i++) rhs[i] -= b.col(i, k) * b.z[k];
      double[] zb = b.solve(rhs);
      for (int q = 0; q < b.m; q++) b.z[b.head[q]] = zb[q];
      return b;
   }

   /** The continuous solution of an optimal basis given as start, or null when there is none. */
   static EngineSolver.Result fromBasis(Cplex.Prob pr, EngineProblem p, EngineSolver.Settings s) {
      if (Cplex.intParam(pr.env, Cplex.P_ADVIND) == 0 || !p.q.isEmpty() || !p.qcs.isEmpty() || p.isMIP()
          || !p.lazy.isEmpty())
         return null;
      Basis b = basis(p, pr.ucstat, pr.urstat, null);
      if (b == null) return null;
      double[] d = b.reduced();
      for (int k = 0; k < b.n + b.m; k++) {
         double tol = s.feasTol * (1 + Math.abs(b.z[k])), dt = 1e-6 * (1 + Math.abs(b.g[k]));
         if (b.stat[k] == 1 ? b.z[k] < b.lo[k] - tol || b.z[k] > b.hi[k] + tol : bad(b.side(k), d[k], dt))
            return null;
      }
      EngineSolver.Result r = new EngineSolver.Result();
      double sign = p.objsen < 0 ? -1 : 1;
      r.status = EngineSolver.Status.OPTIMAL;
      r.x = Arrays.copyOf(b.z, b.n);
      r.bestBound = r.objective = Cplex.CPXEobjfromx(pr.id, r.x);
      r.primalFeasible = r.dualFeasible = true;
      r.dj = new double[b.n]; r.pi = new double[b.m]; r.slack = new double[b.m]; r.qcslack = new double[0];
      for (int k = 0; k < b.n + b.m; k++)
         if (k < b.n) r.dj[k] = sign * d[k] + 0.0;
         else {
            r.pi[k - b.n] = sign * d[k] + 0.0;
            r.slack[k - b.n] = p.rows.get(k - b.n).rhs - b.z[k];
         }
      r.cstat = pr.ucstat.clone();
      r.rstat = pr.urstat.clone();
      return r;
   }

   /** Whether reduced cost d breaks the rule of a nonbasic variable on that side. */
   private static boolean bad(int side, double d, double tol) {
      return side == -1 ? d < -tol : side == 1 ? d > tol : side == 2 && Math.abs(d) > tol;
   }

   /** The problem changed: the basis of its continuous solution stays as start; the conflict goes. */
   static void changed(Cplex.Prob pr) {
      EngineSolver.Result r = lpResult(pr);
      if (r != null && r.rstat != null) {
         pr.ucstat = r.cstat.clone();
         pr.urstat = r.rstat.clone();
      }
      pr.conflict = null;
   }

   /**
    * Columns or rows were deleted (marked; null for none) or added: the start basis loses the
    * deleted entries, gives added columns status 0 and added rows status 1, and is dropped when
    * it no longer has one basic variable per row.
    */
   static void fitBasis(Cplex.Prob pr, boolean[] dc, boolean[] dr) {
      int[] c = keep(pr.ucstat, dc), r = keep(pr.urstat, dr);
      pr.ucstat = pr.urstat = null;
      int n = pr.ncols(), m = pr.nrows();
      if (c == null || r == null || c.length > n || r.length > m) return;
      int old = r.length, basic = 0;
      c = Arrays.copyOf(c, n);
      r = Arrays.copyOf(r, m);
      Arrays.fill(r, old, m, 1);
      for (int v : c) if (v == 1) basic++;
      for (int v : r) if (v == 1) basic++;
      if (basic != m) return;
      pr.ucstat = c;
      pr.urstat = r;
   }

   private static int[] keep(int[] s, boolean[] del) {
      if (s == null || del == null) return s;
      if (del.length != s.length) return null;
      int[] k = new int[s.length];
      int t = 0;
      for (int i = 0; i < s.length; i++)
         if (!del[i]) k[t++] = s[i];
      return Arrays.copyOf(k, t);
   }

   /**
    * Pivots on the start basis: rows become basic (in; the leaving variable found by a ratio test
    * on the basic solution) or columns nonbasic at their lower bound (out; the entering variable
    * by a ratio test on the reduced costs).
    */
   static int pivot(Cplex.Prob pr, int[] list, int cnt, boolean in) {
      pr.changed();
      if (pr.ucstat == null || pr.urstat == null)
         return fail(pr, Cplex.NO_BASIS, "(pivot)");
      int[] st = in ? pr.urstat : pr.ucstat;
      for (int t = 0; t < cnt; t++)
         if (list[t] < 0 || list[t] >= st.length)
            return fail(pr, Cplex.INDEX_RANGE, "(pivot)");
      EngineProblem p = pr.p;
      int n = pr.ncols();
      for (int t = 0; t < cnt; t++) {
         int k = in ? n + list[t] : list[t], swap = -1, swapStat = 1;
         if ((st[list[t]] == 1) == in) continue;
         Basis b = basis(p, pr.ucstat, pr.urstat, null);
         double best = INF, bestA = 0;
         double[] al = b == null ? new double[0] : in ? b.move(k) : b.row(k), d = in || b == null ? null : b.reduced();
         for (int h = 0; h < al.length; h++) {
            // in: basic variable q first to reach a bound; out: nonbasic h whose reduced cost goes to 0 first
            int v = in ? b.head[h] : h;
            double c = in && b.side(k) == 1 ? -al[h] : al[h], lim = c > 0 ? b.hi[v] : b.lo[v];
            if (Math.abs(c) <= 1e-9 || (!in && b.stat[h] == 1)) continue;
            double tt = !in ? Math.abs(d[h] / c) : fin(lim) ? Math.max(0, (lim - b.z[v]) / c) : INF;
            if (tt < best - 1e-12 || (tt <= best + 1e-12 && Math.abs(c) > bestA)) {
               best = tt; bestA = Math.abs(c); swap = v;
               boolean up = c > 0 ? fin(b.hi[v]) : !fin(b.lo[v]);
               if (in) swapStat = v < n ? (up ? 2 : fin(b.lo[v]) ? 0 : 3) : up == rhsHigh(p, v - n) ? 0 : 2;
            }
         }
         st[list[t]] = in ? 1 : 0;
         if (swap >= 0) {
            if (swap < n) pr.ucstat[swap] = swapStat;
            else pr.urstat[swap - n] = swapStat;
         }
      }
      return 0;
   }

   private static boolean rhsHigh(EngineProblem p, int i) {
      EngineProblem.Row r = p.rows.get(i);
      return r.sense == 'L' || (r.sense == 'R' && r.rng < 0);
   }

   // ---------------------------------------------------------------- sensitivity

   /** The final basis of the continuous solution of a linear problem, or null after reporting. */
   private static Basis finalBasis(Cplex.Prob pr) {
      EngineSolver.Result r = lpResult(pr);
      if (r == null || r.rstat == null) {
         fail(pr, Cplex.NO_BASIS, "(sensitivity needs the basis of a continuous solution)");
         return null;
      }
      if (!pr.p.q.isEmpty() || !pr.p.qcs.isEmpty()) {
         fail(pr, Cplex.WRONG_TYPE, "(sensitivity of a linear problem only)");
         return null;
      }
      Basis b = basis(pr.p, r.cstat, r.rstat, r.x);
      if (b == null) fail(pr, Cplex.NO_BASIS, "(the final basis is singular)");
      return b;
   }

   private static double add(double v, double t) {
      return t >= INF ? INF : t <= -INF ? -INF : v + t;
   }

   /** Ranges of the objective coefficients of columns begin..end. */
   static int objsa(Cplex.Prob pr, int begin, int end, double[] lower, double[] upper) {
      Basis b = finalBasis(pr);
      if (b == null) return Cplex.NO_BASIS;
      if (begin < 0 || end >= b.n) return fail(pr, Cplex.INDEX_RANGE, "(objsa)");
      double[] d = b.reduced();
      double sign = pr.p.objsen < 0 ? -1 : 1;
      for (int j = begin; j <= end; j++) {
         double l = -INF, h = INF;
         if (b.stat[j] != 1) {
            int sd = b.side(j);
            if (sd == -1 || sd == 2) l = -d[j];
            if (sd == 1 || sd == 2) h = -d[j];
         } else {
            double[] row = b.row(j);
            for (int k = 0; k < b.n + b.m; k++) {
               double al = row[k];
               if (b.stat[k] == 1 || Math.abs(al) < 1e-12) continue;
               int sd = b.side(k);
               double t = sd == -1 ? Math.max(0, d[k]) / al : Math.min(0, d[k]) / al;
               if (sd == 2) l = h = 0;
               else if ((sd == -1) == (al > 0)) { if (sd != 0) h = Math.min(h, t); }
               else if (sd != 0) l = Math.max(l, t);
            }
         }
         double lo = add(b.g[j], l), hi = add(b.g[j], h);
         lower[j - begin] = sign > 0 ? lo : -hi;
         upper[j - begin] = sign > 0 ? hi : -lo;
      }
      return 0;
   }

   /** Ranges of the right-hand sides of rows begin..end. */
   static int rhssa(Cplex.Prob pr, int begin, int end, double[] lower, double[] upper) {
      Basis b = finalBasis(pr);
      if (b == null) return Cplex.NO_BASIS;
      if (begin < 0 || end >= b.m) return fail(pr, Cplex.INDEX_RANGE, "(rhssa)");
      for (int i = begin; i <= end; i++) {
         int k = b.n + i;
         double rhs = pr.p.rows.get(i).rhs;
         if (b.stat[k] == 1) {
            lower[i - begin] = fin(b.hi[k]) ? b.z[k] - (b.hi[k] - rhs) : -INF;
            upper[i - begin] = fin(b.lo[k]) ? b.z[k] - (b.lo[k] - rhs) : INF;
         } else {
            double[] t = b.ratio(b.move(k));
            lower[i - begin] = add(rhs, t[0]);
            upper[i - begin] = add(rhs, t[1]);
         }
      }
      return 0;
   }

   /** Ranges of the sides of variable k (a column or a row's logical): lower side, upper side. */
   private static void sides(Basis b, int k, double[] out) {
      double v = b.z[k];
      out[0] = -INF; out[1] = v; out[2] = v; out[3] = INF;
      if (b.stat[k] == 1 || b.stat[k] == 3) return;
      double[] t = b.ratio(b.move(k));
      if (b.side(k) != 1) {
         out[0] = add(v, t[0]);
         out[1] = add(v, Math.min(t[1], b.hi[k] - b.lo[k]));
      } else {
         out[2] = add(v, Math.max(t[0], b.lo[k] - b.hi[k]));
         out[3] = add(v, t[1]);
      }
   }

   /**
    * Ranges of the lower and upper bounds of columns begin..end or (rows) of the lower and upper
    * sides of rows begin..end, into out: lower side low, high, upper side low, high.
    */
   static int sidesa(Cplex.Prob pr, boolean rows, int begin, int end, double[]... out) {
      Basis b = finalBasis(pr);
      if (b == null) return Cplex.NO_BASIS;
      if (begin < 0 || end >= (rows ? b.m : b.n))
         return fail(pr, Cplex.INDEX_RANGE, rows ? "(rangesa)" : "(boundsa)");
      double[] v = new double[4];
      for (int i = begin; i <= end; i++) {
         sides(b, (rows ? b.n : 0) + i, v);
         for (int t = 0; t < 4; t++)
            if (out[t] != null) out[t][i - begin] = v[t];
      }
      return 0;
   }

   // ---------------------------------------------------------------- certificates

   /** The diverging column of an unbounded solve (largest ray entry) or row of an infeasible one. */
   static int ijdiv(Cplex.Prob pr, int[] idiv, int[] jdiv) {
      EngineSolver.Result r = pr.sol == null ? null : pr.sol.r;
      double[] v = r == null ? null : r.ray != null ? r.ray : r.farkas;
      if (v == null)
         return fail(pr, Cplex.NO_SOLN, "(neither unbounded nor infeasible)");
      int at = 0;
      for (int k = 1; k < v.length; k++)
         if (Math.abs(v[k]) > Math.abs(v[at])) at = k;
      idiv[0] = r.ray != null ? -1 : at;
      jdiv[0] = r.ray != null ? at : -1;
      return 0;
   }

   /**
    * The Farkas certificate of an infeasible linear problem: y per row (&gt;= 0 where the row's
    * lower end is used, &lt;= 0 the upper end) and proof = y.b - max over the bounds of (y'A)x &gt; 0.
    */
   static int dualFarkas(Cplex.Prob pr, double[] y, double[] proof) {
      EngineSolver.Result r = pr.sol == null ? null : pr.sol.r;
      if (r == null || r.farkas == null)
         return fail(pr, Cplex.NO_SOLN, "(no infeasibility certificate)");
      EngineProblem p = pr.p;
      double[] zz = new double[p.cols.size()];
      double v = 0;
      for (int i = 0; i < r.farkas.length; i++) {
         EngineProblem.Row row = p.rows.get(i);
         double yi = r.farkas[i];
         if (y != null) y[i] = yi;
         if (yi != 0) v += yi * (yi > 0 ? EngineSolverLP.lo(row) : EngineSolverLP.hi(row));
         for (Map.Entry<Integer, Double> e : row.coef.entrySet()) zz[e.getKey()] += yi * e.getValue();
      }
      for (int j = 0; j < zz.length; j++)
         if (Math.abs(zz[j]) > 1e-12) v -= zz[j] * (zz[j] > 0 ? p.cols.get(j).ub : p.cols.get(j).lb);
      if (proof != null) proof[0] = v;
      return 0;
   }

   // ---------------------------------------------------------------- quality

   private static final int[] MAXES = {1, 2, 5, 6, 9, 11, 12, 15, 16, 19, 23, 24, 25, 26, 27, 28, 29, 30,
                                       43, 45, 47, 49, 58};

   /** Largest absolute value with its index, and the sum of absolute values. */
   private static final class Acc {
      double max = -1, sum;
      int at = -1;

      void add(double v, int code) {
         v = Math.abs(v);
         sum += v;
         if (v > max) { max = v; at = code; }
      }
   }

   private static double outside(double v, double l, double h) {
      return v < l ? l - v : v > h ? v - h : 0;
   }

   /** Quality measure what of the solution (soln -1) or of pool solution soln. */
   static int quality(Cplex.Prob pr, int soln, int what, int[] iq, double[] dq) {
      Cplex.Sol s = pr.sol;
      if (s == null || s.r.x == null) return fail(pr, Cplex.NO_SOLN, "(quality)");
      if (soln < -1 || soln >= (s.mipType ? s.r.solutions.size() : 0))
         return fail(pr, Cplex.INDEX_RANGE, "(solution " + soln + ")");
      EngineProblem p = pr.p;
      int n = p.cols.size(), m = p.rows.size();
      double[] x = soln < 0 ? s.r.x : s.r.solutions.get(soln).x;
      double[] pi = soln < 0 ? s.r.pi : null, dj = soln < 0 ? s.r.dj : null;
      double sign = p.objsen < 0 ? -1 : 1, epint = Cplex.dblParam(pr.env, Cplex.P_EPINT);
      boolean dual = (what >= 5 && what <= 8) || (what >= 15 && what <= 21) || what == 25 || what == 26
         || what == 29 || what == 30 || (what >= 33 && what <= 34) || what == 37 || what == 38 || what == 41;
      if (dual && (pi == null || dj == null))
         return fail(pr, Cplex.NOT_FOR_MIP, "(no dual values)");
      Acc a = new Acc();
      double[] grad = EngineSolverLP.grad(p, 1, x);
      int kind = what <= 4 ? 1 : what <= 8 ? 5 : what <= 10 ? 9 : what <= 14 ? 11 : what <= 18 ? 15
         : what <= 22 ? 19 : what <= 42 ? (what - 23) % 8 / 2 * 2 + 23 : what <= 44 ? 43 : what <= 46 ? 45
         : what <= 48 ? 47 : what <= 50 ? 49 : 58;
      if (what >= 39 && what <= 42 || what >= 51 && what <= 57) kind = what;
      for (int j = 0; j < n && kind <= 29; j++) {
         EngineProblem.Col c = p.cols.get(j);
         double l = c.type == 'B' ? Math.max(c.lb, 0) : c.lb, u = c.type == 'B' ? Math.min(c.ub, 1) : c.ub;
         boolean sc = (c.type == 'S' || c.type == 'N') && x[j] == 0;
         double dm = dj == null ? 0 : sign * dj[j];
         switch (kind) {
         case 1: a.add(sc ? 0 : outside(x[j], l, u), j); break;
         case 5: a.add((fin(u) ? 0 : Math.max(0, -dm)) + (fin(l) ? 0 : Math.max(0, dm)), j); break;
         case 9: if (c.type == 'B' || c.type == 'I' || c.type == 'N') a.add(x[j] - Math.rint(x[j]), j); break;
         case 15: {
            double rs = grad[j] - dj[j];
            for (int i = 0; i < m; i++) rs -= pi[i] * p.rows.get(i).coef.getOrDefault(j, 0.0);
            a.add(rs, j);
            break;
         }
         case 19: {
            double bd = dm > 0 ? l : u;
            a.add(fin(bd) ? dj[j] * (x[j] - bd) : 0, j);
            break;
         }
         case 23: a.add(x[j], j); break;
         case 29: a.add(dj[j], j); break;
         default: break;
         }
      }
      for (int i = 0; i < m && kind <= 29; i++) {
         EngineProblem.Row r = p.rows.get(i);
         double ax = EngineSolverLP.dot(r, x), lo = EngineSolverLP.lo(r), hi = EngineSolverLP.hi(r);
         double sl = soln < 0 && s.r.slack != null ? s.r.slack[i] : r.rhs - ax;
         double ym = pi == null ? 0 : sign * pi[i];
         switch (kind) {
         case 1: a.add(outside(ax, lo, hi), -i - 1); break;
         case 5: a.add((fin(hi) ? 0 : Math.max(0, -ym)) + (fin(lo) ? 0 : Math.max(0, ym)), -i - 1); break;
         case 11: a.add(r.rhs - ax - sl, -i - 1); break;
         case 19: a.add(fin(ym > 0 ? lo : hi) ? pi[i] * (ax - (ym > 0 ? lo : hi)) : 0, -i - 1); break;
         case 25: a.add(pi[i], -i - 1); break;
         case 27: a.add(sl, i); break;
         default: break;
         }
      }
      for (int k = 0; k < p.qcs.size() && kind >= 43 && kind <= 47; k++) {
         EngineProblem.QC q = p.qcs.get(k);
         double v = EngineSolverLP.value(q, x), sl = soln < 0 && s.r.qcslack != null && k < s.r.qcslack.length ? s.r.qcslack[k] : q.rhs - v;
         if (kind == 43) a.add(q.rhs - v - sl, k);
         else if (kind == 45) a.add(outside(v, q.sense == 'L' ? -INF : q.rhs, q.sense == 'G' ? INF : q.rhs), k);
         else a.add(sl, k);
      }
      for (int k = 0; k < p.inds.size() && kind == 49; k++) {
         EngineProblem.Indicator ind = p.inds.get(k);
         boolean on = Math.abs(x[ind.indvar] - (ind.complemented ? 0 : 1)) <= epint;
         double v = EngineSolverLP.dot(ind.row, x);
         a.add(on ? outside(v, EngineSolverLP.lo(ind.row), EngineSolverLP.hi(ind.row)) : 0, k);
      }
      int t = 0;
      for (EngineProblem.GC gc : p.gcs)
         if (gc.kind == 'P' && kind == 58) a.add(pwlViol(gc, x), t++);
      double v;
      if (kind == 42 || kind == 40 || kind == 41) {
         double prim = Cplex.CPXEobjfromx(pr.id, x), dob = p.objoffset;
         if (pi != null && dj != null) {
            for (int i = 0; i < m; i++) {
               EngineProblem.Row r = p.rows.get(i);
               double e = sign * pi[i] >= 0 ? EngineSolverLP.lo(r) : EngineSolverLP.hi(r);
               dob += pi[i] * (fin(e) ? e : EngineSolverLP.dot(r, x));
            }
            for (int j = 0; j < n; j++) {
               double e = sign * dj[j] >= 0 ? p.cols.get(j).lb : p.cols.get(j).ub;
               dob += dj[j] * (fin(e) ? e : x[j]) - 0.5 * (grad[j] - p.cols.get(j).obj) * x[j];
            }
         } else dob = s.mipType ? s.r.bestBound : prim;
         v = kind == 42 ? prim : kind == 41 ? dob : Math.abs(prim - dob);
      } else if (kind == 39 || kind >= 51 && kind <= 57) {
         Basis b = lpResult(pr) == null || soln >= 0 ? null : basis(p, s.r.cstat, s.r.rstat, x);
         if (b == null) return fail(pr, Cplex.NO_BASIS, "(kappa needs a basis)");
         double nb = 0, ni = 0;
         for (int q = 0; q < b.m; q++) {
            double c1 = 0;
            for (int i = 0; i < b.m; i++) c1 += Math.abs(b.col(i, b.head[q]));
            nb = Math.max(nb, c1);
            double[] e = new double[b.m];
            e[q] = 1;
            double c2 = 0;
            for (double w : b.solve(e)) c2 += Math.abs(w);
            ni = Math.max(ni, c2);
         }
         v = nb * ni;
         int cls = v < 1e7 ? 52 : v < 1e10 ? 53 : v < 1e14 ? 54 : 55; // the class of the one basis
         if (kind >= 52 && kind != 56) v = kind == 57 ? (cls >= 54 ? 1 : 0) : kind == cls ? 1 : 0;
      } else {
         boolean max = Arrays.binarySearch(MAXES, what) >= 0;
         v = max ? Math.max(0, a.max) : a.sum;
         if (iq != null) iq[0] = max ? a.at : -1;
      }
      if (dq != null) dq[0] = v;
      return 0;
   }

   /** How far resvar is from the piecewise-linear function of its argument. */
   private static double pwlViol(EngineProblem.GC g, double[] x) {
      double v = x[g.vars[0]], res = x[g.resvar], best = Double.POSITIVE_INFINITY;
      int k = g.bpx.length;
      for (int i = 0; i < k; i++)
         if (Math.abs(g.bpx[i] - v) <= 1e-9 * (1 + Math.abs(v))) best = Math.min(best, Math.abs(res - g.bpy[i]));
      if (best < Double.POSITIVE_INFINITY) return best;
      if (v < g.bpx[0]) return Math.abs(res - g.bpy[0] - g.preslope * (v - g.bpx[0]));
      if (v > g.bpx[k - 1]) return Math.abs(res - g.bpy[k - 1] - g.postslope * (v - g.bpx[k - 1]));
      int i = 0;
      while (v > g.bpx[i + 1]) i++;
      double f = g.bpy[i] + (g.bpy[i + 1] - g.bpy[i]) * (v - g.bpx[i]) / (g.bpx[i + 1] - g.bpx[i]);
      return Math.abs(res - f);
   }

   // ---------------------------------------------------------------- basic presolve

   /**
    * Bounds tightened from the rows (activity bounds, rounded for integer columns, protected
    * columns left as they are) until nothing changes; a row is redundant (status -1) when its
    * activity cannot leave its range within the tightened bounds.
    */
   static int basicPresolve(Cplex.Prob pr, double[] redlb, double[] redub, int[] rstat) {
      EngineProblem p = pr.p;
      int n = p.cols.size(), m = p.rows.size();
      double[] l = new double[n], u = new double[n];
      boolean[] prot = new boolean[n];
      for (int j : pr.protectedCols) prot[j] = true;
      for (int j = 0; j < n; j++) {
         EngineProblem.Col c = p.cols.get(j);
         l[j] = c.type == 'B' ? Math.max(c.lb, 0) : c.lb;
         u[j] = c.type == 'B' ? Math.min(c.ub, 1) : c.ub;
      }
      boolean more = true;
      for (int pass = 0; more && pass < 100; pass++) {
         more = false;
         for (EngineProblem.Row r : p.rows) {
            double[] mn = activity(r, l, u, true), mx = activity(r, l, u, false);
            double lo = EngineSolverLP.lo(r), hi = EngineSolverLP.hi(r);
            for (Map.Entry<Integer, Double> e : r.coef.entrySet()) {
               int j = e.getKey();
               double c = e.getValue();
               if (c == 0 || prot[j]) continue;
               boolean isInt = p.cols.get(j).type != 'C' && p.cols.get(j).type != 'S';
               for (int end = 0; end < 2; end++) {
                  double side = end == 0 ? hi : lo, own = (end == 0) == (c > 0) ? l[j] : u[j];
                  double[] act = end == 0 ? mn : mx;
                  double rest = !fin(own) ? (act[1] == 1 ? act[0] : Double.NaN) : act[1] == 0 ? act[0] - c * own : Double.NaN;
                  if (!fin(side) || Double.isNaN(rest)) continue;
                  double bd = (side - rest) / c;
                  if ((end == 0) == (c > 0)) {
                     if (isInt) bd = Math.floor(bd + 1e-9);
                     if (bd < u[j] - 1e-9 * (1 + Math.abs(bd))) { u[j] = bd; more = true; }
                  } else {
                     if (isInt) bd = Math.ceil(bd - 1e-9);
                     if (bd > l[j] + 1e-9 * (1 + Math.abs(bd))) { l[j] = bd; more = true; }
                  }
               }
            }
         }
      }
      for (int i = 0; i < m && rstat != null; i++) {
         EngineProblem.Row r = p.rows.get(i);
         double[] mn = activity(r, l, u, true), mx = activity(r, l, u, false);
         double lo = EngineSolverLP.lo(r), hi = EngineSolverLP.hi(r);
         boolean low = !fin(lo) || (mn[1] == 0 && mn[0] >= lo - 1e-9 * (1 + Math.abs(lo)));
         boolean high = !fin(hi) || (mx[1] == 0 && mx[0] <= hi + 1e-9 * (1 + Math.abs(hi)));
         rstat[i] = low && high ? -1 : 0;
      }
      if (redlb != null) System.arraycopy(l, 0, redlb, 0, n);
      if (redub != null) System.arraycopy(u, 0, redub, 0, n);
      return 0;
   }

   /** {sum of the finite terms, count of infinite terms} of the least (min) or largest activity. */
   private static double[] activity(EngineProblem.Row r, double[] l, double[] u, boolean min) {
      double[] s = new double[2];
      for (Map.Entry<Integer, Double> e : r.coef.entrySet()) {
         double c = e.getValue(), b = (c > 0) == min ? l[e.getKey()] : u[e.getKey()];
         if (c == 0) continue;
         if (fin(b)) s[0] += c * b;
         else s[1]++;
      }
      return s;
   }

   // ---------------------------------------------------------------- problem copies

   static EngineProblem.Row copy(EngineProblem.Row r) {
      EngineProblem.Row c = new EngineProblem.Row();
      c.name = r.name; c.sense = r.sense; c.rhs = r.rhs; c.rng = r.rng;
      c.coef.putAll(r.coef);
      return c;
   }

   private static EngineProblem.Row row(char sense, double rhs, int j, double a, int v, double b) {
      EngineProblem.Row r = new EngineProblem.Row();
      r.sense = sense; r.rhs = rhs;
      r.coef.put(j, a);
      if (v >= 0) r.coef.put(v, b);
      return r;
   }

   /** A copy of p whose columns, rows, quadratic constraints and indicators may be changed. */
   private static EngineProblem copy(EngineProblem p) {
      EngineProblem q = new EngineProblem();
      q.name = p.name; q.objsen = p.objsen; q.objoffset = p.objoffset;
      for (EngineProblem.Col c : p.cols) {
         EngineProblem.Col d = new EngineProblem.Col();
         d.name = c.name; d.obj = c.obj; d.lb = c.lb; d.ub = c.ub; d.type = c.type;
         q.cols.add(d);
      }
      for (EngineProblem.Row r : p.rows) q.rows.add(copy(r));
      for (Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet())
         q.q.put(e.getKey(), new java.util.TreeMap<>(e.getValue()));
      for (EngineProblem.QC c : p.qcs) {
         EngineProblem.QC d = new EngineProblem.QC();
         d.name = c.name; d.sense = c.sense; d.rhs = c.rhs;
         d.lin.putAll(c.lin); d.quadIdx.addAll(c.quadIdx); d.quadVal.addAll(c.quadVal);
         q.qcs.add(d);
      }
      q.soss.addAll(p.soss);
      for (EngineProblem.Indicator i : p.inds) {
         EngineProblem.Indicator d = new EngineProblem.Indicator();
         d.name = i.name; d.indvar = i.indvar; d.complemented = i.complemented; d.dirs = i.dirs;
         d.row.sense = i.row.sense; d.row.rhs = i.row.rhs; d.row.rng = i.row.rng; d.row.coef.putAll(i.row.coef);
         q.inds.add(d);
      }
      q.gcs.addAll(p.gcs);
      q.lazy.addAll(p.lazy);
      q.userCuts.addAll(p.userCuts);
      q.priority = p.priority; q.direction = p.direction;
      return q;
   }

   /** Frees a bound of column j of q (a binary column becomes integer in [0, 1] on the other side). */
   private static void freeBound(EngineProblem q, int j, boolean lower) {
      EngineProblem.Col c = q.cols.get(j);
      if (c.type == 'B') { c.type = 'I'; c.lb = Math.max(c.lb, 0); c.ub = Math.min(c.ub, 1); }
      if (lower) c.lb = -INF;
      else c.ub = INF;
   }

   private static int newCol(EngineProblem q, double obj) {
      EngineProblem.Col c = new EngineProblem.Col();
      c.obj = obj;
      q.cols.add(c);
      return q.cols.size() - 1;
   }

   // ---------------------------------------------------------------- FeasOpt

   /** FeasOpt with preferences per row end, column bound and quadratic constraint (null: none). */
   static int efeasopt(Cplex.Prob pr, double[] rhs, double[] rng, double[] lb, double[] ub, double[] qc) {
      ArrayList<int[]> items = new ArrayList<>();
      ArrayList<Double> pref = new ArrayList<>();
      EngineProblem p = pr.p;
      for (int i = 0; i < p.rows.size(); i++) {
         EngineProblem.Row r = p.rows.get(i);
         int end = rhsHigh(p, i) ? 1 : -1;
         item(items, pref, 3, i, r.sense == 'E' ? 0 : end, rhs);
         if (r.sense == 'R') item(items, pref, 3, i, -end, rng);
      }
      for (int j = 0; j < p.cols.size(); j++) {
         item(items, pref, 1, j, 0, lb);
         item(items, pref, 2, j, 0, ub);
      }
      for (int k = 0; k < p.qcs.size(); k++) item(items, pref, 4, k, 0, qc);
      double[] w = new double[pref.size()];
      for (int g = 0; g < w.length; g++) w[g] = pref.get(g);
      return feasopt(pr, items, w);
   }

   private static void item(ArrayList<int[]> items, ArrayList<Double> pref, int type, int i, int side, double[] w) {
      if (w == null || i >= w.length || w[i] <= 0) return;
      items.add(new int[] {pref.size(), type, i, side});
      pref.add(w[i]);
   }

   /** FeasOpt with groups of constraints (types 1, 2 column bounds, 3 rows, 4 quadratic, 5 SOS, 6 indicators). */
   static int feasoptext(Cplex.Prob pr, int grpcnt, int concnt, double[] pref, int[] beg, int[] ind, byte[] typ) {
      ArrayList<int[]> items = new ArrayList<>();
      for (int g = 0; g < grpcnt; g++)
         for (int t = beg[g]; t < (g + 1 < grpcnt ? beg[g + 1] : concnt); t++)
            if (pref[g] > 0) items.add(new int[] {g, typ[t], ind[t], 0});
      return feasopt(pr, items, pref);
   }

   /** Items {group, type, index, side (-1 lower, 1 upper, 0 every finite one)}. */
   private static int feasopt(Cplex.Prob pr, ArrayList<int[]> items, double[] w) {
      EngineProblem p = pr.p, q = copy(p);
      int n = p.cols.size(), mode = Cplex.intParam(pr.env, 3107), kind = mode / 2;
      ArrayList<Integer> vcol = new ArrayList<>(), vgrp = new ArrayList<>();
      for (int[] it : items) {
         int t = it[1], i = it[2];
         if (t == 1 || t == 2) {
            double bd = t == 1 ? q.cols.get(i).lb : q.cols.get(i).ub;
            if (!fin(bd)) continue;
            freeBound(q, i, t == 1);
            int v = newCol(q, 0);
            q.rows.add(row(t == 1 ? 'G' : 'L', bd, i, 1, v, t == 1 ? 1 : -1));
            vcol.add(v); vgrp.add(it[0]);
            continue;
         }
         for (int sd = -1; sd <= 1; sd += 2) {
            if (it[3] != 0 && it[3] != sd) continue;
            java.util.TreeMap<Integer, Double> lin;
            if (t == 3 || t == 6) {
               EngineProblem.Row r = t == 3 ? q.rows.get(i) : q.inds.get(i).row;
               if (!fin(sd < 0 ? EngineSolverLP.lo(r) : EngineSolverLP.hi(r))) continue;
               lin = r.coef;
            } else if (t == 4) {
               EngineProblem.QC c = q.qcs.get(i);
               if (c.sense == (sd < 0 ? 'L' : 'G')) continue;
               lin = c.lin;
            } else continue;
            int v = newCol(q, 0);
            lin.put(v, -sd * 1.0);
            vcol.add(v); vgrp.add(it[0]);
         }
      }
      // the cost of the relaxation
      double[] cost = new double[q.cols.size()];
      int[] z = new int[w.length];
      Arrays.fill(z, -1);
      for (int t = 0; t < vcol.size(); t++) {
         int v = vcol.get(t), g = vgrp.get(t);
         if (kind == 0) cost[v] = 1 / w[g];
         else if (kind == 2) cost[v] = 2 / w[g];
         else {
            if (z[g] < 0) {
               z[g] = newCol(q, 0);
               q.cols.get(z[g]).type = 'B';
               q.cols.get(z[g]).ub = 1;
               cost = Arrays.copyOf(cost, q.cols.size());
               cost[z[g]] = 1 / w[g];
            }
            EngineProblem.Indicator ind = new EngineProblem.Indicator();
            ind.indvar = z[g];
            ind.complemented = true;
            ind.row.rhs = 0;
            ind.row.coef.put(v, 1.0);
            q.inds.add(ind);
         }
      }
      double[] obj = new double[n];
      for (int j = 0; j < n; j++) { obj[j] = q.cols.get(j).obj; q.cols.get(j).obj = 0; }
      java.util.TreeMap<Integer, java.util.TreeMap<Integer, Double>> quad = new java.util.TreeMap<>(q.q);
      q.q.clear();
      q.objsen = 1;
      q.objoffset = 0;
      setCost(q, cost, kind, 1);
      EngineSolver.Settings s = Cplex.settings(pr.env);
      EngineSolver.Result r = EngineSolver.solve(q, s, null);
      if (r.x != null && mode % 2 == 1) {
         double best = r.objective, lim = best + 1e-9 * (1 + Math.abs(best));
         setCost(q, cost, kind, 0);
         if (kind == 2) { // the least squares fix the violations: hold them
            for (int v : vcol) q.cols.get(v).lb = q.cols.get(v).ub = r.x[v];
         } else {
            EngineProblem.Row c = new EngineProblem.Row();
            c.rhs = lim;
            for (int v = n; v < cost.length; v++) if (cost[v] != 0) c.coef.put(v, cost[v]);
            q.rows.add(c);
         }
         for (int j = 0; j < n; j++) q.cols.get(j).obj = obj[j];
         q.q.putAll(quad);
         q.objsen = p.objsen;
         q.objoffset = p.objoffset;
         EngineSolver.Result r2 = EngineSolver.solve(q, s, null);
         if (r2.x != null) r = r2;
      }
      boolean mip = Cplex.isMipType(pr.type);
      EngineSolver.Result f = new EngineSolver.Result();
      if (r.x != null) { // the slacks follow from x
         f.status = r.status;
         f.mip = mip;
         f.primalFeasible = true;
         f.x = Arrays.copyOf(r.x, n);
         f.objective = mode % 2 == 1 ? Cplex.CPXEobjfromx(pr.id, f.x) : r.objective;
         f.bestBound = mip ? f.objective : Double.NaN;
         EngineSolver.Solution so = new EngineSolver.Solution();
         so.x = f.x; so.obj = f.objective;
         f.solutions.add(so);
         f.iterations = r.iterations;
         f.nodes = r.nodes;
      }
      result(pr, r.x == null ? (mip ? 103 : 3) : (mip ? 120 : 14) + mode, f);
      return 0;
   }

   /** Leaves r (primal only) with status stat as the solution of the problem. */
   private static void result(Cplex.Prob pr, int stat, EngineSolver.Result r) {
      pr.changed();
      Cplex.Sol sol = new Cplex.Sol();
      sol.mipType = Cplex.isMipType(pr.type);
      sol.method = sol.mipType ? 12 : 1;
      sol.stat = stat;
      sol.r = r;
      pr.sol = sol;
   }

   /** Puts the relaxation cost into the objective (on) or takes it out. */
   private static void setCost(EngineProblem q, double[] cost, int kind, int on) {
      for (int v = 0; v < cost.length; v++) {
         if (cost[v] == 0) continue;
         if (kind == 2) {
            if (on == 1) q.q.computeIfAbsent(v, k -> new java.util.TreeMap<>()).put(v, cost[v]);
            else q.q.remove(v);
         } else q.cols.get(v).obj = on * cost[v];
      }
   }

   // ---------------------------------------------------------------- conflicts

   /** The groups of the last refinement and the status of each (3 member, -1 excluded). */
   static final class Conflict {
      int cnt, concnt, start = -1;
      double[] pref;
      int[] beg, ind, stat;
      byte[] typ;

      int end(int g) {
         return g + 1 < cnt ? beg[g + 1] : concnt;
      }
   }

   /** Refines a conflict among the groups (of the problem, or of MIP start mipstart when &gt;= 0). */
   static int refine(Cplex.Prob pr, int mipstart, int grpcnt, int concnt, double[] pref, int[] beg, int[] ind, byte[] typ) {
      EngineProblem p = pr.p;
      if (mipstart >= p.mipStarts.size())
         return fail(pr, Cplex.INDEX_RANGE, "(MIP start " + mipstart + ")");
      Conflict c = new Conflict();
      c.cnt = grpcnt; c.concnt = concnt; c.start = mipstart;
      c.pref = pref.clone(); c.beg = beg.clone(); c.ind = ind.clone(); c.typ = typ.clone();
      c.stat = new int[grpcnt];
      boolean[] on = new boolean[grpcnt];
      ArrayList<Integer> order = new ArrayList<>();
      for (int g = 0; g < grpcnt; g++) {
         on[g] = pref[g] > 0;
         if (on[g]) order.add(g);
      }
      order.sort((x, y) -> Double.compare(pref[x], pref[y]));
      boolean infeasible = !feasible(pr, c, on);
      for (int g : order)
         if (infeasible) {
            on[g] = false;
            if (feasible(pr, c, on)) on[g] = true;
         }
      for (int g = 0; g < grpcnt; g++) c.stat[g] = infeasible && on[g] ? 3 : -1;
      result(pr, infeasible ? 31 : 30, new EngineSolver.Result());
      pr.conflict = c;
      return 0;
   }

   /** Whether the problem with the groups that are on (and the MIP start's values) is feasible. */
   private static boolean feasible(Cplex.Prob pr, Conflict c, boolean[] on) {
      EngineProblem p = pr.p, q = copy(p);
      boolean[][] drop = {new boolean[q.rows.size()], new boolean[q.qcs.size()], new boolean[q.soss.size()],
                          new boolean[q.inds.size()]};
      for (int g = 0; g < c.cnt; g++)
         for (int t = c.beg[g]; t < c.end(g) && !on[g]; t++) {
            int i = c.ind[t];
            if (c.typ[t] == 1 || c.typ[t] == 2) freeBound(q, i, c.typ[t] == 1);
            else if (c.typ[t] >= 3 && c.typ[t] <= 6) drop[c.typ[t] - 3][i] = true;
         }
      ArrayList<?>[] lists = {q.rows, q.qcs, q.soss, q.inds};
      for (int k = 0; k < 4; k++)
         for (int i = drop[k].length - 1; i >= 0; i--)
            if (drop[k][i]) lists[k].remove(i);
      for (EngineProblem.Col col : q.cols) col.obj = 0;
      q.q.clear();
      if (c.start >= 0) {
         EngineProblem.MIPStart ms = p.mipStarts.get(c.start);
         for (int t = 0; t < ms.idx.length; t++) q.rows.add(row('E', ms.val[t], ms.idx[t], 1, -1, 0));
      }
      EngineSolver.Settings s = Cplex.settings(pr.env);
      s.solutionLimit = 1;
      s.relax = !Cplex.isMipType(pr.type);
      EngineSolver.Result r = EngineSolver.solve(q, s, null);
      return r.x != null || (r.status != EngineSolver.Status.INFEASIBLE && r.status != EngineSolver.Status.INF_OR_UNBD);
   }

   private static Conflict conflict(Cplex.Prob pr) {
      Conflict c = pr.conflict;
      if (c == null) fail(pr, NO_CONFLICT, "(no conflict)");
      return c;
   }

   static int getConflictExt(Cplex.Prob pr, int[] stat, int begin, int end) {
      Conflict c = conflict(pr);
      if (c == null) return NO_CONFLICT;
      if (begin < 0 || end >= c.cnt || begin > end + 1) return fail(pr, Cplex.INDEX_RANGE, "(groups)");
      System.arraycopy(c.stat, begin, stat, 0, end - begin + 1);
      return 0;
   }

   /** The rows (status 3) and column bounds (4 lower, 5 upper) of the member groups (arrays may be null). */
   static int getConflict(Cplex.Prob pr, int[] cstat, int[] rowind, int[] rowbd, int[] nrows, int[] colind,
                          int[] colbd, int[] ncols) {
      Conflict c = conflict(pr);
      if (c == null) return NO_CONFLICT;
      int nr = 0, nc = 0;
      for (int g = 0; g < c.cnt; g++)
         for (int t = c.beg[g]; t < c.end(g) && c.stat[g] == 3; t++) {
            if (c.typ[t] == 3) {
               if (rowind != null) rowind[nr] = c.ind[t];
               if (rowbd != null) rowbd[nr] = 3;
               nr++;
            } else if (c.typ[t] == 1 || c.typ[t] == 2) {
               if (colind != null) colind[nc] = c.ind[t];
               if (colbd != null) colbd[nc] = c.typ[t] + 3;
               nc++;
            }
         }
      if (cstat != null) cstat[0] = pr.sol != null ? pr.sol.stat : 0;
      if (nrows != null) nrows[0] = nr;
      if (ncols != null) ncols[0] = nc;
      return 0;
   }

   /** Writes the members of the conflict, one line each, grouped as refined. */
   static int clpwrite(Cplex.Prob pr, String file) {
      Conflict c = conflict(pr);
      if (c == null) return NO_CONFLICT;
      EngineProblem p = pr.p;
      try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
         // Unlike CPXclpwrite of CPLEX, which writes the conflict as an LP-format file, this stub
         // writes its own listing of member groups and their members.
         w.println("\\ Conflict of problem '" + p.name + "' (engine stand-in conflict file)");
         w.println("\\ status " + pr.sol.stat + (c.start >= 0 ? ", MIP start " + c.start : ""));
         for (int g = 0; g < c.cnt; g++) {
            if (c.stat[g] != 3) continue;
            w.println("group " + g + " preference " + c.pref[g]);
            for (int t = c.beg[g]; t < c.end(g); t++) {
               int i = c.ind[t];
               switch (c.typ[t]) {
               case 1: w.println("  lower bound: " + col(p, i) + " >= " + p.cols.get(i).lb); break;
               case 2: w.println("  upper bound: " + col(p, i) + " <= " + p.cols.get(i).ub); break;
               case 3: w.println("  row " + name(p.rows.get(i).name, "c", i) + ": " + text(p, p.rows.get(i))); break;
               case 4: w.println("  quadratic constraint " + name(p.qcs.get(i).name, "q", i)); break;
               case 5: w.println("  SOS " + name(p.soss.get(i).name, "s", i)); break;
               case 6: w.println("  indicator " + name(p.inds.get(i).name, "i", i) + ": "
                                 + col(p, p.inds.get(i).indvar) + " = " + (p.inds.get(i).complemented ? 0 : 1)
                                 + " -> " + text(p, p.inds.get(i).row)); break;
               default: break;
               }
            }
         }
      } catch (IOException e) {
         return fail(pr, Cplex.FILE_OPEN, "('" + file + "')");
      }
      return 0;
   }

   private static String name(String s, String prefix, int i) {
      return s != null ? s : prefix + (i + 1);
   }

   private static String col(EngineProblem p, int j) {
      return name(p.cols.get(j).name, "x", j);
   }

   private static String text(EngineProblem p, EngineProblem.Row r) {
      StringBuilder b = new StringBuilder();
      for (Map.Entry<Integer, Double> e : r.coef.entrySet()) {
         double a = e.getValue();
         b.append(b.length() == 0 ? (a < 0 ? "-" : "") : a < 0 ? " - " : " + ");
         if (Math.abs(a) != 1) b.append(Math.abs(a)).append(' ');
         b.append(col(p, e.getKey()));
      }
      double lo = EngineSolverLP.lo(r), hi = EngineSolverLP.hi(r);
      if (r.sense == 'R') return lo + " <= " + b + " <= " + hi;
      return b + (r.sense == 'L' ? " <= " : r.sense == 'G' ? " >= " : " = ") + r.rhs;
   }
}
