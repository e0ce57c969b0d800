// Part of the engine stand-in (not the real engine): pieces of the integer, quadratic and logical
// models that the binding Cplex and the solver EngineSolver hand on to.

package ilog.cplex;

import org.ojalgo.matrix.decomposition.Eigenvalue;
import org.ojalgo.matrix.store.MatrixStore;
import org.ojalgo.matrix.store.R064Store;

/**
 * Part of the engine stand-in (not the real engine): piecewise-linear functions given by their
 * slopes, the "row does not hold" side of indicators in both directions, and the quadratic
 * certificates.
 */
final class EngineMip {
   private EngineMip() {}

   /**
    * Fills the breakpoints of g from nx points, their nx + 1 slopes (between two equal points the
    * height of the step) and one point (a, fa) of the function.
    */
   static void pwl(EngineProblem.GC g, int nx, double[] x, double[] slope, double a, double fa) {
      if (nx == 0) { // a line through (a, fa)
         g.bpx = new double[] {a};
         g.bpy = new double[] {fa};
         g.preslope = g.postslope = slope[0];
         return;
      }
      g.bpx = java.util.Arrays.copyOf(x, nx);
      g.bpy = new double[nx];
      for (int k = 1; k < nx; k++) // relative to the first breakpoint
         g.bpy[k] = g.bpy[k - 1] + slope[k] * (x[k] == x[k - 1] ? 1 : x[k] - x[k - 1]);
      g.preslope = slope[0];
      g.postslope = slope[nx];
      double at; // f(a) relative to the first breakpoint; at a step the value before it
      if (a <= x[0]) at = slope[0] * (a - x[0]);
      else {
         int k = 0;
         while (k + 1 < nx && x[k + 1] < a) k++;
         at = g.bpy[k] + slope[k + 1] * (a - x[k]);
      }
      for (int k = 0; k < nx; k++)
         g.bpy[k] += fa - at;
   }

   /**
    * How far past its row the side "the row does not hold" of an equivalence indicator begins: 1
    * for a row of integer columns with integer coefficients and right-hand side, else ten times
    * the feasibility tolerance.
    */
   static double margin(EngineProblem p, EngineProblem.Row r, double feasTol) {
      boolean ints = r.rhs == Math.rint(r.rhs);
      for (java.util.Map.Entry<Integer, Double> e : r.coef.entrySet()) {
         char t = p.cols.get(e.getKey()).type;
         ints &= (t == 'I' || t == 'B' || t == 'N') && e.getValue() == Math.rint(e.getValue());
      }
      return ints ? 1 : 10 * feasTol * Math.max(1, Math.abs(r.rhs));
   }

   /** The row a.x &gt;= rhs + m (side 'G') or a.x &lt;= rhs - m (side 'L') for the row r. */
   static EngineProblem.Row beyond(EngineProblem.Row r, char side, double m) {
      EngineProblem.Row c = new EngineProblem.Row();
      c.coef.putAll(r.coef);
      c.sense = side;
      c.rhs = side == 'G' ? r.rhs + m : r.rhs - m;
      return c;
   }

   /**
    * An equivalence indicator whose column is at its other value at x: null when its row does not
    * hold there (within half the margin); else the children that make it not hold: the column
    * at either value while it is not fixed, then the row's far side (both sides of an equality).
    */
   static java.util.List<EngineSolver.Child> offSide(EngineProblem p, EngineProblem.Indicator in, double[] lb,
                                                     double[] ub, double[] x, double feasTol, double est) {
      EngineProblem.Row r = in.row;
      double m = margin(p, r, feasTol), ax = EngineSolverLP.dot(r, x), on = in.complemented ? 0 : 1;
      if ((r.sense != 'G' && ax > r.rhs + m / 2) || (r.sense != 'L' && ax < r.rhs - m / 2)) return null;
      java.util.ArrayList<EngineSolver.Child> kids = new java.util.ArrayList<>();
      int j = in.indvar;
      if (lb[j] != ub[j]) {
         for (double v : new double[] {on, 1 - on}) {
            EngineSolver.Child c = new EngineSolver.Child();
            c.estimate = est;
            c.idx.add(j); c.lu.add('B'); c.bd.add(v);
            kids.add(c);
         }
         return kids;
      }
      for (char side : new char[] {'L', 'G'})
         if (r.sense == 'E' || r.sense != side) {
            EngineSolver.Child c = new EngineSolver.Child();
            c.estimate = est;
            c.rows.add(beyond(r, side, m));
            kids.add(c);
         }
      return kids;
   }

   /** w times the gradient of the quadratic constraint q at x, its non-zero entries by column. */
   static java.util.TreeMap<Integer, Double> gradient(EngineProblem.QC q, double[] x, double w) {
      java.util.TreeMap<Integer, Double> g = new java.util.TreeMap<>();
      if (w == 0) return g;
      for (java.util.Map.Entry<Integer, Double> e : q.lin.entrySet()) g.merge(e.getKey(), w * e.getValue(), Double::sum);
      for (int t = 0; t < q.quadIdx.size(); t++) {
         int[] ij = q.quadIdx.get(t);
         g.merge(ij[0], w * q.quadVal.get(t) * x[ij[1]], Double::sum);
         g.merge(ij[1], w * q.quadVal.get(t) * x[ij[0]], Double::sum);
      }
      g.values().removeIf(v -> v == 0);
      return g;
   }

   /**
    * A direction d along which the quadratic objective of p is not convex in its sense (d'Qd &lt; 0
    * to minimize, &gt; 0 to maximize), over the columns that are not fixed: the eigenvector of
    * the most negative eigenvalue of objsen * Q; null when there is none.
    */
   static double[] indefinite(EngineProblem p) {
      int n = p.cols.size();
      if (p.q.isEmpty()) return null;
      EngineSolverLP.fin(0); // loading it keeps ojAlgo's notice about the hardware out of the output
      R064Store m = R064Store.FACTORY.make(n, n);
      for (java.util.Map.Entry<Integer, java.util.TreeMap<Integer, Double>> e : p.q.entrySet())
         for (java.util.Map.Entry<Integer, Double> f : e.getValue().entrySet()) {
            int i = e.getKey(), j = f.getKey();
            if (p.cols.get(i).lb < p.cols.get(i).ub && p.cols.get(j).lb < p.cols.get(j).ub)
               m.set(i, j, p.objsen * f.getValue());
         }
      Eigenvalue<Double> ev = Eigenvalue.R064.make(m, true);
      if (!ev.decompose(m)) return null;
      MatrixStore<Double> d = ev.getD(), v = ev.getV();
      int k = -1;
      double low = 0, big = 0;
      for (int i = 0; i < n; i++) {
         double l = d.doubleValue(i, i);
         big = Math.max(big, Math.abs(l));
         if (l < low) { low = l; k = i; }
      }
      if (k < 0 || low >= -1e-9 * big) return null;
      double[] x = new double[n];
      for (int i = 0; i < n; i++) x[i] = v.doubleValue(i, k);
      return x;
   }
}
