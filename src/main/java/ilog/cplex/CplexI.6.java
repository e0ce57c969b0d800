package ilog.cplex;
import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

public class CplexI extends Cplex {

    private final CpxAsyncTab asynctab;
    long _env;
    long _lp;

    private IndexManager _cols;

    public double[] getX(int first, int last)
        throws IloException
    {
        // This reads the cached solution, not the solver. The range is inclusive, so first 2 and
        // last 4 copy 3 values.
        double[] x = getXcache();
        double[] ret = new double[(last-first+1)];
        java.lang.System.arraycopy(x, first, ret, 0, last-first+1);
        return ret;
    }
    public double[] getPi(int first, int last)
        throws IloException
    {
        // The range is inclusive. first equal to last+1 gives an empty array, and a smaller last
        // throws NegativeArraySizeException.
        double[] ret = new double[(last-first+1)];
        _getPi(first, last, ret);
        return ret;
    }
    public double[] getRowInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getRowInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getQCInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getQCInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getIndInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getIndInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getSOSInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getSOSInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getColInfeasibilities(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getColInfeasibilities(first, last, ret);
        return ret;
    }
    public double[] getInfeasibilities(IloConstraint[] cts, int st, int len)
        throws IloException
    {
        double[] ret = new double[len];
        double[] sub;
        int i, j, n;
        int[] ind;
        // Row infeasibilities for all rows are read once before the loop, so each type 3 member
        // costs only an array lookup.
        double[] row = getRowInfeasibilities(0, getNrows()-1);
        IntArray ia;
        ByteArray ba;

        for (i = 0; i < len; i++) {
            ia = new IntArray();
            ba = new ByteArray();
            fillGroup(cts[i + st], ia, ba);
            n = ia.getSize();
            ind = ia.getArray();

            ret[i] = 0;
            sub = new double[1];
            sub[0] = 0;

            for (j = 0; j < n; j++) {
                // fillGroup expands the constraint into (index, type) pairs. Types 1 and 2 read a
                // column, 3 a row, 4 the QC, 5 the SOS and 6 the indicator infeasibility.
                if ((ba.getArray()[j] == 1) ||
                    (ba.getArray()[j] == 2)) {
                    sub = getColInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 3) {
                    sub[0] = row[ind[j]];
                }
                else if (ba.getArray()[j] == 4) {
                    sub = getQCInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 5) {
                    sub = getSOSInfeasibilities(ind[j], ind[j]);
                }
                else if (ba.getArray()[j] == 6) {
                    sub = getIndInfeasibilities(ind[j], ind[j]);
                }
                // A group with several members reports its largest absolute infeasibility, so
                // members at -0.5 and 0.2 give 0.5. A single member keeps its signed value, and a
                // group with no members leaves 0.
                if (n > 1) {
                    double val = Math.abs(sub[0]);
                    ret[i] = Math.max(val, ret[i]);
                }
                else {
                    ret[i] = sub[0];
                }
            }
        }
        return ret;
    }
    public double[] getReducedCosts(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getReducedCosts(first, last, ret);
        return ret;
    }
    public double[] getAX(int first, int last)
        throws IloException
    {
        double[] ret = new double[(last-first+1)];
        _getAX(first, last, ret);
        return ret;
    }

