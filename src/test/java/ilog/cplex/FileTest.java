/*
 * Checks the file formats of IloCplex. A model is exported and imported into a new object, and a
 * model read back must write out the same text. Missing or malformed files must raise errors, and
 * bases, solution start information, MIP starts and branching orders must read back correctly.
 * Files live in a JUnit temporary directory injected per test and are reached through file and
 * write. Where one optimizer writes and another reads, the writer is ended first, so what is
 * checked comes from the file alone.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: a model exported and imported again; the basis, MIP start, order, solution and start files. */
class FileTest {
   @TempDir
   Path dir;

   /**
    * Resolves a name inside the temporary directory without creating the file.
    */
   private String file(String name) {
      return dir.resolve(name).toString();
   }

   private String write(String name, String text) throws Exception {
      // Creates or overwrites the file with the text and returns its path, so a call can be passed
      // straight to a read method.
      return Files.writeString(dir.resolve(name), text).toString();
   }

   /**
    * min -x - 2y + t - 3z + 5, t = pwl(x) (0 up to x = 2, then slope 2), x integer in [0, 10],
    * x + y <= 7.5, 1 <= x - y <= 3, z = 1 -> y <= 2. With z = 0 the best is x = 4, y = 3 (-1);
    * with z = 1, x = 3, y = 2, t = 2 gives -3 - 4 + 2 - 3 + 5 = -3.
    */
   @Test
   void anExportedModelImportedIntoANewObjectHasTheSameOptimum() throws Exception {
      IloCplex a = new IloCplex();
      IloNumVar x = a.intVar(0, 10, "x");
      IloNumVar y = a.numVar(0, 10, "y");
      IloNumVar z = a.boolVar("z");
      // Slope 0 before the breakpoints, then the points (2, 0) and (4, 4), then slope 2, so t(3) =
      // 2 and t(4) = 4.
      IloNumExpr t = a.piecewiseLinear(x, 0, new double[] {2, 4}, new double[] {0, 4}, 2);
      a.addMinimize(a.sum(new IloNumExpr[] {a.prod(-1, x), a.prod(-2, y), t, a.prod(-3, z), a.constant(5)}));
      a.addLe(a.sum(x, y), 7.5, "c1");
      a.addRange(1, a.diff(x, y), 3, "c2");
      a.add(a.ifThen(a.eq(z, 1), a.le(y, 2)));
      assertTrue(a.solve());
      assertEquals(-3.0, a.getObjValue(), 1e-6);
      // a is ended before b reads the file, so b's optimum of -3 can come only from what was
      // written.
      a.exportModel(file("m.txt"));
      a.end();

      IloCplex b = new IloCplex();
      b.importModel(file("m.txt"));
      assertTrue(b.solve());
      assertEquals(-3.0, b.getObjValue(), 1e-6);
      b.end();
   }

   /** Exports a model, imports it into a new object and exports that again: the file is the same. */
   private String roundTrip(IloCplex a) throws Exception {
      // The optimizer passed in is ended here, so callers must start a new one afterwards. a.txt
      // and b.txt are overwritten on each call.
      a.exportModel(file("a.txt"));
      a.end();
      IloCplex b = new IloCplex();
      b.importModel(file("a.txt"));
      b.exportModel(file("b.txt"));
      b.end();
      String text = Files.readString(dir.resolve("a.txt"));
      assertEquals(text, Files.readString(dir.resolve("b.txt")));
      return text;
   }

   /** Read back and written again, a model gives the same file: every part of it is kept. */
   @Test
   void aModelReadBackIsWrittenTheSame() throws Exception {
      IloCplex a = new IloCplex();
      IloNumVar[] v = {a.intVar(0, 5, "x 1"), a.numVar(-1, 4, "y%"), a.numVar(0, 3, "z")};
      a.addMinimize(a.sum(a.prod(2, v[0]), a.prod(v[1], v[1]), a.constant(1.5)), "cost");
      a.addRange(-2, a.sum(v[0], v[1]), 6, "r");
      a.addLe(a.sum(a.prod(v[2], v[2]), v[1]), 7, "q");
      a.addSOS1(new IloNumVar[] {v[0], v[2]}, new double[] {1, 2}, "s");
      a.addEq(v[2], a.abs(v[1]));
      a.addLazyConstraint(a.ge(a.sum(v[0], v[2]), 1, "lazy"));
      a.setPriority(v[0], 4);
      String text = roundTrip(a);
      // The assertion expects the space in the name x 1 written as %20, and an ORDER line with
      // priority 4 for column 0. The whole text is the failure message.
      assertTrue(text.contains("\nCOL x%201 I 0.0 5.0 2.0\n") && text.contains("\nORDER 0 4 0\n"), text);

      a = new IloCplex();
      IloNumVar x = a.intVar(0, 10, "x"), y = a.intVar(0, 10, "y");
      a.addLe(a.sum(x, y), 8);
      a.add(a.maximize(a.staticLex(new IloNumExpr[] {x, a.sum(y, a.constant(2))}, new double[] {1, 1},
                                   new int[] {1, 0}, new double[] {0, 0}, new double[] {0, 0}, "lex")));
      // Only the first export is checked here, because roundTrip has already required the second
      // to match it.
      assertTrue(roundTrip(a).contains("\nOBJ * 1.0 0 0.0 0.0 2.0 1 1.0\n"));
   }

