/*
 * Checks that an IloCopyManager bound to a second optimizer rebuilds a model, or single objects of
 * one, so that the copy solves to the same values as the original. Most tests build the model in
 * c1, copy c1.getModel() through the manager and install it on c2 with setModel. They then fetch
 * the copies of c1's variables from the same manager to read c2's values. One test moves the model
 * through Java serialization instead. The others cover logical constraints, general expressions,
 * piecewise linear functions, multi-criterion objectives, quadratic terms and bounds, and every
 * test ends both optimizers in finally.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloCopyManager;
import ilog.concert.IloException;
import ilog.concert.IloModel;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarBound;
import ilog.concert.IloNumVarBoundType;
import ilog.concert.IloNumVarType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.jupiter.api.Test;

class CopyTest {
   /**
    * setOut(null) turns off the log output, so the solves stay silent.
    */
   private static IloCplex cplex() throws IloException {
      IloCplex cplex = new IloCplex();
      cplex.setOut(null);
      return cplex;
   }

   /**
    * max x + 3w + 2s + 3n - 2|w - 4| with s + n <= 6, 1 <= w - n <= 2.5, SOS1 {x, w}, n integer
    * in [0, 3], s semi-continuous in {0} or [4, 6]: n = 2, w = 4.5, s = 4, x = 0 gives 26.5
    * (with s continuous, n = 3, s = 3 would give 28).
    */
   private static IloNumVar[] build(IloCplex c) throws IloException {
      IloNumVar x = c.numVar(0, 10, "x");
      IloNumVar w = c.numVar(0, 5, "w");
      IloNumVar n = c.intVar(0, 3, "n");
      IloNumVar s = c.semiContVar(4, 6, IloNumVarType.Float, "s");
      c.addMaximize(c.sum(new IloNumExpr[] { x, c.prod(3, w), c.prod(2, s), c.prod(3, n),
                                             c.prod(-2, c.abs(c.diff(w, 4))) }));
      c.addLe(c.sum(s, n), 6, "cap");
      c.addRange(1, c.diff(w, n), 2.5, "link");
      // SOS1 lets at most one of x and w be nonzero, so an optimum that uses w = 4.5 must leave x
      // at 0.
      c.addSOS1(new IloNumVar[] { x, w }, new double[] { 1, 2 });
      return new IloNumVar[] { x, w, n, s };
   }

   private static IloNumVar[] copies(IloCopyManager cm, IloNumVar[] v) throws IloException {
      // The result keeps the order of v, so c[i] is the copy of v[i]. Each copy is cast to
      // IloNumVar.
      IloNumVar[] c = new IloNumVar[v.length];
      for (int i = 0; i < v.length; i++)
         c[i] = (IloNumVar) cm.getCopy(v[i]);
      return c;
   }

   @Test
   void aCopiedModelSolvesToTheSameOptimum() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar[] v = build(c1);
         assertTrue(c1.solve());
         IloCopyManager cm = new IloCopyManager(c2);
         // The model is copied before the variables, and the variables come from the same manager.
         // getCopy therefore hands back the copies that c2's model already uses, which is why
         // getValues on them reads c2's solution.
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         IloNumVar[] v2 = copies(cm, v);
         assertTrue(c2.solve());
         assertEquals(26.5, c2.getObjValue(), 1e-6);
         assertArrayEquals(new double[] { 0, 4.5, 2, 4 }, c2.getValues(v2), 1e-6);
         // The original was solved first, so the two objective values can be compared directly at
         // a tighter tolerance.
         assertEquals(c1.getObjValue(), c2.getObjValue(), 1e-9);
      } finally {
         c1.end();
         c2.end();
      }
   }

   /** In copy mode only objects with free terms are copied; every model object reports one. */
   @Test
   void copyModeCopiesEveryObjectOfAModel() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar[] v = build(c1);
         // The second argument turns on copy mode. The assertNotSame below checks it by requiring
         // the copy of x to be a new object.
         IloCopyManager cm = new IloCopyManager(c2, true);
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         IloNumVar[] v2 = copies(cm, v);
         assertNotSame(v[0], v2[0]);
         assertTrue(c2.solve());
         assertArrayEquals(new double[] { 0, 4.5, 2, 4 }, c2.getValues(v2), 1e-6);
      } finally {
         c1.end();
         c2.end();
      }
   }

   @Test
   void aSerializedModelReadBackSolvesInANewOptimizer() throws Exception {
      IloCplex c1 = cplex(), c3 = cplex();
      try {
         IloNumVar[] v = build(c1);
         assertTrue(c1.solve());
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The model and the variable array go into one stream, so Java serialization restores the
         // references they share. v3 then holds the very variables of m, which is what lets
         // c3.getValues(v3) work.
         try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(c1.getModel());
            out.writeObject(v);
         }
         IloModel m;
         IloNumVar[] v3;
         try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            m = (IloModel) in.readObject();
            v3 = (IloNumVar[]) in.readObject();
         }
         c3.setModel(m);
         assertTrue(c3.solve());
         assertEquals(26.5, c3.getObjValue(), 1e-6);
         assertArrayEquals(new double[] { 0, 4.5, 2, 4 }, c3.getValues(v3), 1e-6);
         // Solving c1 again checks that writing its model out left the original solvable to the
         // same optimum.
         assertTrue(c1.solve());
         assertEquals(26.5, c1.getObjValue(), 1e-6);
      } finally {
         c1.end();
         c3.end();
      }
   }

   /**
    * max x + 2y, x and y in [0, 10], with x >= 4 => y <= 6, y <= 7 or x <= 1, and x + y <= 15
    * and y - x <= 8: x = 9, y = 6 gives 21.
    */
   @Test
   void copiedLogicalConstraintsUseTheCopiedMembers() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar x = c1.numVar(0, 10, "x"), y = c1.numVar(0, 10, "y");
         c1.addMaximize(c1.sum(x, c1.prod(2, y)));
         // Any x below 4 does worse. With y <= 7 the objective stays under 4 + 14 = 18, and with x
         // <= 1 the row y - x <= 8 caps it at 1 + 18 = 19.
         c1.add(c1.ifThen(c1.ge(x, 4), c1.le(y, 6)));
         c1.add(c1.or(c1.le(y, 7), c1.le(x, 1)));
         c1.add(c1.and(c1.le(c1.sum(x, y), 15), c1.le(c1.diff(y, x), 8)));
         IloCopyManager cm = new IloCopyManager(c2);
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         assertTrue(c2.solve());
         assertEquals(21.0, c2.getObjValue(), 1e-6);
         // x belongs to c1, so its value in c2 is read through the copy the manager made for it.
         assertEquals(9.0, c2.getValue((IloNumVar) cm.getCopy(x)), 1e-6);
      } finally {
         c1.end();
         c2.end();
      }
   }

   /** min |x - 3| + max(y, 2) - min(x, 4) with x + y >= 6: x = 4, y = 2 gives 1 + 2 - 4 = -1. */
   @Test
   void copiedGeneralExpressionsKeepTheirValues() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar x = c1.numVar(0, 10, "x"), y = c1.numVar(0, 10, "y");
         // negative turns min(x, 4) into a subtracted term. Moving x from 3 to 4 gains 1 there and
         // costs 1 in |x - 3|, while y needs only 2 to meet x + y >= 6. Compare x = 3, y = 3,
         // which gives 0 + 3 - 3 = 0.
         c1.addMinimize(c1.sum(c1.abs(c1.diff(x, 3)), c1.max(y, 2), c1.negative(c1.min(x, 4))));
         c1.addGe(c1.sum(x, y), 6);
         IloCopyManager cm = new IloCopyManager(c2);
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         assertTrue(c2.solve());
         assertEquals(-1.0, c2.getObjValue(), 1e-6);
      } finally {
         c1.end();
         c2.end();
      }
   }

   /**
    * min f(x) - x for f through (2, 3) with slopes -1, 0.5, 2 around 2 and 5: x = 5 gives -0.5;
    * at x = 0, 3.5, 8 f is 5, 3.75, 10.5.
    */
   @Test
   void aCopiedPiecewiseLinearFunctionEqualsTheOriginal() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar x = c1.numVar(0, 10, "x");
         // Breakpoints 2 and 5 split the line into slopes -1, 0.5 and 2, anchored at f(2) = 3, so
         // f(5) = 3 + 3 * 0.5 = 4.5. f - x then has slopes -2, -0.5 and 1, and is least at x = 5.
         c1.addMinimize(c1.diff(c1.piecewiseLinear(x, new double[] { 2, 5 },
                                                   new double[] { -1, 0.5, 2 }, 2, 3), x));
         IloCopyManager cm = new IloCopyManager(c2);
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         IloNumVar x2 = (IloNumVar) cm.getCopy(x);
         assertTrue(c2.solve());
         assertEquals(-0.5, c2.getObjValue(), 1e-6);
         assertEquals(5.0, c2.getValue(x2), 1e-6);
         // Each pass fixes the copy of x by setting both bounds to p[0], so the objective must
         // equal f(p[0]) - p[0]; for example 3.75 - 3.5 = 0.25.
         for (double[] p : new double[][] { { 0, 5 }, { 3.5, 3.75 }, { 8, 10.5 } }) {
            x2.setLB(p[0]);
            x2.setUB(p[0]);
            assertTrue(c2.solve());
            assertEquals(p[1] - p[0], c2.getObjValue(), 1e-6);
         }
      } finally {
         c1.end();
         c2.end();
      }
   }

   /** max y (priority 2), then x (priority 1), with x + y <= 8, y integer in [0, 5]: y = 5, x = 3. */
   @Test
   void aCopiedMultiCriterionObjectiveKeepsItsPriorities() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar x = c1.numVar(0, 10, "x"), y = c1.intVar(0, 5, "y");
         c1.addLe(c1.sum(x, y), 8);
         // Priorities 1 and 2 go to x and y by position. Null is passed for each of the other
         // per-criterion arrays.
         c1.add(c1.maximize(c1.staticLex(new IloNumExpr[] { x, y }, null, new int[] { 1, 2 },
                                         null, null, "lex")));
         IloCopyManager cm = new IloCopyManager(c2);
         c2.setModel((IloModel) cm.getCopy(c1.getModel()));
         assertTrue(c2.solve());
         // y at its upper bound 5 leaves room for x = 3 under x + y <= 8.
         assertArrayEquals(new double[] { 3, 5 }, c2.getValues(copies(cm, new IloNumVar[] { x, y })),
                           1e-6);
      } finally {
         c1.end();
         c2.end();
      }
   }

   /** A quadratic term, a bound and a criterion refer to the copies of their variables. */
   @Test
   void copiedTermsAndBoundsUseTheCopiedVariables() throws Exception {
      IloCplex c1 = cplex(), c2 = cplex();
      try {
         IloNumVar x = c1.numVar(0, 10, "x");
         // The term takes the Cpx implementation types, hence the casts. The expected -9 at x = 3
         // is what x * x - 6x gives.
         CpxQTerm sq = new CpxQTerm(1.0, (CpxNumVar) x, (CpxNumVar) x);
         IloNumVarBound ub = c1.numVarBound(x, IloNumVarBoundType.Upper);
         IloCopyManager cm = new IloCopyManager(c2);
         IloNumVar x2 = (IloNumVar) cm.getCopy(x);
         // The copied bound must point at x2, the copy already made for x, and not at a new
         // variable.
         assertSame(x2, ((IloNumVarBound) cm.getCopy(ub)).getVar());
         IloCplexMultiCriterionExpr lex = c1.staticLex(new IloNumExpr[] { x }, null, null, null, null, null);
         assertSame(x2, ((IloCplexMultiCriterionExpr) cm.getCopy((CpxMultiCriterionExpr) lex)).getCriteria()[0]);
         // Only the copied term enters c2, where subtracting 6 x2 puts the minimum at x2 = 3.
         c2.addMinimize(c2.diff((IloNumExpr) cm.getCopy(sq), c2.prod(6, x2)));
         assertTrue(c2.solve());
         assertEquals(-9.0, c2.getObjValue(), 1e-6);
         assertEquals(3.0, c2.getValue(x2), 1e-6);
      } finally {
         c1.end();
         c2.end();
      }
   }
}