    public IloCplex.BasisStatus getColumnBasis(CplexIndex var)
        throws IloException
    {
        // The full column basis is fetched on every call. Codes 0 to 3 map to statuses, and any
        // other code gives NotABasicStatus.
        int[] base = new int[getNcols()];
        _getBase(base,null);
        switch (base[var.getIndex()]) {
          case 0: return IloCplex.BasisStatus.AtLower;
          case 1: return IloCplex.BasisStatus.Basic;
          case 2: return IloCplex.BasisStatus.AtUpper;
          case 3: return IloCplex.BasisStatus.FreeOrSuperbasic;
          default: return IloCplex.BasisStatus.NotABasicStatus;
        }
    }
    public IloCplex.BasisStatus[] getColumnBasis(CplexIndex ivar[], int st, int len)
        throws IloException
    {
        // The basis is fetched once for the whole batch, and results are written from position 0
        // for ivar[st] onward.
        int[] base = new int[getNcols()];
        _getBase(base,null);
        IloCplex.BasisStatus[] rstat = new IloCplex.BasisStatus[len];
        for (int i = 0; i < len; i++) {
            switch (base[ivar[i + st].getIndex()]) {
              case 0: rstat[i] = IloCplex.BasisStatus.AtLower;
                      break;
              case 1: rstat[i] = IloCplex.BasisStatus.Basic;
                      break;
              case 2: rstat[i] = IloCplex.BasisStatus.AtUpper;
                      break;
              case 3: rstat[i] = IloCplex.BasisStatus.FreeOrSuperbasic;
                      break;
              default: rstat[i] = IloCplex.BasisStatus.NotABasicStatus;
                       break;
            }
        }
        return rstat;
    }
    public IloCplex.BasisStatus getRowBasis(CplexIndex con)
        throws IloException
    {
        // The full row basis is fetched on every call, with the same code mapping as for columns.
        int[] base = new int[getNrows()];
        _getBase(null,base);
        switch (base[con.getIndex()]) {
          case 0: return IloCplex.BasisStatus.AtLower;
          case 1: return IloCplex.BasisStatus.Basic;
          case 2: return IloCplex.BasisStatus.AtUpper;
          case 3: return IloCplex.BasisStatus.FreeOrSuperbasic;
          default: return IloCplex.BasisStatus.NotABasicStatus;
        }
    }
    public IloCplex.BasisStatus[] getRowBasis(CpxRange icon[], int st, int len)
        throws IloException
    {
        // The basis is fetched once for the batch, and results are written from position 0 for
        // icon[st] onward.
        int[] base = new int[getNrows()];
        _getBase(null,base);
        IloCplex.BasisStatus[] cstat = new IloCplex.BasisStatus[len];
        for (int i = 0; i < len; i++) {
            switch (base[icon[i + st].getIndexValue()]) {
                case 0: cstat[i] = IloCplex.BasisStatus.AtLower;
                        break;
                case 1: cstat[i] = IloCplex.BasisStatus.Basic;
                        break;
                case 2: cstat[i] = IloCplex.BasisStatus.AtUpper;
                        break;
                case 3: cstat[i] = IloCplex.BasisStatus.FreeOrSuperbasic;
                        break;
                default: cstat[i] = IloCplex.BasisStatus.NotABasicStatus;
                        break;
            }
        }
        return cstat;
    }

    public void setBasis(CplexIndex[] ivar, IloCplex.BasisStatus[] rstat,
                         int rst, int rlen,
                         CplexIndex[] icon, IloCplex.BasisStatus[] cstat,
                         int cst, int clen
                         )
        throws IloException
    {
        int j;
        int colLen = getNcols();
        int rowLen = getNrows();
        int[] colStatus = new int[colLen];
        int[] rowStatus = new int[rowLen];
        // Without a current basis, start from all rows basic and all columns at lower bound.
        if (CPXgetbase(_env, _lp, colStatus, rowStatus) != 0) {
            for (j = 0; j < rowLen; ++j)
                rowStatus[j] = 1;
            for (j = 0; j < colLen; ++j)
                colStatus[j] = 0;
        }
        // rstat applies to columns and cstat to rows. Listed entries overwrite the fetched or
        // default statuses, unlisted ones keep them, and a later duplicate index wins.
        int end = rst + rlen;
        for (j = rst; j < end; ++j) {
            colStatus[ivar[j].getIndex()] = rstat[j]._stat;
        }
        end = cst + clen;
        for (j = cst; j < end; ++j) {
            rowStatus[icon[j].getIndex()] = cstat[j]._stat;
        }
        _setBase(colStatus, rowStatus);
    }

