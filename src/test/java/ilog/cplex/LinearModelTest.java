/*
 * Checks the linear side of IloCplex: creation, version, log stream and errors; solving the build
 * model and reading its primal and dual results; infeasible and unbounded status; changing bounds,
 * coefficients, names and members in place between solves; and building the same model through an
 * LP matrix and through columns. build fills the caller's two-element array with x and y, adds the
 * objective and two rows, returns the rows, and leaves the objective in the static field obj for
 * later coefficient changes. Each test ends its IloCplex, most in a finally block.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloColumn;
import ilog.concert.IloColumnArray;
import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloNumVar;
import ilog.concert.IloObjective;
import ilog.concert.IloRange;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 4: create and end, streams and errors; linear models solved, queried and changed; LP matrices and columns. */
class LinearModelTest {
   /** max x + 2y, x + y <= 50, y - x <= 10, 0 <= x <= 40: optimum x = 20, y = 30. */
   private static IloObjective obj;

   /**
    * Writes x and y into v, so v needs room for two; x stops at 40 and y has no finite upper
    * bound. At the optimum both rows are tight: x + y = 50 and y - x = 10 give x = 20, y = 30,
    * objective 80.
    */
   private static IloRange[] build(IloCplex cplex, IloNumVar[] v) throws IloException {
      v[0] = cplex.numVar(0, 40, "x");
      v[1] = cplex.numVar(0, Double.MAX_VALUE, "y");
      obj = cplex.addMaximize(cplex.sum(cplex.prod(1, v[0]), cplex.prod(2, v[1])));
      return new IloRange[] {cplex.addLe(cplex.sum(v[0], v[1]), 50, "c1"),
                             cplex.addLe(cplex.diff(v[1], v[0]), 10, "c2")};
   }

   @Test
   void createsEndsAndReportsThroughItsStreams() throws Exception {
      IloCplex cplex = new IloCplex();
      assertFalse(cplex.getVersion().isEmpty());
      assertTrue(cplex.getVersionNumber() > 0);
      // The log is captured in memory to see whether the engine writes to it.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      cplex.setOut(out);
      IloNumVar[] v = new IloNumVar[2];
      build(cplex, v);
      // no solution yet: the call fails with the engine's status 1217 and its text
      CpxException e = assertThrows(CpxException.class, () -> cplex.getValue(v[0]));
      assertEquals(1217, e.getStatus());
      assertEquals("Error 1217: No solution exists.", e.getMessage());
      cplex.solve();
      // Flushing moves any buffered log text into out before its size is read.
      cplex.output().flush();
      assertTrue(out.size() > 0, "the engine's log reaches the output stream");
      out.reset();
      cplex.setOut(null);
      cplex.solve();
      cplex.output().flush();
      assertEquals(0, out.size(), "a null stream discards the log");
      cplex.end();
   }

