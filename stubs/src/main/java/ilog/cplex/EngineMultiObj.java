// Part of the engine stand-in (not the real engine): multiple objectives.

package ilog.cplex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Part of the engine stand-in (not the real engine): the objectives of a multi-objective problem
 * (EngineProblem.objs) and their optimization.
 *
 * <p>CPXmultiobjopt optimizes priority level by priority level, the highest priority first. The
 * objectives of one level are blended into one: the sum of weight times objective (offsets
 * included), in the problem's sense. When a level is solved (status 1, 101 or 102), a row keeps
 * its blended objective within max(abstol, reltol * |z|) of its value z (abstol and reltol the
 * largest of its objectives) and the next level is solved; any other outcome ends the
 * optimization there. Parameter set k (when given) holds for level k only. The result left with
 * the problem is that of the last level solved: getObjValue gives its blended objective.
 *
 * <p>Information per level solved (CPXmultiobjget...info, what): 1 error status of the level
 * (int); 2 iterations, 3 nodes (long); 4 seconds, 5 ticks (iterations and nodes), 6 objective,
 * 7 best bound (double).
 *
 * <p>A weight or tolerance given as NaN stands for its default: weight 1, tolerances 0.
 */
final class EngineMultiObj {
   private EngineMultiObj() {}

   /** What the optimization of one level left. */
   static final class Level {
      int error;
      long iterations, nodes;
      double time, ticks, objective = Double.NaN, bound = Double.NaN;
   }

   static int numObjs(Cplex.Prob pr) {
      return Math.max(1, pr.p.objs.size());
   }

   /** The priorities of the objectives, highest first. */
   static Integer[] priorities(Cplex.Prob pr) {
      TreeSet<Integer> s = new TreeSet<>();
      for (EngineProblem.Objective o : pr.p.objs)
         s.add(o.priority);
      if (s.isEmpty())
         s.add(0);
      return s.descendingSet().toArray(new Integer[0]);
   }

   static int setNumObjs(Cplex.Prob pr, int n) {
      if (n < 1)
         return Cplex.fail(pr.env, Cplex.BAD_ARG, "(objective count " + n + ")");
      ArrayList<EngineProblem.Objective> objs = pr.p.objs;
      while (objs.size() < n)
         objs.add(new EngineProblem.Objective());
      while (objs.size() > n)
         objs.remove(objs.size() - 1);
      pr.changed();
      return 0;
   }

   static int setObj(Cplex.Prob pr, int objidx, int cnt, int[] ind, double[] val, double offset,
                     double weight, int priority, double abstol, double reltol, String name) {
      if (objidx < 0 || objidx >= numObjs(pr))
         return Cplex.fail(pr.env, Cplex.INDEX_RANGE, "(objective " + objidx + ")");
      int st = Cplex.checkIndices(pr, cnt, ind, pr.ncols(), "column");
      if (st != 0)
         return st;
      if (pr.p.objs.isEmpty())
         pr.p.objs.add(new EngineProblem.Objective());
      EngineProblem.Objective o = pr.p.objs.get(objidx);
      for (int k = 0; k < cnt; k++) {
         if (objidx == 0)
            pr.p.cols.get(ind[k]).obj = val[k];
         else if (val[k] == 0.0)
            o.coef.remove(ind[k]);
         else
            o.coef.put(ind[k], val[k]);
      }
      if (objidx == 0)
         pr.p.objoffset = offset;
      else
         o.offset = offset;
      o.weight = Double.isNaN(weight) ? 1.0 : weight;
      o.priority = priority;
      o.abstol = Double.isNaN(abstol) ? 0.0 : abstol;
      o.reltol = Double.isNaN(reltol) ? 0.0 : reltol;
      if (name != null)
         o.name = name;
      pr.changed();
      return 0;
   }

   /** Objective k of p (one with the defaults when p has a single objective). */
   private static EngineProblem.Objective objective(EngineProblem p, int k) {
      return p.objs.isEmpty() ? new EngineProblem.Objective() : p.objs.get(k);
   }

   /** Coefficient of column j in objective k. */
   static double coef(Cplex.Prob pr, int k, int j) {
      return k == 0 ? pr.p.cols.get(j).obj : pr.p.objs.get(k).coef.getOrDefault(j, 0.0);
   }

   static int getObj(Cplex.Prob pr, int objidx, double[] coef, int begin, int end,
                     double[] offset, double[] weight, int[] priority, double[] abstol,
                     double[] reltol) {
      if (objidx < 0 || objidx >= numObjs(pr))
         return Cplex.fail(pr.env, Cplex.INDEX_RANGE, "(objective " + objidx + ")");
      if (coef != null) {
         if (begin < 0 || end >= pr.ncols() || begin > end + 1)
            return Cplex.fail(pr.env, Cplex.INDEX_RANGE, "(columns " + begin + " to " + end + ")");
         for (int j = begin; j <= end; j++)
            coef[j - begin] = coef(pr, objidx, j);
      }
      EngineProblem.Objective o = objective(pr.p, objidx);
      if (offset != null) offset[0] = objidx == 0 ? pr.p.objoffset : o.offset;
      if (weight != null) weight[0] = o.weight;
      if (priority != null) priority[0] = o.priority;
      if (abstol != null) abstol[0] = o.abstol;
      if (reltol != null) reltol[0] = o.reltol;
      return 0;
   }

