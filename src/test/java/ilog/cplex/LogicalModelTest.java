/*
 * Checks logical constraints, min, max, absolute values and piecewise-linear expressions on small
 * models whose optima are worked in the comments, and, through getNGCs counts, what the engine
 * holds after a constraint is refused, removed or cleared. The cplex field holds each test's
 * IloCplex and end releases it after the test. The last test works on a constraint object alone,
 * without solving.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloOr;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogicalModelTest {
   IloCplex cplex;

   @AfterEach
   void end() {
      if (cplex != null) cplex.end();
   }

   @Test
   void solvesAModelWithLogicalConstraints() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 10, "x");
      IloNumVar y = cplex.numVar(0, 10, "y");
      cplex.addMinimize(cplex.sum(x, cplex.prod(2, y)));
      cplex.add(cplex.or(cplex.ge(x, 6), cplex.ge(y, 6)));
      // The negation asks for x + y strictly above 7, which is why x and the objective are checked
      // only to 1e-3.
      cplex.add(cplex.not(cplex.le(cplex.sum(x, y), 7)));
      cplex.add(cplex.and(cplex.le(x, 9), cplex.le(y, 9)));
      // At the optimum x is about 6, so the premise x >= 5 holds and y >= 1 is enforced.
      IloConstraint imp = cplex.ifThen(cplex.ge(x, 5), cplex.ge(y, 1));
      cplex.add(imp);
      assertTrue(cplex.solve());
      // x >= 6 is cheaper than y >= 6; then y >= 1, and x + y just above 7
      assertEquals(8, cplex.getObjValue(), 1e-3);
      assertEquals(6, cplex.getValue(x), 1e-3);
      assertEquals(1, cplex.getValue(y), 1e-6);
      assertEquals(0, cplex.getInfeasibility(imp), 1e-6);
      // Count of general constraints of the kind numbered 6 before the removal.
      int n = cplex.getNGCs(6);
      cplex.remove(imp);
      assertEquals(n - 3, cplex.getNGCs(6)); // the implication and the indicators of its two sides
      assertTrue(cplex.solve());
      // Without the implication y = 0 and x sits just above 7, objective 7.
      assertEquals(7, cplex.getObjValue(), 1e-3);
      assertEquals(0, cplex.getValue(y), 1e-6);
   }

   @Test
   void aRefusedLogicalConstraintLeavesNothingInTheEngine() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 10, "x");
      IloNumVar y = cplex.numVar(0, 10, "y");
      cplex.addLe(cplex.sum(x, y), 12);
      // The refusal adds nothing: the engine keeps its two columns and no constraint of kind 6.
      assertThrows(IloException.class, () -> cplex.add(cplex.or(cplex.ge(y, 9), cplex.range(4, cplex.diff(x, y), 6))));
      assertEquals(2, cplex.getNcols());
      assertEquals(0, cplex.getNGCs(6));
   }

   @Test
   void theNegationOfAnIntegerRowStartsOneUnitAway() throws Exception {
      cplex = new IloCplex();
      IloIntVar x = cplex.intVar(0, 3, "x");
      cplex.addMaximize(x);
      // For an integer x, x != 3 means x <= 2 or x >= 4, and the upper bound 3 leaves 2.
      cplex.add(cplex.not(cplex.eq(x, 3)));
      assertTrue(cplex.solve());
      assertEquals(2, cplex.getValue(x), 1e-6);
   }

   @Test
   void solvesMinMaxAndAbsoluteValues() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(-2, 5, "x");
      IloNumVar y = cplex.numVar(-10, 10, "y");
      IloNumVar w = cplex.numVar(-10, 10, "w");
      cplex.addGe(cplex.sum(y, w), 4);
      // |x - 3| is largest at x = -2 with 5; max(y, w) under y + w >= 4 is smallest at y = w = 2,
      // so 5 - 2 = 3.
      cplex.addMaximize(cplex.diff(cplex.abs(cplex.diff(x, 3)), cplex.max(y, w)));
      assertTrue(cplex.solve());
      assertEquals(3, cplex.getObjValue(), 1e-6);
      assertEquals(-2, cplex.getValue(x), 1e-6);
      assertEquals(2, cplex.getValue(y), 1e-6);
      // Now y and w are both at least 3, so max(y, w) is at best 3 and the objective drops to 5 -
      // 3 = 2.
      cplex.addGe(cplex.min(new IloNumExpr[] {y, w}), 3);
      assertTrue(cplex.solve());
      assertEquals(2, cplex.getObjValue(), 1e-6);
      assertEquals(3, cplex.getValue(w), 1e-6);
      assertEquals(1, cplex.getNGCs(8));
      assertEquals(2, cplex.getNGCs(9)); // an absolute value is the max of the expression and its negation
   }

   @Test
   void piecewiseLinearFunctionsInTheirFourForms() throws Exception {
      cplex = new IloCplex();
      // Bounds 0 to 0 for now; the loop below fixes x at each test point.
      IloNumVar x = cplex.numVar(0, 0, "x");
      // f = 1 - x before 1, x - 1 up to 3, then 2
      IloNumExpr[] f = {
         cplex.piecewiseLinear(x, new double[] {1, 3}, new double[] {-1, 1, 0}, 1, 0),
         cplex.piecewiseLinear(x, new double[] {9, 1, 3}, 1, 2, new double[] {9, -1, 1, 0}, 1, 3, 2),
         cplex.piecewiseLinear(x, -1, new double[] {1, 3}, new double[] {0, 2}, 0),
         cplex.piecewiseLinear(x, -1, new double[] {7, 1, 3}, 1, 2, new double[] {7, 0, 2}, 1, 0)};
      // The four expressions give the same function: slopes with the anchor (1, 0); the same read
      // from index 1 of longer arrays with the anchor (3, 2); first slope, breakpoints, values and
      // last slope; and that again from index 1, so the leading 9 and 7 are skipped.
      IloObjective obj = cplex.addMinimize(cplex.sum(f));
      // Pairs of x and the expected value: f(0) = 1, f(2) = 1, f(5) = 2.
      for (double[] xf : new double[][] {{0, 1}, {2, 1}, {5, 2}}) {
         x.setLB(xf[0]);
         x.setUB(xf[0]);
         assertTrue(cplex.solve());
         for (IloNumExpr e : f)
            assertEquals(xf[1], cplex.getValue(e), 1e-6);
      }
      // a step from 0 to 3 at 1
      x.setLB(0);
      x.setUB(2);
      // The repeated breakpoint 1 makes a jump: 0 up to x = 1 and 3 after it, with slope 0 on both
      // sides.
      IloNumExpr step = cplex.piecewiseLinear(x, 0, new double[] {1, 1}, new double[] {0, 3}, 0);
      obj.setExpr(cplex.diff(cplex.prod(2, step), x));
      assertTrue(cplex.solve());
      // 2 * step - x is 4 at x = 2 and above -1 for x below 1, so only x = 1 with the step at its
      // lower value 0 gives -1.
      assertEquals(-1, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.getValue(step), 1e-6);
   }

   @Test
   void clearModelForgetsGeneralConstraintsOutsideTheModel() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(-5, 5, "x");
      IloNumVar y = cplex.numVar(-5, 5, "y");
      cplex.addMinimize(cplex.sum(x, y));
      // The max sits in a lazy constraint, outside the regular model; max(x, y) >= 2 lets x + y
      // reach 2 - 5 = -3.
      cplex.addLazyConstraint(cplex.ge(cplex.max(x, y), 2));
      assertTrue(cplex.solve());
      assertEquals(-3, cplex.getObjValue(), 1e-6);
      cplex.clearModel();
      // Clearing drops that constraint too, so the next model starts its count from 0.
      assertEquals(0, cplex.getNGCs(9));
      IloNumVar v = cplex.numVar(-5, 5, "v");
      cplex.addMinimize(cplex.max(v, 1));
      assertTrue(cplex.solve());
      assertEquals(1, cplex.getObjValue(), 1e-6);
      // max(v, 1) is smallest at 1 for any v <= 1, and it is the only general constraint of this
      // kind.
      assertEquals(1, cplex.getNGCs(9));
   }

   @Test
   void aMemberRemovedThroughTheIteratorLeavesTheCount() throws Exception {
      cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 10, "x");
      IloOr or = cplex.or(new IloConstraint[] {cplex.ge(x, 6), cplex.le(x, 1), cplex.eq(x, 3)});
      // The iterator removes the first member, x >= 6, leaving two of the three.
      Iterator<?> it = or.iterator();
      it.next();
      it.remove();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // A serialization round trip reads the member count back; it has to match the two members
      // left.
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
         out.writeObject(or);
      }
      IloOr back = (IloOr) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      int k = 0;
      for (Iterator<?> i = back.iterator(); i.hasNext(); i.next()) k++;
      assertEquals(2, k);
   }
}
