// Part of the engine stand-in (not the real engine): the solution pool and its filters.

package ilog.cplex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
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
 * <p>Filter file (CPXfltwrite, CPXreadcopysolnpoolfilters; reading replaces all filters): plain
 * UTF-8 text, one filter per line, columns numbered from 0, names as in EngineFiles ('*' none);
 * blank lines and lines starting with '#' are skipped.
 * <pre>
 *   DIVERSITY &lt;name&gt; &lt;lb&gt; &lt;ub&gt; {&lt;column&gt; &lt;weight&gt; &lt;reference value&gt;}
 *   RANGE &lt;name&gt; &lt;lb&gt; &lt;ub&gt; {&lt;column&gt; &lt;coefficient&gt;}
 * </pre>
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
      try (PrintWriter o = new PrintWriter(
              new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
         o.println("# solution pool filters written by the engine stand-in (format: see EnginePool)");
         for (Cplex.Filter f : pr.filters) {
            StringBuilder b = new StringBuilder(f.diversity ? "DIVERSITY " : "RANGE ");
            b.append(EngineFiles.name(f.name)).append(' ').append(f.lb).append(' ').append(f.ub);
            for (int k = 0; k < f.idx.length; k++) {
               b.append(' ').append(f.idx[k]).append(' ').append(f.wt != null ? f.wt[k] : 1.0);
               if (f.diversity)
                  b.append(' ').append(f.ref != null ? f.ref[k] : 0.0);
            }
            o.println(b);
         }
         if (o.checkError())
            return Cplex.fail(pr.env, Cplex.FILE_OPEN, "(" + file + ")");
      } catch (IOException ex) {
         return Cplex.fail(pr.env, Cplex.FILE_OPEN, "(" + file + ")");
      }
      return 0;
   }

   static int read(Cplex.Prob pr, String file) {
      ArrayList<Cplex.Filter> read = new ArrayList<>();
      int no = 0;
      try (BufferedReader in = new BufferedReader(
              new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
         String line;
         while ((line = in.readLine()) != null) {
            no++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
               continue;
            String[] w = line.split("\\s+");
            Cplex.Filter f = new Cplex.Filter();
            f.diversity = w[0].equals("DIVERSITY");
            int per = f.diversity ? 3 : 2;
            if (!f.diversity && !w[0].equals("RANGE") || w.length < 4 || (w.length - 4) % per != 0)
               return Cplex.fail(pr.env, Cplex.FILE_FORMAT, "(" + file + ", line " + no + ")");
            f.name = unname(w[1]);
            f.lb = Double.parseDouble(w[2]);
            f.ub = Double.parseDouble(w[3]);
            int n = (w.length - 4) / per;
            f.idx = new int[n];
            f.wt = new double[n];
            f.ref = f.diversity ? new double[n] : null;
            for (int k = 0; k < n; k++) {
               f.idx[k] = Integer.parseInt(w[4 + per * k]);
               if (f.idx[k] < 0 || f.idx[k] >= pr.ncols())
                  return Cplex.fail(pr.env, Cplex.FILE_FORMAT, "(" + file + ", line " + no + ")");
               f.wt[k] = Double.parseDouble(w[5 + per * k]);
               if (f.diversity)
                  f.ref[k] = Double.parseDouble(w[6 + per * k]);
            }
            read.add(f);
         }
      } catch (NumberFormatException ex) {
         return Cplex.fail(pr.env, Cplex.FILE_FORMAT, "(" + file + ", line " + no + ")");
      } catch (IOException ex) {
         return Cplex.fail(pr.env, Cplex.FILE_OPEN, "(" + file + ")");
      }
      pr.filters.clear();
      pr.filters.addAll(read);
      return 0;
   }

   /** A name as EngineFiles.name writes it. */
   private static String unname(String w) {
      if (w.equals("*"))
         return null;
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < w.length(); i++) {
         char c = w.charAt(i);
         if (c == '%' && i + 2 < w.length()) {
            c = (char) Integer.parseInt(w.substring(i + 1, i + 3), 16);
            i += 2;
         }
         b.append(c);
      }
      return b.toString();
   }
}
