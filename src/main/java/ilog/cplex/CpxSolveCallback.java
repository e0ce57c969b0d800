/*
 * Implements the solve callback, which lets user code supply a starting point for the LP at the
 * current node. Variables and ranges are turned into column and row indices and scattered into
 * dense vectors. When a reduced problem is active, those vectors are mapped into the presolved
 * space before being handed to the node LP with CPXcopystart.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

class CpxSolveCallback extends CpxHSCallback {

  CpxSolveCallback(IloCplex.Callback cb) {
    super(cb);
  }

  int getCBType() { return CpxCallback.Type.Solve; }

  /**
   * Fills varindex and conind only at positions [xs, xs+xnb) and [pis, pis+pinb). The arrays are
   * sized to the end offset, so lower slots are never read.
   */
  void setStart(double[] x, IloNumVar[] var,
                       int xs, int xnb,
                       double[] pi, IloRange[] con,
                       int pis, int pinb)
    throws IloException {
    int[] varindex = new int[xs+xnb];
    for(int v = xs; v < xs+xnb; v++)
      varindex[v] = getVarIndexValue(var[v]);
    int[] conind = new int[pis+pinb];
    for(int i = pis; i < pis+pinb; i++) 
      conind[i] = getIndexValue(con[i]);
    setStart(x, varindex, xs, xnb,
             pi, conind, pis, pinb);
  }
  
  /**
   * Records the fixed user action code 2.
   */
  final void useSolution() {
    setUserAction(2);
  }

  /**
   * Values are scattered by index into zeroed dense vectors. For example, varindex {4,1} with x
   * {2.5,7} sets nx[4]=2.5 and nx[1]=7. Unlisted entries stay 0.
   */
  final void setStart(double[] x, int[] varindex,
                       int xs, int xnb,
                       double[] pi, int[] conind,
                       int pis, int pinb)
    throws IloException {
    int ccols = getNcols();
    int crows = getNrows();
    // When no reduced problem is reported, the dense vector sizes come from the node LP instead of
    // the callback's counts.
    boolean red = getRedLP() != 0;
    if(!red) {
      ccols = Cplex.CPXgetnumcols(getEnv(), getNodeLP());
      crows = Cplex.CPXgetnumrows(getEnv(), getNodeLP());
    }
    double nx[] = new double[ccols];
    double npi[] = new double[crows];
    int i;
    for(i = 0; i < ccols; i++)
      nx[i] = 0.0;
    for(i = 0; i < crows; i++)
      npi[i] = 0.0;
    if(varindex != null) {
      if(x != null && xnb > 0)
        for(i = xs; i < xs+xnb; i++) 
          nx[varindex[i]] = x[i];
    }                            
    if(conind != null) {
      if(pi != null && pinb > 0)
        for(i = pis; i < pis+pinb; i++)
          npi[conind[i]] = pi[i];
    }
    // The dense vectors are in the original problem's space. CPXcrushx and CPXcrushpi translate
    // them into vectors sized for the node LP.
    if(red) {
      // map the start from the original problem to the presolved one
      double nnx[] = null;
      double nnpi[] = null;
      if(varindex != null) {
        if(x != null && xnb > 0) {
          nnx = new double[Cplex.CPXgetnumcols(getEnv(), getNodeLP())];
          for(i = 0; i < nnx.length; i++)
            nnx[i] = 0.0;
          CALL(Cplex.CPXcrushx(getCplexI().getEnv(),
                               getCplexI().getLP(),
                               nx,
                               nnx));
        }
      }
      if(conind != null) {
        if(pi != null && pinb > 0) {
          nnpi = new double[Cplex.CPXgetnumrows(getEnv(), getNodeLP())];
          for(i = 0; i < nnpi.length; i++)
            nnpi[i] = 0.0;
          CALL(Cplex.CPXcrushpi(getCplexI().getEnv(),
                                getCplexI().getLP(),
                                npi,
                                nnpi));
        }
      }
      // A null index array passes null to CPXcopystart, so that part of the start is not supplied.
      // Non-null indices with no values also leave the crushed vector null.
      double[] cx = (varindex != null) ? nnx : null;
      double[] cpi = (conind != null) ? nnpi : null;
      CALL(Cplex.CPXcopystart(getEnv(), getNodeLP(),
                              null, null, cx, null, null, cpi));
    }
    else {
      double[] cx = (varindex != null) ? nx : null;
      double[] cpi = (conind != null) ? npi : null;
      CALL(Cplex.CPXcopystart(getEnv(), getNodeLP(),
                              null, null, cx, null, null, cpi));
    }
  }



}
