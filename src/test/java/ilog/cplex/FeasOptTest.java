/*
 * Checks feasOpt on a model whose constraints c2 and c3 cap x + y at 7 while c1 demands 10. The
 * cases are: separate lower and upper preferences for constraints and for bounds, the three
 * Feasopt.Mode values that optimize the original objective after relaxing, null entries in the
 * constraint array, a clash the given parts cannot resolve, and a quadratic constraint. Each test
 * creates its own optimizer and ends it in finally.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ilog.concert.IloConstraint;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import org.junit.jupiter.api.Test;

class FeasOptTest {
   /** min 2x + y; c1: x + y >= 10; c2: x <= 3; c3: y <= 4 (infeasible by 3). */
   private static IloRange[] model(IloCplex cplex, IloNumVar[] v) throws Exception {
      // x and y are returned through v, so callers get both the variables and the ranges.
      v[0] = cplex.numVar(0, 20, "x");
      v[1] = cplex.numVar(0, 20, "y");
      cplex.addMinimize(cplex.sum(cplex.prod(2, v[0]), v[1]));
      return new IloRange[] {cplex.addGe(cplex.sum(v[0], v[1]), 10, "c1"), cplex.addLe(v[0], 3, "c2"),
                             cplex.addLe(v[1], 4, "c3")};
   }

   @Test
   void relaxesAnInfeasibleModelAsLittleAsPreferred() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = new IloNumVar[2];
         IloRange[] c = model(cplex, v);
         assertFalse(cplex.solve());
         // relaxing c3 costs half as much per unit as relaxing c2; c1 may not be relaxed
         assertEquals(true, cplex.feasOpt(c, new double[] {0, 0, 0}, new double[] {0, 1, 2}));
         assertEquals(IloCplex.CplexStatus.FeasibleRelaxedSum, cplex.getCplexStatus());
         assertEquals(1.5, cplex.getObjValue(), 1e-6);
         assertArrayEquals(new double[] {3, 7}, cplex.getValues(v), 1e-6);
         assertArrayEquals(new double[] {0, 0, 3}, cplex.getInfeasibilities(c), 1e-6);
         // bounds relaxed instead: the upper bound of y, preferred over that of x
         cplex.clearModel();
         IloNumVar x = cplex.numVar(0, 3, "x"), y = cplex.numVar(0, 4, "y");
         cplex.addGe(cplex.sum(x, y), 10);
         // Each unit costs 1 on x's bound and 1/4 on y's, so raising y's bound from 4 to 7 costs 3
         // * 0.25 = 0.75.
         assertEquals(true, cplex.feasOpt(new IloNumVar[] {x, y}, new double[] {0, 0}, new double[] {1, 4}));
         assertEquals(0.75, cplex.getObjValue(), 1e-6);
         assertArrayEquals(new double[] {3, 7}, cplex.getValues(new IloNumVar[] {x, y}), 1e-6);
      } finally {
         cplex.end();
      }
   }

   @Test
   void theModesMinimizeTheSumTheCountOrTheSquaresThenTheObjective() throws Exception {
      double[][] expect = {{10, 3, 4}, {0, 0, 0}, {13, 4, 5}};
      IloCplex.CplexStatus[] st = {IloCplex.CplexStatus.OptimalRelaxedSum, IloCplex.CplexStatus.OptimalRelaxedInf,
                                   IloCplex.CplexStatus.OptimalRelaxedQuad};
      for (int k = 0; k < 3; k++) {
         IloCplex cplex = new IloCplex();
         try {
            IloNumVar[] v = new IloNumVar[2];
            IloRange[] c = model(cplex, v);
            // k = 0, 1, 2 sets modes 1, 3 and 5. Mode 1 relaxes c1 by 3 and then minimizes 2x + y
            // to 2*3 + 4 = 10. Mode 3 relaxes c1 alone, down to 0, giving x = y = 0. Mode 5
            // spreads one unit to each constraint (squares sum 3), leaving x + y >= 9 with x <= 4
            // and y <= 5, so 2*4 + 5 = 13.
            cplex.setParam(IloCplex.Param.Feasopt.Mode, 2 * k + 1);
            assertEquals(true, cplex.feasOpt(c, new double[] {1, 1, 1}));
            assertEquals(st[k], cplex.getCplexStatus());
            assertEquals(expect[k][0], cplex.getObjValue(), 1e-6);
            assertArrayEquals(new double[] {expect[k][1], expect[k][2]}, cplex.getValues(v), 1e-6);
         } finally {
            cplex.end();
         }
      }
   }

   @Test
   void groupPreferencesFollowTheirConstraintsPastNullOnes() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = new IloNumVar[2];
         IloRange[] c = model(cplex, v);
         // c2 may not be relaxed (preference 0): c3 is
         assertEquals(true, cplex.feasOpt(new IloConstraint[] {null, c[1], c[2]}, new double[] {1, 0, 5}));
         // Preferences go by position, the null one included, so c3 gets 5 and costs 1/5 per unit:
         // 3 * 0.2 = 0.6. c1 is not listed, so it is not relaxed.
         assertArrayEquals(new double[] {3, 7}, cplex.getValues(v), 1e-6);
         assertEquals(0.6, cplex.getObjValue(), 1e-6);
      } finally {
         cplex.end();
      }
   }

   @Test
   void noRelaxationOfTheGivenPartsHelps() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = new IloNumVar[2];
         IloRange[] c = model(cplex, v);
         // c4 caps x + y at 8 while c1 demands 10. Relaxing c2 and c3 cannot touch that clash, so
         // feasOpt returns false with status Infeasible.
         cplex.addLe(cplex.sum(v[0], v[1]), 8, "c4");
         assertFalse(cplex.feasOpt(new IloConstraint[] {c[1], c[2]}, new double[] {1, 1}));
         assertEquals(IloCplex.CplexStatus.Infeasible, cplex.getCplexStatus());
      } finally {
         cplex.end();
      }
   }

   @Test
   void lowerPreferencesAloneMayListAQuadraticConstraint() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x"), y = cplex.numVar(0, 10, "y");
         cplex.addMinimize(cplex.sum(x, y));
         IloRange g = cplex.addGe(cplex.sum(x, y), 4, "g");
         // x^2 + y^2 <= 2 limits x + y to 2, reached at x = y = 1, so g's lower bound of 4 has to
         // give up 2 units.
         IloRange q = cplex.addLe(cplex.sum(cplex.prod(x, x), cplex.prod(y, y)), 2, "q");
         // q, a 'L' constraint, takes no lower preference: g is relaxed from 4 to 2
         assertEquals(true, cplex.feasOpt(new IloRange[] {g, q}, new double[] {1, 0}, null));
         assertEquals(2, cplex.getObjValue(), 1e-5);
         assertArrayEquals(new double[] {1, 1}, cplex.getValues(new IloNumVar[] {x, y}), 1e-5);
      } finally {
         cplex.end();
      }
   }
}
