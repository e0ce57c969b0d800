package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloRange;
import java.util.Vector;

public class CplexI extends Cplex {

    long _env;
    long _lp;
    int _status;
    private IndexManager[] _gcs;
    private IndexManager _rows;
    private IndexManager _qcs;
    private IndexManager _soss;
    private IndexManager _cols;
    private IndexManager _filters;

    private CpxOrder _ord;

    Vector _filter = new Vector<>();

    void setObjective(IloObjectiveSense sense, int nlin, CplexIndex[] linIndex, double[] linVal, int nquad,
            double[] quadVal, CplexIndex[] quadRow, CplexIndex[] quadCol, double constant) throws IloException {
        origProbType();
        invalidate();
        setSense(sense.getValue());
        double[] obj = new double[getNcols()];
        for (int i = 0; i < nlin; i++) {
            // Duplicate columns in linIndex are summed, not overwritten; obj must be sized to the
            // current column count.
            obj[linIndex[i]._index] += linVal[i];
        }
        _setObjective(obj, constant);
        if (nquad > 0) {
            int[] qrow = new int[nquad];
            int[] qcol = new int[nquad];
            for (int i = 0; i < nquad; i++) {
                int r = quadRow[i]._index;
                int c = quadCol[i]._index;
                // store each quadratic term with the smaller index first
                if (r <= c) {
                    qrow[i] = r;
                    qcol[i] = c;
                } else {
                    qrow[i] = c;
                    qcol[i] = r;
                }
            }
            // quadVal is cloned before being handed over.
            _setQ(nquad, quadVal.clone(), qrow, qcol);
        } else {
            // no quadratic objective terms: drop back to the matching non-quadratic problem type
            switch (CPXgetprobtype(_env, _lp)) {
                case 1:
                    break;
                case 7:
                    CALL(CPXchgprobtype(_env, _lp, 1));
                    break;
                case 10:
                case 11:
                    _setQ(0, null, null, null);
                    break;
                default:
                    CALL(CPXchgprobtype(_env, _lp, 0));
                    break;
            }
        }
    }

    public final double objFromX(double[] x) {
        return CPXEobjfromx(_lp, x);
    }

    public final int getNcols() {
        return _cols.getNum();
    }

    public final int getNrows() {
        return _rows.getNum();
    }

    public final int getNQCs() {
        return _qcs.getNum();
    }

    public final int getNSOSs() {
        return _soss.getNum();
    }

    public final int getNGCs(int gccat) {
        return _gcs[gccat].getNum();
    }

    CpxNumVar getVariable(int i) {
        return (CpxNumVar) _cols.getObject(i);
    }

    CpxRange getRange(int i) {
        return (CpxRange) _rows.getObject(i);
    }

    public void setLBs(CplexIndex[] index, double[] lb) throws IloException {
        int len = index.length;
        int[] idx = new int[len];
        double[] val = new double[len];
        for (int i = 0; i < index.length; i++) {
            idx[i] = index[i]._index;
            // Lower bounds at or below -1E20 are clamped to -1E20, so -Double.MAX_VALUE is sent as
            // -1E20; lb needs at least index.length entries.
            if (lb[i] <= -1E20) {
                val[i] = -1E20;
            } else
                val[i] = lb[i];
        }
        _setLbs(idx, val);
    }

    public void setLB(CplexIndex index, double lb) throws IloException {
        double val;
        if (lb <= -1E20) val = -1E20;
        else
            val = lb;
        _setLb(index._index, val);
    }

    public void setUB(CplexIndex index, double ub) throws IloException {
        double val;
        // Only bounds strictly above 1E20 are clamped; exactly 1E20 passes through unchanged,
        // which gives the same value.
        if (ub > 1E20) val = 1E20;
        else
            val = ub;
        _setUb(index._index, val);
    }

    public void setType(CplexIndex index, byte t) throws IloException {
        _setType(index._index, t);
    }

    public void setTypes(CplexIndex[] index, byte[] t) throws IloException {
        int[] idx = new int[index.length];
        for (int i = 0; i < index.length; i++) {
            idx[i] = index[i]._index;
        }
        _setTypes(idx, t);
    }

