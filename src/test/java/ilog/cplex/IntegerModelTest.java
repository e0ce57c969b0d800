/*
 * Checks mixed-integer solving on small models whose optima are worked out in their comments: the
 * shared model from build, semi-continuous and semi-integer variables, SOS, type conversions, MIP
 * starts, branching priorities and directions, LP starts, lazy constraints and user cuts. Every
 * test creates a fresh IloCplex, directly or through build, and stores it in the cplex field,
 * which end releases after the test. Build also fills x, y, b, z and c3 for the tests that use the
 * shared model. Each test solves, changes one setting or part of the model and solves again, so
 * the order of steps inside a test matters.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloConversion;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloRange;
import ilog.concert.IloSOS1;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IntegerModelTest {
   /**
    * Set by each test, directly or through build, so that end can release it; still null if a test
    * fails before creating it.
    */
   IloCplex cplex;
   IloIntVar x, y, b;
   IloNumVar z;
   /**
    * The row z - y <= 1, kept so its dual can be read after solveFixed.
    */
   IloRange c3;

   /**
    * max 5x + 4y - b + 2z, 6x + 4y <= 24, x + 2y <= 6, z - y <= 1; x, y in 0..10, b binary.
    * The relaxation has x = 3, y = 1.5 (26); the optimum is x = y = 2, z = 3 (24).
    */
   void build() throws Exception {
      cplex = new IloCplex();
      x = cplex.intVar(0, 10, "x");
      y = cplex.intVar(0, 10, "y");
      b = cplex.boolVar("b");
      z = cplex.numVar(0, 100, "z");
      cplex.addMaximize(cplex.sum(new IloNumExpr[] {cplex.prod(5, x), cplex.prod(4, y), cplex.prod(-1, b), cplex.prod(2, z)}));
      cplex.addLe(cplex.sum(cplex.prod(6, x), cplex.prod(4, y)), 24, "c1");
      cplex.addLe(cplex.sum(x, cplex.prod(2, y)), 6, "c2");
      // Through this row z is at most y + 1, so the objective becomes 5x + 6y + 2 - b: at x = 3, y
      // = 1.5 that is 26, and at x = y = 2 it is 24.
      c3 = cplex.addLe(cplex.diff(z, y), 1, "c3");
   }

   @AfterEach
   void end() {
      if (cplex != null) cplex.end();
   }

   @Test
   void solvesAnIntegerModelAndItsFixedRelaxation() throws Exception {
      build();
      assertTrue(cplex.solve());
      assertEquals(IloCplex.Status.Optimal, cplex.getStatus());
      assertEquals(24, cplex.getObjValue(), 1e-6);
      // Values come back in the order of the array given: x, y, b, z; b is 0 since it only lowers
      // the objective.
      assertArrayEquals(new double[] {2, 2, 0, 3}, cplex.getValues(new IloNumVar[] {x, y, b, z}), 1e-6);
      assertEquals(24, cplex.getBestObjValue(), 1e-6);
      // The best bound equals the incumbent value of 24, so the relative gap is 0.
      assertEquals(0, cplex.getMIPRelativeGap(), 1e-9);
      assertEquals(24, cplex.getCutoff(), 1e-6);
      // root; y >= 2 gives the incumbent at once; y <= 1 (24.67) splits into x <= 3 (23) and x >= 4 (22)
      assertEquals(4, cplex.getNnodes());
      assertEquals(0, cplex.getNnodesLeft());
      assertEquals(0, cplex.getIncumbentNode());
      assertEquals(2, cplex.getNintVars());
      assertEquals(1, cplex.getNbinVars());
      // x, y, b fixed at the incumbent: z - y <= 1 bounds z, whose objective coefficient is its dual
      assertTrue(cplex.solveFixed());
      assertEquals(24, cplex.getObjValue(), 1e-6);
      assertEquals(2, cplex.getDual(c3), 1e-6);
   }

   @Test
   void theSearchStopsAtItsNodeAndGapLimits() throws Exception {
      build();
      // A node limit of 0 stops after the root: no incumbent yet, the bound is the relaxation
      // value 26, and the root's two children stay open.
      cplex.setParam(IloCplex.LongParam.NodeLim, 0);
      assertFalse(cplex.solve());
      assertEquals(IloCplex.CplexStatus.NodeLimInfeas, cplex.getCplexStatus());
      assertEquals(26, cplex.getBestObjValue(), 1e-6);
      assertEquals(2, cplex.getNnodesLeft());
      cplex.setParam(IloCplex.LongParam.NodeLim, 2);
      assertTrue(cplex.solve());
      assertEquals(IloCplex.CplexStatus.NodeLimFeas, cplex.getCplexStatus());
      assertEquals(24, cplex.getObjValue(), 1e-6);
      // The open node y <= 1 keeps the bound 74/3, about 24.67, so the relative gap is (74/3 - 24)
      // / 24 = 1/36.
      assertEquals(74.0 / 3, cplex.getBestObjValue(), 1e-6);
      assertEquals(1.0 / 36, cplex.getMIPRelativeGap(), 1e-6);
      cplex.setParam(IloCplex.LongParam.NodeLim, 1000);
      // Against the root bound 26 the gap falls under 0.1 for any incumbent above 26 / 1.1, about
      // 23.64, so the search ends after one node.
      cplex.setParam(IloCplex.DoubleParam.EpGap, 0.1);
      assertTrue(cplex.solve());
      assertEquals(IloCplex.CplexStatus.OptimalTol, cplex.getCplexStatus());
      assertEquals(26, cplex.getBestObjValue(), 1e-6);
      assertEquals(1, cplex.getNnodes());
   }

   @Test
   void semiContinuousAndSemiIntegerVariables() throws Exception {
      cplex = new IloCplex();
      IloNumVar s = cplex.semiContVar(2, 5, IloNumVarType.Float, "s");
      IloNumVar t = cplex.semiContVar(2, 5, IloNumVarType.Int, "t");
      IloNumVar u = cplex.numVar(0, 10, "u");
      IloNumVar w = cplex.numVar(0, 10, "w");
      // s is 0 or in [2, 5], t in {0, 2, 3, 4, 5}; the relaxation has s = 1, t = 3.5 (1.8)
      cplex.addMinimize(cplex.sum(new IloNumExpr[] {cplex.prod(0.4, s), cplex.prod(0.4, t), u, w}));
      cplex.addGe(cplex.sum(s, u), 1);
      cplex.addGe(cplex.sum(t, w), 3.5);
      // Cheapest covers: s = 2 costs 0.8 against u = 1 at 1.0, and t = 4 costs 1.6 against t = 3
      // with w = 0.5 at 1.7, for 2.4 in all.
      assertTrue(cplex.solve());
      assertEquals(2, cplex.getValue(s), 1e-6);
      assertEquals(4, cplex.getValue(t), 1e-6);
      assertEquals(2.4, cplex.getObjValue(), 1e-6);
      // Each kind is counted on its own: s only as semi-continuous, t only as semi-integer.
      assertEquals(1, cplex.getNsemiContVars());
      assertEquals(1, cplex.getNsemiIntVars());
   }

   @Test
   void specialOrderedSets() throws Exception {
      cplex = new IloCplex();
      IloNumVar[] v = cplex.numVarArray(3, 0, 1);
      // 3a + 2b + 3c with a + b + c <= 2 relaxes to a = c = 1 (6)
      cplex.addMaximize(cplex.scalProd(new double[] {3, 2, 3}, v));
      cplex.addLe(cplex.sum(v), 2);
      // SOS2 lets at most two adjacent members be nonzero, which rules out a and c together; a
      // with b or b with c gives 5, and the test expects b = 1.
      cplex.addSOS2(v, new double[] {1, 2, 3});
      assertTrue(cplex.solve());
      assertEquals(5, cplex.getObjValue(), 1e-6);
      assertEquals(1, cplex.getValue(v[1]), 1e-6);
      // With SOS1 added only one member may be nonzero: a or c alone gives 3, and b drops to 0.
      IloSOS1 one = cplex.addSOS1(v, new double[] {1, 2, 3});
      assertTrue(cplex.solve());
      assertEquals(3, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.getValue(v[1]), 1e-6);
      // The incumbent meets the SOS1 with no tolerance at all: it has a single nonzero member.
      assertEquals(0, cplex.getInfeasibility(one), 0);
      assertEquals(2, cplex.getNSOSs());
      // the fixed problem keeps the incumbent's choice: members at 0 stay at 0
      assertTrue(cplex.solveFixed());
      assertEquals(3, cplex.getObjValue(), 1e-6);
   }

   @Test
   void conversionsChangeTheTypeOnceAndAreUndone() throws Exception {
      cplex = new IloCplex();
      IloNumVar v = cplex.numVar(0, 10, "v");
      cplex.addMaximize(v);
      // Continuous, v can reach 3.5; as an integer it stops at 3.
      cplex.addLe(cplex.prod(2, v), 7);
      IloConversion c = cplex.conversion(v, IloNumVarType.Int);
      cplex.add(c);
      assertTrue(cplex.solve());
      assertEquals(3, cplex.getValue(v), 1e-6);
      IloNumVar w = cplex.numVar(0, 10, "w");
      IloConversion toBool = cplex.conversion(v, IloNumVarType.Bool);
      // v already carries conversion c, so a second conversion of v is refused, and so is an array
      // conversion that includes v.
      assertThrows(MultipleConversionException.class, () -> cplex.add(toBool));
      assertThrows(MultipleConversionException.class,
                   () -> cplex.add(cplex.conversion(new IloNumVar[] {w, v}, IloNumVarType.Int)));
      cplex.add(cplex.conversion(w, IloNumVarType.Int));  // a refused conversion marks no variable
      // Removing c makes v continuous again, brings back the value 3.5, and leaves v free to take
      // another conversion.
      cplex.remove(c);
      assertTrue(cplex.solve());
      assertEquals(3.5, cplex.getValue(v), 1e-6);
      cplex.add(toBool);                                   // refused before, taken now
      assertTrue(cplex.solve());
      // As a binary v is at most 1, and 2 * 1 <= 7 holds.
      assertEquals(1, cplex.getValue(v), 1e-6);
   }

   @Test
   void aMIPStartIsTheFirstIncumbent() throws Exception {
      build();
      IloNumVar[] all = {x, y, b, z};
      // The start 3, 1, 0, 2 is feasible (22 <= 24, 5 <= 6, 1 <= 1) with objective 15 + 4 + 4 =
      // 23; the new start gets index 0.
      assertEquals(0, cplex.addMIPStart(all, new double[] {3, 1, 0, 2}, IloCplex.MIPStartEffort.CheckFeas, "s1"));
      assertEquals(1, cplex.getNMIPStarts());
      assertEquals("s1", cplex.getMIPStartName(0));
      // Only index 0 exists, so index 7 is an engine error.
      assertThrows(CpxException.class, () -> cplex.getMIPStartName(7));
      assertEquals(0, cplex.getMIPStartIndex("s1"));
      assertArrayEquals(all, cplex.getMIPStartVars(0));
      assertArrayEquals(new double[] {3, 1, 0, 2}, cplex.getMIPStartValues(0), 0);
      // Stopping at the first integer solution keeps the start as the result, hence Feasible at 23
      // and not the optimum 24.
      cplex.setParam(IloCplex.LongParam.IntSolLim, 1);
      assertTrue(cplex.solve());
      assertEquals(IloCplex.Status.Feasible, cplex.getStatus());
      assertEquals(23, cplex.getObjValue(), 1e-6);
      // a partial start: the search completes it with x and y fixed
      cplex.deleteMIPStarts(0);
      // SolveFixed fixes x = y = 1 and solves for the rest: z <= y + 1 = 2 and b = 0 give 5 + 4 +
      // 4 = 13, and the one-solution limit still holds.
      cplex.addMIPStart(new IloNumVar[] {x, y}, new double[] {1, 1}, IloCplex.MIPStartEffort.SolveFixed);
      assertEquals(2, cplex.getMIPStartVars(0).length);
      assertTrue(cplex.solve());
      assertEquals(13, cplex.getObjValue(), 1e-6);
      assertEquals(2, cplex.getValue(z), 1e-6);
      // Only x changes, to 0; y keeps 1, so z = 2 and the objective is 4 + 4 = 8.
      cplex.changeMIPStart(0, new IloNumVar[] {x}, new double[] {0});
      assertTrue(cplex.solve());
      assertEquals(8, cplex.getObjValue(), 1e-6);
   }

   @Test
   void prioritiesAndDirectionsSteerTheBranching() throws Exception {
      cplex = new IloCplex();
      IloIntVar p = cplex.intVar(0, 10, "p");
      IloIntVar q = cplex.intVar(0, 10, "q");
      // the relaxation has p = q = 5/6; the first solution found depends on which is branched on
      cplex.addMaximize(cplex.sum(cplex.prod(2, p), cplex.prod(3, q)));
      // Both rows are tight at p = q = 5/6, objective 25/6.
      cplex.addLe(cplex.sum(p, cplex.prod(2, q)), 2.5);
      cplex.addLe(cplex.sum(cplex.prod(2, p), q), 2.5);
      // A fixed node selection and a limit of one integer solution make the result show which
      // branch the search took first.
      cplex.setParam(IloCplex.IntParam.NodeSel, 0);
      cplex.setParam(IloCplex.LongParam.IntSolLim, 1);
      assertTrue(cplex.solve());
      // Objective 2 means p = 1, q = 0.
      assertEquals(2, cplex.getObjValue(), 1e-6);
      IloIntVar out = cplex.intVar(0, 1);
      // out appears in no objective or row, so the engine has no column for it and priority and
      // direction calls on it fail.
      assertThrows(IloCplex.UnknownObjectException.class, () -> cplex.setPriority(out, 1));
      assertThrows(IloCplex.UnknownObjectException.class, () -> cplex.getPriorities(new IloNumVar[] {p, out}));
      assertThrows(IloCplex.UnknownObjectException.class, () -> cplex.getDirection(out));
      cplex.setPriority(q, 3);
      assertEquals(3, cplex.getPriority(q));
      assertTrue(cplex.solve());
      // Objective 3 means q = 1, p = 0, the side reached when q is branched on first.
      assertEquals(3, cplex.getObjValue(), 1e-6);
      cplex.setDirection(q, IloCplex.BranchDirection.Down);
      assertEquals(IloCplex.BranchDirection.Down, cplex.getDirection(q));
      assertTrue(cplex.solve());
      // Branching down first on q takes q <= 0 before q >= 1, so the first solution is back at
      // objective 2 with q = 0.
      assertEquals(2, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.getValue(q), 1e-6);
   }

   @Test
   void prioritiesSurviveDeletingAnEarlierColumn() throws Exception {
      cplex = new IloCplex();
      IloIntVar[] v = cplex.intVarArray(3, 0, 5);
      cplex.addLe(cplex.sum(v), 4);
      cplex.setPriorities(new IloNumVar[] {v[1], v[2]}, new int[] {5, 7});
      // Deleting v[0] shifts the remaining columns down by one; the priorities have to stay with
      // v[1] and v[2], not with their old positions.
      cplex.delete(new IloNumVar[] {v[0]});
      assertArrayEquals(new int[] {5, 7}, cplex.getPriorities(new IloNumVar[] {v[1], v[2]}));
   }

   @Test
   void anLPStartCountsTheIterationsFromIt() throws Exception {
      cplex = new IloCplex();
      IloNumVar u = cplex.numVar(0, 40, "u");
      IloNumVar w = cplex.numVar(0, 100, "w");
      cplex.addMaximize(cplex.sum(u, cplex.prod(2, w)));
      cplex.addLe(cplex.sum(u, w), 50);
      cplex.addLe(cplex.diff(w, u), 10);
      IloNumVar[] both = {u, w};
      // A primal start at the optimum u = 20, w = 30; the other start arguments are null.
      cplex.setStart(new double[] {20, 30}, null, both, null, null, null);
      assertTrue(cplex.solve());
      // Starting at the optimum needs no iterations.
      assertEquals(0, cplex.getNiterations());
      // From u = 20, w = 0 one iteration reaches the optimum 20 + 60 = 80.
      cplex.setStart(new double[] {20, 0}, null, both, null, null, null);
      assertTrue(cplex.solve());
      assertEquals(80, cplex.getObjValue(), 1e-6);
      assertEquals(1, cplex.getNiterations());
   }

   @Test
   void lazyConstraintsCutOffSolutionsUntilCleared() throws Exception {
      build();
      // Under x + y <= 3 the best is x = 0, y = 3, z = 4 with 12 + 8 = 20, above 19 for x = 1, y =
      // 2.
      cplex.addLazyConstraint(cplex.le(cplex.sum(x, y), 3));
      assertTrue(cplex.solve());
      assertEquals(20, cplex.getObjValue(), 1e-6);
      assertEquals(3, cplex.getValue(y), 1e-6);
      cplex.clearLazyConstraints();
      // x + y <= 4 meets x + 2y <= 6 at x = y = 2, so the relaxation optimum is already the
      // integer optimum 24.
      cplex.addUserCut(cplex.le(cplex.sum(x, y), 4));
      assertTrue(cplex.solve());
      assertEquals(24, cplex.getObjValue(), 1e-6);
      assertEquals(0, cplex.getNnodes()); // the cut makes the relaxation integral
      cplex.clearUserCuts();
      assertTrue(cplex.solve());
      // Without the cut the search is back to the four nodes of the first test.
      assertEquals(4, cplex.getNnodes());
   }
}
