package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import java.util.Iterator;

public class CplexI extends Cplex {
    private final CpxAsyncTab asynctab;
    long _env;
    long _lp;
    private CpxOrder _ord;
    
    private final boolean getStatusAfterSolve ()
        throws IloException
    {
        return this.isPfeas();
    }

    static final class SolveHandle
        extends DefaultAsyncHandle
        implements IloCplex.SolveHandle
    {
        private boolean result          = false;
        private int     what            = 0;
        private boolean distmip         = false;
        // save return value from any cpxX call, which is not 0 on error.
        // Must check callStatus before using it
        private int     callStatus      = 0;

        // 'enum' types for the type of optimizer to be started
        private static final int JOIN_LPOPT         = 1;
        private static final int JOIN_QPOPT         = 2;
        private static final int JOIN_MIPOPT        = 3;
        private static final int JOIN_HYBBAROPT     = 4;

        private IloCplex.ParameterSet[] paramsets = new IloCplex.ParameterSet[0];

        public SolveHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start() throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            if (paramsets == null) {
                throw new CpxRuntimeException();
            }
            cpx.flushNames();
            cpx.invalidate();
            cpx.origProbType();
            // The problem type is read only after these preparation calls, so any change they make
            // to it decides which optimizer is started.
            init(1);
            cpx._ord.install(cpx);
            cpx.flushFilters();

            // evaluate the type of optimization to be done
            int probtype = Cplex.CPXgetprobtype(cpx._env, cpx._lp);

            // Multi-objective models are checked before the problem type, and they support only
            // the synchronous path.
            if (cpx.isMultiObj()) {
                // multi-objective model
                if (isAsync) {
                    throw new IloException("Not Implemented!");
                }
                ParamSet[] cpxparamsets = new ParamSet[paramsets.length];
                for (int i = 0; i < paramsets.length; i++) {
                    if (paramsets[i] != null) {
                        ParamSet pset = new ParamSet(cpx);
                        pset.apply(paramsets[i]);
                        cpxparamsets[i] = pset;
                    }
                }
                // An empty paramsets array reaches the native call as a null pointer array. A null
                // entry stays at handle 0, so that priority gets no parameter set of its own.
                long[] cpxparamsetsPtr = null;
                if (cpxparamsets.length > 0) {
                    cpxparamsetsPtr = new long[cpxparamsets.length];
                    for (int i = 0; i < cpxparamsets.length; i++) {
                        if (cpxparamsets[i] != null) {
                            cpxparamsetsPtr[i] = cpxparamsets[i].getHandle();
                        }
                    }
                }
                // Every ParamSet built above is ended in the finally, whether the optimization
                // returns or throws.
                try {
                    callStatus = Cplex.CPXmultiobjopt(cpx._env, cpx._lp, cpxparamsetsPtr);
                } finally {
                    for (int i = 0; i < cpxparamsets.length; i++) {
                        if (cpxparamsets[i] != null) {
                            cpxparamsets[i].end();
                        }
                    }
                }
            }
            else if (probtype != 1 && probtype != 7 && probtype != 11)
            {
                // With sifting as root algorithm, use the sifting subproblem
                // algorithm as QP method
                if (probtype == 5) {
                    int algorithm_i[] = new int[1];
                    int qpmethod_i[] = new int[1];
                    int sifting_opt_i[] = new int[1];	

                    // The old value of 1063 is handed to undoParam before 1063 is overwritten
                    // below.
                    Cplex.CPXgetintparam(cpx._env, 1062, algorithm_i);
                    Cplex.CPXgetintparam(cpx._env, 1063, qpmethod_i);
                    undoParam(1063, qpmethod_i[0]);

                    if (algorithm_i[0] == 5) {
                        Cplex.CPXgetintparam(cpx._env,IloCplex.Param.Sifting.Algorithm.getValue(),sifting_opt_i);
                        Cplex.CPXsetintparam(cpx._env, 1063, sifting_opt_i[0]);
                    }

                    // On every async branch 'what' records which join stop must call. 'handle' is
                    // stored only after CALL accepts the start status.
                    if (isAsync) {
                        long[] ls = {0L};
                        what = JOIN_QPOPT;
                        callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                        cpx.CALL(callStatus);
                        handle = ls;
                    }
                    else {
                        callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                    }
                }
                else if (probtype == 10) {
                    int algorithm[] = new int[1];
                    Cplex.CPXgetintparam(cpx._env, 1062, algorithm);
                    // Only algorithm values 4 and 0 use the hybrid barrier call. Every other value
                    // falls back to qpopt.
                    if (algorithm[0] == 4
                        || algorithm[0] == 0)
                    {
                        if (isAsync) {
                            long[] ls = {0L};
                            what = JOIN_HYBBAROPT;
                            callStatus = cpx.asynctab.hybbaropt_async(cpx._env,
                                                                      cpx._lp,
                                                                      -1,
                                                                      ls);
                            cpx.CALL(callStatus);
                            handle = ls;
                        }
                        else {
                            callStatus = Cplex.CPXhybbaropt(cpx._env, cpx._lp, -1);
                        }
                    }
                    else {
                        if (isAsync) {
                            long[] ls = {0L};
                            what = JOIN_QPOPT;
                            callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                            cpx.CALL(callStatus);
                            handle = ls;
                        }
                        else {
                            callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                        }
                    }
                }
                else {
                    if (isAsync) {
                        long[] ls = {0L};
                        what = JOIN_LPOPT;
                        callStatus = cpx.asynctab.lpopt_async(cpx._env, cpx._lp, ls);
                        cpx.CALL(callStatus);
                        handle = ls;
                    }
                    else {
                        callStatus = Cplex.CPXlpopt(cpx._env, cpx._lp);
                    }
                }
            }
            else {
                // MIP problem
                if (isAsync) {
                    long[] ls = new long[1];
                    what = JOIN_MIPOPT;
                    // The async MIP start remembers in 'distmip' which of the two starts it used,
                    // because stop needs to call the matching join.
                    if (cpx.hasVMConfig()) {
                        callStatus = cpx.asynctab.distmipopt_async(cpx._env, cpx._lp, ls);
                        distmip = true;
                    }
                    else {
                        callStatus = cpx.asynctab.mipopt_async(cpx._env, cpx._lp, ls);
                    }
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    if (cpx.hasVMConfig()) {
                        callStatus = Cplex.CPXdistmipopt(cpx._env, cpx._lp);
                    }
                    else {
                        callStatus = Cplex.CPXmipopt(cpx._env, cpx._lp);
                    }
                }
            }

        } // end of start()

