// Part of the engine stand-in (not the real engine): modeling assistance.

package ilog.cplex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntSupplier;

/**
 * Part of the engine stand-in (not the real engine). When a modeling assistance callback is
 * registered for a problem (Cplex.setModelAsstCallback) and the data check parameter is not 0,
 * each optimization first looks over the stored problem and reports each kind of doubtful data
 * it finds once, to the private CplexI.invokeModelAsstCallback (reached by reflection, as the
 * engine would), with the id that IloModelingAssistance gives the kind and a message telling how
 * many there are and where the first one is. What it looks for:
 * <ul>
 * <li>numbers: a finite non-zero value is large at |v| >= 1e9 and small at |v| <= 1e-9
 *     (values at or beyond the infinity 1e20 are no numbers): objective coefficients (the
 *     MULTIOBJ ids when there are several objectives), quadratic objective coefficients,
 *     lower and upper bounds, right-hand sides and coefficients of rows, of quadratic
 *     constraints (linear and quadratic parts), of indicators, of lazy constraints (the LC ids)
 *     and of user cuts (the UC ids), slopes of piecewise-linear constraints;</li>
 * <li>a row whose largest and smallest non-zero coefficients differ by a factor of 1e9 or
 *     more;</li>
 * <li>objectives whose weights have opposite signs, so that one is minimized, the other
 *     maximized;</li>
 * <li>big-M: a coefficient m with |m| >= 1e4 on a binary column b in a row of sense L or G.
 *     Each is reported (BIGM_COEF) with what the integrality tolerance lets it relax the row;
 *     when the bounds of the row's other columns do not limit its other terms the row is better
 *     stated as an indicator (BIGM_TO_IND); when they do and need a smaller value than |m| to
 *     make the row redundant, |m| is larger than the bounds call for (BIGM_VARBOUND).</li>
 * </ul>
 * An exception thrown by the callback ends the check and leaves the optimizing call, as a
 * pending exception leaves a native call.
 */
final class EngineModelAsst {
   static final double LARGE = 1e9, SMALL = 1e-9, WIDE = 1e9, BIGM = 1e4;
   private static final double INF = EngineProblem.INF;

   /** What was found of one kind: how many, and the first. */
   private static final class Finding {
      final String kind;
      final double value;
      final String where;
      int count;

      Finding(String kind, double value, String where) {
         this.kind = kind;
         this.value = value;
         this.where = where;
      }
   }

   private final TreeMap<Integer, Finding> found = new TreeMap<>();
   private final EngineProblem p;

   private EngineModelAsst(EngineProblem p) {
      this.p = p;
   }

   /**
    * Checks the problem of pr before an optimization when a callback is registered for it and
    * the data check parameter is on, and reports what it finds.
    */
   static void check(Cplex.Prob pr) {
      if (pr.modelAsst == null || Cplex.intParam(pr.env, Cplex.P_DATACHECK) == 0)
         return;
      EngineModelAsst a = new EngineModelAsst(pr.p);
      a.run(Cplex.dblParam(pr.env, Cplex.P_EPINT));
      for (Map.Entry<Integer, Finding> en : a.found.entrySet()) {
         Finding f = en.getValue();
         invoke(pr.modelAsst, en.getKey(),
                f.kind + ": " + f.count + " found; the first, " + f.value + ", " + f.where + ".");
      }
   }

   /**
    * Runs an optimization made of several (one per priority level of several objectives): the
    * stored problem is checked once before, and not again by each of them.
    */
   static int checkOnce(Cplex.Prob pr, IntSupplier run) {
      check(pr);
      CplexI cpx = pr.modelAsst;
      pr.modelAsst = null;
      try {
         return run.getAsInt();
      } finally {
         pr.modelAsst = cpx;
      }
   }

