/*
 * Runs goal-driven searches on the model from CallbackTest.build and checks their optima.
 * BranchGoal finds the first fractional variable among those it holds, splits on it, and stacks
 * itself after the split, so every child node runs it again until all its variables are integral.
 * The tests combine it with or, and, fail and global-cut goals, a node evaluator and a search
 * limit, and solve again without these to show none of them stays behind.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 19: goals (the model of CallbackTest.build). */
class GoalTest {
   /** Branches on the first fractional variable, then goes on with itself. */
   static final class BranchGoal extends IloCplex.Goal {
      /**
       * The variables to check, in order; only the first fractional one is branched on.
       */
      final IloNumVar[] vars;

      BranchGoal(IloNumVar[] vars) {
         this.vars = vars;
      }

      public IloCplex.Goal execute(IloCplex cplex) throws IloException {
         for (IloNumVar x : vars) {
            double val = getValue(x);
            // A value more than 1e-6 from its nearest integer counts as fractional: 3.5 yields the
            // choice x <= 3 or x >= 4, and the trailing this makes each child run the goal again.
            if (Math.abs(val - Math.rint(val)) > 1e-6)
               return cplex.and(cplex.or(cplex.leGoal(x, Math.floor(val)),
                                         cplex.geGoal(x, Math.ceil(val))), this);
         }
         // Every held variable is integral within the tolerance, so the goal adds nothing more at
         // this node.
         return null;
      }
   }

   @Test
   void aBranchingGoalReachesTheOptimum() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      assertTrue(cplex.solve(new BranchGoal(new IloNumVar[] {v[0], v[1]})));
      assertEquals(20, cplex.getObjValue(), 1e-6);
      assertEquals(4, cplex.getValue(v[0]), 1e-6);
      assertTrue(cplex.solve()); // the goal's callbacks are gone again
      assertEquals(20, cplex.getObjValue(), 1e-6);
   }

   @Test
   void aFailGoalPrunesAndGlobalCutsHoldEverywhere() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      // Either x >= 4 followed by a fail goal, which prunes that branch, or x <= 3; only the
      // second can yield a solution.
      IloCplex.Goal failUp = cplex.or(cplex.and(cplex.geGoal(v[0], 4), cplex.failGoal()),
                                      cplex.leGoal(v[0], 3));
      assertTrue(cplex.solve(failUp)); // x <= 3: x = 3, y = 1
      assertEquals(19, cplex.getObjValue(), 1e-6);
      // The cut x + y <= 3 is global, so it binds in every node and not only below the one that
      // adds it; BranchGoal then restores integrality.
      IloCplex.Goal cut = cplex.and(cplex.globalCutGoal(cplex.le(cplex.sum(v[0], v[1]), 3)),
                                    new BranchGoal(new IloNumVar[] {v[0], v[1]}));
      assertTrue(cplex.solve(cut)); // x + y <= 3: x = 3, y = 0
      assertEquals(15, cplex.getObjValue(), 1e-6);
   }

   @Test
   void evaluatorsChooseNodesAndLimitsStopTheSearch() throws IloException {
      IloCplex cplex = CallbackTest.quiet();
      IloNumVar[] v = CallbackTest.build(cplex, false);
      IloNumVar[] xy = {v[0], v[1]};
      assertTrue(cplex.solve(new BranchGoal(xy)));
      // Node count of the plain goal search, compared again once the evaluator is gone.
      long nodes = cplex.getNnodes();
      List<Integer> depths = new ArrayList<>();
      IloCplex.NodeEvaluator deepest = new IloCplex.NodeEvaluator() {
         protected double evaluate() throws IloException {
            depths.add(getDepth());
            // Negating the depth gives a node at depth 3 the score -3 and one at depth 1 the score
            // -1.
            return -getDepth();
         }
      };
      assertTrue(cplex.solve(cplex.apply(new BranchGoal(xy), deepest)));
      assertEquals(20, cplex.getObjValue(), 1e-6);
      assertEquals(1, (int) depths.get(0)); // the root's children are the first to choose from
      assertTrue(cplex.solve(new BranchGoal(xy))); // the next goal solve has the default search
      // Matching the first run's node count ties this run to the same search it had before the
      // evaluator.
      assertEquals(nodes, cplex.getNnodes());
      IloCplex.SearchLimit rootOnly = new IloCplex.SearchLimit() {
         // True from depth 1 on, so the children the goal creates at the root are cut off and no
         // integer solution is reached.
         protected boolean check() { return getDepth() >= 1; }
      };
      assertFalse(cplex.solve(cplex.limitSearch(new BranchGoal(xy), rootOnly)));
   }
}