   /** Optimizes level by level; sets[k] (null: none) holds for level k. */
   static int optimize(Cplex.Prob pr, Cplex.ParamSetData[] sets) {
      Cplex.Env e = pr.env;
      EngineProblem p = pr.p;
      Integer[] prios = priorities(pr);
      if (sets.length > 0 && sets.length != prios.length)
         return Cplex.fail(e, Cplex.BAD_ARG, "(" + sets.length + " parameter sets for "
                           + prios.length + " priorities)");
      int n = pr.ncols(), m = pr.nrows(), nobj = numObjs(pr);
      double[] obj0 = new double[n];
      for (int j = 0; j < n; j++)
         obj0[j] = p.cols.get(j).obj;
      double off0 = p.objoffset;
      int method = Cplex.lpMethod(e.id, Cplex.P_LPMETHOD);
      boolean display = Cplex.intParam(e, 3120) > 0;
      ArrayList<Level> levels = new ArrayList<>();
      int status = 0;
      try {
         for (int k = 0; k < prios.length; k++) {
            // the blended objective of the level, with its tolerances
            double[] c = new double[n];
            double off = 0.0, abstol = 0.0, reltol = 0.0;
            for (int i = 0; i < nobj; i++) {
               EngineProblem.Objective o = objective(p, i);
               if (o.priority != prios[k])
                  continue;
               for (int j = 0; j < n; j++)
                  c[j] += o.weight * (i == 0 ? obj0[j] : o.coef.getOrDefault(j, 0.0));
               off += o.weight * (i == 0 ? off0 : o.offset);
               abstol = Math.max(abstol, o.abstol);
               reltol = Math.max(reltol, o.reltol);
            }
            for (int j = 0; j < n; j++)
               p.cols.get(j).obj = c[j];
            p.objoffset = off;
            HashMap<Integer, Object> saved = new HashMap<>(e.params);
            if (sets.length > 0 && sets[k] != null)
               for (Map.Entry<Integer, Object> en : sets[k].values.entrySet())
                  if (!e.fixed.contains(en.getKey()))
                     e.params.put(en.getKey(), en.getValue());
            int st;
            try {
               st = Cplex.optimize(e.id, pr.id, method, true, false);
            } finally {
               e.params.clear();
               e.params.putAll(saved);
            }
            Level l = new Level();
            l.error = st;
            Cplex.Sol s = pr.sol;
            if (s != null) {
               l.time = s.r.elapsed();
               l.iterations = s.r.iterations;
               l.nodes = s.r.nodes;
               // Ticks here are just the sum of simplex iterations and nodes. CPLEX's
               // deterministic ticks measure the work the engine did, so they are not this sum,
               // and values from this stub cannot be compared with CPLEX's.
               l.ticks = s.r.iterations + s.r.nodes;
               l.objective = s.r.x != null ? s.r.objective : Double.NaN;
               l.bound = s.r.bestBound;
            }
            levels.add(l);
            if (display)
               e.log.send(String.format("Priority %d: status %d%s.%n", prios[k],
                                        s == null ? st : s.stat,
                                        s != null && s.r.x != null
                                        ? String.format(", objective %.10g", s.r.objective)
                                        : ""));
            if (st != 0) {
               status = st;
               break;
            }
            if (s.r.x == null || (s.stat != 1 && s.stat != 101 && s.stat != 102))
               break;
            // the level keeps its value within the tolerances
            double z = s.r.objective;
            double tol = Math.max(abstol, reltol * Math.abs(z));
            EngineProblem.Row row = new EngineProblem.Row();
            for (int j = 0; j < n; j++)
               if (c[j] != 0.0)
                  row.coef.put(j, c[j]);
            row.sense = p.objsen > 0 ? 'L' : 'G';
            row.rhs = z - off + (p.objsen > 0 ? tol : -tol);
            p.rows.add(row);
         }
      } finally {
         for (int j = 0; j < n; j++)
            p.cols.get(j).obj = obj0[j];
         p.objoffset = off0;
         while (p.rows.size() > m)
            p.rows.remove(p.rows.size() - 1);
      }
      if (pr.sol != null) {
         Cplex.cutToProblem(pr, pr.sol.r);
         pr.sol.levels = levels.toArray(new Level[0]);
      }
      return status;
   }

   static int numSolves(Cplex.Prob pr) {
      return pr.sol == null || pr.sol.levels == null ? 0 : pr.sol.levels.length;
   }

   /** Information what (codes above) of level sub into v[0], an int[], long[] or double[]. */
   static int info(Cplex.Prob pr, int what, Object v, int sub) {
      if (sub < 0 || sub >= numSolves(pr))
         return Cplex.fail(pr.env, Cplex.INDEX_RANGE, "(subproblem " + sub + ")");
      Level l = pr.sol.levels[sub];
      if (v instanceof int[] && what == 1)
         ((int[]) v)[0] = l.error;
      else if (v instanceof long[] && (what == 2 || what == 3))
         ((long[]) v)[0] = what == 2 ? l.iterations : l.nodes;
      else if (v instanceof double[] && what >= 4 && what <= 7)
         ((double[]) v)[0] = what == 4 ? l.time : what == 5 ? l.ticks
            : what == 6 ? l.objective : l.bound;
      else
         return Cplex.fail(pr.env, Cplex.BAD_ARG, "(information " + what + ")");
      return 0;
   }
}
