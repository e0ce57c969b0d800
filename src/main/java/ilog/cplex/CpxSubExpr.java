/*
 * Creates the variable as unbounded and continuous, so only the equality row determines its value.
 * _eqIndex keeps the index of that row so that it can be uninstalled later. Removing a variable
 * rewrites the base expression through CpxSubVar's helper.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

// Variable standing for an expression; installed as an equality
// between the variable and the expression.

public class CpxSubExpr extends CpxSubVar {

  private static final long serialVersionUID = 20010000L;

  private CpxNumExpr _base;
  CplexIndex _eqIndex;

  protected CpxSubExpr(IloNumExpr expr, String name) throws IloException {
    super(-Double.MAX_VALUE, Double.MAX_VALUE, IloNumVarType.Float, name);
    _base = (CpxNumExpr)expr;
  }
  
  /**
   * _base is wrapped in a one-element array so the helper can replace it. For example, if _base is
   * the removed variable itself, it becomes the constant 0.
   */
  void removeVarsFromSubVar(CplexIndex index) throws IloException {
    CpxNumExpr[] base = { _base };
    removeVarsFromSubExpr(base, index);
    _base = base[0];
  }

  /**
   * The equality is installed into this variable's own solver. Its index is kept for uninstallVar.
   */
  void installVar(IloCplexModeler m) throws IloException {
    CpxRange r = (CpxRange)m.eq(this, _base);
    r.installCon(getCplexI());
    _eqIndex = r.getIndex();
  }

  void uninstallVar(IloCplexModeler m) throws IloException {
    // The range is looked up by the stored equality index, so _eqIndex must have been set by
    // installVar.
    getCplexI().getRange(_eqIndex.getValue()).uninstallCon();
  }

  /* accept : Visitor */
  public Object accept(CpxExprVisitor visitor) throws IloException {
    return visitor.visitNumVar(this);
  }

}