    void setStart(double[] values, double[] slacks,
                  IloNumVar[] ivar, int st, int len,
                  double[] dvals, double[] rcosts,
                  IloRange[] icon, int cst, int clen
                  )
        throws IloException
    {
        int i;
        int end = st+len;
        // The index arrays are sized end but filled only from st upward. Entries below st stay 0,
        // and the same st and cst offsets are passed along with the arrays.
        int[] ivarIndices = new int[end];
        for (i = st; i < end; i++) {
            ivarIndices[i] = ((CpxNumVar)ivar[i]).getVarIndexValue();
        }
        end = cst+clen;
        int[] iconIndices = new int[end];
        for (i = cst; i < end; i++) {
            iconIndices[i] = ((CpxRange)icon[i]).getIndexValue();
        }
        _copyStart(values, slacks, ivarIndices, st, len,
                   dvals, rcosts, iconIndices, cst,clen);
    }

   
    public int addMIPStart(IloNumVar[] vars, double[] vals,
                           int ist, int ilen, IloCplex.MIPStartEffort effort, String name
                           )
        throws IloException
    {
        // The count is read before the add, so the return value is the number of starts that
        // existed before this one.
        int cnt = getNMIPStarts();
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        // A beg of {0} describes one start whose entries begin at offset 0 of ind and cvals.
        int[] beg = new int[1];
        beg[0] = 0;
        int[] intef = new int[1];
        intef[0] = effort._value;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        if (name != null) {
            String[] msname = new String[1];
            msname[0] = name;
            CALL(CPXaddmipstarts(_env,_lp,1,ilen,beg,ind,cvals,intef,msname));
        }
        else {
            CALL(CPXaddmipstarts(_env,_lp,1,ilen,beg,ind,cvals,intef,null));
        }
        return cnt;
    }

    public void changeMIPStart(int i, IloNumVar[] vars, double[] vals,
                               int ist, int ilen
                               )
        throws IloException
    {
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        int[] beg = new int[1];
        beg[0] = 0;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        int[] sindex = new int[1];
        sindex[0] = i;
        // This overload passes null for the effort, unlike the one below.
        CALL(CPXchgmipstarts(_env, _lp, 1, sindex, ilen,
                             beg, ind, cvals, null));
    }

    public void changeMIPStart(int i, IloNumVar[] vars, double[] vals,
                               int ist, int ilen, IloCplex.MIPStartEffort effort
                               )
        throws IloException
    {
        double[] cvals = new double[ilen];
        int[] ind = new int[ilen];
        int[] beg = new int[1];
        beg[0] = 0;
        int[] intef = new int[1];
        intef[0] = effort._value;
        int[] sindex = new int[1];
        sindex[0] = i;
        int j;
        for (j = 0; j < ilen; j++) {
            ind[j] = ((CpxNumVar)vars[j + ist]).getVarIndexValue();
            cvals[j] = vals[j + ist];
        }
        CALL(CPXchgmipstarts(_env, _lp, 1, sindex, ilen,
                             beg, ind, cvals, intef));
    }

    public void deleteMIPStarts(int sst, int len) 
        throws IloException
    {
        // The inclusive end is clamped to the last existing start. With 5 starts, sst 3 and len
        // 10, last becomes 4.
        int  last = sst + len - 1;
        if (last >= getNMIPStarts())
            last = getNMIPStarts() - 1;
        CALL(CPXdelmipstarts(_env, _lp, sst, last));
    }
    public int getNMIPStarts() 
        throws IloException
    {
        return CPXgetnummipstarts(_env,_lp);
    }

    public String getMIPStartName(int which) 
        throws IloException
    {
        int[] surp = new int[1];
        surp[0] = 0;
        // The which..which range returns exactly one name.
        String[] rn = CPXgetmipstartname(_env,_lp, which, which, surp);
        return rn[0];
    }

    public int getMIPStartIndex(String name)
        throws IloException
    {
        int[] which = new int[1];
        which[0] = 0;
        // which[0] holds the index on return.
        CALL(CPXgetmipstartindex(_env,_lp,name,which));
        return which[0];
    }

