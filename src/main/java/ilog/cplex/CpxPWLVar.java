/*
 * A variable whose value is a piecewise linear function of an expression, given by ordered
 * breakpoints, one more slope than there are points, and an anchor pair a and fa. setPWL validates
 * and copies the data; installVar registers a CpxSubExpr wrapping the base expression as a solver
 * variable and then adds the piecewise constraint, keeping its index in _gcIndex; uninstallVar
 * undoes both. makeCopy rebuilds an equal function through the copy manager's modeler.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

/**
 * <code>CpxPWLVar</code> is the internal class that represents piecewise linear functions.
 **/
public class CpxPWLVar extends CpxSubVar {
  private static final long serialVersionUID = 20010000L;
  private CpxNumExpr       _base;
  private double[]         _point;
  private double[]         _slope;
  private double           _a;
  private double           _fa;
  private String           _conName;
  CplexIndex               _gcIndex;
  CpxSubExpr               _subExpr;

  public CpxPWLVar(double lb,
                   double ub,
                   IloNumVarType type,
                   String name)
    throws IloException {
    super(lb, ub, type, name);
  }

  public CpxPWLVar(CpxNumExpr expr,
                   double[]   points,
                   int        firstPoint,
                   int        cpoints,
                   double[]   slopes,
                   int        firstSlope,
                   double     a,
                   double     fa,
                   String     name)
    throws IloException {
    super(-Double.MAX_VALUE, Double.MAX_VALUE, IloNumVarType.Float, name);
    setPWL(expr, points, firstPoint, cpoints,
           slopes, firstSlope, a, fa, null);
  }

  void setPWL(CpxNumExpr expr,
              double[]   points,
              int        firstPoint,
              int        cpoints,
              double[]   slopes,
              int        firstSlope,
              double     a,
              double     fa,
              String     conName)
    throws IloException {
    // The fields are cleared first, so if a check below throws, the object holds null arrays and
    // NaN anchors rather than earlier data.
    _base  = null;
    _point = null;
    _slope = null;
    _a     = Double.NaN;
    _fa    = Double.NaN;
    _conName = null;
    // cpoints points and cpoints+1 slopes must fit in the given arrays from their start offsets.
    if (firstPoint + cpoints > points.length)
      throw new ArrayIndexOutOfBoundsException(firstPoint+cpoints);
    if (firstSlope + cpoints + 1 > slopes.length)
      throw new ArrayIndexOutOfBoundsException(firstSlope+cpoints+1);
    // _point has two extra trailing slots, set to -1 and 1 below; installVar and makeCopy drop
    // them by using length-2.
    _point = new double[cpoints+2];
    _slope = new double[cpoints+1];
    for (int ii = 0; ii < _point.length - 2; ii++) {
      _point[ii] = points[ii + firstPoint];
      _slope[ii] = slopes[ii + firstSlope];
      if (ii >= 1) {
        // Only descending pairs throw, so equal adjacent points are accepted.
        if (_point[ii - 1] > _point[ii])
          throw new IloException("Points in piecewiseLinear must be ordered");
      }
    }
    // The last slope is copied outside the loop because there is one more slope than there are
    // points.
    _slope[cpoints] = slopes[firstSlope + cpoints];
    _point[cpoints] = -1.0;
    _point[cpoints + 1] = 1.0;
    _base = expr;
    _a    = a;
    _fa   = fa;
    _conName = conName;
  }

  public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
    return ((IloMPModeler)manager.getModeler()).piecewiseLinear((IloNumExpr)manager.getCopy(_base),
                                                                java.util.Arrays.copyOf(_point, _point.length-2),
                                                                _slope, _a, _fa);
  }
  
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    throw check;
  }

  /**
   * The base is passed in a one-element array so removeVarsFromSubExpr can replace it; the result
   * is read back.
   */
  void removeVarsFromSubVar(CplexIndex var) throws IloException {
    CpxNumExpr[] pb = new CpxNumExpr[1];
    pb[0] = _base;
    removeVarsFromSubExpr(pb, var);
    _base = pb[0];
  }

  /**
   * The sub-expression must be put in use before addPWL because its variable index is an argument;
   * the constraint name falls back to the variable's own name.
   */
  void installVar(IloCplexModeler modeler) throws IloException {
    double[] pt = new double[_point.length-2];
    System.arraycopy(_point, 0, pt, 0, pt.length);
    _subExpr = new CpxSubExpr(_base,null);
    CpxNumVar[] vars = new CpxNumVar[1];
    vars[0] = _subExpr;
    getCplexI().useVars(vars, 0, 1, true);
    _gcIndex = getCplexI().addPWL(this, _varIndex,
                                  pt, _slope, _a, _fa,
                                  _subExpr.getVarIndex(),
                                  (_conName != null) ? _conName : getName());
  }

  /**
   * Releases the sub-expression variable, then deletes the piecewise constraint by its stored
   * index.
   */
  void uninstallVar(IloCplexModeler modeler) throws IloException {
    getCplexI().unUseVar(_subExpr);
    _subExpr = null;
    getCplexI().deleteGC(_gcIndex, 7);
    _gcIndex = null;
  }

  public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitNumVar(this);
	}
}