    public CplexIndex addQC(CpxRange r, double lb, double ub, int nzLin, double[] valLin, int[] index,
            int nzQuad, double[] valQuad, int[] quadi, int[] quadj, String name) throws IloException {
        // The new index is the count taken before the add, so indices stay 0..n-1 in insertion
        // order.
        int i = getNQCs();
        int rowSense;
        double rhs;
        // The lower bound is tested first, so a constraint open on both sides becomes 'L' with rhs
        // = ub. lb = -1E30, ub = 5 gives 'L', rhs 5; lb = ub = 2 gives 'E'.
        if (lb <= -1E20) {
            rhs = ub;
            rowSense = 'L';
        } else if (ub >= 1E20) {
            rhs = lb;
            rowSense = 'G';
        } else if (lb == ub) {
            rhs = lb;
            rowSense = 'E';
        } else {
            rhs = lb;
            rowSense = 'R';
        }
        origProbType();
        invalidate();
        CALL(CPXaddqconstr(_env, _lp, nzLin, nzQuad, rhs, rowSense, index, valLin,
                 quadi, quadj, valQuad, name));
        return _qcs.addIndex(new CplexIndex(i), r);
    }

    public CplexIndex addRow(CpxRange r, double lb, double ub, int nz, int[] index, double[] value, String name)
            throws IloException {
        int i = getNrows();
        String[] name_ = new String[] { name };
        tmplb[0] = lb;
        tmpub[0] = ub;
        // tmplen acts as a begin/end pair for one row: entries 0 to nz of index and value. The
        // scratch arrays are shared with addSOS, so these calls must not overlap.
        tmplen[0] = 0;
        tmplen[1] = nz;
        _addRows(1, tmplb, tmpub, tmplen, index, value, name_);
        return _rows.addIndex(new CplexIndex(i), r);
    }

    public CplexIndex[] addRows(int num, CpxRange[] r, double[] lb, double[] ub, int[] range,
            CplexIndex[] index, double[] value, String[] names) throws IloException {
        int i = getNrows();
        // range has num + 1 entries; range[num] is the total nonzero count across all new rows.
        int nz = range[num];
        int[] idx = new int[nz];
        for (int k = 0; k < nz; k++) {
            idx[k] = index[k]._index;
        }
        _addRows(num, lb, ub, range, idx, value, names);
        CplexIndex[] indices = new CplexIndex[num];
        // New rows get consecutive indices starting at the row count taken before the add.
        for (int k = 0; k < num; k++) {
            indices[k] = _rows.addIndex(new CplexIndex(i++), r[k]);
        }
        return indices;
    }

    void addCuts(IloRange[] c, int offset, int num, int purgable) throws IloException {
        double[] lb = new double[num];
        double[] ub = new double[num];

        int[] len = new int[num + 1];
        CpxObjective[] cpxobj = new CpxObjective[num];
        CpxQextractor[] extr = new CpxQextractor[num];
        String[] name = new String[num];
        for (int i = 0; i < num; i++) {
            CpxRange r = (CpxRange) c[i + offset];
            lb[i] = r.getLB();
            ub[i] = r.getUB();
            cpxobj[i] = new CpxObjective(IloObjectiveSense.Minimize, null, null);
            extr[i] = new CpxQextractor(cpxobj[i]);
            name[i] = r.getName();
            // Only the linear part collected by the extractor is passed to _addCuts.
            r.getCpxExpr().accept(extr[i]);
            // len holds prefix offsets: cuts with 3 and 2 linear terms give len = {0, 3, 5} and nz
            // = 5.
            len[i + 1] = len[i] + cpxobj[i]._expr.getLinearNum();
        }

        int nz = len[num];
        int[] idx = new int[nz];
        double[] val = new double[nz];

        for (int i = 0; i < num; i++) {
            int s = cpxobj[i]._expr.getLinearNum();
            int j = len[i];
            System.arraycopy(cpxobj[i]._expr.getLinearVals(), 0, val, j, s);
            CpxNumVar[] vlin = cpxobj[i]._expr.getLinearVars();
            // The indices below are read only after useVars has seen these variables.
            useVars(vlin, 0, s, true);
            for (int k = 0; k < s; k++, j++) {
                idx[j] = vlin[k].getVarIndexValue();
            }
        }
        _addCuts(num, lb, ub, len, idx, val, name, purgable);
    }