    public IloCplex.MIPStartEffort getMIPStart(int which,
                                               CplexIndex[] ivar,double[] vals,boolean[] defined)
        throws IloException
    {
        int[] cnt = new int[1];
        cnt[0] = 0;
        int[] intef = new int[1];
        intef[0] = 0;
        int[] pos = new int[1];
        pos[0] = 0;
        // The first call only queries the needed size, returned as a negative surplus.
        CPXgetmipstarts(_env,_lp,cnt,null,null,null,null,0,pos,which,which);
        
        int[] beg = new int[1];
        beg[0] = 0;
        // -pos[0] is the size reported by the sizing call, so a pos[0] of -3 allocates three
        // entries.
        double[] cvals = new double[-pos[0]];
        int[] ind = new int[-pos[0]];
        int j;
        
        CALL(CPXgetmipstarts(_env,_lp,cnt,beg,ind,cvals,intef,ind.length,pos,which,which));
        int full = getNcols();
        double[] dvals = new double[full];
        boolean[] def = new boolean[full];
        // This builds a dense per-column view. def tells a column the start leaves unset apart
        // from one it sets to 0.
        for (j = 0; j < full; ++j)
            def[j] = false;
        for (j = 0; j < cnt[0]; ++j) {
            dvals[ind[j]] = cvals[j];
            def[ind[j]] = true;
        }
        if (ivar != null) {
            for (j = 0; j < ivar.length; ++j) {
                int vi = ivar[j].getIndex();
                // A negative index or an unset column yields 0 with defined false. vals and
                // defined follow ivar order from position 0, and defined may be null.
                if ((vi < 0) || !def[vi]) {
                    vals[j] = 0;
                    if (defined != null)
                        defined[j] = false;
                }
                else {
                    vals[j] = dvals[vi];
                    if (defined != null) 
                        defined[j] = true;
                }
            }
        }
        // Effort codes 0 to 5 map to the enum, and any other code throws.
        switch (intef[0]) {
          case 0: return IloCplex.MIPStartEffort.Auto;
          case 1: return IloCplex.MIPStartEffort.CheckFeas;
          case 2: return IloCplex.MIPStartEffort.SolveFixed;
          case 3: return IloCplex.MIPStartEffort.SolveMIP;
          case 4: return IloCplex.MIPStartEffort.Repair;
          case 5: return IloCplex.MIPStartEffort.NoCheck;
          default: throw new IloException("Unexpected effort level!");
        }
    }

    /**
     * This holds the parallel column indices and values of one MIP start, sized from the surplus
     * the sizing call reports.
     */
    static class MIPStartInfo {
        public final int[] ind;
        public final double[] val;
        private final int _length;

        public MIPStartInfo(int len) {
            ind = new int[len];
            val = new double[len];
            _length = len;
        }

        public int getLength() {
            return _length;
        }

    }

    MIPStartInfo getMIPStartInfo(int which) 
        throws IloException
    {
        int[] cnt = new int[1];
        cnt[0] = 0;
        int[] pos = new int[1];
        pos[0] = 0;

        // The first call only queries the needed size, returned as a negative surplus.
        CPXgetmipstarts(_env,_lp,cnt,null,null,null,null,0,pos,which,which);
        
        int[] beg = new int[1];
        beg[0] = 0;
        MIPStartInfo info = new MIPStartInfo(-pos[0]);
        CALL(CPXgetmipstarts(_env,_lp,cnt,beg,info.ind,info.val,null,info.getLength(),pos,which,which));
        return info;
    }

    public IloNumVar[] getMIPStartVars(int which) 
        throws IloException 
    {
        MIPStartInfo info = getMIPStartInfo(which);
        IloNumVar[] vars = new IloNumVar[info.getLength()];
        int  j;
        for (j = 0; j < info.getLength(); ++j)
            vars[j] = (IloNumVar) _cols.getObject(info.ind[j]);
        return vars;
    }

