/*
 * Checks the solution pool on a model of three binaries whose seven feasible points have the
 * objectives 0 to 6. It covers populate and per-solution queries, the pool's capacity, replacement
 * and gap parameters, range and diversity filters, and writing and reading filter files. model()
 * also keeps the count constraint in a field so that a test can read its slack in each pool
 * solution. poolObjectives sorts the pool's objective values, so the assertions do not depend on
 * the order in which solutions are stored.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolutionPoolTest {
   private static final double EPS = 1e-6;

   @TempDir
   File dir;

   /**
    * Set on each call to model() and read by the test that checks slacks per pool solution.
    */
   private IloRange count;

   /**
    * Binary x0, x1, x2 with x0 + x1 + x2 <= 2, maximize 4 x0 + 2 x1 + x2: the seven feasible
    * solutions have the objectives 0 to 6, one each.
    */
   private IloIntVar[] model(IloCplex cplex) throws IloException {
      IloIntVar[] x = cplex.boolVarArray(3);
      count = cplex.addLe(cplex.sum(x), 2, "count");
      cplex.addMaximize(cplex.scalProd(new double[] { 4, 2, 1 }, x));
      return x;
   }

   private static double[] poolObjectives(IloCplex cplex) throws IloException {
      // The array is sized by the current pool, so an empty pool gives an empty array.
      double[] obj = new double[cplex.getSolnPoolNsolns()];
      for (int i = 0; i < obj.length; i++)
         obj[i] = cplex.getObjValue(i);
      Arrays.sort(obj);
      return obj;
   }

   @Test
   void populatesThePoolAndReadsItsSolutions() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloIntVar[] x = model(cplex);
         // For binaries, x0^2 + x1^2 <= 1.5 rules out x0 = x1 = 1 alone, which removes the
         // solution worth 6.
         IloRange qc = cplex.addLe(cplex.sum(cplex.square(x[0]), cplex.square(x[1])), 1.5, "qc");
         // the quadratic constraint leaves out {x0, x1}: objectives 0 to 5
         assertTrue(cplex.populate());
         assertEquals(IloCplex.CplexStatus.OptimalPopulated, cplex.getCplexStatus());
         assertEquals(5, cplex.getObjValue(), EPS);
         assertEquals(6, cplex.getSolnPoolNsolns());
         assertArrayEquals(new double[] { 0, 1, 2, 3, 4, 5 }, poolObjectives(cplex), EPS);
         // The mean of 0 to 5 is 15 / 6 = 2.5.
         assertEquals(15.0 / 6, cplex.getSolnPoolMeanObjValue(), EPS);
         IloLinearNumExpr obj = cplex.scalProd(new double[] { 4, 2, 1 }, x);
         for (int i = 0; i < 6; i++) {
            double[] v = cplex.getValues(x, i);
            assertEquals(cplex.getObjValue(i), cplex.getValue(obj, i), EPS);
            // Index i selects the i-th pool solution, and the slack of count is 2 minus the number
            // of variables chosen.
            assertEquals(2 - v[0] - v[1] - v[2], cplex.getSlack(count, i), EPS);
            // A binary squared equals itself, so the slack of qc is 1.5 - v0 - v1.
            assertEquals(1.5 - v[0] - v[1], cplex.getSlack(qc, i), EPS);
         }
         File out = new File(dir, "pool.sol");
         cplex.writeSolutions(out.getPath());
         // Each pool solution is written as one block that starts with a SOLUTION line.
         assertEquals(6, Files.readAllLines(out.toPath()).stream()
                      .filter(l -> l.startsWith("SOLUTION ")).count());
         // The call deletes solutions 1 through 2, which takes the pool from 6 down to 4.
         cplex.delSolnPoolSolns(1, 2);
         assertEquals(4, cplex.getSolnPoolNsolns());
      } finally {
         cplex.end();
      }
   }

   @Test
   void poolKeepsItsCapacityAndGaps() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         model(cplex);
         cplex.setParam(IloCplex.IntParam.SolnPoolCapacity, 3);
         assertTrue(cplex.populate());
         // the oldest make room: 7 found, 4 replaced
         assertEquals(3, cplex.getSolnPoolNsolns());
         assertEquals(4, cplex.getSolnPoolNreplaced());
         // With replacement 1, the pool keeps the best objectives instead of the most recent
         // solutions, giving 4, 5 and 6.
         cplex.setParam(IloCplex.IntParam.SolnPoolReplace, 1);
         assertTrue(cplex.populate());
         assertArrayEquals(new double[] { 4, 5, 6 }, poolObjectives(cplex), EPS);
         cplex.setParam(IloCplex.IntParam.SolnPoolCapacity, 10);
         // An absolute gap of 2.5 from the best value of 6 admits objectives of 3.5 and above,
         // which is still only 4, 5 and 6.
         cplex.setParam(IloCplex.DoubleParam.SolnPoolAGap, 2.5);
         assertTrue(cplex.populate());
         assertArrayEquals(new double[] { 4, 5, 6 }, poolObjectives(cplex), EPS);
         // relative gap 0.2 of 6 is below the absolute one
         cplex.setParam(IloCplex.DoubleParam.SolnPoolGap, 0.2);
         assertTrue(cplex.populate());
         assertArrayEquals(new double[] { 5, 6 }, poolObjectives(cplex), EPS);
         // Resetting to the defaults clears the capacity, replacement and gaps, so only the
         // populate limit of 4 ends the run.
         cplex.setDefaults();
         cplex.setParam(IloCplex.IntParam.PopulateLim, 4);
         assertTrue(cplex.populate());
         assertEquals(IloCplex.CplexStatus.PopulateSolLim, cplex.getCplexStatus());
         assertEquals(4, cplex.getSolnPoolNsolns());
      } finally {
         cplex.end();
      }
   }

   @Test
   void filtersRuleThePoolAndTheIncumbent() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloIntVar[] x = model(cplex);
         // two chosen at least
         IloCplex.FilterIndex range = cplex.addRangeFilter(2, 3, x, new double[] { 1, 1, 1 }, "two");
         assertTrue(cplex.populate());
         assertArrayEquals(new double[] { 3, 5, 6 }, poolObjectives(cplex), EPS);
         // Deleting the range filter leaves the diversity filter alone, which is why one filter is
         // counted.
         cplex.delFilter(range);
         // at distance 2 or more from {x0, x1}: {}, {x2}, {x0, x2}, {x1, x2}
         cplex.addDiversityFilter(2, 3, x, new double[] { 1, 1, 1 }, new double[] { 1, 1, 0 },
                                  "far");
         assertEquals(1, cplex.getNfilters());
         // The filter also limits a plain solve, so the best result is 5 instead of 6.
         assertTrue(cplex.solve());
         assertEquals(5, cplex.getObjValue(), EPS);
         assertTrue(cplex.populate());
         assertArrayEquals(new double[] { 0, 1, 3, 5 }, poolObjectives(cplex), EPS);
         cplex.delFilters();
         assertTrue(cplex.solve());
         assertEquals(6, cplex.getObjValue(), EPS);
      } finally {
         cplex.end();
      }
   }

   @Test
   void readFiltersKeepsOnlyTheFiltersOfTheFile() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloIntVar[] x = model(cplex);
         cplex.addDiversityFilter(2, 3, x, new double[] { 1, 1, 1 }, new double[] { 1, 1, 0 },
                                  "far");
         // For a binary x2, the bounds 0..1 always hold, so this filter admits every solution.
         cplex.addRangeFilter(0, 1, new IloNumVar[] { x[2] }, new double[] { 1 }, "any");
         File f = new File(dir, "pool.flt");
         cplex.writeFilters(f.getPath());
         // This filter is added after writing, so it is not in the file.
         cplex.addRangeFilter(2, 3, x, new double[] { 1, 1, 1 }, "two");
         // Reading replaces the current filters with the two from the file, so "two" no longer
         // exists.
         IloCplex.FilterIndex[] read = cplex.readFilters(f.getPath());
         assertEquals(2, read.length);
         assertEquals(2, cplex.getNfilters());
         assertThrows(IloException.class, () -> cplex.getFilterIndex("two"));
         IloCplex.FilterIndex far = cplex.getFilterIndex("far");
         assertEquals(IloCplex.FilterType.Diversity, cplex.getFilterType(far));
         assertEquals(2, cplex.getFilterLowerBound(far));
         assertArrayEquals(new double[] { 1, 1, 0 }, cplex.getFilterRefVals(far));
         assertEquals(IloCplex.FilterType.Range, cplex.getFilterType(cplex.getFilterIndex("any")));
         assertTrue(cplex.populate());
         // The pool matches the diversity-only case, because the range filter on x2 removes
         // nothing.
         assertArrayEquals(new double[] { 0, 1, 3, 5 }, poolObjectives(cplex), EPS);
      } finally {
         cplex.end();
      }
   }
}