        /**
         * The join is chosen from 'what' and 'distmip', so they must still hold the values set by
         * the async branch of start. If stop runs on an async handle that never started an
         * optimizer, 'what' is still 0 and this throws "Invalid state".
         */
        public boolean stop() throws IloException {
            try {
                if (isAsync) {
                    int status = 0;
                    switch(what) {
                      case JOIN_LPOPT:     status = cpx.asynctab.lpopt_join(checkHandle());       break;
                      case JOIN_QPOPT:     status = cpx.asynctab.qpopt_join(checkHandle());       break;
                      case JOIN_MIPOPT:    status = (distmip ? cpx.asynctab.distmipopt_join(checkHandle())
                                                      : cpx.asynctab.mipopt_join(checkHandle())); break;
                      case JOIN_HYBBAROPT: status = cpx.asynctab.hybbaropt_join(checkHandle());   break;
                      default: throw new CpxException(1003, "Invalid state");
                    }
                    cpx.CALL(status);
                }

                // finit runs before the cache fill and status update, and the finally repeats it
                // when the join or CALL throws. With the caller's own finally, finit can run three
                // times on one handle, so it must tolerate repeated calls.
                finit();

                cpx.fillXcache();
                // The return code of a synchronous optimizer call is passed to setStatus here
                // rather than to CALL.
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();
            } finally {
                finit();
            }

            // The result is read only after the finally. If anything above throws, 'result' keeps
            // its previous value.
            result = cpx.getStatusAfterSolve();
            return result;

        } // end of stop()

        public void join() throws IloException {
            joinSolve();
        }

