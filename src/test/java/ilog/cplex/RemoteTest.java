/*
 * Checks engines built with a transport name and arguments: the info handler called during their
 * solve, the status codes from userfunction and transportctrl for different constructors, and
 * virtual-machine configurations that make a MIP solve report the configured machines. Warning and
 * log streams go into byte buffers so that their text can be checked.
 */
package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 21: a remote object (kept in this process) with its info handler; virtual-machine configurations. */
class RemoteTest {
   @TempDir
   Path dir;

   /** max x + 2y, x + y <= 50, y - x <= 10, 0 <= x <= 40: 80. */
   private static void lp(IloCplex cplex) throws IloException {
      // The upper bound Double.MAX_VALUE leaves y limited only by the constraints. With x + y = 50
      // and y - x = 10, the optimum is x = 20, y = 30, for 20 + 60 = 80.
      IloNumVar x = cplex.numVar(0, 40), y = cplex.numVar(0, Double.MAX_VALUE);
      cplex.addMaximize(cplex.sum(x, cplex.prod(2, y)));
      cplex.addLe(cplex.sum(x, y), 50);
      cplex.addLe(cplex.diff(y, x), 10);
   }

   @Test
   void aRemoteObjectSolvesHereAndSendsInfoMessages() throws Exception {
      IloCplex cplex = new IloCplex("processtransport", new String[] {"worker"});
      ByteArrayOutputStream warn = new ByteArrayOutputStream();
      cplex.setWarning(warn);
      cplex.setOut(null);
      lp(cplex);
      List<Object> got = new ArrayList<>();
      // The handler records the type and the payload of each message and ignores the id.
      IloCplex.RemoteInfoHandler handler = (type, id, info) -> {
         got.add(type);
         got.add(info);
      };
      // setRemoteInfoHandler returns the handler it replaces, which is none on a new engine.
      assertNull(cplex.setRemoteInfoHandler(handler));
      assertTrue(cplex.solve());
      assertEquals(80.0, cplex.getObjValue(), 1e-6);
      // The solve delivered exactly two messages: a String with the model's size and an Integer of
      // 1.
      assertEquals(List.of(String.class, "LP, 2 rows, 2 columns", Integer.class, 1), got);
      // The buffer is flushed first so that the written warning text can be read.
      cplex.warning().flush();
      assertTrue(warn.toString().contains("runs in this process"), warn.toString());
      assertSame(handler, cplex.removeRemoteInfoHandler());
      cplex.solve();
      // With the handler removed, the second solve adds nothing to the list.
      assertEquals(4, got.size());
      cplex.end();
   }

   @Test
   void userFunctionsAndTransportControlsReachTheEngine() throws Exception {
      IloCplex remote = new IloCplex("processtransport", new String[] {"worker"});
      // The transport-built engine answers both the user-function call and the transport-control
      // call with 1003.
      assertEquals(1003, remote.userfunction(7, 0, new byte[0], 0, new int[1], new byte[1]));
      assertEquals(1003, remote.transportctrl(1, new int[1]));
      remote.end();
      // An empty transport name with null arguments returns the status 1811, while an engine from
      // the default constructor throws it as a CpxException.
      IloCplex here = new IloCplex("", null);
      assertEquals(1811, here.transportctrl(1, new double[1]));
      here.end();
      IloCplex plain = new IloCplex();
      CpxException e = assertThrows(CpxException.class, () -> plain.transportctrl(1, new long[1]));
      assertEquals(1811, e.getStatus());
      plain.end();
   }

   /** max 5a + 4b, 2a + 3b <= 7, a, b in {0..3}: a = 3, b = 0, 15. */
   @Test
   void withAVirtualMachineConfigurationTheMIPIsSolvedAsDistributed() throws Exception {
      IloCplex cplex = new IloCplex();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      cplex.setOut(out);
      IloNumVar[] v = cplex.intVarArray(2, 0, 3);
      cplex.addMaximize(cplex.scalProd(v, new double[] {5, 4}));
      // With 2a + 3b <= 7 and a <= 3, the choice a = 3, b = 0 gives 15, which beats 14 from (2, 1)
      // and 8 from (0, 2).
      cplex.addLe(cplex.scalProd(v, new double[] {2, 3}), 7);
      assertFalse(cplex.hasVMConfig());
      // Each MACHINE line names one machine, so two are configured here.
      cplex.copyVMConfig("MACHINE m1 process w1\nMACHINE m2 process w2\n");
      assertTrue(cplex.hasVMConfig());
      assertTrue(cplex.solve());
      assertEquals(15.0, cplex.getObjValue(), 1e-6);
      cplex.output().flush();
      assertTrue(out.toString().contains("machines m1, m2"), out.toString());
      cplex.delVMConfig();
      assertFalse(cplex.hasVMConfig());
      // Files.writeString returns the path it wrote. The line starting with # carries no machine,
      // and one machine is configured.
      cplex.readVMConfig(Files.writeString(dir.resolve("vm.txt"), "# one\nMACHINE m3 tcp host:1\n").toString());
      assertTrue(cplex.hasVMConfig());
      // Text with no MACHINE line, and a file that does not exist, are both refused.
      assertThrows(IloException.class, () -> cplex.copyVMConfig("# no machine\n"));
      assertThrows(IloException.class, () -> cplex.readVMConfig(dir.resolve("none.txt").toString()));
      cplex.end();
   }
}
