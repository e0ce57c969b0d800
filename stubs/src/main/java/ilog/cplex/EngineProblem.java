// Part of the engine stand-in (not the real engine): the stored problem.

package ilog.cplex;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Part of the engine stand-in (not the real engine): the problem that the stand-in's binding
 * {@code Cplex} stores for one problem handle, and that its solver {@code EngineSolver} reads.
 * Column indices are 0-based; deleting columns or rows renumbers the later ones.
 */
final class EngineProblem {
   static final double INF = 1e20;

   /** One column (variable). type: 'C' continuous, 'I' integer, 'B' binary, 'S' semi-continuous, 'N' semi-integer. */
   static final class Col {
      String name;
      double obj, lb, ub = INF;
      char type = 'C';
   }

   /**
    * One linear row. sense: 'L' (ax <= rhs), 'G' (ax >= rhs), 'E' (ax == rhs), 'R' (ranged:
    * rhs <= ax <= rhs + rng when rng >= 0, rhs + rng <= ax <= rhs when rng < 0).
    */
   static final class Row {
      String name;
      char sense = 'L';
      double rhs, rng;
      final TreeMap<Integer, Double> coef = new TreeMap<>();
   }

   /** A quadratic constraint: lin.x + sum quad(i,j) x_i x_j  (sense) rhs. */
   static final class QC {
      String name;
      char sense = 'L';
      double rhs;
      final TreeMap<Integer, Double> lin = new TreeMap<>();
      final ArrayList<int[]> quadIdx = new ArrayList<>(); // {i, j}
      final ArrayList<Double> quadVal = new ArrayList<>();
   }

   /** A special ordered set: type '1' or '2'. */
   static final class SOS {
      String name;
      char type = '1';
      int[] idx;
      double[] wt;
   }

   /** An indicator: when column indvar equals (complemented ? 0 : 1), the linear row holds. */
   static final class Indicator {
      String name;
      int indvar;
      boolean complemented;
      final Row row = new Row();
      /**
       * Directions, as bits: 1 the column at its active value forces the row (the rule above);
       * 2 the row holding forces the column to its active value. 3 (both) makes an equivalence.
       */
      int dirs = 1;
   }

   /**
    * A general constraint: kind 'A' abs (resvar = |vars[0]|), 'M' max, 'm' min (resvar =
    * max/min(vars..., constant)), 'P' piecewise linear (resvar = f(vars[0]), f through the
    * breakpoints with the given slopes before the first and after the last).
    */
   static final class GC {
      String name;
      char kind;
      int resvar;
      int[] vars;
      double constant;
      double[] bpx, bpy;
      double preslope, postslope;
   }

   /** A MIP start. effort as the code's MIPStartEffort values. */
   static final class MIPStart {
      String name;
      int effort;
      int[] idx;
      double[] val;
   }

   /**
    * One objective of a multi-objective problem. Objective 0 keeps its coefficients and offset in
    * cols and objoffset; the others keep theirs here.
    */
   static final class Objective {
      String name;
      final TreeMap<Integer, Double> coef = new TreeMap<>();
      double offset, weight = 1, abstol, reltol;
      int priority;
   }

   String name = "";
   int objsen = 1; // 1 minimize, -1 maximize
   double objoffset;
   final ArrayList<Col> cols = new ArrayList<>();
   final ArrayList<Row> rows = new ArrayList<>();
   /** Quadratic objective: objective = c.x + 1/2 x'Qx; Q stored symmetric, q.get(i).get(j). */
   final TreeMap<Integer, TreeMap<Integer, Double>> q = new TreeMap<>();
   final ArrayList<QC> qcs = new ArrayList<>();
   final ArrayList<SOS> soss = new ArrayList<>();
   final ArrayList<Indicator> inds = new ArrayList<>();
   final ArrayList<GC> gcs = new ArrayList<>();
   final ArrayList<Row> lazy = new ArrayList<>();
   final ArrayList<Row> userCuts = new ArrayList<>();
   final ArrayList<MIPStart> mipStarts = new ArrayList<>();
   /** Branching order: per column priority (0: none) and direction (-1 down, 0 default, 1 up). */
   int[] priority, direction;
   /** The objectives of a multi-objective problem (empty: one objective, weight 1, priority 0). */
   final ArrayList<Objective> objs = new ArrayList<>();

   boolean isMIP() {
      for (Col c : cols)
         if (c.type != 'C') return true;
      return !soss.isEmpty() || !inds.isEmpty() || !gcs.isEmpty();
   }
}
