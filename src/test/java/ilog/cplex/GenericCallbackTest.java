/*
 * Exercises generic callbacks registered with setGenericCallback. Each test builds the same model,
 * passes a lambda together with a bit mask of the contexts it wants, solves, and checks the
 * outcome. The lambda branches on the context it is called in. The tests reject candidates with
 * cuts, add a user cut at the root, create and prune branches, post a partial heuristic solution
 * and abort, and throw from the callback.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex.Callback.Context;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 18: generic callbacks with their contexts (the model of CallbackTest.build). */
class GenericCallbackTest {

   @Test
   void candidatesAreRejectedWithCuts() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      // An array, so that the lambda, which can capture only effectively final locals, can still
      // count the calls.
      int[] threads = new int[2];
      cplex.setGenericCallback(context -> {
         if (context.inThreadUp())
            threads[0]++;
         else if (context.inThreadDown())
            threads[1]++;
         else if (context.getCandidatePoint(v[0]) >= 4) {
            // The candidate's objective is expected to equal 5x + 4y at its point.
            assertEquals(5 * context.getCandidatePoint(v[0]) + 4 * context.getCandidatePoint(v[1]),
                         context.getCandidateObjective(), 1e-6);
            // Rejecting with x <= 3 turns away every candidate with x >= 4, which leaves x = 3, y
            // = 1 as the optimum.
            context.rejectCandidate(cplex.le(v[0], 3));
         }
      }, Context.Id.ThreadUp | Context.Id.ThreadDown | Context.Id.Candidate);
      assertTrue(cplex.solve());
      assertEquals(19, cplex.getObjValue(), 1e-6); // x = 3, y = 1
      assertEquals(1, threads[0]);
      assertEquals(1, threads[1]);
   }

   @Test
   void relaxationsGetCuts() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      List<Double> seen = new ArrayList<>();
      cplex.setGenericCallback(context -> {
         // Only the first relaxation is recorded and cut, so seen ends with exactly two values.
         if (!seen.isEmpty())
            return;
         seen.add(context.getRelaxationObjective());
         seen.add(context.getRelaxationPoint(v[1]));
         assertSame(IloCplex.CplexStatus.Optimal, context.getRelaxationStatus(0));
         // x + y <= 4 holds for every integer point and makes the root's relaxation integral
         context.addUserCut(cplex.le(cplex.sum(v[0], v[1]), 4), 0, false);
      }, Context.Id.Relaxation);
      assertTrue(cplex.solve());
      assertEquals(List.of(21.0, 1.5), seen);
      assertEquals(20, cplex.getObjValue(), 1e-6);
      // Zero nodes means the cut closed the problem at the root.
      assertEquals(0, cplex.getNnodes());
   }

   @Test
   void relaxationsBranchAndPrune() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      cplex.setGenericCallback(context -> {
         if (context.getIntInfo(Context.Info.NodeDepth) == 0) {
            // At the root two children are made, y <= 1 and y >= 2, each with estimate 21.
            context.makeBranch(v[1], 1, IloCplex.BranchDirection.Down, 21);
            context.makeBranch(v[1], 2, IloCplex.BranchDirection.Up, 21);
         } else if (context.getLocalUB(v[1]) <= 1) // the subtree of y <= 1 is pruned
            context.pruneCurrentNode();
      }, Context.Id.Relaxation);
      assertTrue(cplex.solve());
      assertEquals(18, cplex.getObjValue(), 1e-6); // x = y = 2
   }

   @Test
   void postedSolutionsAndAbort() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      cplex.setGenericCallback(context -> {
         if (context.inRelaxation()) // x = 4 alone: the engine completes it (y = 0)
            context.postHeuristicSolution(new IloNumVar[] {v[0]}, new double[] {4}, 0,
                                          Context.SolutionStrategy.Solve);
         else if (context.getIntInfo(Context.Info.Feasible) == 1)
            context.abort();
      }, Context.Id.Relaxation | Context.Id.GlobalProgress);
      cplex.solve();
      assertSame(IloCplex.CplexStatus.AbortUser, cplex.getCplexStatus());
      assertEquals(20, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.getNnodes());
   }

   @Test
   void anExceptionInTheFunctionComesBackFromSolve() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      CallbackTest.build(cplex, false);
      IloException boom = new IloException("boom");
      // The lambda always throws the same exception object, which lets assertSame check that it
      // comes back as the cause.
      cplex.setGenericCallback(context -> { throw boom; }, Context.Id.Candidate);
      IloException e = assertThrows(IloException.class, cplex::solve);
      assertSame(boom, e.getCause());
      // With a null callback and an empty mask, the next solve succeeds, so the failed solve left
      // the object usable.
      cplex.setGenericCallback(null, 0);
      assertTrue(cplex.solve());
   }
}
