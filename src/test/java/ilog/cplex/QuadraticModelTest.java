/*
 * Checks quadratic models: a convex QP and a change to its quadratic term, an integer QP, a convex
 * quadratic constraint with its dual slack, the refusal of a non-convex objective along with its
 * certificate, and the expansion of products of expressions. Each test stores its engine in a
 * field, and the @AfterEach method ends it even when an assertion fails.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloIntVar;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloQuadIntExpr;
import ilog.concert.IloRange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QuadraticModelTest {
   IloCplex cplex;

   @AfterEach
   void end() {
      // The null check covers a test that fails before it creates its engine.
      if (cplex != null) cplex.end();
   }

   @Test
   void solvesAQuadraticObjective() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 10, "x");
      IloNumVar y = cplex.numVar(0, 10, "y");
      // (x - 1)^2 + (y - 2)^2 over x + y <= 2: the nearest point is (0.5, 1.5)
      IloObjective obj = cplex.addMinimize(cplex.sum(cplex.square(cplex.diff(x, 1)), cplex.square(cplex.diff(y, 2))));
      IloRange c = cplex.addLe(cplex.sum(x, y), 2, "c");
      assertTrue(cplex.isQO());
      assertTrue(cplex.solve());
      assertEquals(IloCplex.Status.Optimal, cplex.getStatus());
      assertEquals(0.5, cplex.getObjValue(), 1e-6);
      assertEquals(0.5, cplex.getValue(x), 1e-6);
      assertEquals(1.5, cplex.getValue(y), 1e-6);
      // At (0.5, 1.5) the objective's gradient is (2(x - 1), 2(y - 2)) = (-1, -1). That equals the
      // dual value times the constraint's gradient (1, 1), so the dual is -1.
      assertEquals(-1, cplex.getDual(c), 1e-6);
      // + xy: the gradient (2x + y - 2, x + 2y - 4) vanishes at (0, 2)
      cplex.setQuadCoef(obj, x, y, 1);
      assertTrue(cplex.solve());
      assertEquals(1, cplex.getObjValue(), 1e-6);
      assertEquals(2, cplex.getValue(y), 1e-6);
   }

   @Test
   void solvesAQuadraticObjectiveOverIntegers() throws Exception {
      cplex = new IloCplex();
      IloIntVar x = cplex.intVar(0, 10, "x");
      IloIntVar y = cplex.intVar(0, 10, "y");
      IloQuadIntExpr q = cplex.quadIntExpr();
      q.addTerm(2, x, x);
      q.addTerm(2, y, y);
      // the relaxation has x = 1.25, y = 1.75 (-9.25)
      cplex.addMinimize(cplex.sum(q, cplex.sum(cplex.prod(-5, x), cplex.prod(-7, y))));
      assertTrue(cplex.solve());
      assertEquals(-9, cplex.getObjValue(), 1e-6);
      assertEquals(1, cplex.getValue(x), 1e-6);
      assertEquals(2, cplex.getValue(y), 1e-6);
   }

   @Test
   void solvesAConvexQuadraticConstraint() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 5, "x");
      IloNumVar y = cplex.numVar(0, 5, "y");
      // Minimizing -(x + y) pushes toward the circle x^2 + y^2 = 2, and the best point there is
      // (1, 1), giving -2.
      cplex.addMinimize(cplex.negative(cplex.sum(x, y)));
      IloRange q = cplex.addLe(cplex.sum(cplex.prod(x, x), cplex.prod(y, y)), 2, "q");
      assertTrue(cplex.isQC());
      assertEquals(1, cplex.getNQCs());
      assertTrue(cplex.solve());
      assertEquals(-2, cplex.getObjValue(), 1e-5);
      assertEquals(1, cplex.getValue(x), 1e-5);
      // The constraint is active at the optimum, so both its slack and its infeasibility are 0.
      assertEquals(0, cplex.getSlack(q), 1e-6);
      assertEquals(0, cplex.getInfeasibility(q), 1e-6);
      // its multiplier (-1/2) times its gradient (2, 2) balances the objective's gradient
      IloLinearNumExprIterator d = cplex.getQCDSlack(q).linearIterator();
      assertSame(x, d.nextNumVar());
      assertEquals(-1, d.getValue(), 1e-5);
      assertSame(y, d.nextNumVar());
      assertEquals(-1, d.getValue(), 1e-5);
      assertFalse(d.hasNext());
      // Without q, only the bounds of 5 remain, so the optimum is -(5 + 5) = -10.
      cplex.delete(q);
      assertFalse(cplex.isQC());
      assertTrue(cplex.solve());
      assertEquals(-10, cplex.getObjValue(), 1e-6);
   }

   @Test
   void aNonConvexObjectiveIsRefusedWithACertificate() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(-1, 1, "x");
      IloNumVar y = cplex.numVar(-1, 1, "y");
      // x^2 - y^2 is curved upward in x and downward in y, so the objective is not convex.
      cplex.addMinimize(cplex.diff(cplex.prod(x, x), cplex.prod(y, y)));
      IloException e = assertThrows(IloException.class, () -> cplex.solve());
      assertTrue(e.getMessage().contains("5002"));
      IloNumVar[] vars = new IloNumVar[2];
      double[] d = new double[2];
      // The caller sizes both arrays to the number of variables. The certificate is a direction
      // along y alone, where -y^2 decreases without a bottom.
      cplex.qpIndefCertificate(vars, d);
      assertSame(y, vars[1]);
      assertEquals(0, d[0], 1e-9);
      assertEquals(1, Math.abs(d[1]), 1e-9);
   }

   @Test
   void aProductOfASumIsExpandedAndACubicOneIsRefused() throws Exception {
      cplex = new IloCplex();
      // Passing null to setOut turns off the log output.
      cplex.setOut(null);
      // Each variable has equal lower and upper bounds, so the solve only evaluates the expanded
      // objective.
      IloNumVar x = cplex.numVar(2, 2, "x"), y = cplex.numVar(3, 3, "y"), z = cplex.numVar(1, 1, "z");
      // (xy + 3) * 2 = 2xy + 6 and xy * 2 = 2xy, at x = 2, y = 3
      IloObjective obj = cplex.addMinimize(cplex.prod(cplex.sum(cplex.prod(x, y), 3.0), cplex.constant(2)));
      assertTrue(cplex.solve());
      assertEquals(18, cplex.getObjValue(), 1e-6);
      obj.setExpr(cplex.prod(cplex.prod(x, y), cplex.constant(2)));
      assertTrue(cplex.solve());
      assertEquals(12, cplex.getObjValue(), 1e-6);
      // 2x * yz has three variables
      assertThrows(IloException.class, () -> obj.setExpr(cplex.prod(cplex.prod(2.0, x), cplex.prod(y, z))));
   }
}