    void delCuts(int ofTheseState)

    throws IloException {
        _delCuts(ofTheseState);
    }

    private int tmplen[];
    private double tmplb[];
    private double tmpub[];

    public CplexIndex addSOS(CpxExtractable e, byte type, int zro, int nz, CpxNumVar[] vHC, double[] wHC,
            String name) throws IloException {
        int i = getNSOSs();
        int nzro = nz + zro;
        byte[] t = new byte[] { type };
        String[] n;
        if (name != null) {
            n = new String[] { name };
        } else {
            n = null;
        }
        int[] idx = new int[nzro];
        for (int i1 = zro; i1 < nzro; i1++) {
            idx[i1] = vHC[i1].getVarIndexValue();
        }
        // The set occupies idx and wHC from zro up to nzro; with zro = 2 and nz = 3 that is
        // entries 2 to 4, and slots below zro stay 0. vHC and wHC need at least nzro entries.
        tmplen[0] = zro;
        tmplen[1] = nzro;
        _addSOSs(1, t, tmplen, idx, wHC, n);
        return _soss.addIndex(new CplexIndex(i), e);
    }

    public void deleteGC(CplexIndex i, int gccat) throws IloException {
        // The Java-side index is removed before the native delete.
        _gcs[gccat].deleteIndices(i, i);
        CALL(CPXEdelgconstrs(_env, _lp, gccat, i.getIndex(), i.getIndex()));
    }

