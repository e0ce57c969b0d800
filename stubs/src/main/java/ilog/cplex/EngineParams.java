// Part of the engine stand-in (not the real engine): string parameters and tuning.

package ilog.cplex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Part of the engine stand-in (not the real engine): the bytes of string parameters, and tuning.
 *
 * <p>String parameters keep the bytes they were given, whatever their encoding (one char per
 * byte, ISO-8859-1); parameter files hold those bytes as they are.
 *
 * <p>Tuning (CPXtuneparam for a problem, CPXtuneparamprobset for the models in files): the
 * caller's fixed parameters take their values; then each tunable parameter (node selection 3122)
 * the caller did not fix is tried at its other values, one after the other, from the current
 * setting, keeping a value when it makes the measure smaller. The measure of a setting is the work
 * of solving each problem with it (iterations and nodes): their mean with measure 3111 at 1,
 * their largest with 3111 at 2. The best setting found is left set. Tuning stops early when the
 * tuning time limit (3312, seconds) or work limit (3313, ticks) is reached or it is aborted (the
 * aborter, or a tuning callback returning non-zero); tunestat then says why: 0 done, 1 aborted,
 * 2 time limit, 3 work limit. With display 3110 above 0 the log tells the outcome, above 1 each
 * trial.
 */
final class EngineParams {
   private EngineParams() {}

   // ------------------------------------------------------------------ string parameters

   static String raw(byte[] b) {
      return Cplex.zstring(b, StandardCharsets.ISO_8859_1);
   }

   /** Copies the bytes of s (as raw made it) into buf with a terminating zero, cut to fit. */
   static void putRaw(String s, byte[] buf) {
      Cplex.putString(s, buf, StandardCharsets.ISO_8859_1);
   }

   // ------------------------------------------------------------------ tuning

   /** The tunable parameters: id, then its values. */
   private static final int[][] TUNABLE = { { Cplex.P_NODESEL, 1, 0 } };

   /** Tunes for the problems probs; the fixed parameters come as the code's CpxTuneArg arrays. */
   static int tune(Cplex.Env e, ArrayList<Cplex.Prob> probs, int icnt, int[] inum, int[] ival,
                   int dcnt, int[] dnum, double[] dval, int scnt, int[] snum, byte[][] sval,
                   int[] tunestat) {
      HashMap<Integer, Object> start = new HashMap<>(e.params);
      ArrayList<Integer> fixed = new ArrayList<>();
      int st = 0;
      for (int k = 0; k < icnt + dcnt + scnt && st == 0; k++) {
         int id = k < icnt ? inum[k] : k < icnt + dcnt ? dnum[k - icnt] : snum[k - icnt - dcnt];
         st = Cplex.setParam(e.id, id, k < icnt ? (Object) ival[k]
                             : k < icnt + dcnt ? (Object) dval[k - icnt]
                             : raw(sval[k - icnt - dcnt]));
         fixed.add(id);
      }
      if (st != 0) {
         e.params.clear();
         e.params.putAll(start);
         return st;
      }
      int display = Cplex.intParam(e, 3110);
      Tuning t = new Tuning(e, probs, Cplex.intParam(e, 3111) == 2, Cplex.dblParam(e, 3312),
                            Cplex.dblParam(e, 3313));
      int total = 1, done = 1;
      // Only node selection is ever tried in this stub; CPLEX's tuning varies many parameters.
      for (int[] p : TUNABLE)
         for (int i = 1; i < p.length; i++)
            if (!fixed.contains(p[0]) && p[i] != Cplex.intParam(e, p[0]))
               total++;
      double best = t.measure();
      if (display > 1 && t.stat == 0)
         e.log.send(String.format("Tuning: measure %.6g at the start.%n", best));
      for (int[] p : TUNABLE) {
         if (fixed.contains(p[0]))
            continue;
         int from = Cplex.intParam(e, p[0]);
         for (int i = 1; i < p.length && t.stat == 0; i++) {
            if (p[i] == from)
               continue;
            if ((t.stat = t.progress(done, total)) != 0)
               break;
            Object keep = e.params.get(p[0]);
            e.params.put(p[0], p[i]);
            double m = t.measure();
            done++;
            if (display > 1 && t.stat == 0)
               e.log.send(String.format("Tuning: parameter %d at %d, measure %.6g.%n", p[0],
                                        p[i], m));
            if (t.stat == 0 && m < best)
               best = m;
            else if (keep == null)
               e.params.remove(p[0]);
            else
               e.params.put(p[0], keep);
         }
      }
      if (t.stat == 0)
         t.stat = t.progress(total, total);
      if (display > 0) {
         StringBuilder b = new StringBuilder("Tuning ended (status " + t.stat + "):");
         for (int[] p : TUNABLE)
            if (!fixed.contains(p[0]))
               b.append(" parameter ").append(p[0]).append(" at ")
                  .append(Cplex.intParam(e, p[0]));
         if (b.charAt(b.length() - 1) == ':')
            b.append(" no parameter to tune");
         e.log.send(b.append(".").append(System.lineSeparator()).toString());
      }
      tunestat[0] = t.stat;
      return 0;
   }

   /** The trials of one tuning. */
   private static final class Tuning {
      final Cplex.Env e;
      final ArrayList<Cplex.Prob> probs;
      final boolean minmax;
      final double timeLimit, workLimit;
      final long start = System.nanoTime();
      double work;
      int stat;

      Tuning(Cplex.Env e, ArrayList<Cplex.Prob> probs, boolean minmax, double timeLimit,
             double workLimit) {
         this.e = e;
         this.probs = probs;
         this.minmax = minmax;
         this.timeLimit = timeLimit;
         this.workLimit = workLimit;
      }

      double seconds() {
         return (System.nanoTime() - start) * 1e-9;
      }

      /** Solves every problem with the current parameters; sets stat when a limit stops it. */
      double measure() {
         double sum = 0.0, max = 0.0;
         for (Cplex.Prob pr : probs) {
            EngineSolver.Settings s = Cplex.settings(e);
            s.relax = !Cplex.isMipType(pr.type);
            s.timeLimit = Math.min(s.timeLimit, timeLimit - seconds());
            EngineProblem p = Cplex.isFixedType(pr.type) ? Cplex.fixedProblem(pr) : pr.p;
            EngineSolver.Result r = EngineSolver.solve(p, s, new EngineSolver.Hooks() {
               @Override
               public boolean abort(EngineSolver.Result r) {
                  return aborted();
               }
            });
            double w = r.iterations + r.nodes;
            work += w;
            e.ticks += (long) w;
            sum += w;
            max = Math.max(max, w);
            stat = aborted() ? 1 : seconds() >= timeLimit ? 2 : work >= workLimit ? 3 : 0;
            if (stat != 0)
               break;
         }
         return minmax ? max : sum / Math.max(1, probs.size());
      }

      boolean aborted() {
         Cplex.NativeInt t = Cplex.lookup(e.terminate, Cplex.NativeInt.class);
         return t != null && t.value != 0;
      }

      /** Tells the tuning callback (if any) that done of total trials are done; 1 to abort. */
      int progress(int done, int total) {
         return aborted() || EngineCallbacks.tuning(e, (double) done / total) ? 1 : 0;
      }
   }
}
