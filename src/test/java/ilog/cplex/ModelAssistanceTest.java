/*
 * Checks the model-assistance reports raised when the data check is on and a callback is set:
 * big-M rows, very large or small numbers, multi-objective weights, and an exception thrown by the
 * callback. assisted builds a silent IloCplex at data-check level 2 whose callback appends each
 * report's id and message to the ids and messages lists, so a test can compare the ids, in order,
 * after solve. The lists belong to the test instance, which JUnit by default creates anew for each
 * test.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ModelAssistanceTest {
   private final List<Integer> ids = new ArrayList<>();
   private final List<String> messages = new ArrayList<>();

   private IloCplex assisted() throws IloException {
      IloCplex cplex = new IloCplex();
      cplex.setOut(null);
      cplex.setParam(IloCplex.Param.Read.DataCheck, 2);
      cplex.setModelAsstCallback((id, message) -> {
         ids.add(id);
         messages.add(message);
      });
      return cplex;
   }

   @Test
   void reportsABigMThatTheBoundsDoNotNeed() throws Exception {
      IloCplex cplex = assisted();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x");
         IloIntVar b = cplex.boolVar("b");
         cplex.addMaximize(cplex.diff(cplex.prod(2, x), b));
         // x <= 10000 * b: with b = 1 only 10 is needed, so both the large coefficient and its
         // excess over x's bound are reported.
         cplex.addLe(cplex.diff(x, cplex.prod(1e4, b)), 0, "link");
         assertTrue(cplex.solve());
         assertEquals(List.of(IloModelingAssistance.BIGM_COEF, IloModelingAssistance.BIGM_VARBOUND),
                      ids);
         // with b = 1 the row need only let x reach its bound 10: M = 10 would do
         assertTrue(messages.get(1).contains("row link (10.0 is enough)"), messages.get(1));
         // x = 10 with b = 1 gives 2 * 10 - 1 = 19.
         assertEquals(19.0, cplex.getObjValue(), 1e-6);
      } finally {
         cplex.end();
      }
   }

   @Test
   void reportsNothingWithoutDataCheckOrCallback() throws Exception {
      IloCplex cplex = assisted();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x");
         cplex.addMinimize(cplex.prod(1e-12, x));
         // Level 0 turns the check off, so the tiny objective coefficient 1e-12 raises nothing;
         // after that, level 2 with no callback leaves nothing to receive a report.
         cplex.setParam(IloCplex.Param.Read.DataCheck, 0);
         assertTrue(cplex.solve());
         cplex.setParam(IloCplex.Param.Read.DataCheck, 2);
         cplex.setModelAsstCallback(null);
         assertTrue(cplex.solve());
         assertEquals(List.of(), ids);
      } finally {
         cplex.end();
      }
   }

   /** The other terms of the row unbounded, or bounded by exactly the big M. */
   @Test
   void judgesEachBigMByTheBoundsOfTheOtherTerms() throws Exception {
      IloCplex cplex = assisted();
      try {
         IloIntVar b = cplex.boolVar("b");
         IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
         cplex.addMinimize(b);
         // y has no upper bound, so no finite M is enough and an indicator is suggested instead.
         cplex.addLe(cplex.diff(y, cplex.prod(1e5, b)), 0, "free");
         assertTrue(cplex.solve());
         assertEquals(List.of(IloModelingAssistance.BIGM_COEF, IloModelingAssistance.BIGM_TO_IND),
                      ids);
         // The second model starts with an empty list; b comes back in through the new objective.
         ids.clear();
         cplex.clearModel();
         IloNumVar z = cplex.numVar(0, 2e4, "z");
         cplex.addMinimize(b);
         // z's upper bound equals the M of 20000, so the coefficient is reported as large but not
         // as more than needed.
         cplex.addLe(cplex.diff(z, cplex.prod(2e4, b)), 0, "exact");
         assertTrue(cplex.solve());
         assertEquals(List.of(IloModelingAssistance.BIGM_COEF), ids);
      } finally {
         cplex.end();
      }
   }

   @Test
   void reportsLargeAndSmallNumbersOncePerKind() throws Exception {
      IloCplex cplex = assisted();
      try {
         IloNumVar x = cplex.numVar(0, 1e12, "x");
         IloNumVar y = cplex.numVar(0, 10, "y");
         cplex.addMinimize(cplex.sum(x, cplex.prod(1e-10, y)));
         // 1e-10 in the objective, 1e12 as a bound, 5e9 and 7e9 as right-hand sides and 1e-11 in
         // two rows: each kind is reported once however often it occurs, then the spread of the
         // coefficients as a wide range.
         cplex.addGe(cplex.sum(x, cplex.prod(1e-11, y)), 1, "r1");
         cplex.addLe(cplex.sum(x, y), 5e9, "r2");
         cplex.addLe(cplex.sum(x, cplex.prod(1e-11, y)), 7e9, "r3");
         assertTrue(cplex.solve());
         assertEquals(List.of(IloModelingAssistance.OBJ_SMALL_NUM, IloModelingAssistance.UB_LARGE_NUM,
                              IloModelingAssistance.RHS_LARGE_NUM, IloModelingAssistance.NZ_SMALL_NUM,
                              IloModelingAssistance.WIDE_COEFF_RANGE),
                      ids);
         // Both large right-hand sides go into one message that names the first.
         assertTrue(messages.get(2).startsWith("large right-hand side: 2 found; the first, 5.0E9,"),
                    messages.get(2));
         // x = 1, y = 0 meets r1 at the least cost 1.
         assertEquals(1.0, cplex.getObjValue(), 1e-9);
      } finally {
         cplex.end();
      }
   }

   /** Several objectives are checked once, not at each priority level. */
   @Test
   void reportsObjectivesOfOppositeWeightsOnce() throws Exception {
      IloCplex cplex = assisted();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x"), y = cplex.numVar(0, 10, "y");
         cplex.addLe(cplex.sum(x, y), 8);
         // x at priority 2 with weight 1 and 1e10 * y at priority 1 with weight -1: the large
         // factor and the opposite weights give one report each.
         cplex.add(cplex.maximize(cplex.staticLex(new IloNumExpr[] { x, cplex.prod(1e10, y) },
                                                  new double[] { 1, -1 }, new int[] { 2, 1 },
                                                  null, null, null)));
         assertTrue(cplex.solve());
         assertEquals(List.of(IloModelingAssistance.MULTIOBJ_LARGE_NUM,
                              IloModelingAssistance.MULTIOBJ_MIX),
                      ids);
         // The higher priority is settled first: x = 8 with y = 0 uses all of x + y <= 8.
         assertEquals(8.0, cplex.getValue(x), 1e-6);
      } finally {
         cplex.end();
      }
   }

   @Test
   void anExceptionOfTheCallbackLeavesSolve() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         cplex.setOut(null);
         IloNumVar x = cplex.numVar(0, 10, "x");
         cplex.addMinimize(cplex.prod(1e-12, x));
         cplex.setParam(IloCplex.Param.Read.DataCheck, 1);
         // Level 1 is enough for the tiny coefficient to reach the callback.
         IloException stop = new IloException("stop");
         cplex.setModelAsstCallback((id, message) -> {
            throw stop;
         });
         // The very exception object thrown in the callback comes out of solve.
         assertSame(stop, assertThrows(IloException.class, cplex::solve));
         cplex.setModelAsstCallback(null);
         // Without the callback the same model solves normally, with x = 0.
         assertTrue(cplex.solve());
         assertEquals(0.0, cplex.getObjValue(), 0.0);
      } finally {
         cplex.end();
      }
   }
}