    public double[] getMIPStartValues(int which) 
        throws IloException 
    {
        MIPStartInfo info = getMIPStartInfo(which);
        // info is built for this call, so its value array is returned as is.
        return info.val;
    }

    public void getRangeSA(double[] a, double[] b, double[] c, double[] d,
                           CpxRange[] range,int st, int len
                           )
        throws IloException
    {
        // Sensitivity ranges are computed for every row and then picked by index. Outputs are
        // written from position 0, and any null output is skipped.
        int clen = getNrows();
        double[] rc = new double[clen];
        double[] rdown = new double[clen];
        double[] dobj = new double[clen];
        double[] dup = new double[clen];

        int i;
        _rangesa(0, clen-1, rc, rdown, dobj, dup);
        int end = st + len;
        if (a != null)
            for (i = st; i < end; ++i)
                a[i-st] = rc[range[i].getIndexValue()];
        if (b != null)
            for (i = st; i < end; ++i)
                b[i-st] = rdown[range[i].getIndexValue()];
        if (c != null)
            for (i = st; i < end; ++i)
                c[i-st] = dobj[range[i].getIndexValue()];
        if (d != null)
            for (i = st; i < end; ++i)
                d[i-st] = dup[range[i].getIndexValue()];
    }

    public void getRHSSA(double[] a,double[] b, CpxRange[] range,int st, int len)
        throws IloException
    {
        // Both ranges are computed for all rows, and each non-null output is filled from position
        // 0.
        int clen = getNrows();
        double[] rc = new double[clen];
        double[] rdown = new double[clen]; 
        int i;
        _rhssa(0, clen-1, rc, rdown);
        int end = st + len;
        if (a != null)
            for (i = st; i < end; ++i)
                a[i-st] = rc[range[i].getIndexValue()];
        if (b != null)
            for (i = st; i < end; ++i)
                b[i-st] = rdown[range[i].getIndexValue()];
    }

    public void getBoundSA(double[] a,double[] b,double[] c,double[] d,
                           CplexIndex[] var, int st, int len)
        throws IloException
    {
        // Ranges are computed for every column and then picked by variable index. A null output is
        // skipped.
        int rlen = getNcols();
        double[] rc = new double[rlen];  
        double[] rdown = new double[rlen]; 
        double[] dobj = new double[rlen];
        double[] dup = new double[rlen]; 
        int i;
        _boundsa(0, rlen - 1, rc, rdown, dobj, dup);
        int end = st + len;
        if (a != null) 
            for (i = st; i < end; ++i)
                a[i-st] = rc[var[i].getIndex()];
        if (c != null) 
            for (i = st; i < end; ++i)
                c[i-st] = dobj[var[i].getIndex()];
        if (b != null) 
            for (i = st; i < end; ++i)
                b[i-st] = rdown[var[i].getIndex()];
        if (d != null) 
            for (i = st; i < end; ++i)
                d[i-st] = dup[var[i].getIndex()];
    }

    public void getObjSA(double[] a,double[] b,
                         CplexIndex[] var, int st, int len)
        throws IloException
    {
        // Both ranges are computed for all columns, and each non-null output is filled from
        // position 0.
        int rlen = getNcols();
        double[] rc = new double[rlen];  
        double[] rdown = new double[rlen]; 

        int i;
        _objsa(0, rlen - 1, rc, rdown);
        int end = st + len;
        if (a != null) 
            for (i = st; i < end; ++i)
                a[i-st] = rc[var[i].getIndex()];
        if (b != null) 
            for (i = st; i < end; ++i)
                b[i-st] = rdown[var[i].getIndex()];
    }

