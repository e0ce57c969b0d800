// Part of the engine stand-in (not the real engine): the asynchronous job table.

package ilog.cplex;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntSupplier;

/*
 * Part of the engine stand-in (not the real engine): the asynchronous job table behind
 * CpxAsyncTab. The environment is kept in this process, so each *_async call runs the matching
 * synchronous engine call of Cplex on a Java thread of its own and the *_join call waits for that
 * thread. kill interrupts the job's thread; the stand-in solver stops at its next check of the
 * interrupt flag. The information handler, user functions and transport controls go to
 * EngineAsync, which keeps the remote side of an environment.
 */
class CpxAsyncTabC implements CpxAsyncTab {

   /** Status of a call given a handle that names no job. */
   static final int BAD_HANDLE = 1003;

   /** One asynchronous run: its thread and, once the thread ends, the status of the run. */
   private static final class Job {
      final Thread thread;
      volatile boolean done = false;
      int status = 0;
      int[] tunestat = null;

      Job(final IntSupplier run, String name) {
         thread = new Thread(() -> {
            try {
               status = run.getAsInt();
            } finally {
               done = true;
            }
         }, name);
         thread.setDaemon(true);
      }
   }

   private static final AtomicLong nextId = new AtomicLong(1);
   private final HashMap<Long, Job> jobs = new HashMap<>();

   CpxAsyncTabC() {}

   private int start(Job job, long[] handle) {
      long id = nextId.getAndIncrement();
      synchronized (jobs) {
         jobs.put(id, job);
      }
      job.thread.start();
      handle[0] = id;
      return 0;
   }

   private int start(IntSupplier run, String what, long[] handle) {
      return start(new Job(run, "engine-" + what), handle);
   }

   private Job find(long id) {
      synchronized (jobs) {
         return jobs.get(id);
      }
   }

   /**
    * Waits for the job, drops it from the table and clears the handle. An interrupt of the
    * waiting thread does not end the wait; it is passed on once the job is over.
    */
   private Job finish(long[] handle) {
      if (handle == null)
         return null;
      Job job = find(handle[0]);
      if (job == null)
         return null;
      boolean interrupted = false;
      while (true) {
         try {
            job.thread.join();
            break;
         } catch (InterruptedException e) {
            interrupted = true;
         }
      }
      if (interrupted)
         Thread.currentThread().interrupt();
      synchronized (jobs) {
         jobs.remove(handle[0]);
      }
      handle[0] = 0L;
      return job;
   }

   private int join(long[] handle) {
      Job job = finish(handle);
      return job == null ? BAD_HANDLE : job.status;
   }

   public int asynctest(long handle, int[] done) {
      Job job = find(handle);
      if (job == null)
         return BAD_HANDLE;
      done[0] = job.done ? 1 : 0;
      return 0;
   }

   public int kill(long handle) {
      Job job = find(handle);
      if (job == null)
         return BAD_HANDLE;
      job.thread.interrupt();
      return 0;
   }

   public int lpopt_async(long env, long lp, long[] handle) {
      return start(() -> Cplex.CPXlpopt(env, lp), "lpopt", handle);
   }
   public int lpopt_join(long[] handle) { return join(handle); }

   public int qpopt_async(long env, long lp, long[] handle) {
      return start(() -> Cplex.CPXqpopt(env, lp), "qpopt", handle);
   }
   public int qpopt_join(long[] handle) { return join(handle); }

   public int mipopt_async(long env, long lp, long[] handle) {
      return start(() -> Cplex.CPXmipopt(env, lp), "mipopt", handle);
   }
   public int mipopt_join(long[] handle) { return join(handle); }

   public int distmipopt_async(long env, long lp, long[] handle) {
      return start(() -> Cplex.CPXdistmipopt(env, lp), "distmipopt", handle);
   }
   public int distmipopt_join(long[] handle) { return join(handle); }

   public int hybbaropt_async(long env, long lp, int method, long[] handle) {
      return start(() -> Cplex.CPXhybbaropt(env, lp, method), "hybbaropt", handle);
   }
   public int hybbaropt_join(long[] handle) { return join(handle); }

   public int populate_async(long env, long lp, long[] handle) {
      return start(() -> Cplex.CPXpopulate(env, lp), "populate", handle);
   }
   public int populate_join(long[] handle) { return join(handle); }

   public int tuneparam_async(long env, long lp,
                              int intcnt, int[] intnum, int[] intval,
                              int dblcnt, int[] dblnum, double[] dblval,
                              int strcnt, int[] strnum, byte[][] strval,
                              long[] handle) {
      final int[] tunestat = new int[1];
      Job job = new Job(() -> Cplex.CPXtuneparam(env, lp, intcnt, intnum, intval,
                                                 dblcnt, dblnum, dblval,
                                                 strcnt, strnum, strval, tunestat),
                        "engine-tuneparam");
      job.tunestat = tunestat;
      return start(job, handle);
   }
   public int tuneparam_join(long[] handle, int[] tunestat) {
      Job job = finish(handle);
      if (job == null)
         return BAD_HANDLE;
      if (tunestat != null)
         tunestat[0] = job.tunestat[0];
      return job.status;
   }

   public int feasoptext_async(long env, long lp, int grpcnt, int concnt, double[] grppref,
                               int[] grpbeg, int[] grpind, byte[] grptype, long[] handle) {
      return start(() -> Cplex.CPXfeasoptext(env, lp, grpcnt, concnt, grppref,
                                             grpbeg, grpind, grptype),
                   "feasopt", handle);
   }
   public int feasoptext_join(long[] handle) { return join(handle); }

   public int efeasopt_async(long env, long lp, double[] rhs, double[] rng,
                             double[] lb, double[] ub, double[] qrhs, long[] handle) {
      return start(() -> Cplex.CPXEfeasopt(env, lp, rhs, rng, lb, ub, qrhs), "feasopt", handle);
   }
   public int efeasopt_join(long[] handle) { return join(handle); }

   public int refineconflictext_async(long env, long lp, int grpcnt, int concnt,
                                      double[] grppref, int[] grpbeg, int[] grpind,
                                      byte[] grptype, long[] handle) {
      return start(() -> Cplex.CPXrefineconflictext(env, lp, grpcnt, concnt, grppref,
                                                    grpbeg, grpind, grptype),
                   "refineconflict", handle);
   }
   public int refineconflictext_join(long[] handle) { return join(handle); }

   public int refinemipstartconflictext_async(long env, long lp, int mipstart, int grpcnt,
                                              int concnt, double[] grppref, int[] grpbeg,
                                              int[] grpind, byte[] grptype, long[] handle) {
      return start(() -> Cplex.CPXrefinemipstartconflictext(env, lp, mipstart, grpcnt, concnt,
                                                            grppref, grpbeg, grpind, grptype),
                   "refinemipstartconflict", handle);
   }
   public int refinemipstartconflictext_join(long[] handle) { return join(handle); }

   public int setInfoHandler(long env, InfoHandler handler) {
      return EngineAsync.setInfoHandler(env, handler);
   }

   public int userfunction(long env, int what, int infoint, byte[] array, int length,
                           int[] idx, byte[] code) {
      return EngineAsync.userfunction(env, what);
   }

   public int transportctrl(long env, int what, int[] info) { return EngineAsync.transportctrl(env, what); }
   public int transportctrl(long env, int what, long[] info) { return EngineAsync.transportctrl(env, what); }
   public int transportctrl(long env, int what, double[] info) { return EngineAsync.transportctrl(env, what); }
}
