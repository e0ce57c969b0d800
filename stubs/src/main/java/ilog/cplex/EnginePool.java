// Part of the engine stand-in (not the real engine): the solution pool and its filters.

package ilog.cplex;

import java.util.ArrayList;

/**
 * Part of the engine stand-in (not the real engine): the solution pool of a MIP search and its
 * filters.
 *
 * <p>A solution (of a search or of populate) is taken, as incumbent and into the pool, only when
 * it passes every filter of the problem: a diversity filter asks lb &lt;= sum_j w_j |x_j - r_j|
 * &lt;= ub (w_j 1 without weights), a range filter lb &lt;= sum_j v_j x_j &lt;= ub.
 *
 * <p>After the search, the solutions it took enter the pool in the order found. A solution worse
 * than the best one so far by more than min(absolute gap 3311, relative gap 3310 times |best|)
 * stays out, and leaves the pool when a better one comes. When the pool holds its capacity (3113),
 * parameter 3115 says which solution makes room: 0 the oldest, 1 the one with the worst objective,
 * 2 the one nearest to another (Euclidean distance); a newcomer that would be that one stays out.
 * Every solution that leaves to make room counts as replaced.
 *
 * <p>Filter files (CPXfltwrite, CPXreadcopysolnpoolfilters; reading replaces all filters): see
 * EngineFiles.
 */
final class EnginePool {
   private EnginePool() {}

   static double value(Cplex.Filter f, double[] x) {
      double v = 0.0;
      for (int k = 0; k < f.idx.length; k++) {
         double w = f.wt != null ? f.wt[k] : 1.0;
         double y = x[f.idx[k]];
         v += f.diversity ? w * Math.abs(y - (f.ref != null ? f.ref[k] : 0.0)) : w * y;
      }
      return v;
   }

   /** Whether x passes every filter of pr. */
   static boolean passes(Cplex.Prob pr, double[] x) {
      for (Cplex.Filter f : pr.filters) {
         double v = value(f, x);
         if (v < f.lb - 1e-6 * (1 + Math.abs(f.lb)) || v > f.ub + 1e-6 * (1 + Math.abs(f.ub)))
            return false;
      }
      return true;
   }

   /** Fills the pool of r from the solutions its search took; returns how many were replaced. */
   static int fill(Cplex.Env e, EngineSolver.Result r, int objsen) {
      int cap = Cplex.intParam(e, Cplex.P_POOLCAPACITY), policy = Cplex.intParam(e, 3115);
      double agap = Cplex.dblParam(e, Cplex.P_POOLAGAP), rgap = Cplex.dblParam(e, Cplex.P_POOLGAP);
      ArrayList<EngineSolver.Solution> pool = new ArrayList<>();
      double best = Double.POSITIVE_INFINITY; // in minimization form
      int replaced = 0;
      for (EngineSolver.Solution s : r.solutions) {
         best = Math.min(best, objsen * s.obj);
         double lim = best + Math.min(agap, rgap * Math.abs(best)) + 1e-9 * (1 + Math.abs(best));
         pool.removeIf(o -> objsen * o.obj > lim);
         if (objsen * s.obj > lim || cap == 0)
            continue;
         pool.add(s);
         if (pool.size() <= cap)
            continue;
         int out = policy == 1 ? worst(pool, objsen) : policy == 2 ? nearest(pool) : 0;
         if (pool.remove(out) != s)
            replaced++;
      }
      r.solutions.clear();
      r.solutions.addAll(pool);
      return replaced;
   }

   /** The newest of the solutions with the worst objective. */
   private static int worst(ArrayList<EngineSolver.Solution> pool, int objsen) {
      int k = 0;
      for (int i = 1; i < pool.size(); i++)
         if (objsen * pool.get(i).obj >= objsen * pool.get(k).obj)
            k = i;
      return k;
   }

   /** The oldest of the solutions nearest to another one. */
   private static int nearest(ArrayList<EngineSolver.Solution> pool) {
      int k = 0;
      double dk = Double.POSITIVE_INFINITY;
      for (int i = 0; i < pool.size(); i++) {
         double d = Double.POSITIVE_INFINITY;
         for (int j = 0; j < pool.size(); j++) {
            if (j == i)
               continue;
            double s = 0.0;
            double[] a = pool.get(i).x, b = pool.get(j).x;
            for (int c = 0; c < a.length; c++)
               s += (a[c] - b[c]) * (a[c] - b[c]);
            d = Math.min(d, s);
         }
         if (d < dk) {
            dk = d;
            k = i;
         }
      }
      return k;
   }

   // ------------------------------------------------------------------ filter files

   static int write(Cplex.Prob pr, String file) {
      return EngineFiles.write(pr.env, file, "solution pool filters", o -> {
         for (Cplex.Filter f : pr.filters) {
            // Each filter is written here as one plain text line, and read back in the same form;
            // CPLEX writes and reads filter files in its XML-based FLT format.
            StringBuilder b = new StringBuilder(f.diversity ? "DIVERSITY " : "RANGE ");
            b.append(EngineFiles.name(f.name)).append(' ').append(f.lb).append(' ').append(f.ub);
            for (int k = 0; k < f.idx.length; k++) {
               b.append(' ').append(f.idx[k]).append(' ').append(f.wt != null ? f.wt[k] : 1.0);
               if (f.diversity)
                  b.append(' ').append(f.ref != null ? f.ref[k] : 0.0);
            }
            o.println(b);
         }
      });
   }

   static int read(Cplex.Prob pr, String file) {
      ArrayList<Cplex.Filter> read = new ArrayList<>();
      int n = pr.ncols();
      int st = EngineFiles.read(pr.env, file, (key, in) -> {
         Cplex.Filter f = new Cplex.Filter();
         f.diversity = key.equals("DIVERSITY");
         if (!f.diversity && !key.equals("RANGE"))
            throw new EngineFiles.Bad();
         f.name = EngineFiles.unname(in.word(), false); // a lone '%' near the end stays itself
         f.lb = in.num();
         f.ub = in.num();
         ArrayList<double[]> t = new ArrayList<>();
         while (in.more())
            t.add(f.diversity ? new double[] { in.index(n), in.num(), in.num() }
                  : new double[] { in.index(n), in.num() });
         f.idx = new int[t.size()];
         f.wt = new double[t.size()];
         f.ref = f.diversity ? new double[t.size()] : null;
         for (int k = 0; k < t.size(); k++) {
            f.idx[k] = (int) t.get(k)[0];
            f.wt[k] = t.get(k)[1];
            if (f.diversity)
               f.ref[k] = t.get(k)[2];
         }
         read.add(f);
      });
      if (st == 0) {
         pr.filters.clear();
         pr.filters.addAll(read);
      }
      return st;
   }
}
