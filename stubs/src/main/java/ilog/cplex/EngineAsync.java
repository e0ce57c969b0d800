// Part of the engine stand-in (not the real engine): remote environments and VM configurations.

package ilog.cplex;

import java.io.StringReader;
import java.util.ArrayList;

/*
 * Part of the engine stand-in (not the real engine): remote environments and virtual-machine
 * configurations. There is no remote side and there are no other machines: an environment
 * opened for a remote address is kept in this process and marked remote, and its first
 * optimization warns that it runs here. During every optimization of an environment with an
 * information handler, the handler gets two messages: (String.class, "<problem type>, <rows>
 * rows, <columns> columns") when it starts and (Integer.class, <solution status>) when it ends,
 * with the environment's number. User functions and transport controls reach the stand-in:
 * on an environment that is not remote they fail with status 1811; a remote one (this process)
 * has no user functions and no transport controls, so they fail with status 1003.
 *
 * A virtual-machine configuration (CPXcopyvmconfig takes its text, CPXreadcopyvmconfig a file)
 * is kept with the environment: plain text read as the files of EngineFiles, one machine a line
 *   MACHINE <name> <transport> {<argument>}
 * and at least one machine. With a configuration, a MIP goes through CPXdistmipopt, which logs
 * the machines and runs the search in this process.
 */
final class EngineAsync {

   private EngineAsync() {
   }

   /** What the stand-in keeps for the remote side of an environment. */
   static final class Remote {
      String address;
      volatile CpxAsyncTab.InfoHandler handler;
      ArrayList<String> machines;
   }

   /** Marks the environment remote; the warning waits for the first optimization. */
   static void open(Cplex.Env e, String address) {
      if (address == null || address.isEmpty())
         return;
      e.remote.address = address;
      e.pendingWarning = "Warning: no remote engine at '" + address
         + "'; the engine stand-in runs in this process.\n";
   }

   static int setInfoHandler(long env, CpxAsyncTab.InfoHandler handler) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      e.remote.handler = handler;
      return 0;
   }

   private static void info(Cplex.Env e, Class<?> type, Object info) {
      CpxAsyncTab.InfoHandler h = e.remote.handler;
      if (h != null)
         h.info(e.id, (int) e.id, type, info);
   }

   /** An optimization starts: the pending warning (channels are ready now) and the info message. */
   static void starts(Cplex.Env e, String type, int rows, int cols) {
      String w = e.pendingWarning;
      if (w != null) {
         e.pendingWarning = null;
         e.warn.send(w);
      }
      info(e, String.class, type + ", " + rows + " rows, " + cols + " columns");
   }

   static void ends(Cplex.Env e, int stat) {
      info(e, Integer.class, stat);
   }

   private static int remoteOnly(long env, String what) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      if (e.remote.address == null)
         return Cplex.fail(e, Cplex.NO_REMOTE, "");
      return Cplex.fail(e, Cplex.BAD_ARG, "(" + what + ": none in this process)");
   }

   static int userfunction(long env, int what) {
      return remoteOnly(env, "user function " + what);
   }

   static int transportctrl(long env, int what) {
      return remoteOnly(env, "transport control " + what);
   }

   // ------------------------------------------------------------------ VM configuration

   /** Reads a configuration from text (file null) or from a file and keeps it. */
   static int copyConfig(long env, String text, String file) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      ArrayList<String> m = new ArrayList<>();
      EngineFiles.LineReader r = (key, in) -> {
         if (!key.equals("MACHINE"))
            throw new EngineFiles.Bad();
         m.add(in.name());
         in.word();
      };
      int st = file != null ? EngineFiles.read(e, file, r)
         : EngineFiles.read(e, "configuration", new StringReader(text == null ? "" : text), r);
      if (st == 0 && m.isEmpty())
         st = Cplex.fail(e, Cplex.FILE_FORMAT, "(no machine in the configuration)");
      if (st == 0)
         e.remote.machines = m;
      return st;
   }

   static int delConfig(long env) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      e.remote.machines = null;
      return 0;
   }

   static int hasConfig(long env, int[] result) {
      Cplex.Env e = Cplex.env(env);
      if (e == null)
         return Cplex.NO_ENV;
      result[0] = e.remote.machines != null ? 1 : 0;
      return 0;
   }

   /** The search of a distributed MIP, run in this process after the machines are logged. */
   static int distmipopt(long env, long lp) {
      Cplex.Env e = Cplex.env(env);
      if (e != null && e.remote.machines != null
          && Cplex.intParam(e, Cplex.P_MIPDISPLAY) > 0)
         e.log.send("Distributed MIP: machines " + String.join(", ", e.remote.machines)
                    + " of the configuration; the engine stand-in searches in this process.\n");
      return Cplex.CPXmipopt(env, lp);
   }
}
