/*
 * Checks parameter handling: typed get and set with defaults and bounds, RootAlg changing two
 * related algorithm parameters, parameter sets moving between the engine and files, and tuning
 * watched by a TuningCallback. Each test owns an engine and ends it in a finally block. Files are
 * written into a JUnit temporary directory that is created fresh for each test.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTest {
   @TempDir
   File dir;

   @Test
   void setsAndReadsParametersOfEveryKind() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         cplex.setParam(IloCplex.IntParam.MIPDisplay, 4);
         cplex.setParam(IloCplex.LongParam.NodeLim, 100);
         cplex.setParam(IloCplex.DoubleParam.EpGap, 0.01);
         cplex.setParam(IloCplex.BooleanParam.PreInd, false);
         // A value containing a space checks that string parameters keep their exact text.
         cplex.setParam(IloCplex.StringParam.WorkDir, "/tmp/work dir");
         assertEquals(4, cplex.getParam(IloCplex.IntParam.MIPDisplay));
         assertEquals(100, cplex.getParam(IloCplex.LongParam.NodeLim));
         assertEquals(0.01, cplex.getParam(IloCplex.DoubleParam.EpGap));
         assertFalse(cplex.getParam(IloCplex.BooleanParam.PreInd));
         assertEquals("/tmp/work dir", cplex.getParam(IloCplex.StringParam.WorkDir));

         // getDefault, getMin and getMax describe the parameter itself, independent of the value
         // just set.
         assertEquals(2, cplex.getDefault(IloCplex.IntParam.MIPDisplay));
         assertEquals(0, cplex.getMin(IloCplex.IntParam.MIPDisplay));
         assertEquals(5, cplex.getMax(IloCplex.IntParam.MIPDisplay));
         assertEquals(Long.MAX_VALUE, cplex.getDefault(IloCplex.LongParam.NodeLim));
         assertEquals(1, cplex.getMin(IloCplex.LongParam.IntSolLim));
         assertEquals(1e-4, cplex.getDefault(IloCplex.DoubleParam.EpGap));
         assertEquals(1.0, cplex.getMax(IloCplex.DoubleParam.EpGap));
         assertTrue(cplex.getDefault(IloCplex.BooleanParam.PreInd));
         assertEquals(".", cplex.getDefault(IloCplex.StringParam.WorkDir));

         // out of range: refused, the value stays
         assertThrows(IloException.class, () -> cplex.setParam(IloCplex.IntParam.MIPDisplay, 6));
         assertThrows(IloException.class, () -> cplex.setParam(IloCplex.DoubleParam.EpGap, 1.5));
         assertThrows(IloException.class, () -> cplex.setParam(IloCplex.LongParam.IntSolLim, 0));
         assertEquals(4, cplex.getParam(IloCplex.IntParam.MIPDisplay));
         assertEquals(0.01, cplex.getParam(IloCplex.DoubleParam.EpGap));

         // setDefaults resets parameters of every type at once, including the string one.
         cplex.setDefaults();
         assertEquals(2, cplex.getParam(IloCplex.IntParam.MIPDisplay));
         assertEquals(Long.MAX_VALUE, cplex.getParam(IloCplex.LongParam.NodeLim));
         assertTrue(cplex.getParam(IloCplex.BooleanParam.PreInd));
         assertEquals(".", cplex.getParam(IloCplex.StringParam.WorkDir));
      } finally {
         cplex.end();
      }
   }

   @Test
   void rootAlgorithmMovesItsCompanions() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         // Each row is {RootAlg, expected QPMethod, expected StartAlg}. RootAlg 2 sets both
         // companions to 2, 5 sets QPMethod to 0 and StartAlg to 5, and 6 sets both to 0.
         int[][] cases = { { 2, 2, 2 }, { 5, 0, 5 }, { 6, 0, 0 } };
         for (int[] c : cases) {
            cplex.setParam(IloCplex.IntParam.RootAlg, c[0]);
            assertEquals(c[0], cplex.getParam(IloCplex.IntParam.RootAlg));
            assertEquals(c[1], cplex.getParam(IloCplex.IntParam.QPMethod));
            assertEquals(c[2], cplex.getParam(IloCplex.IntParam.StartAlg));
         }
      } finally {
         cplex.end();
      }
   }

   @Test
   void parameterSetsGoToModelsAndFiles() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         cplex.setParam(IloCplex.IntParam.MIPDisplay, 4);
         cplex.setParam(IloCplex.BooleanParam.PreInd, false);
         cplex.setParam(IloCplex.DoubleParam.EpGap, 0.01);
         // The captured set holds only the three parameters changed from their defaults.
         IloCplex.ParameterSet set = cplex.getParameterSet();
         assertEquals(3, set.size());
         cplex.setDefaults();
         cplex.setParam(IloCplex.LongParam.NodeLim, 7);
         // Applying the set also resets parameters it does not name, so the NodeLim of 7 set just
         // before goes back to its default.
         cplex.setParameterSet(set);
         assertEquals(4, cplex.getParam(IloCplex.IntParam.MIPDisplay));
         assertFalse(cplex.getParam(IloCplex.BooleanParam.PreInd));
         assertEquals(Long.MAX_VALUE, cplex.getParam(IloCplex.LongParam.NodeLim));

         // Changing the set afterwards does not touch the engine. The set now names five
         // parameters, and all five must survive the write and read round trip.
         set.setParam(IloCplex.LongParam.NodeLim, 9);
         set.setParam(IloCplex.StringParam.WorkDir, "work");
         File f = new File(dir, "set.prm");
         cplex.writeParameterSet(set, f.getPath());
         IloCplex.ParameterSet back = cplex.readParameterSet(f.getPath());
         assertEquals(5, back.size());
         assertEquals(4, back.getParam(IloCplex.IntParam.MIPDisplay));
         assertFalse(back.getParam(IloCplex.BooleanParam.PreInd));
         assertEquals(0.01, back.getParam(IloCplex.DoubleParam.EpGap));
         assertEquals(9, back.getParam(IloCplex.LongParam.NodeLim));
         assertEquals("work", back.getParam(IloCplex.StringParam.WorkDir));

         // the environment's file: the changed parameters; reading it starts from the defaults
         File g = new File(dir, "env.prm");
         // At this point the engine holds MIPDisplay 4, PreInd false and EpGap 0.01, which the set
         // applied at the start.
         cplex.writeParam(g.getPath());
         cplex.setDefaults();
         // NodeSel is changed before reading so the test can show that reading resets it to its
         // default of 1.
         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         cplex.readParam(g.getPath());
         assertEquals(4, cplex.getParam(IloCplex.IntParam.MIPDisplay));
         assertEquals(0.01, cplex.getParam(IloCplex.DoubleParam.EpGap));
         assertEquals(1, cplex.getParam(IloCplex.IntParam.NodeSel));
      } finally {
         cplex.end();
      }
   }

   /**
    * A tuning callback whose behavior the test switches between runs. main records each progress
    * value, then throws the exception stored in fail or aborts when stop is set.
    */
   static class Progress extends IloCplex.TuningCallback {
      /**
       * Values accumulate over every run where the callback is in use, so only the first run's
       * list is compared exactly.
       */
      final List<Double> seen = new ArrayList<>();
      boolean stop;
      IloException fail;

      @Override
      protected void main() throws IloException {
         seen.add(getProgress());
         if (fail != null)
            throw fail;
         if (stop)
            abort();
      }
   }

   /** A small integer knapsack on which best-bound search takes less work than depth-first. */
   private static void knapsack(IloCplex cplex) throws IloException {
      // Six integer variables in 0..3 under a weight limit of 22. Tuning is expected to move
      // NodeSel from 0 to 1 on this model.
      IloIntVar[] x = cplex.intVarArray(6, 0, 3);
      cplex.addLe(cplex.scalProd(new double[] { 2, 4, 10, 5, 4, 6 }, x), 22);
      cplex.addMaximize(cplex.scalProd(new double[] { 9, 1, 4, 3, 3, 1 }, x));
   }

   @Test
   void tuningKeepsTheBestSettingAndTheFixedOnes() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         knapsack(cplex);
         Progress progress = new Progress();
         cplex.use(progress);
         // Starting from NodeSel 0 lets the test see whether tuning wrote its best setting back
         // into the engine.
         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         assertEquals(0, cplex.tuneParam());
         assertEquals(1, cplex.getParam(IloCplex.IntParam.NodeSel));
         // two settings: progress after the first and at the end
         assertEquals(List.of(0.5, 1.0), progress.seen);
         progress.stop = true;
         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         // An aborted run returns 1 and leaves NodeSel as it was set.
         assertEquals(1, cplex.tuneParam());
         assertEquals(0, cplex.getParam(IloCplex.IntParam.NodeSel));
         progress.stop = false;                             // an abort holds for its own run only
         assertEquals(0, cplex.tuneParam());
         progress.fail = new IloException("stop");          // comes back from tuneParam
         // The exception thrown in the callback reaches the caller as the same instance.
         assertSame(progress.fail, assertThrows(IloException.class, () -> cplex.tuneParam()));
         // With the callback removed, the following runs have no progress reporting and no abort.
         cplex.remove(progress);

         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         IloCplex.ParameterSet fixed = cplex.createParameterSet();
         fixed.setParam(IloCplex.IntParam.NodeSel, 0);
         fixed.setParam(IloCplex.DoubleParam.EpGap, 0.01);
         // Parameters named in the fixed set keep their values, so tuning cannot replace NodeSel 0
         // or EpGap 0.01.
         assertEquals(0, cplex.tuneParam(fixed));
         assertEquals(0, cplex.getParam(IloCplex.IntParam.NodeSel));
         assertEquals(0.01, cplex.getParam(IloCplex.DoubleParam.EpGap));

         // out of time at once: nothing is tried
         cplex.setDefaults();
         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         cplex.setParam(IloCplex.DoubleParam.TuningTiLim, 0);
         // With a tuning time limit of 0, the run returns 2 and tries no other setting, so NodeSel
         // stays at 0.
         assertEquals(2, cplex.tuneParam());
         assertEquals(0, cplex.getParam(IloCplex.IntParam.NodeSel));

         File f = new File(dir, "knapsack.lp");
         // The model is written to a file so it can be tuned from the file rather than from the
         // engine.
         cplex.exportModel(f.getPath());
         // Resetting to the defaults clears the time limit of 0, which would otherwise stop the
         // file tuning at once.
         cplex.setDefaults();
         cplex.setParam(IloCplex.IntParam.NodeSel, 0);
         assertEquals(0, cplex.tuneParam(new String[] { f.getPath() }));
         assertEquals(1, cplex.getParam(IloCplex.IntParam.NodeSel));
         String[] files = { f.getPath() };
         // The callback is reattached, and fail must be cleared because it still holds the earlier
         // exception.
         cplex.use(progress);
         progress.fail = null;
         progress.stop = true;
         assertEquals(1, cplex.tuneParam(files));
         progress.stop = false;
         assertEquals(0, cplex.tuneParam(files));
         progress.fail = new IloException("files");
         assertSame(progress.fail, assertThrows(IloException.class, () -> cplex.tuneParam(files)));
      } finally {
         cplex.end();
      }
   }
}
