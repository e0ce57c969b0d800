package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloObjectiveSense;

import java.util.Arrays;

/**
 * Single objective. The expression is kept brought to a linear part (with the constant) and a
 * quadratic part in _expr; while extracted, every change is sent to the solver again.
 */
public class CpxObjective extends CpxAbstractObjective {
  private static final long serialVersionUID = 20010000L;

  /**
   * Slot of a criterion of a multi-criterion objective.
   */
  static class MultiObjArg {
    final int _index;
    final double _weight;
    final int _priority;
    final double _absTol;
    final double _relTol;

    MultiObjArg(int index, double weight, int priority, double absTol, double relTol) {
      _index = index;
      _weight = weight;
      _priority = priority;
      _absTol = absTol;
      _relTol = relTol;
    }
  }

  CpxQLExpr _expr;
  /** Criterion slot while extracted as part of a multi-criterion objective. */
  private transient MultiObjArg _arg;
  /** Variables whose use the extracted objective holds. */
  private transient CpxNumVar[] _used;

  CpxObjective(IloObjectiveSense sense, CpxNumExpr expr, String name) throws IloException {
    super(sense, name);
    _expr = new CpxQLNumExpr();
    // A null expr leaves the empty expression (value 0); a null result means expr could not be
    // brought to linear-quadratic form.
    if (expr != null && expr.accept(new CpxQextractor(this)) == null)
      throw new UnsupportedExpressionException(expr);
  }

  boolean isQO() {
    return _expr._quad.getNum() > 0;
  }

  // ------------------------------------------------------------------
  // extraction

  void installCon(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    // A second install is a no-op, so the name is sent only on the first one.
    if (isInstalledExt())
      return;
    installCon(cplexi, null);
    if (getName() != null)
      cplexi.setObjName(getName());
  }

  /**
   * Extracts this objective as criterion arg of a multi-criterion objective (only linear criteria
   * are accepted), or as the single objective when arg is null.
   */
  void installCon(CplexI cplexi, MultiObjArg arg) throws IloException {
    cplexi.checkCplexI(this);
    setCplexI(cplexi);
    _arg = arg;
    push();
  }

  /**
   * Sends the expression to the solver. The new variables are used before the old ones are
   * released, so a variable in both keeps its column.
   */
  private void push() throws IloException {
    CplexI c = getCplexI();
    // Zero terms go before the variables are collected, so a variable with only zero coefficients
    // is not used.
    CpxRange.dropZeros(_expr);
    CpxNumVar[] used = CpxRange.varsOf(_expr);
    // Checked before useVars, so a refused quadratic criterion takes no new uses and keeps the old
    // _used.
    if (_arg != null && _expr._quad.getNum() > 0)
      throw new UnsupportedExpressionException(_expr);
    c.useVars(used, 0, used.length, true);
    CpxNumVar[] old = _used;
    _used = used;

    CpxLinearExpr lin = _expr._lin;
    int n = lin._num;
    CplexIndex[] idx = new CplexIndex[n];
    // Copied to exactly n entries, since lin._val may have spare slots past _num.
    double[] val = Arrays.copyOf(lin._val, n);
    for (int i = 0; i < n; i++)
      idx[i] = lin._var[i].getVarIndex();
    if (_arg == null) {
      CpxQExpr q = _expr._quad;
      int nq = q._num;
      CplexIndex[] qr = new CplexIndex[nq];
      CplexIndex[] qc = new CplexIndex[nq];
      // Same for the quadratic values: exactly nq entries.
      double[] qv = Arrays.copyOf(q._val, nq);
      for (int i = 0; i < nq; i++) {
        qr[i] = q._var1[i].getVarIndex();
        qc[i] = q._var2[i].getVarIndex();
      }
      c.setObjective(_sense, n, idx, val, nq, qv, qr, qc, lin._const);
    }
    else
      c.setMultiObj(_arg._index, idx, val, lin._const, _arg._weight, _arg._priority,
                    _arg._absTol, _arg._relTol);
    if (old != null)
      c.unUseVars(old, 0, old.length);
  }

