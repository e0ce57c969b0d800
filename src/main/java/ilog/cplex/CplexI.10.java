package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import java.util.Iterator;
import java.util.Vector;

public
class CplexI
  extends Cplex
  {
    double bigReal;
    long _env;
    long _lp;
    int _status;

    private IndexManager _cols;

    /**
     * Changes one quadratic objective coefficient. A purely linear problem is first switched to a
     * quadratic type, because CPLEX accepts Q entries only in such types.
     */
    final void _setObjQCoef(int i, int j, double h)
    throws IloException
    {
    origProbType();
    invalidate();

    // switch to the quadratic problem type (7: mixed integer, 5: continuous)
    if (!isQO() && !isQC())
      if (isMIP())  {
        CALL(CPXchgprobtype(_env,_lp,7));
      }
      else {
        CALL(CPXchgprobtype(_env,_lp,5));
      }
      // CPLEX keeps the quadratic objective as one half of x'Qx, so a diagonal coefficient is
      // stored doubled. For example, h = 3 on x0*x0 is stored as 6. An off-diagonal call sets both
      // (i,j) and (j,i), which together give h*xi*xj.
      if (i == j) {
        CALL(CPXchgqpcoef(_env,_lp,i,j,2*h));
      } else {
        CALL(CPXchgqpcoef(_env,_lp,i,j,h));
      }
    }

    final void _setNZ(int rngidx, int varidx, double val)
    throws IloException
    {
      origProbType();
    invalidate();

      CALL(CPXchgcoef(_env,_lp,rngidx,varidx,val));
    }

    final void _setNZs(int rngidx, int idx[], int varidx[], double val[])
    throws IloException
    {
      origProbType();
    invalidate();

      CALL(CPXchgcoeflist(_env,_lp,rngidx,idx,varidx,val));
    }

    /**
     * This is a size query. Calling with zero space makes CPLEX report a negative surplus (status
     * 1207) instead of filling arrays. The surplus is then negated to give the nonzero count, so
     * 12 nonzeros report -12 and return 12.
     */
    final int _getQPNZnum()
    throws IloException
    {
      disableOutput();
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int nc=CPXgetnumcols(_env,_lp);
      int status=CPXgetquad(_env,_lp,nnz,null,null,null,0,nget,0,nc-1);
      enableOutput();
      // 1207: negative surplus, the expected answer when querying the size
      if (status != 0 && status != 1207)
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getQP(int[] numnz,
                      int[] ix,
                      double[] coef)
    throws IloException
    { 
      int[] nnz = new int[1];
      int[] nget = {0};
      int nc = CPXgetnumcols(_env,_lp);
      CALL(CPXgetquad(_env,_lp,nnz,numnz,ix,coef,ix.length,nget,0,nc-1));
      // numnz must hold nc+1 entries. Entry nc is set to the total nonzero count, so numnz[k] to
      // numnz[k+1] bounds column k's entries, including the last column's.
      numnz[0] = 0;
      numnz[nc] = nnz[0];
    }

    final int _getRowNZnum(int i, int j)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int status = CPXgetrows(_env,_lp, nnz,null,null,null,0,nget,i,j);
      if (status != 0 && status != 1207) 
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getRows(int i, int j,
                        double[] lo,
                        double[] hi,
                        int[]    numnz, 
                        int[]    ix,
                        double[] coef)
    throws IloException
    { 
      int n = j-i+1;
      if ((numnz != null) && (ix != null) && (coef != null)) {
        int[] nnz  = new int[1];
        int[] nget = new int[1];
        CALL(CPXgetrows(_env,_lp,nnz,numnz,ix,coef, ix.length,nget,i,j));
        // numnz must have j-i+1+1 entries. The trailing entry receives the total count, so
        // consecutive begins delimit every fetched row.
        numnz[0] = 0;
        numnz[n] = nnz[0];
      }
      if ((lo != null) && (hi != null)) {
        double[] rhs  = new double[n];
        byte[]   ctype= new byte[n];
        CALL(CPXgetsense(_env,_lp,ctype,i,j));
        CALL(CPXgetrhs(_env,_lp,rhs,i,j));
        for(int c=0; c < n; c++) {
          // Senses E, L and G map to one or two bounds. Any other sense is a ranged row spanning
          // rhs to rhs+range. For example, rhs 5 and range 3 give [5, 8].
          if (ctype[c] == 'E')
            lo[c] = hi[c] = rhs[c];
          else if (ctype[c] == 'L') {
            // 1E20 is the CPLEX infinite bound and marks the open side.
            lo[c] = -1E20;
            hi[c] =	rhs[c];
          } 
          else if (ctype[c] == 'G') {
            lo[c] =	rhs[c];
            hi[c] = 1E20;
          }
          else {
            double[] range = new double[1];
            // CPXgetrngval takes absolute row indices, hence c+i rather than the local c.
            CALL(CPXgetrngval(_env,_lp,range,c+i,c+i));
            lo[c] = rhs[c];
            hi[c] = rhs[c]+range[0];
          }
        }
    }
    }

    final int _getColumnNZnum(int i, int j)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      int status = CPXgetcols(_env,_lp,nnz,null,null,null,0,nget,i,j);
      if (status != 0 && status != 1207) 
        CALL(status);
      clearErrorMessage();
      return -nget[0];
    }

    final void _getColumns(int i, int j, int[] numnz, int[] ix, double[] coef)
    throws IloException
    {
      int[] nnz  = new int[1];
      int[] nget = new int[1];
      CALL(CPXgetcols(_env,_lp,nnz,numnz,ix,coef,ix.length,nget,i,j));
      numnz[0] = 0;
      // Same begin-array layout as the rows, with the sentinel at j-i+1.
      numnz[j-i+1] = nnz[0];
    }

    final void _getVariables(int n, 
                             double[] obj, 
                             double[] lo, 
                             double[] hi,
                             byte[] type)
    throws IloException
    {
      CALL(CPXgetobj(_env,_lp,obj,0,n-1));
      CALL(CPXgetlb(_env,_lp,lo,0,n-1));
      CALL(CPXgetub(_env,_lp,hi,0,n-1));
      // Other problem types have no column types to query, so every column is reported as
      // continuous 'C'.
      int pType=CPXgetprobtype(_env,_lp);
      // only integer problem types carry column types
      if (pType != 1 && pType != 7 
        && pType != 11 && pType != 3)
        for(int i=0;i<n;i++)
          type[i]=(byte)'C';
      else
        CALL(CPXgetctype(_env,_lp,type,0,n-1)); 
    }

    private
    final void setStatus(int operationStatus)
    throws IloException
    {
      // The status is reset first so a value from an earlier solve never survives this call.
      _status = 0;
      if (operationStatus == 1101) {
        // this error is reported through the status instead of CALL
        _status = 4;
        operationStatus = 0;
      }
      else {
        // map MIP status codes onto the general status codes
        _status = CPXgetstat(_env,_lp);
        if (_status==101) _status=1;
        else if (_status==127) _status=23;
        else if (_status==103) _status=3;
        else if (_status==107) _status=11;
        else if (_status==108) _status=11;
        else if (_status==131) _status=25;
        else if (_status==132) _status=25;
        else if (_status==113) _status=13;
        else if (_status==114) _status=13;
        else if (_status==115) _status=5;
        else if (_status==121) _status=15;
        else if (_status==120) _status=14;
        else if (_status==123) _status=17;
        else if (_status==122) _status=16;
        else if (_status==125) _status=19;
        else if (_status==124) _status=18;
      }
     // The error is raised only after _status is set, so a caller catching the exception can still
     // read the mapped status.
     CALL(operationStatus);
    }

    final void _getObjValue(double[] obj)
    throws IloException
    { CALL(CPXgetobjval(_env,_lp,obj)); }

    final void _getBestObjValue(double[] obj)
    throws IloException
    { 
      int pType = CPXgetprobtype(_env,_lp);
      // The first else pairs with the objective-sense test and the second with the problem-type
      // test. The indentation does not show this. For non-MIP types the bound is bigReal, with its
      // sign chosen by the objective sense.
      if (pType != 1 && pType != 7 && pType != 11)
        if (CPXgetobjsen(_env,_lp)==1) obj[0] = bigReal;
        else obj[0] =-bigReal;
        else
          CALL(CPXgetbestobjval(_env,_lp,obj)); 
    }

    final void _getMIPRelativeGap(double[] relgap)
    throws IloException
    { 
      int pType = CPXgetprobtype(_env,_lp);
      // The gap is only defined for MIP types, so the others report bigReal.
      if (pType != 1 && pType != 7 && pType != 11) relgap[0] = bigReal;
      else CALL(CPXgetmiprelgap(_env,_lp,relgap)); 
    }

    final void _getCutoff(double[] cutoff)
    throws IloException
    { 
      int pType = CPXgetprobtype(_env,_lp);
      if (pType != 1 && pType != 7 && pType != 11)
        if (CPXgetobjsen(_env,_lp)==1) cutoff[0] = bigReal; 
        else cutoff[0] = -bigReal;
        else CALL(CPXgetcutoff(_env,_lp,cutoff));
    }

    final void _getAX(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetax(_env,_lp,vals,i,j)); }

    final void _getPi(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetpi(_env,_lp,vals,i,j)); }

    final void _getRowInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetrowinfeas(_env,_lp,null,vals,i,j)); }

    final void _getQCInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetqconstrinfeas(_env,_lp,null,vals,i,j)); }

    final void _getIndInfeasibilities(int i, int j, double[]vals)
    throws IloException
    { CALL(CPXgetindconstrinfeas(_env,_lp,null,vals,i,j)); }

    final void _getSOSInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetsosinfeas(_env,_lp,null,vals,i,j)); }

    final void _getColInfeasibilities(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetcolinfeas(_env,_lp,null,vals,i,j)); }

    final void _getReducedCosts(int i, int j, double[] vals)
    throws IloException
    { CALL(CPXgetdj(_env,_lp,vals,i,j)); }

    final CpxLinearNumExpr getQCDSlack(int qc)
    throws IloException
    { 
      int nc = getNcols();
      int[] nget = new int[1];
      int[] surplus = new int[1];
      int[] vind = new int[nc];
      double[] v = new double[nc];
      // nc bounds the buffer because the dual slack has at most one entry per column. Indices are
      // mapped back to variables through _cols.
      CALL(CPXgetqconstrdslack(_env, _lp, qc, nget, vind, v, nc, surplus)); 
      CpxLinearNumExpr expr = new CpxLinearNumExpr(null,null,0,0,0.0);
      expr.makeSpace(nget[0]);
      for (int i=0; i<nget[0]; i++)
        expr.addTerm(v[i],(IloNumVar) _cols.getObject(vind[i]));
      return expr;
    }

    final boolean isDfeas()
    {
      int[] p = new int[1];
      int retval =  CPXsolninfo(_env,_lp,null,null,null,p);
      // Any error from CPXsolninfo reads as not feasible rather than throwing.
      if (retval!=0) return false;
      else return (p[0]!=0);
    }

    final boolean isPfeas()
    {
      int[] p = new int[1];
      int retval =  CPXsolninfo(_env,_lp,null,null,p,null);
      if (retval!=0) return false;
      else return (p[0]!=0);
    }

    final void _getBase(int[] cstat, int[] rstat)
    throws IloException
    { CALL(CPXgetbase(_env,_lp,cstat,rstat)); }

    final void _setBase(int[] cstat, int[] rstat)
    throws IloException
    { CALL(CPXcopybase(_env,_lp,cstat,rstat)); }

    final void _rangesa(int i, int j, double[] colup, double[] coldwn, double[] rowup, double[] rowdwn)
    throws IloException
    { CALL(CPXErangesa(_env,_lp,i,j,colup,coldwn,rowup,rowdwn)); }

    final void _rhssa(int i, int j,double[] up, double[] down)
    throws IloException
    { CALL(CPXrhssa(_env,_lp,i,j,up,down)); }

    final void _boundsa(int i,int j,double[] uplo, double[] updn, double[] deplo, double[] depdn)
    throws IloException
    { CALL(CPXboundsa(_env,_lp,i,j,uplo,updn,deplo,depdn)); }

    final void _objsa(int i,int j,double[] up, double[] dn)
    throws IloException
    { CALL(CPXobjsa(_env,_lp,i,j,up,dn)); }

    final void _getQuality(int what, int[] isol, int[] ireq, int[] idet, double[] quality, int qc)
    throws IloException
    {
      double[] feasvio      = {0.0};
      double[] feasres      = {0.0};
      double[] feasred      = {0.0};
      // -1 in isol, ireq or idet means "no index". Each case below leaves only the fields that
      // belong to the measure finally reported.
      ireq[0] = idet[0] = isol[0] = -1;
      switch (what) {
      case 1:
      case 2:
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,isol,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,idet,45));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasvio,45));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,49));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasred,58));
        // The larger of the two residual measures stands for both in the comparisons below.
        if (feasred[0] > feasres[0]) feasres[0] = feasred[0];
        if (feasres[0] > quality[0] && feasres[0] > feasvio[0]) {
          quality[0] = feasvio[0]; isol[0] = ireq[0] = idet[0] = -1;
        }
        else if (feasvio[0] > quality[0]) {
          quality[0] = feasvio[0]; isol[0] = -1;
        }
        else {
          idet[0] = -1;
          if (isol[0]< 0) {
            // A negative isol encodes a row rather than a column: -isol-1 gives the row. For
            // example, -4 means row 3.
            ireq[0]  = -isol[0]-1;
            isol[0]  = -1;
          }
        }
        break;
      case 5:
      case 6:
      case 9:
      case 15:
      case 16:
      case 19:
      case 23:
      case 24:
      case 25:
      case 26:
      case 29:
      case 30:
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,isol,what));
        if (isol[0] <= -1) {
          // Same encoding as above: -isol-1 names the row, and isol then becomes -1.
          ireq[0] = -isol[0] - 1;
          isol[0] = -1;
        }
        break;
      case 11:
      case 12:
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,isol,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,idet,43));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,43));
        // When the companion measure exceeds the requested one, it is reported instead and the
        // detail index idet is kept. Otherwise idet is cleared.
        if (feasres[0] > quality[0]) {
          quality[0] = feasres[0]; isol[0] = -1; 
        }
        else {
          idet[0] = -1;
          if (isol[0]< 0) {
            ireq[0] = -isol[0]-1;
            isol[0] = -1;
          }
        }
       break;
      case 27:
      case 28:
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,ireq,what));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,quality,what));
        CALL(CPXgetsolnpoolintquality(_env,_lp,qc,idet,47));
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,47));
        // This measure reports a row directly in ireq, so no sign decoding is needed.
        if (feasres[0] > quality[0]) {
          quality[0] = feasres[0]; ireq[0] = -1; 
        }
        else {
          idet[0] = -1;
        }
        break;
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
        // these qualities are not kept per pool solution
        CALL(CPXgetdblquality(_env,_lp,quality,what));
        break;
      default:
        CALL(CPXgetsolnpooldblquality(_env,_lp,qc,quality,what));
        // These measures are reported as a sum of their components, so the extra parts are added
        // onto quality[0].
        if (what == 35 || what == 36) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,48));
          quality[0] += feasres[0];
        }
        if (what == 3 || what == 4) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,46));
          quality[0] += feasres[0];
          CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,50));
          quality[0] += feasres[0];
          CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,59));
          quality[0] += feasres[0];
        }
        if (what == 13 || what == 14) {
          CALL(CPXgetsolnpooldblquality(_env,_lp,qc,feasres,44));
          quality[0] += feasres[0];
        }
       break;
        
      }
    }

    final void _getRay(double[] x)
    throws IloException
    { CALL(CPXgetray(_env,_lp,x)); }

    final void _dualFarkas(double[] x,double[] beta)
    throws IloException
    { CALL(CPXdualfarkas(_env,_lp,x,beta)); }

    final void _qpIndefCertificate(double[] x)
    throws IloException
    { CALL(CPXqpindefcertificate(_env,_lp,x)); }

    final String _getDelQCname(int qc)
    throws IloException
    {
      String s;
      int[] status = new int[1];
      status[0] = 0;
      s=CPXgetqconstrname(_env,_lp,qc,status);
      // 1219: no names present, which is not an error here
      if (status[0] != 1219)
        CALL(status[0]);
      return s;
    }

    final void _getSOSNames(String[] name, int i, int j)
    throws IloException
    {
      if (name == null) return;
      int[] status = new int[1];
      status[0] = 0;
      String[] s = CPXgetsosname(_env,_lp,i,j,status);
      if (status[0] != 1219)
        CALL(status[0]);
      // Names are copied to position i onward, so name must be longer than j.
      if (s != null)
        System.arraycopy(s,0,name,i,s.length);
    }

    final void setProbName(String name)
    { CPXchgprobname(_env,_lp,name); }

    final void setObjName(String name)
    { CPXcopyobjname(_env,_lp,name); }

    Vector rowNameIndices = new Vector();
    Vector colNameIndices = new Vector();

    /**
     * CHUNKSIZE bounds the count of names fetched in a single
     * call to CPLEX.
     */ 
    private static final int CHUNKSIZE = 10000000;

    final void setRowName(CplexIndex idx, String name) {
      // Rows with a negative index are not queued. Columns below are queued without this check.
      if (idx._index >= 0)
	rowNameIndices.add(idx);
    }

    final void setColName(CplexIndex idx, String name) {
      colNameIndices.add(idx);
    }

    final void flushRowNames() throws IloException {
      boolean ret = false;
      int n=0, count = rowNameIndices.size();
      // An empty queue skips the CPLEX call entirely.
      if (count == 0) return;
      int[] indices = new int[count];
      String[] names = new String[count];
      Iterator itIndex = rowNameIndices.iterator();

      while (itIndex.hasNext()) {
    indices[n] = ((CplexIndex) itIndex.next())._index;
    // n advances only for named entries, so an unnamed entry's slot is overwritten by the next one
    // and only the first n slots are passed on.
    CpxRange rng = getRange(indices[n]);
    String name = rng.getName();
    if (name != null) {
      names[n++] = name;
      // The object's own name is cleared during the CPLEX call and restored afterwards.
      rng._name = null;
    }
      }
      count = n;
      rowNameIndices.clear();
      int error = CPXchgrowname(_env,_lp,n, indices, names);
      for (n=0; n<count; n++) {
    // Names are restored before the error is raised, so a failed call leaves every object's name
    // intact.
    getRange(indices[n])._name = names[n];
      }
      CALL(error);
    }

    final void flushColNames() throws IloException {
      boolean ret = false;
      int n=0,count = colNameIndices.size();
      if (count == 0) return;
      int[] indices = new int[count];
      String[] names = new String[count];
      Iterator itIndex = colNameIndices.iterator();

      while (itIndex.hasNext()) {
    indices[n] = ((CplexIndex) itIndex.next())._index;
    CpxNumVar var = getVariable(indices[n]);
    String name = var.getName();
    if (name != null) {
      names[n++] = name;
      var._name = null;
    }
      }
      count = n;
      colNameIndices.clear();
      int error = CPXchgcolname(_env,_lp,n, indices, names);
      for (n=0; n<count; n++) {
    getVariable(indices[n])._name = names[n];
      }
      CALL(error);
    }

    final void flushNames() throws IloException {
      // Row names are flushed before column names. An error in the rows stops the column flush,
      // leaving those names queued.
      flushRowNames();
      flushColNames();
    }


    final void setQCname(CplexIndex qc, String name)
    {
       String[] n = new String[1];
         n[0] = name;
       int[] i = new int[1];
         i[0] = qc._index;
       CPXEchgqcname(_env,_lp,1,i,n);
    }

    final void setSOSname(CplexIndex sos, String name)
    {
         String[] n = new String[1];
         n[0] = name;
       int[] i = new int[1];
       i[0] = sos._index;
       CPXEchgsosname(_env,_lp,1,i,n);
    }

    final String _getProbName() {
      String[] name = new String[1];
      if (CPXgetprobname(_env,_lp,name)!= 0) return null;
      return name[0];
    }

    final String _getObjName() {
      String[] name = new String[1];
      if (CPXgetobjname(_env,_lp,name) != 0) return null;
      return name[0];
    }

    final void _getRowNames(String[] name, int i, int j)
    {
      int[] surplus = {0};
      int copied = 0;
      int begin = i;
      // Windows are inclusive and span CHUNKSIZE+1 names. For example, i=0 and j=25000000 give
      // [0,10000000], [10000001,20000001] and [20000002,25000000].
      int end = Math.min(i+CHUNKSIZE, j);
      while (begin <= j) {
        String[] buff = CPXgetrowname(_env,_lp, begin, end, surplus);
        if (buff != null)
          System.arraycopy(buff,0,name,i+copied,buff.length);
        copied += end-begin+1;
        begin = end+1;
        end = Math.min(begin+CHUNKSIZE, j);
      }
    }

    final void _getColNames(String[] name, int i, int j)
    {
      int[] surplus = {0};
      int copied = 0;
      int begin = i;
      int end = Math.min(i+CHUNKSIZE, j);
      while (begin <= j) {
        String[] buff = CPXgetcolname(_env,_lp, begin, end, surplus);
        if (buff != null)
          System.arraycopy(buff,0,name,i+copied,buff.length);
        copied += end-begin+1;
        begin = end+1;
        end = Math.min(begin+CHUNKSIZE, j);
      }
    }

    final int _getOrderNum() throws IloException
    {
      int status=0;
      int cnt[] = new int[1];
      int dummy[] = new int[1];
      int nret[] = new int[1];
      // This is a size query with zero space, like _getQPNZnum. The single-element dummy arrays
      // stand in for the outputs.
      status=CPXgetorder(_env,_lp,cnt,dummy,dummy,dummy,0,nret);
      // 3016: no priority order present
      if (status==3016) {
        clearErrorMessage();
        return 0;
      }
      else if (status==1207) {
        clearErrorMessage();
        return -nret[0];
      }
      else {
        CALL(status);
      }
      return 0;
    }

    final void _getOrder(int[] cpxid, int[] priority, int[] direction)
    throws IloException
    {
      int[] dummy = new int[1];
      int[] nret = new int[1];
      // cpxid.length bounds how many entries CPLEX writes into all three arrays, so priority and
      // direction must be at least as long.
      CALL(CPXgetorder(_env,_lp,dummy,cpxid,priority,direction,cpxid.length,nret));
    }

  }