        /**
         * A synchronous handle has already been stopped by its caller, so only the stored result
         * is returned. Calling stop a second time is left to async handles.
         */
        public boolean joinSolve() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }

        /**
         * A null argument keeps the empty default. A non-null argument is rejected unless the
         * model is multi-objective. An empty array is accepted and means no per-priority sets. Any
         * other length must equal the number of priorities, so 3 priorities need exactly 3
         * entries.
         */
        void setParams(IloCplex.ParameterSet[] paramsets) throws IloException {
            boolean mo = cpx.isMultiObj();
            if (paramsets != null) {
                if (!mo) {
                    throw new IloException("the paramsets argument can only be specified for a multi-objective model");
                }
                int numprios = cpx.getNumPrios();
                if (paramsets.length > 0 && paramsets.length != numprios) {
                    throw new IloException(String.format("the length of paramsets (%d) must be equal to the number of priorities (%d)", paramsets.length, numprios));
                }
                this.paramsets = paramsets;
            }
        }
    }

    /**
     * Passing null leaves the handle's parameter sets as the empty default, which is the only
     * accepted value for a model that is not multi-objective.
     */
    boolean solve() throws IloException {
        return solve((IloCplex.ParameterSet[])null);
    }

    /**
     * The handle is stopped right away, so a synchronous solve leaves nothing running. The finally
     * calls finit even when start or stop throws.
     */
    boolean solve(IloCplex.ParameterSet[] paramsets) throws IloException {
        SolveHandle h = new SolveHandle(this, false);
        try {
            h.setParams(paramsets);
            h.start();
            h.stop();
        } finally {
            h.finit();
        }
        return isPfeas();
    }

    /**
     * Null yields -1, which tells checkInputOutputArrayPair to skip the length test.
     */
    private static int getArrayLength(double[] arr) {
        return (arr != null ? arr.length : -1);
    }

    private static int getArrayLength(boolean[] arr) {
        return (arr != null ? arr.length : -1);
    }

    private static <T> int getArrayLength(T[] arr) {
        return (arr != null ? arr.length : -1);
    }

    /**
     * An output array must be at least as long as its input. For example, 5 vars with a 3-slot
     * redlb throws. A null on either side is never checked.
     */
    private static void checkInputOutputArrayPair(int inlen, int outlen,
                                                  String inname,
                                                  String outname) throws IloException
    {
        if (inlen >= 0 && outlen >= 0 && inlen > outlen) {
            String msg = String.format("the length of the '%s' output array (%d)" +
                                       " must be greater than or equal to the length" +
                                       " of the '%s' input array (%d)",
                                       outname, outlen, inname, inlen);
            throw new IloException(msg);
        }
    }

    /**
     * Each output array may be null to skip it. Entries past the input length are left untouched.
     */
    void basicPresolve(IloNumVar[] vars, double[] redlb,
                        double[] redub, IloRange[] rng,
                        boolean[] rstat) throws IloException {
        checkInputOutputArrayPair(getArrayLength(vars), getArrayLength(redlb), "var", "redlb");
        checkInputOutputArrayPair(getArrayLength(vars), getArrayLength(redub), "var", "redub");
        checkInputOutputArrayPair(getArrayLength(rng), getArrayLength(rstat), "rng", "rstat");

        int ncols = getNcols();
        int nrows = getNrows();
        // The native bounds are sized to every column and the statuses to every row. Results are
        // then picked out by each object's model index.
        double[] rl = new double[ncols];
        double[] ru = new double[ncols];
        int[] cs = new int[nrows];
        CALL(Cplex.CPXbasicpresolve(_env, _lp, rl, ru, cs));

        if(vars != null && redlb != null) {
            for(int i = 0; i < vars.length; ++i) {
                // Each variable must be a CpxNumVar, or the cast throws.
                redlb[i] = rl[((CpxNumVar)vars[i]).getVarIndexValue()];
            }
        }
        if(vars != null && redub != null) {
            for(int i = 0; i < vars.length; ++i) {
                redub[i] = ru[((CpxNumVar)vars[i]).getVarIndexValue()];
            }
        }
        if(rng != null && rstat != null) {
            for(int i = 0; i < rng.length; ++i) {
                // A row status is true when the native status is nonzero.
                rstat[i] = cs[((CpxRange)rng[i]).getIndexValue()] != 0;
            }
        }
    }

    static final class PopulateHandle
        extends DefaultAsyncHandle
        implements IloCplex.PopulateHandle
    {
        private boolean result = false;
        private int callStatus = 0;

        public PopulateHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start() throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            cpx.invalidate();
            init(1);
            cpx._ord.install(cpx);
            cpx.flushFilters(); // after _ord.install
            cpx.origProbType();
            if (isAsync) {
                long[] ls = {0L};
                callStatus = cpx.asynctab.populate_async(cpx._env, cpx._lp, ls);
                cpx.CALL(callStatus);
                handle = ls;
            }
            else {
                callStatus = Cplex.CPXpopulate(cpx._env, cpx._lp);
            }
        }

        public boolean stop() throws IloException {
            try {
                if (isAsync) {
                    int status = cpx.asynctab.populate_join(checkHandle());
                    cpx.CALL(status);
                }

                finit();

                cpx.fillXcache();
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();

            } finally {
                finit();
            }

            result = cpx.getStatusAfterSolve();
            return result;
        }

        public void join() throws IloException {
            joinPopulate();
        }

        public boolean joinPopulate() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }

    void populate () throws IloException {
        PopulateHandle h = new PopulateHandle(this, false);
        try {
            h.start();
            h.stop();
        } finally {
            h.finit();
        }
    }

    static final class SolveFixedHandle
        extends DefaultAsyncHandle
        implements IloCplex.SolveFixedHandle
    {
        private boolean result = false;
        private int probtype = -1;
        private int callStatus = 0;

        public SolveFixedHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        /**
         * invalidate and initCallbacks run before the quadratic-constraint check, so they have
         * already happened when this throws.
         */
        public void start(int method) throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            cpx.invalidate();
            cpx.initCallbacks(); // prepare callbacks for the new solve

            if (cpx.isQC()) {
                throw new CpxException(-1, "solveFixed not allowed for models with quadratic constraints");
            }
            else if (cpx.isQO()) {
                cpx.CALL(Cplex.CPXchgprobtypesolnpool (cpx._env, cpx._lp,
                                                       8,
                                                       method));
            }
            else {
                cpx.CALL(Cplex.CPXchgprobtypesolnpool (cpx._env, cpx._lp,
                                                       3,
                                                       method));
            }

            // The type is read back after the change, and stop uses this same field to choose
            // qpopt_join or lpopt_join.
            probtype = Cplex.CPXgetprobtype(cpx._env, cpx._lp);
            if (probtype == 8) {
                if (isAsync) {
                    long[] ls = new long[1];
                    callStatus = cpx.asynctab.qpopt_async(cpx._env, cpx._lp, ls);
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    callStatus = Cplex.CPXqpopt(cpx._env, cpx._lp);
                }
            }
            else {
                if (isAsync) {
                    long[] ls = new long[1];
                    callStatus = cpx.asynctab.lpopt_async(cpx._env, cpx._lp, ls);
                    cpx.CALL(callStatus);
                    handle = ls;
                }
                else {
                    callStatus = Cplex.CPXlpopt(cpx._env, cpx._lp);
                }
            }
        }

        public boolean stop() throws IloException {
            try {
                if (isAsync) {
                    int status = 0;
                    if (probtype == 8) {
                        status = cpx.asynctab.qpopt_join(checkHandle());
                    }
                    else {
                        status = cpx.asynctab.lpopt_join(checkHandle());
                    }
                    cpx.CALL(status);
                } // if (isAsync)

                finit();

                // Callbacks set up in start are released here, after the join and before the
                // solution cache is filled.
                cpx.finitCallbacks();

                cpx.fillXcache();
                cpx.setStatus(callStatus);

                cpx.checkCallbacks();

            } finally {
                finit();
            }

            result = cpx.getStatusAfterSolve();
            return result;
        }

        public void join() throws IloException {
            joinSolveFixed();

        }

        public boolean joinSolveFixed() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }

    void solveFixed(int method) throws IloException {
        SolveFixedHandle sfh = new SolveFixedHandle(this, false);
        try {
            sfh.start(method);
            sfh.stop();
        } finally {
            sfh.finit();
        }
    }

    /**
     * Values outside the int range are clamped instead of wrapped. For example, 3000000000 becomes
     * 2147483647 and -3000000000 becomes -2147483648.
     */
    static int truncateLong(long i) {
        if (i > (long)Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        else if (i < (long)Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        else {
            return (int)i;
        }
    }

    static class CpxTuneArg {
        final int dcnt;
        final int[] dnum;
        final double[] dval;
        final int icnt;
        final int[] inum;
        final int[] ival;
        final int scnt;
        final int[] snum;
        final byte[][] sval; // must be byte[][] because of parameter type of CPXtuneparam

        /**
         * Each array has one extra slot, so it has length 1 even when its count is 0. Only the
         * first cnt entries are filled.
         */
        public CpxTuneArg(int dcnt, int icnt, int scnt) {
            this.dcnt = dcnt;
            this.dnum = new int[dcnt + 1];
            this.dval = new double[dcnt + 1];

            this.icnt = icnt;
            this.inum = new int[icnt + 1];
            this.ival = new int[icnt + 1];

            this.scnt = scnt;
            this.snum = new int[scnt + 1];
            this.sval = new byte[scnt + 1][];
        }
    }

    /**
     * Two passes are needed because the arrays must be sized before they are filled. Boolean and
     * long parameters share the int arrays: a boolean goes through boolToInt and a long is clamped
     * by truncateLong. Types outside 0 to 4 are skipped in both passes. A null set gives all
     * counts as zero.
     */
    CpxTuneArg getCpxTuneArg(IloCplex.ParameterSet paramset) {
        int dcnt = 0;
        int icnt = 0;
        int scnt = 0;
        if (paramset != null) {
            for (Iterator it = paramset.iterator(); it.hasNext();) {
                IloCplex.Parameter p = (IloCplex.Parameter) it.next();
                switch (p.getType()) {
                    case 0: // int
                        icnt++;
                        break;
                    case 1: // double
                        dcnt++;
                        break;
                    case 2: // boolean
                        icnt++;
                        break;
                    case 3: // string
                        scnt++;
                        break;
                    case 4: // long
                        icnt++;
                        break;
                }
            }
        }
        CpxTuneArg cta = new CpxTuneArg(dcnt, icnt, scnt);

        int idx_d = 0;
        int idx_i = 0;
        int idx_s = 0;
        if (paramset != null) {
            for (Iterator it = paramset.iterator(); it.hasNext();) {
                IloCplex.Parameter p = (IloCplex.Parameter) it.next();
                switch (p.getType()) {
                    case 0: // int
                        cta.inum[idx_i] = ((IloCplex.IntParameter)p).getKey().getValue();
                        cta.ival[idx_i] = ((IloCplex.IntParameter)p).getValue();
                        ++idx_i;
                        break;
                    case 1: // double
                        cta.dnum[idx_d] = ((IloCplex.DoubleParameter)p).getKey().getValue();
                        cta.dval[idx_d] = ((IloCplex.DoubleParameter)p).getValue();
                        ++idx_d;
                        break;
                    case 2: // boolean
                        cta.inum[idx_i] = ((IloCplex.BooleanParameter)p).getKey().getValue();
                        cta.ival[idx_i] = boolToInt(((IloCplex.BooleanParameter)p).getValue());
                        ++idx_i;
                        break;
                    case 3: // string
                        cta.snum[idx_s] = ((IloCplex.StringParameter)p).getKey().getValue();
                        cta.sval[idx_s] = getBytes(((IloCplex.StringParameter)p).getValue());
                        ++idx_s;
                        break;
                    case 4: // long
                        cta.inum[idx_i] = ((IloCplex.LongParameter)p).getKey().getValue();
                        cta.ival[idx_i] = truncateLong(((IloCplex.LongParameter)p).getValue());
                        ++idx_i;
                        break;
                }
            }
        }
        // The second pass must see the same parameters as the first. Any mismatch in the counts
        // throws.
        if (cta.dcnt == idx_d && cta.icnt == idx_i && cta.scnt == idx_s) {
            return cta;
        }
        else throw new CpxRuntimeException();
    }

    static final class TuneParamHandle
        extends DefaultAsyncHandle
        implements IloCplex.TuneParamHandle
    {
        private int result = 0;
        private final int[] tunestat = new int[1];
        private int callStatus = 0;

        public TuneParamHandle(CplexI cpx, boolean isAsync) {
            super(cpx, isAsync);
        }

        public void start(IloCplex.ParameterSet params) throws IloException {
            if (isAsync && cpx.asynctab == null) {
                throw new CpxException(1811,
                        "Asynchronous invocation not supported for this instance");
            }
            CpxTuneArg cta = cpx.getCpxTuneArg(params);
            if (isAsync) {
                // Async tuning takes no string values, so it rejects any string parameter and
                // passes null for sval.
                if (cta.scnt > 0) {
                    throw new CpxException(1811,
                            "Asynchronous tuning of string parameters not supported");
                }
                long[] ls = {0L};
                callStatus = cpx.asynctab.tuneparam_async(cpx._env, cpx._lp,
                                                          cta.icnt, cta.inum,
                                                          cta.ival,
                                                          cta.dcnt, cta.dnum,
                                                          cta.dval,
                                                          cta.scnt, cta.snum,
                                                          null,
                                                          ls);
                cpx.CALL(callStatus);
                handle = ls;
            }
            else {
                callStatus = Cplex.CPXtuneparam(cpx._env, cpx._lp,
                                                cta.icnt, cta.inum,
                                                cta.ival,
                                                cta.dcnt, cta.dnum,
                                                cta.dval,
                                                cta.scnt, cta.snum,
                                                cta.sval,
                                                tunestat);
            }
        }

        /**
         * tunestat is filled either by the join or by the synchronous CPXtuneparam call. Unlike
         * the solve handles, a failed tuning call throws here instead of being recorded as a
         * status.
         */
        public int stop() throws IloException {
            try {
                if (isAsync) {
                    int status = cpx.asynctab.tuneparam_join(checkHandle(), tunestat);
                    cpx.CALL(status);
                }
                finit();

                // check return status of the tuning call
                cpx.CALL(callStatus);

            } finally {
                finit();
            }
            result = tunestat[0];
            return result;
        }

        public void join() throws IloException {
            joinTuneParam();
        }

        public int joinTuneParam() throws IloException {
            if (isAsync) {
                return stop();
            }
            else {
                return result;
            }
        }
    }


    public int tuneParam(IloCplex.ParameterSet params) throws IloException {
        TuneParamHandle h = new TuneParamHandle(this, false);
        try {
            h.start(params);
            return h.stop();
        } finally {
            h.finit();
        }
    }

    int tuneParam(String[] probnames, IloCplex.ParameterSet params)
        throws IloException
    {
        CpxTuneArg cta = getCpxTuneArg(params);
        // probnames must be non-null. Every name is converted to bytes for the native call.
        int pcnt = probnames.length;
        byte[][] probnames_s = new byte[pcnt][];
        for (int i = 0; i < pcnt; i++) {
            probnames_s[i] = getBytes(probnames[i]);
        }
        int[] tunestat = new int[1];
        CALL(CPXtuneparamprobset(_env, pcnt, probnames_s, (byte[][]) null,
                                 cta.icnt, cta.inum, cta.ival,
                                 cta.dcnt, cta.dnum, cta.dval,
                                 cta.scnt, cta.snum, cta.sval,
                                 tunestat));
        return tunestat[0];
    }

    public double getObjValue()
        throws IloException
    {
        // The native getter writes its result into a one-element array that serves as the
        // out-parameter.
        double[] objval = new double[1];
        _getObjValue(objval);
        return objval[0];
    }

    public double getBestObjValue()
        throws IloException
    {
        double[] objval = new double[1];
        _getBestObjValue(objval);
        return objval[0];
    }

    public double getMIPRelativeGap()
        throws IloException
    {
        double[] val = new double[1];
        _getMIPRelativeGap(val);
        return val[0];
    }

    public double getCutoff()
        throws IloException
    {
        double[] cutoff = new double[1];
        _getCutoff(cutoff);
        return cutoff[0];
    }
}
