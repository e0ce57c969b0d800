/*
 * Checks lexicographic multi-objective solving on the small continuous or integer model built by
 * model(). The two criteria are x + y and 3y - x. The first fixes how much of the budget of 10 is
 * used, and the second decides how that budget is split between x and y. Each test creates its own
 * engine, adds an objective made by staticLex, solves, reads the values and per-level info, and
 * ends the engine in a finally block so native resources are freed even when an assertion fails.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class MultiObjectiveTest {
   /**
    * Absolute tolerance for comparing solver results with the exact values worked out by hand.
    */
   private static final double EPS = 1e-6;

   /** x, y in [0, 8] (integer when integer is set), x + y <= 10. */
   private static IloNumVar[] model(IloCplex cplex, boolean integer) throws IloException {
      // The upper bound of 8 keeps either variable from using the whole budget of 10 alone, so the
      // second criterion has a single optimum on the line x + y = 10.
      IloNumVar x = integer ? cplex.intVar(0, 8, "x") : cplex.numVar(0, 8, "x");
      IloNumVar y = integer ? cplex.intVar(0, 8, "y") : cplex.numVar(0, 8, "y");
      cplex.addLe(cplex.sum(x, y), 10);
      return new IloNumVar[] { x, y };
   }

   @Test
   void optimizesByPriorityKeepingEachLevel() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = model(cplex, false);
         IloNumExpr total = cplex.sum(v[0], v[1]);
         IloNumExpr second = cplex.diff(cplex.prod(3, v[1]), v[0]);
         // The larger priority is solved first, so total (priority 2) is level 0 and second
         // (priority 1) is level 1. The null weights and tolerances leave the defaults in place.
         cplex.add(cplex.maximize(cplex.staticLex(new IloNumExpr[] { total, second }, null,
                                                  new int[] { 2, 1 }, null, null, "lex")));
         assertTrue(cplex.solve());
         // level 1: x + y = 10; level 2: 3y - x at most with y = 8, x = 2
         assertEquals(2, cplex.getValue(v[0]), EPS);
         assertEquals(8, cplex.getValue(v[1]), EPS);
         // getObjValue reports the last level's value, 3*8 - 2 = 22, not the first level's 10.
         assertEquals(22, cplex.getObjValue(), EPS);
         assertEquals(2, cplex.getMultiObjNsolves());
         // Level index 0 is the level solved first, total, whose value is x + y = 10.
         assertEquals(10, cplex.getMultiObjInfo(IloCplex.MultiObjNumInfo.ObjValue, 0), EPS);
         assertEquals(22, cplex.getMultiObjInfo(IloCplex.MultiObjNumInfo.ObjValue, 1), EPS);
         assertEquals(0, cplex.getMultiObjInfo(IloCplex.MultiObjIntInfo.Error, 1));
         // Only levels 0 and 1 were solved, so asking for index 2 is refused.
         assertThrows(IloException.class,
                      () -> cplex.getMultiObjInfo(IloCplex.MultiObjNumInfo.ObjValue, 2));
      } finally {
         cplex.end();
      }
   }

   @Test
   void aRefusedObjectiveLeavesTheModelAsItWas() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = model(cplex, false);
         // The product of two variables is quadratic, which staticLex does not accept as a
         // criterion here.
         IloNumExpr[] criteria = { v[0], cplex.prod(v[0], v[1]) };
         assertThrows(IloException.class,
                      () -> cplex.add(cplex.maximize(cplex.staticLex(criteria, null, null, null, null, null))));
         // The refused objective left no objective behind, so a plain one can still be added and
         // solved.
         cplex.addMaximize(cplex.sum(v[0], v[1]));
         assertTrue(cplex.solve());
         assertEquals(10, cplex.getObjValue(), EPS);
         // A single objective makes no multi-objective levels, so the count of solves is 0.
         assertEquals(0, cplex.getMultiObjNsolves());
      } finally {
         cplex.end();
      }
   }

   @Test
   void finishedLevelsMayGiveWayByTheLargerOfTheirTolerances() throws Exception {
      // abstol 0.5, reltol 0.1 of |10|: the first level may lose 1, in either sense
      for (boolean max : new boolean[] { true, false }) {
         IloCplex cplex = new IloCplex();
         try {
            IloNumVar[] v = model(cplex, false);
            // The sign s turns both criteria around so that minimizing the negated problem gives
            // the same point as maximizing.
            double s = max ? 1 : -1;
            IloNumExpr total = cplex.prod(s, cplex.sum(v[0], v[1]));
            IloNumExpr second = cplex.prod(s, cplex.diff(cplex.prod(3, v[1]), v[0]));
            // The first level's allowed loss is the larger of abstol 0.5 and 0.1 * 10 = 1, so x +
            // y may drop to 9. Maximizing 3y - x then gives y = 8 and x = 1, for 3*8 - 1 = 23.
            IloCplexMultiCriterionExpr lex = cplex.staticLex(
               new IloNumExpr[] { total, second }, null, new int[] { 2, 1 },
               new double[] { 0.5, 0 }, new double[] { 0.1, 0 }, null);
            cplex.add(max ? cplex.maximize(lex) : cplex.minimize(lex));
            assertTrue(cplex.solve());
            assertEquals(1, cplex.getValue(v[0]), EPS);
            assertEquals(8, cplex.getValue(v[1]), EPS);
            // The reported value keeps the sign of the criteria, so it is 23 when maximizing and
            // -23 when minimizing.
            assertEquals(s * 23, cplex.getObjValue(), EPS);
         } finally {
            cplex.end();
         }
      }
   }

   @Test
   void blendsObjectivesOfEqualPriorityByWeight() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = model(cplex, false);
         IloNumExpr total = cplex.sum(v[0], v[1]);
         IloNumExpr second = cplex.diff(cplex.prod(3, v[1]), v[0]);
         // (x + y) + 2 (3y - x) = 7y - x
         cplex.add(cplex.maximize(cplex.staticLex(new IloNumExpr[] { total, second },
                                                  new double[] { 1, 2 }, new int[] { 0, 0 },
                                                  null, null, null)));
         assertTrue(cplex.solve());
         assertEquals(0, cplex.getValue(v[0]), EPS);
         assertEquals(8, cplex.getValue(v[1]), EPS);
         assertEquals(56, cplex.getObjValue(), EPS);
         // Blending produces one level, so only one solve is counted.
         assertEquals(1, cplex.getMultiObjNsolves());
      } finally {
         cplex.end();
      }
   }

   @Test
   void parameterSetsHoldForTheirLevelOnly() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = model(cplex, true);
         IloNumExpr total = cplex.sum(v[0], v[1]);
         IloNumExpr second = cplex.diff(cplex.prod(3, v[1]), v[0]);
         IloObjective obj = cplex.maximize(cplex.staticLex(
            new IloNumExpr[] { total, second }, null, new int[] { 2, 1 }, null, null, null));
         cplex.add(obj);
         // A parameter set created by the engine starts empty and carries only what is set on it.
         IloCplex.ParameterSet cut = cplex.createParameterSet();
         cut.setParam(IloCplex.DoubleParam.CutLo, 100);
         // the cutoff leaves the second level without a solution
         assertFalse(cplex.solve(new IloCplex.ParameterSet[] { null, cut }));
         assertEquals(2, cplex.getMultiObjNsolves());
         // Level 0 was still solved before level 1 failed, and its value 10 is kept.
         assertEquals(10, cplex.getMultiObjInfo(IloCplex.MultiObjNumInfo.ObjValue, 0), EPS);
         // The cutoff from the set did not stay in the engine's own parameters after the solve.
         assertEquals(-1e75, cplex.getParam(IloCplex.DoubleParam.CutLo));
         assertTrue(cplex.solve());
         assertEquals(22, cplex.getObjValue(), EPS);
         // a single objective again
         cplex.remove(obj);
         cplex.addMaximize(v[0]);
         assertTrue(cplex.solve());
         assertEquals(8, cplex.getObjValue(), EPS);
         assertEquals(0, cplex.getMultiObjNsolves());
      } finally {
         cplex.end();
      }
   }
}
