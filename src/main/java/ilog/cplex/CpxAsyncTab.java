package ilog.cplex;

/**
 * The engine's table of asynchronous jobs for one environment. Every method returns 0 or an error
 * status. A *_async method starts a job on the given problem and writes the job handle into its
 * last argument; the matching *_join waits for that job, gives back the status of the run it
 * started and releases the handle. The remaining methods reach the environment's remote side:
 * the handler of its information messages, user functions and transport controls.
 */
interface CpxAsyncTab {

   /**
    * Receives the information messages of an environment: the environment's owner, the
    * environment number, the type of the message and the message itself.
    */
   public static interface InfoHandler {
      void info(long cpx, int env, Object type, Object info);
   }

   /** Writes 1 into done[0] when the job has finished, 0 while it runs. */
   int asynctest(long handle, int[] done);

   /** Asks the job to stop as soon as it can; it still has to be joined. */
   int kill(long handle);

   /**
    * Each *_async call must be matched by its own *_join on the same handle array, or the handle
    * is never released. The *_join status is the status of the run; the returned value is the
    * status of the join call.
    */
   int lpopt_async(long env, long lp, long[] handle);
   int lpopt_join(long[] handle);

   int qpopt_async(long env, long lp, long[] handle);
   int qpopt_join(long[] handle);

   int mipopt_async(long env, long lp, long[] handle);
   int mipopt_join(long[] handle);

   int distmipopt_async(long env, long lp, long[] handle);
   int distmipopt_join(long[] handle);

   int hybbaropt_async(long env, long lp, int method, long[] handle);
   int hybbaropt_join(long[] handle);

   int populate_async(long env, long lp, long[] handle);
   int populate_join(long[] handle);

   /**
    * Parameters are given per kind: for ints, doubles and strings, cnt entries of parameter
    * numbers in *num and values in *val. Each string in strval is a byte array.
    */
   int tuneparam_async(long env, long lp,
                       int intcnt, int[] intnum, int[] intval,
                       int dblcnt, int[] dblnum, double[] dblval,
                       int strcnt, int[] strnum, byte[][] strval,
                       long[] handle);
   /** Also writes the tuning status into tunestat[0]. */
   int tuneparam_join(long[] handle, int[] tunestat);

   /**
    * grpcnt groups cover concnt entries. Group i starts at grpbeg[i] in grpind, and grptype gives
    * the type of each entry.
    */
   int feasoptext_async(long env, long lp, int grpcnt, int concnt, double[] grppref,
                        int[] grpbeg, int[] grpind, byte[] grptype, long[] handle);
   int feasoptext_join(long[] handle);

   int efeasopt_async(long env, long lp, double[] rhs, double[] rng,
                      double[] lb, double[] ub, double[] qrhs, long[] handle);
   int efeasopt_join(long[] handle);

   int refineconflictext_async(long env, long lp, int grpcnt, int concnt, double[] grppref,
                               int[] grpbeg, int[] grpind, byte[] grptype, long[] handle);
   int refineconflictext_join(long[] handle);

   int refinemipstartconflictext_async(long env, long lp, int mipstart, int grpcnt, int concnt,
                                       double[] grppref, int[] grpbeg, int[] grpind,
                                       byte[] grptype, long[] handle);
   int refinemipstartconflictext_join(long[] handle);

   /** Installs the handler of the environment's information messages; null removes it. */
   int setInfoHandler(long env, InfoHandler handler);

   /** Calls a user function of the environment's remote side. */
   int userfunction(long env, int what, int infoint, byte[] array, int length,
                    int[] idx, byte[] code);

   /** Controls of the transport to the environment's remote side. */
   int transportctrl(long env, int what, int[] info);
   /**
    * Which array type is passed depends on what.
    */
   int transportctrl(long env, int what, long[] info);
   int transportctrl(long env, int what, double[] info);
}
