/*
 * Checks conflict refinement on small infeasible models. Each test builds constraints in an
 * IloCplex and calls refineConflict or refineMIPStartConflict with one preference per constraint.
 * It then compares getConflict with an expected row of Member and Excluded statuses, whose
 * positions follow the constraint array. The tests show that preferences decide which of two
 * overlapping conflicts is reported, that a zero preference leaves a constraint out, that bounds
 * count as members, and that a MIP start is checked against the constraints. Each test owns one
 * optimizer and ends it in finally, so a failed assertion still frees it.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ilog.concert.IloConstraint;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarBoundType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictTest {
   /**
    * Short names for the two statuses, so each expected array reads as a row with one entry per
    * constraint in the order passed.
    */
   static final IloCplex.ConflictStatus M = IloCplex.ConflictStatus.Member, E = IloCplex.ConflictStatus.Excluded;

   /** c1: x + y >= 15; c2: x <= 4; c3: y <= 5; c4: x <= 9: conflicts {c1, c2, c3} and {c1, c3, c4}. */
   private static IloConstraint[] model(IloCplex cplex) throws Exception {
      IloNumVar x = cplex.numVar(0, 20, "x");
      IloNumVar y = cplex.numVar(0, 20, "y");
      // The returned order c1, c2, c3, c4 is what every preference array and every getConflict
      // result index into: entry i belongs to c(i+1).
      return new IloConstraint[] {cplex.addGe(cplex.sum(x, y), 15, "c1"), cplex.addLe(x, 4, "c2"),
                                  cplex.addLe(y, 5, "c3"), cplex.addLe(x, 9, "c4")};
   }

   @Test
   void refinesAMinimalConflictAndWritesIt(@TempDir Path dir) throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloConstraint[] c = model(cplex);
         assertFalse(cplex.solve());
         // With equal preferences either minimal conflict could be reported. The expected row
         // excludes c2 and keeps c4, which is the set {c1, c3, c4}, where 9 + 5 = 14 < 15.
         assertEquals(true, cplex.refineConflict(c, new double[] {1, 1, 1, 1}));
         assertEquals(IloCplex.CplexStatus.ConflictMinimal, cplex.getCplexStatus());
         assertArrayEquals(new IloCplex.ConflictStatus[] {M, E, M, M}, cplex.getConflict(c));
         // The first two lines of the written file are skipped. Groups are numbered by their
         // position in c, so group 1 (c2) is missing because it was excluded.
         Path f = dir.resolve("conflict.txt");
         cplex.writeConflict(f.toString());
         List<String> lines = Files.readAllLines(f);
         assertEquals(List.of("group 0 preference 1.0", "  row c1: x + y >= 15.0", "group 2 preference 1.0",
                              "  row c3: y <= 5.0", "group 3 preference 1.0", "  row c4: x <= 9.0"),
                      lines.subList(2, lines.size()));
      } finally {
         cplex.end();
      }
   }

   @Test
   void preferencesDecideWhichConflictIsKept() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloConstraint[] c = model(cplex);
         // the lowest preference goes first: c4 is dropped before c2
         assertEquals(true, cplex.refineConflict(c, new double[] {1, 3, 1, 2}));
         assertArrayEquals(new IloCplex.ConflictStatus[] {M, M, M, E}, cplex.getConflict(c));
         // a group with preference 0 is left out: what remains has a conflict only with c2
         assertEquals(true, cplex.refineConflict(c, new double[] {1, 1, 1, 0}));
         assertArrayEquals(new IloCplex.ConflictStatus[] {M, M, M, E}, cplex.getConflict(c));
         // without c1 the groups are feasible
         assertFalse(cplex.refineConflict(c, new double[] {0, 1, 1, 1}));
         assertEquals(IloCplex.CplexStatus.ConflictFeasible, cplex.getCplexStatus());
      } finally {
         cplex.end();
      }
   }

   @Test
   void variableBoundsAreConflictMembers() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 4, "x");
         IloNumVar y = cplex.numVar(0, 5, "y");
         // Upper bounds 4 and 5 allow x + y to reach at most 9, short of 12, so no member can be
         // dropped and all three are Member.
         IloConstraint[] c = {cplex.numVarBound(x, IloNumVarBoundType.Upper),
                              cplex.numVarBound(y, IloNumVarBoundType.Upper), cplex.addGe(cplex.sum(x, y), 12)};
         assertEquals(true, cplex.refineConflict(c, new double[] {1, 1, 1}));
         assertArrayEquals(new IloCplex.ConflictStatus[] {M, M, M}, cplex.getConflict(c));
      } finally {
         cplex.end();
      }
   }

   @Test
   void refinesTheConflictOfAnInfeasibleMIPStart() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.intVar(0, 10, "x");
         IloNumVar y = cplex.intVar(0, 10, "y");
         IloConstraint[] c = {cplex.addGe(x, 3, "c1"), cplex.addLe(cplex.sum(x, y), 12, "c2"),
                              cplex.addGe(cplex.diff(y, x), 0, "c3")};
         // Start 0 sets x = 1, y = 9. c2 (10 <= 12) and c3 (8 >= 0) hold and only c1 (1 >= 3)
         // fails, hence {M, E, E}.
         cplex.addMIPStart(new IloNumVar[] {x, y}, new double[] {1, 9});
         assertEquals(true, cplex.refineMIPStartConflict(0, c, new double[] {1, 1, 1}));
         assertArrayEquals(new IloCplex.ConflictStatus[] {M, E, E}, cplex.getConflict(c));
         // Start 1 (4, 8) meets c1 (4 >= 3), c2 (12 <= 12) and c3 (4 >= 0), so refinement finds no
         // conflict and returns false.
         cplex.addMIPStart(new IloNumVar[] {x, y}, new double[] {4, 8});
         assertFalse(cplex.refineMIPStartConflict(1, c, new double[] {1, 1, 1}));
      } finally {
         cplex.end();
      }
   }
}
