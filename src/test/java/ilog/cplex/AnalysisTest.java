/*
 * Tests what the solver reports about a model besides its solution: basis statuses, sensitivity
 * ranges, warm starts from a given basis, deletions under a fixed basis, rays, Farkas
 * certificates, quality measures and presolve bounds. Four tests build the LP of lp, whose optimum
 * x = 20, y = 30 with objective 80 lets every expected number be worked out by hand. Each test
 * makes its own IloCplex and ends it in a finally block, so a failed assertion still frees the
 * engine.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ilog.concert.IloConstraint;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;
import org.junit.jupiter.api.Test;

class AnalysisTest {
   /**
    * 1e20 is what the sensitivity arrays hold for an end without a limit, as the expected arrays
    * below show.
    */
   static final double INF = 1e20;

   /** max x + 2y, x <= 40; c1: x + y <= 50; c2: y - x <= 10. Optimum x = 20, y = 30. */
   private static Object[] lp(IloCplex cplex) throws Exception {
      IloNumVar x = cplex.numVar(0, 40, "x");
      IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
      IloObjective obj = cplex.addMaximize(cplex.sum(x, cplex.prod(2, y)));
      IloRange c1 = cplex.addLe(cplex.sum(x, y), 50, "c1");
      IloRange c2 = cplex.addLe(cplex.diff(y, x), 10, "c2");
      // The three kinds of object share one Object array, so callers cast m[0], m[1] and m[2] back
      // to IloNumVar[], IloRange[] and IloObjective.
      return new Object[] {new IloNumVar[] {x, y}, new IloRange[] {c1, c2}, obj};
   }

   @Test
   void basisAndSensitivityOfALinearModel() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         Object[] m = lp(cplex);
         IloNumVar[] v = (IloNumVar[]) m[0];
         IloRange[] r = (IloRange[]) m[1];
         assertEquals(true, cplex.solve());
         // At x = 20, y = 30 neither variable sits at a bound (x's upper is 40), so both are
         // basic; c1 is tight and its slack nonbasic.
         assertArrayEquals(new IloCplex.BasisStatus[] {IloCplex.BasisStatus.Basic, IloCplex.BasisStatus.Basic},
                           cplex.getBasisStatuses(v));
         assertSame(IloCplex.BasisStatus.AtLower, cplex.getBasisStatus(r[0]));
         double[] lo = new double[2], up = new double[2];
         // (c, 2) must stay in the cone of the tight rows' normals (1, 1) and (-1, 1), which holds
         // for c in [-2, 2]; (1, d) holds for d >= 1, hence [1, INF] for y.
         cplex.getObjSA(lo, up, v);
         assertArrayEquals(new double[] {-2, 1}, lo, 1e-9);
         assertArrayEquals(new double[] {2, INF}, up, 1e-9);
         // Moving c1's right-hand side from 10 to 90 slides the vertex from x = 0 to x = 40, x's
         // own bound; c2's range [-30, 50] spans the same two ends.
         cplex.getRHSSA(lo, up, r);
         assertArrayEquals(new double[] {10, -30}, lo, 1e-9);
         assertArrayEquals(new double[] {90, 50}, up, 1e-9);
         double[] a = new double[2], b = new double[2], c = new double[2], d = new double[2];
         // a to d hold, per variable, the low and high ends of the lower bound's range, then of
         // the upper bound's range; cat lays them out in that order.
         cplex.getBoundSA(a, b, c, d, v);
         assertArrayEquals(new double[] {-INF, -INF, 20, 30, 20, 30, INF, INF}, cat(a, b, c, d), 1e-9);
         cplex.getRangeSA(a, b, c, d, r);
         assertArrayEquals(new double[] {-INF, -INF, 50, 10, 10, -30, 90, 50}, cat(a, b, c, d), 1e-9);
         // within its range the basis stays optimal: the next solve starts from it without iterations
         cplex.setLinearCoef((IloObjective) m[2], 1.5, v[0]);
         assertEquals(true, cplex.solve());
         assertEquals(0, cplex.getNiterations());
         // 1.5 lies in x's range [-2, 2], so the same vertex gives 1.5 * 20 + 2 * 30 = 90.
         assertEquals(90, cplex.getObjValue(), 1e-9);
      } finally {
         cplex.end();
      }
   }

   /**
    * Joins arrays in order using the first one's length: four arrays of 2 give 8 entries, array i
    * starting at i * 2. It needs at least one array and equal lengths, or indexing throws.
    */
   private static double[] cat(double[]... a) {
      double[] r = new double[a.length * a[0].length];
      for (int i = 0; i < a.length; i++) System.arraycopy(a[i], 0, r, i * a[0].length, a[0].length);
      return r;
   }

   @Test
   void aBasisGivenAsStartIsUsedWhenOptimal() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         Object[] m = lp(cplex);
         IloNumVar[] v = (IloNumVar[]) m[0];
         IloRange[] r = (IloRange[]) m[1];
         IloCplex.BasisStatus bs = IloCplex.BasisStatus.Basic, al = IloCplex.BasisStatus.AtLower;
         // the optimal basis: both columns basic, both rows at their right-hand side
         cplex.setBasisStatuses(v, new IloCplex.BasisStatus[] {bs, bs}, r, new IloCplex.BasisStatus[] {al, al});
         assertEquals(true, cplex.solve());
         assertEquals(0, cplex.getNiterations());
         assertArrayEquals(new double[] {20, 30}, cplex.getValues(v), 1e-9);
         // The duals u of c1 and w of c2 solve u - w = 1 for x and u + w = 2 for y, giving 1.5 and
         // 0.5.
         assertArrayEquals(new double[] {1.5, 0.5}, cplex.getDuals(r), 1e-9);
         // a basis that is not optimal (x and c2 basic) is left for a solve of its own
         cplex.setBasisStatuses(v, new IloCplex.BasisStatus[] {bs, al}, r, new IloCplex.BasisStatus[] {al, bs});
         assertEquals(true, cplex.solve());
         // That basis puts y at 0 and reads x = 50 off c1, past x's bound 40, so two pivots are
         // needed to reach 80.
         assertEquals(2, cplex.getNiterations());
         assertEquals(80, cplex.getObjValue(), 1e-9);
      } finally {
         cplex.end();
      }
   }

   @Test
   void deletionsWithAFixedBasisKeepAValidBasis() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         Object[] m = lp(cplex);
         IloNumVar[] v = (IloNumVar[]) m[0];
         IloRange[] r = (IloRange[]) m[1];
         cplex.solve();
         cplex.setFixBasis(true);
         // c2 is pivoted into the basis (x leaves at its upper bound 40) before it goes
         cplex.delete(r[1]);
         // After the pivot c1 gives y = 50 - 40 = 10; without c2 the next solve reaches x = 0, y =
         // 50, objective 100.
         assertArrayEquals(new IloCplex.BasisStatus[] {IloCplex.BasisStatus.AtUpper, IloCplex.BasisStatus.Basic},
                           cplex.getBasisStatuses(v));
         assertEquals(true, cplex.solve());
         assertEquals(100, cplex.getObjValue(), 1e-9);
      } finally {
         cplex.end();
      }
   }

   @Test
   void unboundedModelGivesARayAndItsDivergingVariable() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, Double.MAX_VALUE, "x");
         IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
         cplex.addMaximize(cplex.sum(x, cplex.prod(3, y)));
         // x - 2y falls as y rises, so y can grow without end at x = 0: the ray is (0, 1) and y
         // diverges.
         cplex.addLe(cplex.diff(x, cplex.prod(2, y)), 1);
         cplex.addLe(x, 4);
         cplex.solve();
         assertEquals(IloCplex.Status.Unbounded, cplex.getStatus());
         IloLinearNumExpr ray = cplex.getRay();
         double[] d = new double[2];
         for (IloLinearNumExprIterator it = ray.linearIterator(); it.hasNext();) {
            IloNumVar t = it.nextNumVar();
            d[t == x ? 0 : 1] = it.getValue();
         }
         assertArrayEquals(new double[] {0, 1}, d, 1e-9);
         assertSame(y, cplex.getDiverging());
      } finally {
         cplex.end();
      }
   }

   @Test
   void infeasibleModelGivesAFarkasCertificate() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 1, "x");
         IloNumVar y = cplex.numVar(0, 1, "y");
         IloRange c0 = cplex.addLe(cplex.diff(x, y), 5, "c0");
         // With x and y at most 1, x + y reaches only 2 < 4, so c1 alone proves infeasibility: c0
         // gets weight 0, c1 weight 1.
         IloRange c1 = cplex.addGe(cplex.sum(x, y), 4, "c1");
         assertFalse(cplex.solve());
         IloConstraint[] cons = new IloConstraint[2];
         double[] f = new double[2];
         assertEquals(2, cplex.dualFarkas(cons, f), 1e-9);
         assertArrayEquals(new IloConstraint[] {c0, c1}, cons);
         assertArrayEquals(new double[] {0, 1}, f, 1e-9);
         assertSame(c1, cplex.getDiverging());
      } finally {
         cplex.end();
      }
   }

   @Test
   void qualityMeasuresOfASolution() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         Object[] m = lp(cplex);
         IloNumVar[] v = (IloNumVar[]) m[0];
         IloRange[] r = (IloRange[]) m[1];
         cplex.solve();
         // a max measure: its value, and the variable or row where it is reached
         IloCplex.Quality q = cplex.getQuality(IloCplex.QualityType.MaxX);
         assertEquals(30, q.getValue(), 1e-9);
         assertSame(v[1], q.getNumVar());
         q = cplex.getQuality(IloCplex.QualityType.MaxPi);
         assertEquals(1.5, q.getValue(), 1e-9);
         assertSame(r[0], q.getRange());
         // SumX is 20 + 30 = 50; DualObj is 50 * 1.5 + 10 * 0.5 = 80, equal to the primal
         // objective.
         assertEquals(50, cplex.getQuality(IloCplex.QualityType.SumX).getValue(), 1e-9);
         assertEquals(80, cplex.getQuality(IloCplex.QualityType.DualObj).getValue(), 1e-9);
         assertEquals(0, cplex.getQuality(IloCplex.QualityType.MaxPrimalInfeas).getValue(), 1e-9);
         assertEquals(2, cplex.getQuality(IloCplex.QualityType.Kappa).getValue(), 1e-9);
      } finally {
         cplex.end();
      }
   }

   @Test
   void theLargestInfeasibilityIsReportedWhenAnIndicatorHasIt() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar b = cplex.boolVar("b");
         IloNumVar x = cplex.numVar(5, 10, "x");
         cplex.addEq(b, 1);
         IloConstraint imp = cplex.ifThen(cplex.eq(b, 1), cplex.le(x, 2));
         cplex.add(imp);
         cplex.addMinimize(x);
         // b fixed at 1 forces x <= 2 against x's lower bound 5, so feasOpt has to relax the
         // indicator.
         assertEquals(true, cplex.feasOpt(new IloConstraint[] {imp}, new double[] {1}));
         IloCplex.Quality q = cplex.getQuality(IloCplex.QualityType.MaxPrimalInfeas);
         assertEquals(1, q.getValue(), 1e-9);
         // The largest infeasibility is on the indicator, neither a variable nor a range, so both
         // accessors give null.
         assertNull(q.getNumVar());
         assertNull(q.getRange());
      } finally {
         cplex.end();
      }
   }

   @Test
   void basicPresolveTightensBoundsButNotOfProtectedVariables() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.intVar(0, 100, "x");
         IloNumVar y = cplex.numVar(0, 100, "y");
         IloNumVar z = cplex.numVar(0, 100, "z");
         IloRange c1 = cplex.addLe(cplex.sum(cplex.prod(2, x), y), 7);
         IloRange c2 = cplex.addLe(cplex.sum(z, y), 300);
         IloNumVar[] v = {x, y, z};
         double[] lb = new double[3], ub = new double[3];
         boolean[] red = new boolean[2];
         // 2x + y <= 7 gives y <= 7 and x <= 3.5, rounded to 3 for the integer x; c2 is redundant
         // as z + y reaches at most 200 <= 300, and z keeps 100 since y may be 0.
         cplex.basicPresolve(v, lb, ub, new IloRange[] {c1, c2}, red);
         assertArrayEquals(new double[] {0, 0, 0}, lb);
         assertArrayEquals(new double[] {3, 7, 100}, ub);
         assertArrayEquals(new boolean[] {false, true}, red);
         cplex.protectVariables(new IloNumVar[] {x});
         // Null range and redundancy arrays are accepted; the protected x keeps its upper bound
         // 100 while y still gets 7.
         cplex.basicPresolve(v, lb, ub, null, null);
         assertArrayEquals(new double[] {100, 7, 100}, ub);
      } finally {
         cplex.end();
      }
   }
}
