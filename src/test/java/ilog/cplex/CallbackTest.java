/*
 * Tests the legacy callbacks: information callbacks watching a MIP or simplex run; control
 * callbacks choosing branches, nodes and incumbents; lazy constraints, heuristics and node solves;
 * aborts and exceptions thrown from callbacks. Most tests use the small integer program of build,
 * whose relaxation optimum 21, integer optimum 20 and points 19 and 18 are worked out in its
 * comment. Callbacks are anonymous subclasses that write into arrays or lists of the test, and the
 * assertions read these after solve returns.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Job 17: legacy callbacks, information and control. */
class CallbackTest {
   /**
    * max 5x + 4y, 6x + 4y <= 24, x + 2y <= 6, x, y integer in [0, 10]: the relaxation's optimum
    * is x = 3, y = 1.5 (21); the integer optimum x = 4, y = 0 (20); x = 3, y = 1 gives 19 and
    * x = y = 2 gives 18. With z, a column in [0, 5] that only its bounds hold, + z joins the
    * objective.
    */
   static IloNumVar[] build(IloCplex cplex, boolean withZ) throws IloException {
      IloNumVar x = cplex.intVar(0, 10, "x"), y = cplex.intVar(0, 10, "y");
      // z is null when withZ is false, so the third slot of the returned array is then null too.
      IloNumVar z = withZ ? cplex.numVar(0, 5, "z") : null;
      cplex.addMaximize(withZ ? cplex.sum(cplex.prod(5, x), cplex.prod(4, y), z)
                              : cplex.sum(cplex.prod(5, x), cplex.prod(4, y)));
      cplex.addLe(cplex.sum(cplex.prod(6, x), cplex.prod(4, y)), 24);
      cplex.addLe(cplex.sum(x, cplex.prod(2, y)), 6);
      return new IloNumVar[] {x, y, z};
   }

   static IloCplex quiet() throws IloException {
      IloCplex cplex = new IloCplex();
      cplex.setOut(null);
      return cplex;
   }