    /**
     * Only the listed status codes count as having a solution, and any other status returns false.
     */
    boolean isSoln() {
        int stat = CPXgetstat(_env,_lp);
        return ((stat == 1) ||
                (stat == 5) ||
                (stat == 6) ||
                (stat == 41) ||
                (stat == 23) ||
                (stat == 127) ||
                (stat == 15) ||
                (stat == 14) ||
                (stat == 17) ||
                (stat == 16) ||
                (stat == 19) ||
                (stat == 18) ||
                (stat == 12) ||
                (stat == 101) ||
                (stat == 102) ||
                (stat == 115) ||
                (stat == 105) ||
                (stat == 107) ||
                (stat == 131) ||
                (stat == 109) ||
                (stat == 111) ||
                (stat == 113) ||
                (stat == 126) ||
                (stat == 121) ||
                (stat == 120) ||
                (stat == 123) ||
                (stat == 122) ||
                (stat == 125) ||
                (stat == 124) ||
                (stat == 116) );
    }

    static final class FeasoptExtHandle extends DefaultAsyncHandle
        implements IloCplex.FeasOptHandle {
        private boolean result = false;
        private int callStatus = 0;
        public FeasoptExtHandle(CplexI cplex, boolean async) {
            super(cplex, async);
        }
        public void start(IloConstraint[] rcs, double[] prefs)
            throws IloException
        {
            // An async run needs asynctab, and this check fails before any model state is touched.
            if (isAsync && (cpx.asynctab == null)) {
                throw new CpxException(1811, "Asynchronous invocation not supported for this instance");
            }
            int colLen    = 0;
            int nCSpec    = rcs.length;
            int i;
            
            IntArray sMatbeg  = new IntArray();
            IntArray sMatind  = new IntArray();
            ByteArray sMattyp = new ByteArray();
            
            for (i=0; i<nCSpec; i++) {
                int ii = i ;
                // Null constraints are skipped, so the group count can be smaller than rcs.length.
                // sMatbeg records where each group's members start in sMatind.
                if (rcs[ii] != null) {         
                    sMatbeg.add(sMatind.getSize());
                    cpx.fillGroup(rcs[ii],sMatind,sMattyp);
                }
            }
            colLen = sMatind.getSize();
            // The solution cache is invalidated before the model is solved again.
            cpx.invalidate();
            init(1);            
            if (isAsync) {
                long[] asyncHandle = new long[1];
                asyncHandle[0] = 0L;
                callStatus = cpx.asynctab.feasoptext_async(cpx.getEnv(),cpx.getLP(),sMatbeg.getSize(),colLen,prefs,sMatbeg.getArray(),sMatind.getArray(),sMattyp.getArray(),asyncHandle);
                // The launch status is checked at once, and the handle is kept for the later join.
                cpx.CALL(callStatus);
                this.handle=asyncHandle;
            }
            else {
                // The synchronous status is stored without throwing, and stop reports it through
                // setStatus.
                callStatus = Cplex.CPXfeasoptext(cpx.getEnv(),cpx.getLP(),sMatbeg.getSize(),colLen,prefs,sMatbeg.getArray(),sMatind.getArray(),sMattyp.getArray());
            }
        }
        public boolean stop()
            throws IloException
        {
            try {
                if (isAsync) {
                    // The async run must finish before its results are read.
                    int stat = cpx.asynctab.feasoptext_join(checkHandle());
                    cpx.CALL(stat);
                }
                finit();
                cpx.fillXcache();
                cpx.setStatus(callStatus);
                cpx.checkCallbacks();
            }
            finally {
                finit();
            }
            // isSoln is read after cleanup. The result is kept so joinFeasOpt on a synchronous
            // handle can return it without rerunning.
            result = cpx.isSoln();
            return result;
        }
        public void join()
            throws IloException
        {
            joinFeasOpt() ;
        }
        public boolean joinFeasOpt()
            throws IloException
        {
            // For a synchronous handle, stop already ran inside feasOpt, so only the cached result
            // is returned.
            if (isAsync)
                return stop();
            return result;
        }
    }
    public boolean feasOpt(IloConstraint[] rcs,double[] relax) 
        throws IloException
    {
        // The run is synchronous. finit sits in finally so the handle is released even if start
        // throws.
        FeasoptExtHandle handle = new FeasoptExtHandle(this,false);
        try {
            handle.start(rcs,relax);
            return handle.stop();
        }
        finally {
            handle.finit();
        }
    }

}
