package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import org.junit.jupiter.api.Test;

/** Job 20: optimizations run in the background through handles; the aborter. */
class AsyncTest {
   /** An object whose optimizations may run in the background (its environment is kept here). */
   private static IloCplex asyncCplex() throws IloException {
      IloCplex cplex = new IloCplex("", null);
      cplex.setOut(null);
      return cplex;
   }

   /** max 5a + 4b + 3c, 2a + 3b + c <= 5, 4a + b + 2c <= 11, 3a + 4b + 2c <= 8, a, b, c in {0..2}: a = 2, c = 1, 13. */
   private static IloNumVar[] knapsack(IloCplex cplex) throws IloException {
      IloNumVar[] v = cplex.intVarArray(3, 0, 2);
      cplex.addMaximize(cplex.scalProd(v, new double[] {5, 4, 3}));
      cplex.addLe(cplex.scalProd(v, new double[] {2, 3, 1}), 5);
      cplex.addLe(cplex.scalProd(v, new double[] {4, 1, 2}), 11);
      cplex.addLe(cplex.scalProd(v, new double[] {3, 4, 2}), 8);
      return v;
   }

   /** 2x - 2y = 1 has no integer solution, but every relaxation has one: the search goes on and on. */
   private static void endless(IloCplex cplex) throws IloException {
      IloNumVar x = cplex.intVar(0, 1000000), y = cplex.intVar(0, 1000000);
      cplex.addMinimize(x);
      cplex.addEq(cplex.diff(cplex.prod(2, x), cplex.prod(2, y)), 1);
      // Bounds the run if nothing stops it first.
      cplex.setParam(IloCplex.DoubleParam.TiLim, 60);
   }

   @Test
   void aSolveRunsInTheBackgroundAndIsJoined() throws Exception {
      IloCplex cplex = asyncCplex();
      IloNumVar[] v = knapsack(cplex);
      IloCplex.SolveHandle h = cplex.solve(true);
      long end = System.nanoTime() + 30_000_000_000L;     // a generous bound, not a timing
      // test() does not block, so the loop polls until the solve ends or the deadline passes.
      while (!h.test() && System.nanoTime() < end)
         Thread.sleep(1);
      // If the deadline passed first, this fails here instead of hanging in the join.
      assertTrue(h.test());
      assertTrue(h.joinSolve());
      assertEquals(13.0, cplex.getObjValue(), 1e-6);
      assertEquals(2.0, cplex.getValue(v[0]), 1e-6);
      assertEquals(1.0, cplex.getValue(v[2]), 1e-6);
      cplex.end();
   }

   @Test
   void theOtherHandlesRunInTheBackgroundToo() throws Exception {
      IloCplex cplex = asyncCplex();
      knapsack(cplex);
      assertTrue(cplex.populate(true).joinPopulate());
      assertTrue(cplex.getSolnPoolNsolns() >= 1);
      assertTrue(cplex.solveFixed(-1, true).joinSolveFixed());
      assertEquals(13.0, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.tuneParam(null, true).joinTuneParam());
      cplex.end();

      cplex = asyncCplex();                                  // min x, x in [0, 10], x >= 6, x <= 4
      IloNumVar x = cplex.numVar(0, 10, "x");
      cplex.addMinimize(x);
      IloConstraint[] cons = {cplex.addGe(x, 6), cplex.addLe(x, 4)};
      // Any x in [4, 6] violates the pair by 2 in total, and minimizing x then picks 4.
      assertTrue(cplex.feasOpt(cons, new double[] {1, 1}, true).joinFeasOpt());
      assertEquals(4.0, cplex.getValue(x), 1e-6);
      assertTrue(cplex.refineConflict(cons, new double[] {1, 1}, true).joinRefineConflict());
      // Neither bound conflicts alone, so each one belongs to the conflict.
      assertEquals(IloCplex.ConflictStatus.Member, cplex.getConflict(cons[1]));
      cplex.end();
   }

   @Test
   void aKilledSolveStopsWithoutASolution() throws Exception {
      IloCplex cplex = asyncCplex();
      endless(cplex);
      IloCplex.SolveHandle h = cplex.solve(true);
      // endless never finds an integer point, so the solve is still running here.
      assertFalse(h.test());                               // the search goes on until killed
      h.kill();
      assertFalse(h.joinSolve());
      assertEquals(IloCplex.CplexStatus.AbortUser, cplex.getCplexStatus());
      cplex.end();
   }

   @Test
   void withoutABackgroundEnvironmentTheHandlesAreRefused() throws Exception {
      IloCplex cplex = new IloCplex();
      knapsack(cplex);
      CpxException e = assertThrows(CpxException.class, () -> cplex.solve(true));
      assertEquals(1811, e.getStatus());
      assertThrows(CpxException.class, () -> cplex.populate(true));
      cplex.end();
   }

   @Test
   void anAborterStopsASolveFromAnotherThread() throws Exception {
      IloCplex cplex = new IloCplex();
      cplex.setOut(null);
      endless(cplex);
      IloCplex.Aborter aborter = new IloCplex.Aborter();
      cplex.use(aborter);
      // the abort holds until cleared, so it stops the search whether it comes before or during it
      new Thread(aborter::abort).start();
      assertFalse(cplex.solve());
      assertEquals(IloCplex.CplexStatus.AbortUser, cplex.getCplexStatus());
      // Cleared before removal so the held abort does not reach a later solve.
      aborter.clear();
      cplex.remove(aborter);
      aborter.end();
      cplex.end();
   }
}