   /** Calls the private CplexI.invokeModelAsstCallback(int, String). */
   private static void invoke(CplexI cpx, int id, String message) {
      try {
         Method m = CplexI.class.getDeclaredMethod("invokeModelAsstCallback", int.class,
                                                   String.class);
         m.setAccessible(true);
         m.invoke(cpx, id, message);
      } catch (InvocationTargetException e) {
         throw EngineModelAsst.<RuntimeException>pass(e.getCause());
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> T pass(Throwable t) throws T {
      throw (T) t;
   }

   private void note(int id, String kind, double value, String where) {
      Finding f = found.get(id);
      if (f == null)
         found.put(id, f = new Finding(kind, value, where));
      f.count++;
   }

   /** A large or small finite non-zero number. */
   private void num(double v, int large, int small, String what, String where) {
      double a = Math.abs(v);
      if (a == 0.0 || a >= INF)
         return;
      if (a >= LARGE)
         note(large, "large " + what, v, where);
      else if (a <= SMALL)
         note(small, "small " + what, v, where);
   }

   private String col(int j) {
      String n = p.cols.get(j).name;
      return n != null ? n : "#" + j;
   }

   private static String name(String n, String kind, int i) {
      return kind + " " + (n != null ? n : "#" + i);
   }

   private void terms(Map<Integer, Double> coef, int large, int small, String what, String of) {
      for (Map.Entry<Integer, Double> en : coef.entrySet())
         num(en.getValue(), large, small, what, "of column " + col(en.getKey()) + " in " + of);
   }

   private void rows(Iterable<EngineProblem.Row> rows, String kind, int rhsLarge, int nzLarge) {
      int i = 0;
      for (EngineProblem.Row r : rows) {
         String of = name(r.name, kind, i++);
         num(r.rhs, rhsLarge, rhsLarge + 1, "right-hand side", "of " + of);
         terms(r.coef, nzLarge, nzLarge + 1, "coefficient", of);
      }
   }

   private void run(double epint) {
      boolean multi = p.objs.size() > 1;
      int objLarge = multi ? IloModelingAssistance.MULTIOBJ_LARGE_NUM
         : IloModelingAssistance.OBJ_LARGE_NUM;
      for (int j = 0; j < p.cols.size(); j++) {
         EngineProblem.Col c = p.cols.get(j);
         num(c.obj, objLarge, objLarge + 1, "objective coefficient", "of column " + col(j));
         num(c.lb, IloModelingAssistance.LB_LARGE_NUM, IloModelingAssistance.LB_SMALL_NUM,
             "lower bound", "of column " + col(j));
         num(c.ub, IloModelingAssistance.UB_LARGE_NUM, IloModelingAssistance.UB_SMALL_NUM,
             "upper bound", "of column " + col(j));
      }
      for (int k = 1; k < p.objs.size(); k++) {
         EngineProblem.Objective o = p.objs.get(k);
         String of = name(o.name, "objective", k);
         terms(o.coef, objLarge, objLarge + 1, "objective coefficient", of);
         if (Math.signum(o.weight) * Math.signum(p.objs.get(0).weight) < 0)
            note(IloModelingAssistance.MULTIOBJ_MIX,
                 "objective weight of the other sign than the first's",
                 o.weight, "of " + of);
      }
      for (Map.Entry<Integer, TreeMap<Integer, Double>> en : p.q.entrySet())
         for (Map.Entry<Integer, Double> e2 : en.getValue().entrySet())
            if (e2.getKey() >= en.getKey())
               num(e2.getValue(), IloModelingAssistance.QOBJ_LARGE_NUM,
                   IloModelingAssistance.QOBJ_SMALL_NUM, "quadratic objective coefficient",
                   "of columns " + col(en.getKey()) + " and " + col(e2.getKey()));
      rows(p.rows, "row", IloModelingAssistance.RHS_LARGE_NUM, IloModelingAssistance.NZ_LARGE_NUM);
      rows(p.lazy, "lazy constraint", IloModelingAssistance.LC_RHS_LARGE_NUM,
           IloModelingAssistance.LC_NZ_LARGE_NUM);
      rows(p.userCuts, "user cut", IloModelingAssistance.UC_RHS_LARGE_NUM,
           IloModelingAssistance.UC_NZ_LARGE_NUM);
      for (int i = 0; i < p.qcs.size(); i++) {
         EngineProblem.QC q = p.qcs.get(i);
         String of = name(q.name, "quadratic constraint", i);
         num(q.rhs, IloModelingAssistance.QC_RHS_LARGE_NUM, IloModelingAssistance.QC_RHS_SMALL_NUM,
             "right-hand side", "of " + of);
         terms(q.lin, IloModelingAssistance.QC_LINNZ_LARGE_NUM,
               IloModelingAssistance.QC_LINNZ_SMALL_NUM, "linear coefficient", of);
         for (int k = 0; k < q.quadVal.size(); k++)
            num(q.quadVal.get(k), IloModelingAssistance.QC_QNZ_LARGE_NUM,
                IloModelingAssistance.QC_QNZ_SMALL_NUM, "quadratic coefficient",
                "of columns " + col(q.quadIdx.get(k)[0]) + " and " + col(q.quadIdx.get(k)[1])
                + " in " + of);
      }
      for (int i = 0; i < p.inds.size(); i++) {
         EngineProblem.Indicator ind = p.inds.get(i);
         String of = name(ind.name, "indicator", i);
         num(ind.row.rhs, IloModelingAssistance.IND_RHS_LARGE_NUM,
             IloModelingAssistance.IND_RHS_SMALL_NUM, "right-hand side", "of " + of);
         terms(ind.row.coef, IloModelingAssistance.IND_NZ_LARGE_NUM,
               IloModelingAssistance.IND_NZ_SMALL_NUM, "coefficient", of);
      }
      for (int i = 0; i < p.gcs.size(); i++) {
         EngineProblem.GC g = p.gcs.get(i);
         if (g.kind == 'P')
            slopes(g, name(g.name, "piecewise-linear constraint", i));
      }
      for (int i = 0; i < p.rows.size(); i++) {
         EngineProblem.Row r = p.rows.get(i);
         wide(r, name(r.name, "row", i));
         if (r.sense == 'L' || r.sense == 'G')
            bigM(r, name(r.name, "row", i), epint);
      }
   }

   private void slopes(EngineProblem.GC g, String of) {
      int l = IloModelingAssistance.PWL_SLOPE_LARGE_NUM;
      int s = IloModelingAssistance.PWL_SLOPE_SMALL_NUM;
      num(g.preslope, l, s, "slope", "before the first breakpoint of " + of);
      for (int k = 1; k < g.bpx.length; k++) {
         double dx = g.bpx[k] - g.bpx[k - 1];
         if (dx != 0.0)
            num((g.bpy[k] - g.bpy[k - 1]) / dx, l, s, "slope", "after breakpoint " + (k - 1)
                + " of " + of);
      }
      num(g.postslope, l, s, "slope", "after the last breakpoint of " + of);
   }

   private void wide(EngineProblem.Row r, String of) {
      double lo = Double.POSITIVE_INFINITY, hi = 0.0;
      for (double v : r.coef.values())
         if (v != 0.0) {
            lo = Math.min(lo, Math.abs(v));
            hi = Math.max(hi, Math.abs(v));
         }
      if (hi >= WIDE * lo)
         note(IloModelingAssistance.WIDE_COEFF_RANGE,
              "ratio of largest to smallest coefficient in a row", hi / lo, "in " + of);
   }

   private boolean binary(int j) {
      EngineProblem.Col c = p.cols.get(j);
      return c.type == 'B' || (c.type == 'I' && c.lb == 0.0 && c.ub == 1.0);
   }

   /**
    * The row as sg*(a.x) <= sg*rhs (sg -1 for G); for a big-M term m*b the other terms must stay
    * within tight = sg*rhs - max(sg*m, 0) when b binds the row and within tight + |m| when it
    * does not; the row is then redundant when the largest value of the other terms allows.
    */
   private void bigM(EngineProblem.Row r, String of, double epint) {
      double sg = r.sense == 'G' ? -1.0 : 1.0;
      for (Map.Entry<Integer, Double> en : r.coef.entrySet()) {
         int b = en.getKey();
         double m = en.getValue();
         if (!binary(b) || Math.abs(m) < BIGM)
            continue;
         String where = "of binary column " + col(b) + " in " + of;
         note(IloModelingAssistance.BIGM_COEF, "big-M coefficient", m,
              where + " (at the integrality tolerance " + epint + " it relaxes the row by "
              + Math.abs(m) * epint + ")");
         double max = 0.0;
         boolean bounded = true;
         for (Map.Entry<Integer, Double> o : r.coef.entrySet()) {
            if (o.getKey() == b)
               continue;
            EngineProblem.Col c = p.cols.get(o.getKey());
            double a = sg * o.getValue();
            double lb = (c.type == 'S' || c.type == 'N') ? Math.min(c.lb, 0.0) : c.lb;
            double bd = a > 0 ? c.ub : lb;
            if (a != 0.0 && Math.abs(bd) >= INF)
               bounded = false;
            else
               max += a * bd;
         }
         if (!bounded) {
            note(IloModelingAssistance.BIGM_TO_IND,
                 "big-M coefficient on terms without finite bounds", m,
                 where + " (an indicator constraint needs no M)");
            continue;
         }
         double need = Math.max(0.0, max - (sg * r.rhs - Math.max(sg * m, 0.0)));
         if (need < Math.abs(m))
            note(IloModelingAssistance.BIGM_VARBOUND,
                 "big-M coefficient larger than the bounds of the other columns need", m,
                 where + " (" + need + " is enough)");
      }
   }
}