    public CplexIndex addIndicator(CpxExtractable e, CplexIndex binowner, int indtype, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        int gc = getNGCs(6);
        int idx[] = null;
        // Unnamed indicators get "IloI" followed by the category count before the add.
        if (name == null) name = "IloI" + gc; //$NON-NLS-1$
        // With nz = 0, idx stays null.
        if (nz > 0) {
            idx = new int[nz];
            for (int i = 0; i < nz; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        int[] ind = new int[] { indtype };
        int[] indval = new int[] { binowner.getValue() };
        int[] compl = new int[] { 0 };
        double[] rh = new double[] { rhs };
        byte[] si = new byte[] { (byte) sense };
        int[] beg = new int[] { 0 };
        String[] name_ = new String[] { name };
        CALL(CPXaddindconstraints(_env, _lp, 1, ind, indval, compl, nz, rh, si, beg, idx, val, name_));
        return _gcs[6].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addIndicator(CpxExtractable e, CplexIndex binowner, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        // The two public overloads differ only in the indtype passed: 3 here, 1 in addImplication.
        return addIndicator(e, binowner, 3, nz, val, var, sense, rhs, name);
    }

    public CplexIndex addImplication(CpxExtractable e, CplexIndex binowner, int nz, double[] val, CpxNumVar[] var,
            char sense, double rhs, String name) throws IloException {
        return addIndicator(e, binowner, 1, nz, val, var, sense, rhs, name);
    }

    public CplexIndex addAbs(CpxExtractable e, CplexIndex rhs, CplexIndex arg, String name) throws IloException {
        int gc = getNGCs(7);
        CALL(CPXEaddabs(_env, _lp, rhs.getValue(), arg.getValue(), name));
        return _gcs[7].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addMin(CpxExtractable e, CplexIndex rhs, double coef, int nz, int[] ivar, double[] dvar,
            CpxNumVar[] var, String name) throws IloException {
        int gc = getNGCs(8);
        int idx[] = null;
        // dim comes from ivar.length, so var must have at least that many entries; nz is passed on
        // separately.
        int dim = ivar.length;
        if (dim > 0) {
            idx = new int[dim];
            for (int i = 0; i < dim; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        // Only a coefficient above 1E20 is clamped here, while addMax clamps one below -1E20.
        double ncoef = (coef > 1E20) ? 1E20 : coef;
        CALL(CPXEaddminexpr(_env, _lp, rhs.getValue(), ncoef, nz, dim, ivar, idx, dvar, name));
        return _gcs[8].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addMax(CpxExtractable e, CplexIndex rhs, double coef, int nz, int[] ivar, double[] dvar,
            CpxNumVar[] var, String name) throws IloException {
        int gc = getNGCs(9);
        int idx[] = null;
        int dim = ivar.length;
        if (dim > 0) {
            idx = new int[dim];
            for (int i = 0; i < dim; i++)
                idx[i] = var[i].getVarIndexValue();
        }
        double ncoef = (coef < -1E20) ? (-1E20) : coef;
        CALL(CPXEaddmaxexpr(_env, _lp, rhs.getValue(), ncoef, nz, dim, ivar, idx, dvar, name));
        return _gcs[9].addIndex(new CplexIndex(gc), e);
    }

    public CplexIndex addPWL(CpxExtractable e, CplexIndex rhs, double[] x, double[] y, double previousSlope, double nextSlope,
            CplexIndex arg, String name) throws IloException {
        // Shares category 7 with addAbs, so piecewise-linear and absolute-value constraints draw
        // from one index sequence.
        int gc = getNGCs(7);
        CALL(CPXEaddpwl(_env, _lp, rhs.getValue(), x.length, x, y.length, y, previousSlope, nextSlope, arg.getValue(), name));
        return _gcs[7].addIndex(new CplexIndex(gc), e);
    }

    public void setLHS(CplexIndex index, double lhs) throws IloException {
        double val;
        if (lhs <= -1E20) val = -1E20;
        else
            val = lhs;
        _setLHS(index._index, val);
    }

    public void setRHS(CplexIndex index, double rhs) throws IloException {
        double val;
        if (rhs >= 1E20) val = 1E20;
        else
            val = rhs;
        _setRHS(index._index, val);
    }

    public void setLRHS(CplexIndex index, double lhs, double rhs) throws IloException {
        double vl;
        if (lhs <= -1E20) vl = -1E20;
        else
            vl = lhs;
        double vr;
        if (rhs >= 1E20) vr = 1E20;
        else
            vr = rhs;
        _setLRHS(index._index, vl, vr);
    }

    public void addNZs(int[] rowidx, int[] colidx, double[] val, int nz) throws IloException {
        _addNZs(nz, rowidx, colidx, val);
    }

    public void addNZ(CplexIndex rowidx, CplexIndex colidx, double val) throws IloException {
        double[] aval = new double[1];
        int[] arowidx = new int[1];
        int[] acolidx = new int[1];
        arowidx[0] = rowidx._index;
        acolidx[0] = colidx._index;
        aval[0] = val;
        _addNZs(1, arowidx, acolidx, aval);
    }

    public void delColumn(CplexIndex c) throws IloException {
        flushNames();
        _cols.deleteIndices(c, c);
        _ord.deleteColumn(c);
        removeFromFilters(c);
        _delColumns(c.getValue(), c.getValue());
    }

    public void delColumns(CpxNumVar[] c, int low, int num) throws IloException {
        flushNames();
        // del is a 0/1 mask over all columns; a duplicate entry just sets the same flag twice.
        int[] del = new int[getNcols()];
        int high = low + num;
        for (int i = low; i < high; i++) {
            // Null variables, variables with no index and variables with a negative index are
            // skipped rather than failing.
            if (c[i] == null) continue;
            if (c[i].getVarIndex() == null) {
                continue;
            }
            if (c[i].getVarIndexValue() < 0) {
                continue;
            }
            del[c[i].getVarIndexValue()] = 1;
            // The variable is detached here so it no longer points at a column that is about to
            // go.
            c[i].setIndex(null, null);
        }
        // The Java-side managers, the order and the filters are updated before the native delete,
        // in the same order as delColumn.
        _cols.deleteIndices(del);
        _ord.deleteColumns(del);
        removeFromFilters(del);
        _delColumns(del);
    }

    public void delRows(CplexIndex r) throws IloException {
        flushNames();
        _rows.deleteIndices(r._index, r._index);
        _delRows(r._index, r._index);
    }

    public void delRows(CplexIndex[] r, int low, int num) throws IloException {
        flushNames();
        int high = low + num;
        int[] del = new int[getNrows()];
        // Unlike delColumns, no entry is skipped, so every r[i] in the range must hold a valid row
        // index.
        for (int i = low; i < high; i++) del[r[i].getValue()] = 1;
        _rows.deleteIndices(del);
        _delRows(del);
    }

    public void delRows(CpxRange[] r, int low, int num) throws IloException {
        flushNames();
        int high = low + num;
        int[] del = new int[getNrows()];
        for (int i = low; i < high; i++) del[r[i].getIndexValue()] = 1;
        _rows.deleteIndices(del);
        _delRows(del);
    }

    public void delQC(CplexIndex q) throws IloException {
        invalidate();
        _qcs.deleteIndices(q._index, q._index);
        _delQCs(q._index, q._index);
        // without quadratic constraints the problem falls back to a non-QC type
        if (getNQCs() <= 0) {
            if (isMIP()) {
                int arg = (isQO())? 7 : 1;
                CALL(CPXchgprobtype(_env, _lp, arg));
            } else {
                int arg = (isQO())? 5 : 0;
                CALL(CPXchgprobtype(_env, _lp, arg));
            }
        }
    }

    public void delSOSs(CplexIndex[] s, int low, int num)

    throws IloException {
        int[] del = new int[getNSOSs()];
        int high = num + low;
        for (int i = low; i < high; i++) {
            // Entries with a negative index are skipped; duplicates only set the same flag.
            if (s[i]._index < 0) {
                continue;
            }
            del[(s[i])._index] = 1;
        }
        _soss.deleteIndices(del);
        _delSOSs(del);
    }

    void clearModel()

    throws IloException {
        int size = _cols.getNum();

        // Each variable's index is dropped while _cols can still reach the variables; after
        // _cols.clear() they could no longer be found.
        for (int i = 0; i < size; i++) {
            CpxNumVar var = (CpxNumVar) _cols.getObject(i);
            var._varIndex = null;
        }
        _clearModel();
        _soss.clear();
        _rows.clear();
        _qcs.clear();
        _cols.clear();
        _filter.clear();
        _filters.clear();
        _ord.clear();
        _status = 0;
    }

    void endModel() throws IloException {
        _clearModel();
        // _gcs holds ten categories, so gccat passed to getNGCs, deleteGC and the add methods must
        // be 0 to 9.
        for (int k = 0; k < 10; k++) _gcs[k] = new IndexManager();
        // _rows, _qcs and _soss are the same managers as _gcs[3], _gcs[4] and _gcs[5], so
        // getNrows() and getNGCs(3) read one count; they must be reassigned whenever the _gcs
        // entries are replaced.
        _rows = _gcs[3];
        _qcs = _gcs[4];
        _soss = _gcs[5];
        _cols = new IndexManager();
        _filter = new Vector();
        _filters = new IndexManager();
        _ord = new CpxOrder();
    }

    public void setNZ(CplexIndex row, CplexIndex col, double val) throws IloException {
        _setNZ(row._index, col._index, val);
    }

    void setNZs(int[] row, int[] col, double[] val, int nz)

    throws IloException {
        _setNZs(nz, row, col, val);
    }

    public void setNZs(CplexIndex[] row, CplexIndex[] col, double[] val, int start, int nz)

    throws IloException {
        int[] rindex = new int[nz];
        int[] cindex = new int[nz];
        for (int i = 0; i < nz; i++) {
            rindex[i] = row[i + start]._index;
            cindex[i] = col[i + start]._index;
        }
        // Index arrays are rebuilt from position 0, so values starting at start are copied to
        // match; start = 3, nz = 2 sends val[3] and val[4].
        if (start == 0) {
            _setNZs(nz, rindex, cindex, val);
        } else {
            double[] tmpval = new double[nz];
            System.arraycopy(val, start, tmpval, 0, nz);
            _setNZs(nz, rindex, cindex, tmpval);
        }
    }

    public void setObjCoef(CplexIndex i, double coef) throws IloException {
        _setObjCoef(i._index, coef);
    }

    public void setObjQCoef(CplexIndex icol, CplexIndex jcol, double coef) throws IloException {
        _setObjQCoef(icol._index, jcol._index, coef);
    }

    public void setObjCoefs(CplexIndex[] i, double[] coef, int start, int nz) throws IloException {
        int[] indcol = new int[nz];
        for (int ilz = 0; ilz < nz; ilz++)
            indcol[ilz] = (i[ilz + start]).getIndex();
        // Same alignment as setNZs: coef is copied when start is positive so it lines up with
        // indcol.
        if (start > 0) {
            double[] tmpval = new double[nz];
            System.arraycopy(coef, start, tmpval, 0, nz);
            _setObjCoefs(nz, indcol, tmpval);
        } else
            _setObjCoefs(nz, indcol, coef);
    }

    CpxNumVar[] getVars(int[] _index, int off, int len) {
        CpxNumVar[] vars = new CpxNumVar[len];
        for (int i = 0; i < len; i++) {
            vars[i] = (CpxNumVar) _cols.getObject(_index[i + off]);
        }
        return vars;
    }

    public void getQC(CpxRange j, double[] alb, double[] aub, int[][] linqcs1, double[][] linqcs2, int[][] quadqcs1,
            int[][] quadqcs2, double[][] quadqcs3) throws IloException {
        getQC(j.getIndexValue(), alb, aub, linqcs1, linqcs2, quadqcs1, quadqcs2, quadqcs3);
    }

    public void getQC(final int j, double[] alb, double[] aub, int[][] linqcs1, double[][] linqcs2,
            int[][] quadqcs1, int[][] quadqcs2, double[][] quadqcs3) throws IloException {
        int nz = 0;
        int nzquad = 0;
        int[] aNumZ = new int[] { 0 };
        int[] aNumQZ = new int[] { 0 };
        int[] surplusLinear = new int[] { 0 };
        int[] surplusQuadr = new int[] { 0 };
        double[] arhs = new double[] { 0 };
        byte[] asense = new byte[] { 0 };
        // first call with empty buffers only queries the required sizes
        int status = CPXgetqconstr(_env, _lp, aNumZ, aNumQZ, arhs,
                asense, null, null, nz, surplusLinear, null, null, null, nzquad, surplusQuadr, j);
        // 1207: negative surplus, expected when the buffers are too small
        if (status != 0 && status != 1207) {
            CALL(status);
        }
        // The size query can end with the expected 1207 status, so the error message it leaves is
        // cleared before the real read.
        clearErrorMessage();
        if ((linqcs1 != null) || (linqcs2 != null) || (quadqcs1 != null) || (quadqcs2 != null)
                || (quadqcs3 != null)) {
            int[] cplusqcs1 = null;
            int[] aQRowIndex = null;
            int[] aQColIndex = null;
            double[] aLinCoef = null;
            double[] aQuadCoef = null;
            nz = -surplusLinear[0];
            nzquad = -surplusQuadr[0];
            if (nz > 0 && linqcs1 != null && linqcs2 != null) {
                cplusqcs1 = linqcs1[0] = new int[nz];
                aLinCoef = linqcs2[0] = new double[nz];
            }
            // Quadratic buffers are only allocated when all three output holders are given and the
            // count is positive.
            if (nzquad > 0 && quadqcs1 != null && quadqcs2 != null && quadqcs3 != null) {
                aQRowIndex = quadqcs1[0] = new int[nzquad];
                aQColIndex = quadqcs2[0] = new int[nzquad];
                aQuadCoef = quadqcs3[0] = new double[nzquad];
            }
            CALL(CPXgetqconstr(_env, _lp, aNumZ, aNumQZ, arhs,
                    asense, cplusqcs1, aLinCoef, nz, surplusLinear,
                    aQRowIndex,
                    aQColIndex,
                    aQuadCoef, nzquad, surplusQuadr, j));
        }
        // Open sides are reported as ±Double.MAX_VALUE here, not ±1E20; any sense other than 'L'
        // or 'G', including 'E', sets both bounds to rhs.
        if (asense[0] == 'L') {
            if (alb != null) alb[0] = -Double.MAX_VALUE;
            if (aub != null) aub[0] = arhs[0];
        } else if (asense[0] == 'G') {
            if (alb != null) alb[0] = arhs[0];
            if (aub != null) aub[0] = Double.MAX_VALUE;
        } else {
            if (alb != null) alb[0] = arhs[0];
            if (aub != null) aub[0] = arhs[0];
        }
    }

}