   @Test
   void missingOrMalformedFilesGiveErrors() throws Exception {
      IloCplex cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 1, "x");
      cplex.addMinimize(x);
      String missing = file("none.txt");
      // Each read method must throw IloException for a file that does not exist.
      assertThrows(IloException.class, () -> cplex.readBasis(missing));
      assertThrows(IloException.class, () -> cplex.readMIPStarts(missing));
      assertThrows(IloException.class, () -> cplex.readStartInfo(missing));
      assertThrows(IloException.class, () -> cplex.readOrder(write("o.txt", "ORDER 1 2 0\n")));  // no column 1
      assertThrows(IloException.class, () -> cplex.readBasis(write("b.txt", "C 0 7\n")));
      assertThrows(IloException.class, () -> cplex.readMIPStarts(write("s.txt", "MIPSTART * 0 0 x\n")));
      IloException e = assertThrows(IloException.class,
                                    () -> cplex.importModel(write("m.txt", "COL x C 0 1 1\nROW r L 1 0 0 1 5 1\n")));
      assertTrue(e.getMessage().contains("line 2"), e.getMessage());
      assertThrows(IloException.class, () -> cplex.importModel(missing));
      cplex.end();
   }

   /** max x + 2y, x + y <= 50, y - x <= 10, 0 <= x <= 40: x and y basic, both slacks at 0. */
   private static IloNumVar[] lp(IloCplex cplex, IloRange[] r) throws IloException {
      // Both rows are tight at the optimum x = 20, y = 30, worth 20 + 60 = 80.
      IloNumVar[] v = {cplex.numVar(0, 40, "x"), cplex.numVar(0, Double.MAX_VALUE, "y")};
      cplex.addMaximize(cplex.sum(v[0], cplex.prod(2, v[1])));
      // The ranges are returned through r so the caller can ask their basis statuses.
      r[0] = cplex.addLe(cplex.sum(v[0], v[1]), 50);
      r[1] = cplex.addLe(cplex.diff(v[1], v[0]), 10);
      return v;
   }

   @Test
   void theBasisAndTheStartInformationOfASolutionAreReadBack() throws Exception {
      IloRange[] r = new IloRange[2];
      IloCplex a = new IloCplex();
      lp(a, r);
      a.solve();
      a.writeBasis(file("basis.txt"));
      a.writeSolution(file("sol.txt"));
      a.end();
      IloCplex.BasisStatus basic = IloCplex.BasisStatus.Basic, low = IloCplex.BasisStatus.AtLower;
      for (String f : new String[] {"basis.txt", "sol.txt"}) {
         IloCplex b = new IloCplex();
         // lp refills r with b's ranges, so the statuses asked below belong to b. No solve runs,
         // so they come from the file just read.
         IloNumVar[] v = lp(b, r);
         if (f.equals("basis.txt"))
            b.readBasis(file(f));
         else
            b.readStartInfo(file(f));
         assertArrayEquals(new IloCplex.BasisStatus[] {basic, basic}, b.getBasisStatuses(v));
         assertArrayEquals(new IloCplex.BasisStatus[] {low, low}, b.getBasisStatuses(r));
         b.end();
      }
   }

   @Test
   void mipStartsAreWrittenAndReadBack() throws Exception {
      IloCplex a = new IloCplex();
      IloNumVar[] v = a.intVarArray(3, 0, 9);
      a.addMinimize(a.sum(v));
      a.addMIPStart(new IloNumVar[] {v[0], v[2]}, new double[] {1, 2}, IloCplex.MIPStartEffort.Repair, "s1");
      a.addMIPStart(new IloNumVar[] {v[1]}, new double[] {7});
      a.writeMIPStarts(file("starts.txt"));
      // The starts are cleared before reading, so the two checked next come from the file, in file
      // order with s1 first and its name and values kept.
      a.deleteMIPStarts(0, 2);
      a.readMIPStarts(file("starts.txt"));
      assertEquals(2, a.getNMIPStarts());
      assertEquals("s1", a.getMIPStartName(0));
      assertArrayEquals(new double[] {1, 2}, a.getMIPStartValues(0), 0);
      assertArrayEquals(new double[] {7}, a.getMIPStartValues(1), 0);
      a.readMIPStart(file("starts.txt"));                // keeps the first start only
      // The count falling from 2 to 1 shows that readMIPStart replaces the starts already present
      // rather than adding to them.
      assertEquals(1, a.getNMIPStarts());
      a.end();
   }

   /** A file giving a priority to the last of three columns only: the priority stays with that column. */
   @Test
   void anOrderReadBackKeepsItsColumns() throws Exception {
      IloCplex a = new IloCplex();
      IloNumVar[] v = a.intVarArray(3, 0, 9);
      a.addMinimize(a.sum(v));
      // The line gives column 2 priority 5 and, as the next checks show, the Up direction. Columns
      // 0 and 1 keep priority 0.
      a.readOrder(write("o.txt", "ORDER 2 5 1\n"));
      assertArrayEquals(new int[] {0, 0, 5}, a.getPriorities(v));
      assertEquals(IloCplex.BranchDirection.Up, a.getDirection(v[2]));
      a.setPriority(v[0], 3);
      a.writeOrder(file("o2.txt"));
      a.readOrder(write("o.txt", "ORDER 1 1 0\n"));
      // Reading o2.txt after the file that gave column 1 priority 1 yields {3, 0, 5} again, so a
      // read order replaces the previous one instead of merging with it.
      a.readOrder(file("o2.txt"));
      assertArrayEquals(new int[] {3, 0, 5}, a.getPriorities(v));
      a.end();
   }
}