  /**
   * A single objective leaves an empty objective in the solver; a criterion is cleared by its
   * multi-criterion objective.
   */
  void uninstallCon() throws IloException {
    if (!isInstalledExt())
      return;
    CplexI c = getCplexI();
    if (_arg == null)
      c.setObjective(_sense, 0, new CplexIndex[0], new double[0], 0, null, null, null, 0.0);
    _arg = null;
    CpxNumVar[] old = _used;
    _used = null;
    // The objective is detached before the uses are given back.
    setCplexI(null);
    if (old != null)
      c.unUseVars(old, 0, old.length);
  }

  void end() throws IloException {
    uninstallCon();
    super.end();
  }

  /**
   * Drops the terms of the variable with column index index; its use goes with the column.
   */
  void removeVars(CplexIndex index) throws IloException {
    // A null index names no column, so nothing is dropped.
    if (index == null)
      return;
    _expr._lin.removeVars(index);
    _expr._quad.removeVars(index);
    // The deleted variable's use leaves _used too, so it is not released again later.
    if (_used != null)
      _used = CpxRange.withoutVar(_used, index);
  }

  private void changed() throws IloException {
    if (isInstalledExt())
      push();
  }

  // ------------------------------------------------------------------
  // IloObjective

  /**
   * A copy of the expression: a linear expression when there is no quadratic term.
   */
  public IloNumExpr getExpr() throws IloException {
    return CpxRange.copyOfExpr(_expr);
  }

  public void setExpr(IloNumExpr expr) throws IloException {
    _expr = CpxRange.extract(expr);
    // The new expression reaches the solver only while installed; otherwise it is just kept.
    changed();
  }

  public void clearExpr() throws IloException {
    setExpr(null);
  }

  public double getConstant() throws IloException {
    return _expr._lin._const;
  }

  public void setConstant(double constant) throws IloException {
    _expr._lin._const = constant;
    changed();
  }

  public boolean isMultiCrit() {
    return false;
  }

  public int getNumCriteria() {
    return 1;
  }

  /**
   * The only criterion, index 0, is the expression.
   */
  public IloNumExpr getCriterion(int idx) {
    if (idx != 0)
      throw new ArrayIndexOutOfBoundsException(idx);
    try {
      return getExpr();
    } catch (IloException exc) {
      // getCriterion declares no IloException, so the failure is wrapped in an unchecked
      // exception.
      throw new CpxRuntimeException(exc);
    }
  }

  // ------------------------------------------------------------------
  // changes made through the modeler

  /**
   * Adds expr (with its constant) to the expression.
   */
  void addToExpr(IloNumExpr expr) throws IloException {
    CpxQLExpr a = CpxRange.extract(expr);
    _expr._lin.addCoefs(a._lin);
    // The constant is added here on its own, apart from the linear terms.
    _expr._lin._const += a._lin._const;
    _expr._quad.addCoefs(a._quad);
    changed();
  }

  /**
   * Sets the linear coefficient of var to coef.
   */
  void setLinearCoef(CpxNumVar var, double coef) throws IloException {
    CpxRange.setCoef(_expr._lin, var, coef);
    changed();
  }

  /**
   * Sets the coefficient of the product x*y (in either order) to coef.
   */
  void setQuadCoef(CpxNumVar x, CpxNumVar y, double coef) throws IloException {
    CpxQExpr q = _expr._quad;
    boolean found = false;
    for (int i = 0; i < q._num; i++)
      if ((q._var1[i] == x && q._var2[i] == y) || (q._var1[i] == y && q._var2[i] == x)) {
        // Every term of the pair after the first gets 0, so the pair's total becomes coef: 2*x*y +
        // 3*y*x set to 5 gives 5*x*y + 0*y*x.
        q._val[i] = found ? 0.0 : coef;
        found = true;
      }
    if (!found)
      q.addCoef(x, y, coef);
    changed();
  }

  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    return m.getModeler().objective(getSense(), (IloNumExpr) m.getCopy(_expr), getName());
  }

  public String toString() {
    // Without a name an empty string stands in the name's place.
    return String.format("%s %s : %s", getSense().toString(),
                         getName() == null ? "" : getName(), _expr.toString());
  }
}
