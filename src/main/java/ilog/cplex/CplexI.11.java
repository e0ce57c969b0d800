package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import java.nio.charset.Charset;
import java.util.Vector;

public class CplexI extends Cplex {

    static final Charset encoding = Charset.forName("UTF-8");

    // ---------------------------------------------------------------------------

    private static CplexInitializer _cpxinit = null;

    // ---------------------------------------------------------------------------

    final void _copyOrder(int[] indices, int[] priorities, int[] directions) throws IloException {
        // indices, priorities and directions must have the same length; the count comes from
        // indices.
        CALL(CPXcopyorder(_env, _lp, indices.length, indices, priorities, directions));
    }

    // ---------------------------------------------------------------------------

    final void _writeOrder(String filename) throws IloException {
        // Names are flushed so the written file uses the current names.
        flushNames();
        CALL(CPXordwrite(_env, _lp, getBytes(filename)));
    }

    // ---------------------------------------------------------------------------

    final void _writeConflict(String filename) throws IloException {
        // Names are flushed so the written file uses the current names.
        flushNames();
        CALL(CPXclpwrite(_env, _lp, getBytes(filename)));
    }

    // ---------------------------------------------------------------------------

    final int getProbType() {
        return CPXgetprobtype(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    final void setFixBasis(boolean fb) {
        _fixBasis = fb;
    }

    // ---------------------------------------------------------------------------

    final void _copyStart(double[] x, double[] dj,
            int[] cIndices, int cBeg, int cNum,
            double[] slack, double[] pi,
            int[] rIndices, int rBeg, int rNum) throws IloException {
        // Fills every column and row slot from the current solution, then overwrites only the
        // given entries. Example: ncols=5, cIndices={3,1}, cBeg=0, cNum=2 gives the current x for
        // all five columns with slots 3 and 1 replaced by x[0] and x[1].
        origProbType();
        int nrows = CPXgetnumrows(_env, _lp);
        int ncols = CPXgetnumcols(_env, _lp);
        int cEnd = cBeg + cNum;
        int rEnd = rBeg + rNum;
        double[] xArray = null;
        double[] slackArray = null;
        double[] djArray = null;
        double[] piArray = null;
        if (cIndices != null && x != null) {
            xArray = new double[ncols];
            slackArray = new double[nrows];
            CPXgetx(_env, _lp, xArray, 0, ncols - 1);
            for (int i = cBeg; i < cEnd; i++)
                xArray[cIndices[i]] = x[i];
            // Slacks are only passed when primal values are passed too; otherwise slackArray is
            // dropped to null even if slack was given.
            if (rIndices != null && slack != null) {
                CPXgetslack(_env, _lp, slackArray, 0, nrows - 1);
                for (int i = rBeg; i < rEnd; i++)
                    slackArray[rIndices[i]] = slack[i];
            } else
                slackArray = null;
        }
        if (rIndices != null && pi != null) {
            djArray = new double[ncols];
            piArray = new double[nrows];
            CPXgetpi(_env, _lp, piArray, 0, nrows - 1);
            for (int i = rBeg; i < rEnd; i++)
                piArray[rIndices[i]] = pi[i];
            // Reduced costs are only passed when duals are passed too, mirroring the primal/slack
            // pairing above.
            if (cIndices != null && dj != null) {
                CPXgetdj(_env, _lp, djArray, 0, ncols - 1);
                for (int i = cBeg; i < cEnd; i++)
                    djArray[cIndices[i]] = dj[i];
            } else
                djArray = null;
        }
        CALL(CPXcopystart(_env, _lp, null, null, xArray, slackArray, djArray, piArray));
    }

    // ---------------------------------------------------------------------------

    public void deleteNames() throws IloException {
        // Pending names are flushed first so the native delete covers them too.
        flushNames();
        CALL(CPXdelnames(_env, _lp));
        _cols.deleteNames();
        _rows.deleteNames();
        _qcs.deleteNames();
        _soss.deleteNames();
        // Assumes _gcs holds at least ten index managers.
        for (int i = 0; i < 10; i++)
            _gcs[i].deleteNames();
    }

    // ---------------------------------------------------------------------------

    private static final synchronized void init_cpxinit() {
        if (_cpxinit == null)
            _cpxinit = new CplexInitializer();
    }

    // ---------------------------------------------------------------------------

    private boolean isRemoteEnv = false;

    private final void init() throws IloException {
        init_cpxinit();
        int[] status = new int[1];
        _env = CPXopenCPLEX(status);
        CALL(status[0]);
        init2();
    }

    // ---------------------------------------------------------------------------

    private final void init(String address, String[] options) throws IloException {
        init_cpxinit();
        int[] status = new int[1];
        _env = CPXSopenCPLEXremote(address, options, status);
        // A remote environment is flagged only for a non-empty address.
        isRemoteEnv = ((address != null) && (address.length() > 0));
        CALL(status[0]);
        init2();
    }

    // ---------------------------------------------------------------------------

    private final void init2() throws IloException {
        int[] status = new int[1];
        // Thread setup comes before any parameter change.
        CALL(threadInit(_env));
        // pin the character encoding and a few parameters to fixed values
        CALL(CPXsetstrparam(_env, 1130, getBytes(encoding.name())));
        CALL(CPXEfixparam(_env, 1130));
        CALL(CPXsetintparam(_env, 2055, 0));
        CALL(CPXEfixparam(_env, 2055));
        CALL(CPXsetintparam(_env, 1035, 0));
        CALL(CPXEfixparam(_env, 1035));
        // The problem is created only after the parameters are pinned.
        _lp = CPXcreateprob(_env, status, probName());
        CALL(status[0]);
        _status = 0;
        bigReal = CPXEgetbigreal(_env);
        disableOutput();
        enableOutput();
    }

    // ---------------------------------------------------------------------------

    final void finit() {
        // The problem is freed before its environment is closed.
        if (_lp != 0)
            CPXfreeprob(_env, new long[] { _lp });
        // Failure here is ignored so the environment is still closed.
        try {
            removeRemoteInfoHandler();
        } catch (IloException e) {
        }
        CPXcloseCPLEX(new long[] { _env });
    }

    // ---------------------------------------------------------------------------

    final void initGoals(int[] oldFirst, int[] oldSecond) throws IloException {
        // Previous values are saved into the caller's one-element arrays; finitGoals must be
        // called with them to restore the settings.
        CALL(CPXgetintparam(_env, 2070, oldFirst));
        CALL(CPXsetintparam(_env, 2070, 1));
        CALL(CPXgetintparam(_env, 1001, oldSecond));
        CALL(CPXsetintparam(_env, 1001, 0));
    }

    // ---------------------------------------------------------------------------

    final void finitGoals(int oldFirst, int oldSecond) throws IloException {
        CALL(CPXsetintparam(_env, 2070, oldFirst));
        CALL(CPXsetintparam(_env, 1001, oldSecond));
    }

    // ---------------------------------------------------------------------------

    static synchronized int lockILM(CplexI cpx) {
        // Static and synchronized, so finit runs for one instance at a time across all instances.
        cpx.finit();
        return 0;
    }

    // ---------------------------------------------------------------------------

    long _env;

    long _lp;

    int _status;

    boolean _fixBasis;

    double bigReal;

    private IndexManager[] _gcs;
    private IndexManager _rows;
    private IndexManager _qcs;
    private IndexManager _soss;

    private IndexManager _cols;
    private IndexManager _filters;

    private CachedArray _solnpoolX = new CachedArray();
    private CachedArray _solnpoolSlack = new CachedArray();
    private CachedArray _solnpoolQCSlack = new CachedArray();

    // ---------------------------------------------------------------------------

    public double getSolnPoolMeanObjValue() throws IloException {
        double[] val = new double[1];
        CALL(CPXgetsolnpoolmeanobjval(_env, _lp, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public int getSolnPoolNsolns() {
        return CPXgetsolnpoolnumsolns(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    public int getSolnPoolNreplaced() {
        return CPXgetsolnpoolnumreplaced(_env, _lp);
    }

    // ---------------------------------------------------------------------------

    public void delSolnPoolSolns(int begin, int end) throws IloException {
        // end is a count, not a last index: begin=2, end=3 deletes pool solutions 2..4. A count of
        // zero or less deletes nothing and keeps the caches.
        if (end > 0) {
            CALL(CPXdelsolnpoolsolns(_env, _lp, begin, begin + end - 1));
            // Pool indices shift after a deletion, so every cached pool array must be dropped.
            _solnpoolX.invalidate();
            _solnpoolSlack.invalidate();
            _solnpoolQCSlack.invalidate();
        }
    }

    // ---------------------------------------------------------------------------

    public double getObjValue(int which) throws IloException {
        double[] val = new double[1];
        CALL(CPXgetsolnpoolobjval(_env, _lp, which, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public void getValuesForExpr(double[] val, int which) throws IloException {
        int n = getNcols();
        // val must hold at least getNcols() entries.
        CALL(CPXgetsolnpoolx(_env, _lp, which, val, 0, n - 1));
    }

    // ---------------------------------------------------------------------------

    public double[] getValues(IloNumVar[] vars, int first, int count, int which)
            throws IloCplex.UnknownObjectException, IloException {
        double[] x = getSolnPoolXArray(which);
        double[] values = new double[count];
        CpxNumVar v;
        int end = first + count;
        for (int i = first; i < end; i++) {
            v = (CpxNumVar) vars[i];
            // A variable not known to this solver has no index or a negative one.
            if (v.getVarIndex() == null || v.getVarIndexValue() < 0)
                throw new IloCplex.UnknownObjectException(v);
            // Results start at position 0 regardless of first.
            values[i - first] = x[v.getVarIndexValue()];
        }
        return values;
    }

    // ---------------------------------------------------------------------------

    public double getQCSlack(int qc, int which) throws IloException {
        double[] val = new double[1];
        val[0] = 0.0;
        // which == -1 selects the current solution instead of a pool solution.
        if (which == -1)
            val[0] = getQCSlackArray()[qc];
        else
            val[0] = getSolnPoolQCSlackArray(which)[qc];
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public double[] getSlacks(int min, int max, int which) throws IloException {
        // min and max are inclusive: min=2, max=4 gives three slacks.
        double[] slack = new double[max - min + 1];
        if (which == -1)
            System.arraycopy(getSlackArray(), min, slack, 0, slack.length);
        else
            System.arraycopy(getSolnPoolSlackArray(which), min, slack, 0, slack.length);
        return slack;
    }

    // ---------------------------------------------------------------------------

    private static class Filter {

        public int _type;
        public double _lb;
        public double _ub;
        public double[] _weight;
        public CplexIndex[] _var;
        public String _name;
        public double[] _refval;

        Filter(CplexI cpx, int type, double lb, double ub, IloNumVar[] vars, double[] weight, double[] refval, String name) {
            _type = type;
            _lb = lb;
            _ub = ub;
            // With an empty variable array, _var, _weight, _refval and _name all stay null.
            if (vars.length != 0) {
                _var = new CplexIndex[vars.length];
                for (int i = 0; i < vars.length; i++) {
                    _var[i] = ((CpxNumVar) vars[i]).getVarIndex();
                }
                // Copies are taken so later changes to the caller's arrays do not alter the
                // filter.
                if (weight != null)
                    _weight = weight.clone();
                if (refval != null)
                    _refval = refval.clone();
                _name = name;
            }
        }

        Filter(CplexI cpx, int type, double lb, double ub, int[] vars, double[] weight, double[] refval, String name) {
            _type = type;
            _lb = lb;
            _ub = ub;
            if (vars.length != 0) {
                _var = new CplexIndex[vars.length];
                for (int i = 0; i < vars.length; i++) {
                    // Here vars holds column positions, mapped to their index objects through
                    // _cols.
                    _var[i] = ((CpxNumVar) cpx._cols.getObject(vars[i])).getVarIndex();
                }
                if (weight != null)
                    _weight = weight.clone();
                if (refval != null)
                    _refval = refval.clone();
                _name = name;
            }
        }

    }

    Vector _filter = new Vector();

    // ---------------------------------------------------------------------------

    private final void removeFromFilters(CplexIndex v) {
        int nf = _filter.size();
        for (int i = 0; i < nf; i++) {
            Filter f = (Filter) _filter.elementAt(i);
            int k;
            for (k = 0; k < f._var.length; k++) {
                // Matches by identity and removes only the first occurrence in each filter,
                // keeping the order of the rest.
                if (f._var[k] == v) {
                    CplexIndex[] newVar = new CplexIndex[f._var.length - 1];
                    System.arraycopy(f._var, 0, newVar, 0, k);
                    System.arraycopy(f._var, k + 1, newVar, k, newVar.length - k);
                    f._var = newVar;
                    if (f._weight != null) {
                        double[] newWeight = new double[f._weight.length - 1];
                        System.arraycopy(f._weight, 0, newWeight, 0, k);
                        System.arraycopy(f._weight, k + 1, newWeight, k, newWeight.length - k);
                        f._weight = newWeight;
                    }
                    if (f._refval != null) {
                        double[] newRefval = new double[f._refval.length - 1];
                        System.arraycopy(f._refval, 0, newRefval, 0, k);
                        System.arraycopy(f._refval, k + 1, newRefval, k, newRefval.length - k);
                        f._refval = newRefval;
                    }
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    void removeFromFilters(int[] dstat) {
        int nf = _filter.size();
        for (int i = 0; i < nf; i++) {
            Filter f = (Filter) _filter.elementAt(i);
            int nv = f._var.length;
            // Deleted entries are swapped with the last live one, so order is not kept. Walking
            // backwards means the swapped-in entry was already checked. Example: [a,b,c,d] with b
            // and d deleted becomes [a,c].
            for (int k = nv - 1; k >= 0; k--) {
                // dstat is indexed by column index; any nonzero entry marks that column as
                // deleted.
                if (dstat[f._var[k].getIndex()] != 0) {
                    nv--;
                    f._var[k] = f._var[nv];
                    // Weights and reference values move with their variable so positions stay
                    // aligned.
                    if (f._weight != null)
                        f._weight[k] = f._weight[nv];
                    if (f._refval != null)
                        f._refval[k] = f._refval[nv];
                }
            }
            if (nv != f._var.length) {
                CplexIndex[] newVar = new CplexIndex[nv];
                System.arraycopy(f._var, 0, newVar, 0, nv);
                f._var = newVar;
                if (f._weight != null) {
                    double[] newWeight = new double[nv];
                    System.arraycopy(f._weight, 0, newWeight, 0, nv);
                    f._weight = newWeight;
                }
                if (f._refval != null) {
                    double[] newRefval = new double[nv];
                    System.arraycopy(f._refval, 0, newRefval, 0, nv);
                    f._refval = newRefval;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------

    public void delFilter(IloCplex.FilterIndex fi) throws IloException {
        _filter.remove(fi.getIndex());
        _filters.deleteIndices(fi, fi);
        // All filters are removed from the problem, so the next flushFilters re-adds every
        // remaining one from position 0.
        delFiltersFromLP();
    }

    public void delFilters() throws IloException {
        _filter.removeAllElements();
        _filters.clear();
        delFiltersFromLP();
    }

    private final void delFiltersFromLP() throws IloException {
        int nf = CPXgetsolnpoolnumfilters(_env, _lp);
        if (nf != 0)
            CALL(CPXdelsolnpoolfilters(_env, _lp, 0, nf - 1));
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex[] readFilters(String fileName) throws IloException {
        delFiltersFromLP();
        _filters.clear();
        CALL(CPXreadcopysolnpoolfilters(_env, _lp, getBytes(fileName)));
        int nf = CPXgetsolnpoolnumfilters(_env, _lp);
        IloCplex.FilterIndex[] ff = new IloCplex.FilterIndex[nf];
        for (int i = 0; i < nf; i++) {
            int[] span = { 0 };
            // The first call passes zero capacity to learn the size; status 1207 is accepted
            // alongside success, and its error message is cleared below.
            int stat = CPXEgetsolnpoolfilter(_env, _lp, null, null, null, null, null, null, null, 0, span, i);
            if (stat != 0 && stat != 1207)
                CALL(stat); // throw the exception for anything not expected

            // clear that last error message
            clearErrorMessage();

            // The size comes back negated and is flipped before it is used as an array length.
            span[0] = -span[0];
            int[] type = { 0 };
            double[] lo = { 0 };
            double[] up = { 0 };
            int[] var = new int[span[0]];
            double[] wei = new double[span[0]];
            double[] ref = new double[span[0]];
            int[] pspan = { 0 };
            CALL(CPXEgetsolnpoolfilter(_env, _lp, type, lo, up, null,
                    var, wei, ref, span[0], pspan, i));
            int[] size = { 0 };
            _filter.add(new Filter(this, type[0], lo[0], up[0],
                    var, wei, ref,
                    CPXgetsolnpoolfiltername(_env, _lp, i, size)));
            ff[i] = (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(i), null);
        }
        return ff;
    }

    // ---------------------------------------------------------------------------

    private final void flushFilters() throws IloException {
        int ff = _filter.size();
        // The first cf entries of _filter are taken to match the filters already in the problem;
        // only later entries are added.
        int cf = CPXgetsolnpoolnumfilters(_env, _lp);
        if (ff > cf) {
            // Sized to the column count and reused; only the first f._var.length entries are
            // meaningful for each filter.
            int[] vi = new int[getNcols()];
            for (int i = cf; i < ff; i++) {
                Filter f = (Filter) _filter.elementAt(i);
                for (int j = 0; j < f._var.length; j++)
                    vi[j] = f._var[j].getIndex();
                // type 1 is a diversity filter, anything else a range filter
                if (f._type == 1)
                    CALL(CPXaddsolnpooldivfilter(_env, _lp, f._lb, f._ub, f._var.length, vi,
                            f._weight, f._refval, f._name));
                else
                    CALL(CPXaddsolnpoolrngfilter(_env, _lp, f._lb, f._ub, f._var.length, vi,
                            f._weight, f._name));
            }
        }
    }

    // ---------------------------------------------------------------------------

    public void writeFilters(String fileName) throws IloException {
        // Names and pending filters are pushed first so the file reflects the Java-side state.
        flushNames();
        flushFilters();
        CALL(CPXfltwrite(_env, _lp, getBytes(fileName)));
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex addDiversityFilter(double lower, double upper, IloNumVar[] vars,
            double[] coefs, double[] refval, String name) {
        // Filters are only recorded here and reach the problem at the next flushFilters. The new
        // index number is the count before this add.
        _filter.add(new Filter(this, 1, lower, upper, vars, coefs, refval, name));
        return (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(_filters.getNum()), null);
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex getFilterIndex(String name) throws IloException {
        int nf = _filter.size();
        for (int i = 0; i < nf; i++) {
            String fn = ((Filter) _filter.elementAt(i))._name;
            // A null name throws here; filters stored with a null name never match.
            if (name.equals(fn))
                return (IloCplex.FilterIndex) _filters.getIndex(i);
        }
        throw new CpxException(-1, "unknown filter name");
    }

    // ---------------------------------------------------------------------------

    public int getNfilters() {
        return _filter.size();
    }

    // ---------------------------------------------------------------------------

    public double getFilterLowerBound(IloCplex.FilterIndex fi) {
        return ((Filter) _filter.elementAt(fi.getIndex()))._lb;
    }

    // ---------------------------------------------------------------------------

    public double getFilterUpperBound(IloCplex.FilterIndex fi) {
        return ((Filter) _filter.elementAt(fi.getIndex()))._ub;
    }

    // ---------------------------------------------------------------------------

    public int getFilterType(IloCplex.FilterIndex fi) {
        return ((Filter) _filter.elementAt(fi.getIndex()))._type;
    }

    // ---------------------------------------------------------------------------

    public IloNumVar[] getFilterVars(IloCplex.FilterIndex fi) {
        CplexIndex[] var = ((Filter) _filter.elementAt(fi.getIndex()))._var;
        int n = var.length;
        IloNumVar[] vars = new IloNumVar[n];
        for (int i = 0; i < n; i++)
            vars[i] = (IloNumVar) _cols.getObject(var[i]);
        return vars;
    }

    // ---------------------------------------------------------------------------

    public double[] getFilterWeights(IloCplex.FilterIndex fi) {
        // Returns a copy so callers cannot alter the stored weights.
        return (double[]) ((Filter) _filter.elementAt(fi.getIndex()))._weight.clone();
    }

    // ---------------------------------------------------------------------------

    public double[] getFilterRefVals(IloCplex.FilterIndex fi) {
        // Returns a copy so callers cannot alter the stored reference values.
        return (double[]) ((Filter) _filter.elementAt(fi.getIndex()))._refval.clone();
    }

    // ---------------------------------------------------------------------------

    public IloCplex.FilterIndex addRangeFilter(double lower, double upper,
            IloNumVar[] vars, double[] coefs, String name) {
        // Type 2 marks a range filter; no reference values are kept for it.
        _filter.add(new Filter(this, 2, lower, upper, vars, coefs, null, name));
        return (IloCplex.FilterIndex) _filters.addIndex(new IloCplex.FilterIndex(_filters.getNum()), null);
    }

    // ---------------------------------------------------------------------------

    public double getCplexTime() throws IloException {
        double[] val = new double[1];
        CALL(CPXgettime(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public double getDetTime() throws IloException {
        double[] val = new double[1];
        CALL(CPXgetdettime(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public int getNumCores() throws IloException {
        int[] val = new int[1];
        CALL(CPXgetnumcores(_env, val));
        return val[0];
    }

    // ---------------------------------------------------------------------------

    public static class AborterI {

        boolean _isended = false;
        Vector _cplexList = new Vector();
        long _p;

        /**
         * The shared initializer must exist before the native int is allocated.
         */
        public AborterI() {
            CplexI.init_cpxinit();
            _p = Cplex.newNativeInt();
        }

        // ---------------------------------------------------------------------------

        void registerCplexI(CplexI cpx) {
            _cplexList.add(cpx);
        }

        // ---------------------------------------------------------------------------

        void unregisterCplexI(CplexI cpx) {
            _cplexList.remove(cpx);
        }

        // ---------------------------------------------------------------------------

        @Override
        protected void finalize() throws IloException {
            end();
        }

        // ---------------------------------------------------------------------------

        public void abort() {
            // Every environment registered through use() watches this same native int, so one call
            // signals all of them.
            Cplex.setNativeInt(_p, 1);
        }

        // ---------------------------------------------------------------------------

        public void clear() {
            Cplex.setNativeInt(_p, 0);
        }

        // ---------------------------------------------------------------------------

        public boolean isAborted() {
            return Cplex.getNativeInt(_p) != 0;
        }

        // ---------------------------------------------------------------------------

        public void end() throws IloException {
            // Safe to call twice, for example from end() and then finalize(); the native int is
            // freed only once.
            if (_isended)
                return;
            _isended = true;
            // remove() unregisters this aborter from the list, so taking element 0 each time
            // drains it and the loop ends.
            while (_cplexList.size() > 0)
                ((CplexI) _cplexList.elementAt(0)).remove(this);
            Cplex.deleteNativeInt(_p);
        }

    }

    // ---------------------------------------------------------------------------

    private AborterI _abort = null;

    public void use(AborterI abort) throws IloException {
        // An instance holds at most one aborter; the previous one is detached first.
        if (_abort != null)
            remove(_abort);
        CALL(CPXsetterminate(_env, abort._p));
        abort.registerCplexI(this);
        _abort = abort;
    }

    // ---------------------------------------------------------------------------

    public void remove(AborterI abort) throws IloException {
        // Only the current aborter clears the terminate setting, and only while the environment is
        // still open.
        if (_abort == abort) {
            if (_env != 0) {
                CALL(CPXsetterminate(_env, 0L));
            }
            _abort = null;
        }
        // Unregistration happens even when abort is not the current one.
        if (abort != null)
            abort.unregisterCplexI(this);
    }

    // ---------------------------------------------------------------------------

    public AborterI getAborter() {
        return _abort;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineMIPStartConflictHandle refineMIPStartConflict(int mipstart,
                                                        IloConstraint[] cons,
                                                        double[] pre,
                                                        int start,
                                                        int numcons,
                                                        boolean async) throws IloException {
        // If starting or a synchronous stop fails, the handle is finalized before the exception is
        // passed on. A synchronous call returns a stopped handle, an asynchronous one a running
        // handle.
        RefineMIPStartConflictHandle h = new RefineMIPStartConflictHandle(this, async);
        try {
            h.start(mipstart, cons, pre, start, numcons);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineConflictHandle refineConflict(IloConstraint[] cons,
            double[] pre,
            int start,
            int numcons,
            boolean async) throws IloException {
        RefineConflictHandle h = new RefineConflictHandle(this, async);
        try {
            h.start(cons, pre, start, numcons);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }

    // ---------------------------------------------------------------------------

    IloCplex.RefineConflictHandle refineConflict(IloConstraint[] cons, double[] pre,
            boolean async) throws IloException {
        // Preferences are matched to constraints by position, so both arrays must have the same
        // length.
        if (cons.length != pre.length)
            throw new IloException("IloCplex.refineConflict : constraint and preference arrays must have the same size.");
        return refineConflict(cons, pre, 0, cons.length, async);
    }

    // ---------------------------------------------------------------------------

    IloCplex.FeasOptHandle feasOpt(IloConstraint[] cons, double[] pre, boolean async) throws IloException {
        // If starting or a synchronous stop fails, the handle is finalized before the exception is
        // passed on.
        FeasoptExtHandle h = new FeasoptExtHandle(this, async);
        try {
            h.start(cons, pre);
            if (!async)
                h.stop();
        } catch (IloException eek) {
            h.finit();
            throw eek;
        }
        return h;
    }

}