   @Test
   void solvesALinearModelAndReadsItsResults() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = new IloNumVar[2];
         IloRange[] c = build(cplex, v);
         assertTrue(cplex.solve());
         assertEquals(IloCplex.Status.Optimal, cplex.getStatus());
         assertEquals(80.0, cplex.getObjValue(), 1e-6);
         assertArrayEquals(new double[] {20, 30}, cplex.getValues(v), 1e-6);
         // Dual prices: u1 - u2 = 1 for x and u1 + u2 = 2 for y give 1.5 and 0.5.
         assertArrayEquals(new double[] {1.5, 0.5}, cplex.getDuals(c), 1e-6);
         assertArrayEquals(new double[] {0, 0}, cplex.getReducedCosts(v), 1e-6);
         // Both rows are tight, so their slacks are 0 and their left sides equal the right-hand
         // sides 50 and 10.
         assertArrayEquals(new double[] {0, 0}, cplex.getSlacks(c), 1e-6);
         assertArrayEquals(new double[] {50, 10}, cplex.getAX(c), 1e-6);
         // An expression outside the model is evaluated at the solution: 60 + 60 - 10 = 110.
         assertEquals(110.0, cplex.getValue(cplex.sum(cplex.prod(3, v[0]), cplex.prod(2, v[1]), cplex.constant(-10))), 1e-6);
         assertTrue(cplex.isPrimalFeasible());
         assertTrue(cplex.isDualFeasible());
         assertEquals(2, cplex.getNcols());
         assertEquals(2, cplex.getNrows());
         // Each row has two nonzeros, four in all.
         assertEquals(4, cplex.getNNZs());
      } finally {
         cplex.end();
      }
   }

   @Test
   void reportsInfeasibleAndUnboundedModels() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x");
         cplex.addMinimize(x);
         // x >= 20 against an upper bound of 10 has no solution.
         cplex.addGe(x, 20);
         assertFalse(cplex.solve());
         assertEquals(IloCplex.Status.Infeasible, cplex.getStatus());
         // clearModel empties the model but keeps the same IloCplex for the next one.
         cplex.clearModel();
         IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
         cplex.addMaximize(y);
         cplex.addGe(y, 1);
         // y has no finite upper bound and is maximized, so the status is Unbounded.
         cplex.solve();
         assertEquals(IloCplex.Status.Unbounded, cplex.getStatus());
      } finally {
         cplex.end();
      }
   }

   @Test
   void changesTheModelInPlaceAndSolvesAgain(@TempDir Path dir) throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar[] v = new IloNumVar[2];
         IloRange[] c = build(cplex, v);
         // Baseline solve at 80; each change below is solved from there.
         cplex.solve();
         v[0].setUB(10);                                   // x <= 10: y = 20 by c2, obj 50
         assertTrue(cplex.solve());
         assertEquals(50.0, cplex.getObjValue(), 1e-6);
         c[1].setUB(40);                                   // y - x <= 40: x = 5, y = 45, obj 95
         assertTrue(cplex.solve());
         assertEquals(95.0, cplex.getObjValue(), 1e-6);
         cplex.setLinearCoef(c[0], 2, v[1]);               // x + 2y <= 50: x = 10, y = 20, obj 50
         assertTrue(cplex.solve());
         assertEquals(50.0, cplex.getObjValue(), 1e-6);
         cplex.setLinearCoef(obj, 5, v[0]);                // 5x + 2y: x = 10, y = 20, obj 90
         assertTrue(cplex.solve());
         assertEquals(90.0, cplex.getObjValue(), 1e-6);
         v[1].setName("z");                                // the engine gets the new name
         cplex.exportModel(dir.resolve("m.txt").toString());
         // The exported text has to carry the new column name z.
         assertTrue(Files.readString(dir.resolve("m.txt")).contains("\nCOL z "));
         cplex.delete(c[0]);                               // y - x <= 40 remains: y = 50, obj 150
         assertTrue(cplex.solve());
         assertEquals(1, cplex.getNrows());
         assertEquals(150.0, cplex.getObjValue(), 1e-6);
         cplex.delete(v[0]);                               // max 2y, y <= 40
         assertTrue(cplex.solve());
         assertEquals(1, cplex.getNcols());
         assertEquals(80.0, cplex.getObjValue(), 1e-6);
         cplex.clearModel();
         assertEquals(0, cplex.getNcols());
         assertEquals(0, cplex.getNrows());
         v[1].setUB(30);                                   // the cleared model's variable is free again
         // A second IloCplex takes v[1] after the first has cleared its model, and sees its new
         // bound 30.
         IloCplex other = new IloCplex();
         other.addMaximize(v[1]);
         assertTrue(other.solve());
         assertEquals(30.0, other.getObjValue(), 1e-6);
         other.end();
      } finally {
         cplex.end();
      }
   }

   @Test
   void buildsByLPMatrixAndByColumns() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloLPMatrix lp = cplex.addLPMatrix();
         IloNumVar[] v = cplex.numVarArray(2, 0, 40);
         lp.addCols(v);
         // Row 0 is x + y <= 50 over columns 0 and 1 with no lower bound; row 1 is -x + y <= 10.
         lp.addRow(-Double.MAX_VALUE, 50, new int[] {0, 1}, new double[] {1, 1});
         lp.addRow(-Double.MAX_VALUE, 10, new int[] {0, 1}, new double[] {-1, 1});
         cplex.addMaximize(cplex.scalProd(v, new double[] {1, 2}));
         assertTrue(cplex.solve());
         assertEquals(80.0, cplex.getObjValue(), 1e-6);
         // Row 0, column 1: the coefficient of y in x + y <= 50.
         assertEquals(1.0, lp.getNZ(0, 1), 0);
         lp.setNZ(0, 1, 2);                                 // x + 2y <= 50, y - x <= 10: x = 10, y = 20
         assertTrue(cplex.solve());
         assertEquals(50.0, cplex.getObjValue(), 1e-6);
         lp.removeRows(1, 2);                               // rows from 1 up to 2, 2 left out
         assertEquals(1, lp.getNrows());
         // v[0] is already a column of this matrix, so adding it again is refused with that
         // specific subclass.
         IloException again = assertThrows(IloException.class, () -> lp.addCols(new IloNumVar[] {v[0]}));
         assertTrue(again instanceof NumVarAlreadyInLPMatrixException);

         cplex.clearModel();
         IloObjective o = cplex.addMaximize();
         IloRange r1 = cplex.addRange(-Double.MAX_VALUE, 50, "r1");
         IloRange r2 = cplex.addRange(-Double.MAX_VALUE, 10, "r2");
         // x enters with coefficient 1 in the objective and in r1 and -1 in r2, the same column as
         // in build.
         IloColumn cx = cplex.column(o, 1).and(cplex.column(r1, 1)).and(cplex.column(r2, -1));
         IloNumVar x = cplex.numVar(cx, 0, 40, "x");
         // A column array of length one adds a single y with 2 in the objective and 1 in each row.
         IloColumnArray cy = cplex.columnArray(o, new double[] {2})
            .and(cplex.columnArray(r1, new double[] {1})).and(cplex.columnArray(r2, new double[] {1}));
         IloNumVar[] y = cplex.numVarArray(cy, 0, Double.MAX_VALUE);
         // Same model as build, so the same optimum.
         assertTrue(cplex.solve());
         assertEquals(80.0, cplex.getObjValue(), 1e-6);
         assertEquals(20.0, cplex.getValue(x), 1e-6);
         assertEquals(30.0, cplex.getValue(y[0]), 1e-6);
      } finally {
         cplex.end();
      }
   }
}