   @Test
   void informationCallbacksReportProgress() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, false);
      List<double[]> seen = new ArrayList<>();
      double[] kappa = {-1, -1};
      cplex.use(new IloCplex.MIPInfoCallback() {
         protected void main() throws IloException {
            // Each call records the node count, the incumbent value or -1 when there is none, and
            // the best bound.
            seen.add(new double[] {getNnodes(), hasIncumbent() ? getIncumbentObjValue() : -1,
                                   getBestObjValue()});
            if (seen.size() == 2) { // the kappa statistics of the root LP's basis
               kappa[0] = getQuality(IloCplex.QualityType.KappaMax);
               kappa[1] = getQuality(IloCplex.QualityType.KappaStable);
            }
         }
      });
      assertTrue(cplex.solve());
      assertEquals(20, cplex.getObjValue(), 1e-6);
      // The first call comes at node 0, before any incumbent exists.
      assertEquals(0, seen.get(0)[0]);
      assertEquals(-1, seen.get(0)[1]);
      for (double[] s : seen) { // the incumbent never beats the optimum, the bound never falls below it
         assertTrue(s[1] <= 20 + 1e-6);
         assertTrue(s[2] >= 20 - 1e-6);
      }
      // the simplex callback reports a continuous problem once it is solved
      IloCplex lp = quiet();
      // The same model with continuous variables, so its optimum is the MIP's root relaxation.
      IloNumVar x = lp.numVar(0, 10), y = lp.numVar(0, 10);
      lp.addMaximize(lp.sum(lp.prod(5, x), lp.prod(4, y)));
      lp.addLe(lp.sum(lp.prod(6, x), lp.prod(4, y)), 24);
      lp.addLe(lp.sum(x, lp.prod(2, y)), 6);
      double[] obj = {0};
      lp.use(new IloCplex.SimplexCallback() {
         protected void main() throws IloException {
            // The last call leaves 21, the relaxation optimum x = 3, y = 1.5.
            obj[0] = isFeasible() ? getObjValue() : -1;
         }
      });
      assertTrue(lp.solve());
      assertEquals(21, obj[0], 1e-6);
      // they are those getQuality gives after the relaxation is solved
      assertEquals(lp.getQuality(IloCplex.QualityType.KappaMax).getValue(), kappa[0], 1e-9);
      assertEquals(1, kappa[1]);
   }

   @Test
   void controlCallbacksSteerTheSearch() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, false);
      List<Object> data = new ArrayList<>();
      // the root branches on y with labelled children; the node callback takes the "up" child
      cplex.use(new IloCplex.BranchCallback() {
         protected void main() throws IloException {
            // Only the root is branched by hand; deeper nodes keep the engine's own branching.
            if (getCurrentNodeDepth() > 0)
               return;
            IloNumVar[][] vars = new IloNumVar[2][];
            double[][] bds = new double[2][];
            IloCplex.BranchDirection[][] dirs = new IloCplex.BranchDirection[2][];
            // getBranches fills one row per proposed child with its variables, bounds and
            // directions; the arrays have room for two children.
            getBranches(vars, bds, dirs);
            assertSame(v[1], vars[0][0]); // the engine proposes y >= 2 first
            assertEquals(2, bds[0][0]);
            // y <= 1 and y >= 2 split the root's fractional y = 1.5; 21 is each child's estimate
            // and the string its node data, read back by the other callbacks.
            makeBranch(v[1], 1, IloCplex.BranchDirection.Down, 21, "down");
            makeBranch(v[1], 2, IloCplex.BranchDirection.Up, 21, "up");
         }
      });
      cplex.use(new IloCplex.NodeCallback() {
         protected void main() throws IloException {
            // Only the first call collects labels; later calls leave node selection to the engine.
            if (!data.isEmpty())
               return;
            for (int i = 0; i < getNremainingNodes(); i++)
               data.add(getNodeData(i));
            // The list holds labels in the order of remaining node indices, so indexOf gives the
            // index selectNode expects.
            selectNode(data.indexOf("up"));
         }
      });
      cplex.use(new IloCplex.IncumbentCallback() {
         protected void main() throws IloException {
            data.add(getNodeData());
            data.add(getObjValue());
            // In the up child x + 2y <= 6 with y >= 2 leaves x <= 2, so the first incumbent is x =
            // y = 2 (18); x = 4 forces y = 0 and is the only 20, so rejecting it leaves x = 3, y =
            // 1 (19).
            if (getValue(v[0]) == 4) // the optimum is refused: 19 is the best left
               reject();
         }
      });
      assertTrue(cplex.solve());
      // The two labels come in the engine's order of remaining nodes, so they are compared as a
      // set.
      assertEquals(Set.of("down", "up"), Set.copyOf(data.subList(0, 2)));
      assertEquals(List.of("up", 18.0), data.subList(2, 4));
      assertEquals(19, cplex.getObjValue(), 1e-6);
      assertEquals(3, cplex.getValue(v[0]), 1e-6);
   }

   @Test
   void lazyConstraintsCutCandidatesOff() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, false);
      IloRange cut = cplex.le(cplex.sum(v[0], v[1]), 3);
      cplex.use(new IloCplex.LazyConstraintCallback() {
         protected void main() throws IloException {
            // Every candidate with x + y above 3 gets the cut; (3, 0) then meets 18 <= 24 and 3 <=
            // 6.
            if (getValue(v[0]) + getValue(v[1]) > 3 + 1e-6)
               add(cut);
         }
      });
      assertTrue(cplex.solve()); // x + y <= 3 leaves x = 3, y = 0 (15)
      assertEquals(15, cplex.getObjValue(), 1e-6);
   }

   @Test
   void heuristicWorksOnTheNodeProblem() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, true);
      IloNumVar z = v[2];
      boolean[] feas = new boolean[2];
      List<Double> found = new ArrayList<>();
      cplex.use(new IloCplex.HeuristicCallback() {
         protected void main() throws IloException {
            // Acts only until the incumbent callback has recorded a value.
            if (!found.isEmpty())
               return;
            setBounds(z, 0, Double.MAX_VALUE); // the node problem becomes unbounded
            // With z unbounded above the node problem is primal feasible but not dual feasible,
            // which the two flags record.
            solve();
            feas[0] = isPfeas();
            feas[1] = isDfeas();
            // 4, 0, 5 meets both rows (24 <= 24, 4 <= 6) and z's original bound, and is worth 20 +
            // 5 = 25.
            setSolution(new IloNumVar[] {v[0], v[1], z}, new double[] {4, 0, 5});
         }
      });
      cplex.use(new IloCplex.IncumbentCallback() {
         protected void main() throws IloException {
            found.add(getObjValue());
         }
      });
      assertTrue(cplex.solve());
      assertTrue(feas[0]);
      assertFalse(feas[1]);
      assertEquals(25, found.get(0), 1e-6); // the heuristic's solution, found at the root
   }

   @Test
   void solveCallbackSolvesTheNodes() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, false);
      int[] calls = {0};
      cplex.use(new IloCplex.SolveCallback() {
         protected void main() throws IloException {
            calls[0]++;
            // Solves each node's relaxation inside the callback and hands its solution back with
            // useSolution.
            solve();
            useSolution();
         }
      });
      assertTrue(cplex.solve());
      assertEquals(20, cplex.getObjValue(), 1e-6);
      assertTrue(calls[0] > 0);
   }

   @Test
   void abortAndExceptionsStopTheSolve() throws IloException {
      IloCplex cplex = quiet();
      build(cplex, false);
      IloCplex.MIPCallback abort = new IloCplex.MIPCallback() {
         // Aborting at the first call ends the solve with no solution and status AbortUser.
         protected void main() { abort(); }
      };
      cplex.use(abort);
      assertFalse(cplex.solve());
      assertSame(IloCplex.CplexStatus.AbortUser, cplex.getCplexStatus());
      cplex.remove(abort);
      IloException boom = new IloException("boom");
      cplex.use(new IloCplex.MIPInfoCallback() {
         protected void main() throws IloException { throw boom; }
      });
      // The IloException thrown in the callback reaches the caller as the very same object.
      assertSame(boom, assertThrows(IloException.class, cplex::solve));
      // Removes the throwing callback so the next solve succeeds.
      cplex.clearCallbacks();
      assertTrue(cplex.solve());
      // once lets the callback throw only on its first call, so the second solve runs it without
      // error.
      boolean[] once = {true};
      cplex.use(new IloCplex.MIPInfoCallback() {
         protected void main() {
            if (once[0]) {
               once[0] = false;
               throw new IllegalStateException("once");
            }
         }
      });
      assertThrows(IllegalStateException.class, cplex::solve);
      assertTrue(cplex.solve());                    // nothing stale from the run before
   }

   @Test
   void nothingIsAcceptedAfterAnAbort() throws IloException {
      // each callback aborts at x = y = 2 (18), the first integral point: the incumbent callback is
      // never asked and no point is taken
      for (int k = 0; k < 3; k++) {
         IloCplex cplex = quiet();
         IloNumVar[] v = build(cplex, false);
         List<Double> asked = new ArrayList<>();
         cplex.use(new IloCplex.IncumbentCallback() {
            protected void main() throws IloException { asked.add(getObjValue()); }
         });
         if (k == 0) // the node it selects is not processed
            cplex.use(new IloCplex.NodeCallback() {
               protected void main() { abort(); }
            });
         else if (k == 1)
            cplex.use(new IloCplex.UserCutCallback() {
               protected void main() throws IloException {
                  // y = 2 is compared with a tolerance because the LP value is a double.
                  if (Math.abs(getValue(v[1]) - 2) < 1e-6)
                     abort();
               }
            });
         else // on the candidate itself
            cplex.use(new IloCplex.LazyConstraintCallback() {
               protected void main() { abort(); }
            });
         assertFalse(cplex.solve());
         assertEquals(List.of(), asked);
         // An aborted search has no final status, so it reports Unknown.
         assertEquals(IloCplex.Status.Unknown, cplex.getStatus());
         if (k == 0)
            assertEquals(2, cplex.getNnodesLeft());
      }
   }

   @Test
   void removingOneCallbackOfTheMipGroupKeepsTheOthers() throws IloException {
      IloCplex cplex = quiet();
      build(cplex, false);
      int[] calls = {0};
      cplex.use(new IloCplex.MIPCallback() {
         protected void main() { calls[0]++; }
      });
      IloCplex.ProbingCallback probing = new IloCplex.ProbingCallback() {
         protected void main() {}
      };
      cplex.use(probing);
      // Removing only the probing callback must leave the general MIPCallback installed, as the
      // call count shows.
      cplex.remove(probing);
      assertTrue(cplex.solve());
      assertTrue(calls[0] > 0);
   }

   @Test
   void branchesOnRangesWithRepeatedTerms() throws IloException {
      IloCplex cplex = quiet();
      IloNumVar[] v = build(cplex, false); // x is column 0
      // x + x <= 6 and x + x >= 8; the modeler merges terms, so the second x is appended directly
      CpxRange down = (CpxRange) cplex.le(v[0], 6), up = (CpxRange) cplex.ge(v[0], 8);
      // After the appends the rows read 2x <= 6 and 2x >= 8, i.e. x <= 3 or x >= 4, which covers
      // every integer x, so x = 4 (20) survives in the second branch.
      down.getQLExpr()._lin.append((CpxNumVar) v[0], 1);
      up.getQLExpr()._lin.append((CpxNumVar) v[0], 1);
      cplex.use(new IloCplex.BranchCallback() {
         protected void main() throws IloException {
            if (getCurrentNodeDepth() > 0)
               return;
            // Each makeBranch makes one child from an array of ranges, here a single range, with
            // estimate 21.
            makeBranch(new IloRange[] {down}, 21);
            makeBranch(new IloRange[] {up}, 21);
         }
      });
      assertTrue(cplex.solve());
      assertEquals(20, cplex.getObjValue(), 1e-6);
   }

   @Test
   void proposedBranchesKeepAFractionalBound() throws IloException {
      IloCplex cplex = quiet();
      // s in {0} or [2.5, 10] with s >= 1: the relaxation's s = 1 branches to s <= 0 or s >= 2.5
      IloNumVar s = cplex.semiContVar(2.5, 10, ilog.concert.IloNumVarType.Float, "s");
      cplex.addMinimize(s);
      cplex.addGe(s, 1);
      List<Double> bounds = new ArrayList<>();
      cplex.use(new IloCplex.BranchCallback() {
         protected void main() throws IloException {
            // Arrays are sized by getNbranches; getBranches fills each child's ranges, of which
            // only the first is read.
            IloRange[][] br = new IloRange[getNbranches()][];
            getBranches(br);
            for (IloRange[] b : br)
               bounds.add(b[0].getLB() > 0 ? b[0].getLB() : b[0].getUB());
         }
      });
      assertTrue(cplex.solve());
      assertEquals(List.of(0.0, 2.5), bounds);
      // s = 0 breaks s >= 1, so the smallest allowed value is the semi-continuous lower bound 2.5.
      assertEquals(2.5, cplex.getObjValue(), 1e-6);
   }
}
