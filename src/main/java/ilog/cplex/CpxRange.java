package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;
import ilog.concert.IloRange;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.IdentityHashMap;

/**
 * Range constraint lb <= expr <= ub, linear or quadratic. The constant of the expression is moved
 * into the bounds, and open bounds are kept as -Double.MAX_VALUE / Double.MAX_VALUE. While the
 * range is extracted as a row or quadratic constraint (_index is set), its data lives in the solver
 * and is read from there; otherwise it is kept in _expr, _lb2 and _ub2.
 * <p>
 * A range is also a 0-1 variable (its truth value) when it is used inside a logical constraint;
 * that column is tied to the range by an indicator constraint in both directions.
 */
public class CpxRange extends CpxSubVar implements IloRange {
  private static final long serialVersionUID = 20010000L;

  /**
   * Solver data of the range used as a logical term.
   */
  static class RangeData implements Serializable {
    private static final long serialVersionUID = 20010000L;
    /** Index of the indicator constraint among the general constraints of kind 6. */
    CplexIndex _gcindex;
    /** The variables whose use the indicator holds; null when they were never used by it. */
    CpxNumVar[] _used;
  }

  /**
   * Only installIndicator sets this, and only after the indicator is added; uninstallIndicator
   * clears it before removing anything.
   */
  RangeData _data;
  /** Row or quadratic-constraint index while extracted. */
  transient CplexIndex _index;
  /** Variables whose use the extracted constraint holds; null: one use per solver term. */
  private transient CpxNumVar[] _used;
  /**
   * Held only while the range is not extracted; installCon nulls it and uninstallCon puts the
   * solver's data back here.
   */
  private CpxQLExpr _expr;
  /**
   * _lb2 and _ub2 are already free of the expression constant and hold ±Double.MAX_VALUE for open
   * sides.
   */
  private double _lb2;
  private double _ub2;

  /**
   * The first argument is not used: a new range is never extracted by its constructor.
   */
  CpxRange(CplexI cplexi, double lb, CpxNumExpr expr, double ub, String name)
    throws IloException {
    // As a variable the range is its 0-1 truth value, hence bounds 0 and 1 and type Bool.
    super(0.0, 1.0, IloNumVarType.Bool, name);
    // setLocal moves the constant of the extracted expression into the bounds.
    setLocal(extract(expr), lb, ub);
  }

  /**
   * Wraps the row or quadratic constraint at index that is already in the solver.
   */
  CpxRange(CplexIndex index, String name) throws IloException {
    super(0.0, 1.0, IloNumVarType.Bool, name);
    _index = index;
    // Placeholders: while _index is set the bounds are read from the solver, and _expr stays null.
    _lb2 = -Double.MAX_VALUE;
    _ub2 = Double.MAX_VALUE;
  }

  // ------------------------------------------------------------------
  // helpers shared with the modeler

  /**
   * The expression brought to a linear part and a quadratic part; throws when it is not at most
   * quadratic. A null expression gives the empty expression.
   */
  static CpxQLExpr extract(IloNumExpr expr) throws IloException {
    CpxQextractor ex = new CpxQextractor();
    // accept returning null means the extractor could not bring the expression to a linear plus a
    // quadratic part. With a null expr the extractor's untouched expression is returned as the
    // empty one.
    if (expr != null && ((CpxNumExpr) expr).accept(ex) == null)
      throw new UnsupportedExpressionException(expr);
    return ex._expr;
  }

  static double lowBound(double lb) {
    // Every bound at or below -CplexI.Infinity becomes exactly -Double.MAX_VALUE, the value the
    // open-side tests compare with; upBound does the same for the upper side.
    return (lb <= -CplexI.Infinity) ? -Double.MAX_VALUE : lb;
  }

  static double upBound(double ub) {
    return (ub >= CplexI.Infinity) ? Double.MAX_VALUE : ub;
  }

  /**
   * Stores e with its constant moved into the bounds, and drops the terms with a zero value.
   */
  private void setLocal(CpxQLExpr e, double lb, double ub) throws IloException {
    // Example: lb 1, ub 5 and expression x + 2 give x with bounds -1 and 3.
    double[] b = { lowBound(lb), upBound(ub) };
    moveConstant(b, e._lin._const);
    // Cleared once it is in the bounds, so the constant is never counted twice.
    e._lin._const = 0.0;
    dropZeros(e);
    _expr = e;
    _lb2 = b[0];
    _ub2 = b[1];
  }

  /**
   * Moves the constant c of an expression into its finite bounds b.
   */
  private static void moveConstant(double[] b, double c) {
    // Open sides are skipped so they stay at exactly ±Double.MAX_VALUE whatever the constant; a
    // large constant could otherwise turn an open side into a finite one.
    if (b[0] > -Double.MAX_VALUE) b[0] -= c;
    if (b[1] < Double.MAX_VALUE) b[1] -= c;
  }

  static void dropZeros(CpxQLExpr e) throws IloException {
    CpxLinearExpr lin = e._lin;
    // Backwards, so removing term i cannot move a term the loop has not reached yet.
    for (int i = lin._num - 1; i >= 0; i--)
      if (lin._val[i] == 0.0)
        lin.removeTerm(i);
    CpxQExpr q = e._quad;
    // j is the next slot for a kept term; kept terms keep their order.
    int j = 0;
    for (int i = 0; i < q._num; i++) {
      if (q._val[i] != 0.0) {
        q._val[j] = q._val[i];
        q._var1[j] = q._var1[i];
        q._var2[j] = q._var2[i];
        j++;
      }
    }
    // The slots past the kept terms are cleared so they hold no variables; their values are left
    // as they are.
    for (int i = j; i < q._num; i++) {
      q._var1[i] = null;
      q._var2[i] = null;
    }
    q._num = j;
  }

  /**
   * Every variable occurrence of e, one per linear term and two per quadratic term.
   */
  static CpxNumVar[] varsOf(CpxQLExpr e) {
    int nl = e._lin._num;
    int nq = e._quad._num;
    // Example: linear x, y and quadratic x*z, y*y give [x, y, x, y, z, y], length 2 + 2*2 = 6; the
    // first factors of all quadratic terms come before all second factors.
    CpxNumVar[] v = new CpxNumVar[nl + 2 * nq];
    System.arraycopy(e._lin._var, 0, v, 0, nl);
    System.arraycopy(e._quad._var1, 0, v, nl, nq);
    System.arraycopy(e._quad._var2, 0, v, nl + nq, nq);
    return v;
  }

  /**
   * A copy of e as an expression of its own: a linear expression when there is no quadratic term.
   */
  static IloNumExpr copyOfExpr(CpxQLExpr e) {
    // The result type follows the terms: a range built from a quadratic expression whose quadratic
    // terms were all dropped gives a linear expression.
    if (e._quad.getNum() == 0)
      return (IloNumExpr) e._lin.makeCopy();
    return e.makeCopy();
  }

  /**
   * Sets the coefficient of var in lin to coef: the first term of var gets it, any further one 0.
   */
  static void setCoef(CpxLinearExpr lin, CpxNumVar var, double coef) throws IloException {
    boolean found = false;
    for (int i = 0; i < lin._num; i++)
      if (lin._var[i] == var) {
        // Example: terms x:3 and x:4 set to 5 become x:5 and x:0; change removes the zero term
        // through dropZeros.
        lin._val[i] = found ? 0.0 : coef;
        found = true;
      }
    if (!found)
      lin.append(var, coef);
  }

  /**
   * The entries of used whose column index is not index.
   */
  static CpxNumVar[] withoutVar(CpxNumVar[] used, CplexIndex index) {
    int j = 0;
    // Column indices are compared by identity of the CplexIndex objects; the kept entries keep
    // their order.
    CpxNumVar[] u = new CpxNumVar[used.length];
    for (int i = 0; i < used.length; i++)
      if (used[i].getVarIndex() != index)
        u[j++] = used[i];
    return Arrays.copyOf(u, j);
  }

  // ------------------------------------------------------------------
  // index

  CplexIndex getIndex() {
    return _index;
  }

  int getIndexValue() {
    // -1 while the range is not extracted as a row or quadratic constraint.
    return (_index == null) ? -1 : _index._index;
  }

  void overwriteIndex(CplexIndex index) {
    _index = index;
  }

  boolean isQC() throws IloException {
    // When extracted the solver decides, since the stored expression is null then.
    if (_index != null)
      return getCplexI().isQC(this);
    return _expr._quad.getNum() > 0;
  }

  // ------------------------------------------------------------------
  // data

  /**
   * The expression without constant: the stored one, or a new one read from the solver.
   */
  CpxNumExpr getCpxExpr() throws IloException {
    return getQLExpr();
  }

  CpxQLExpr getQLExpr() throws IloException {
    // Not extracted: the stored expression itself is returned, so the callers that change it work
    // on copyOf first.
    if (_index == null)
      return _expr;
    CplexI c = getCplexI();
    if (c.isQC(this)) {
      CplexI.CpxQC qc = c.getCpxQC(this);
      int nl = qc.getLinLength();
      int nq = qc.getQLength();
      // Only entry 0 of each array is used, since just this one constraint was read; a part with
      // no terms gets empty arrays.
      return new CpxQLNumExpr(nl > 0 ? qc.lval[0] : new double[0],
                              nl > 0 ? qc.lvar[0] : new CpxNumVar[0], 0, nl, 0.0,
                              nq > 0 ? qc.qval[0] : new double[0],
                              nq > 0 ? qc.var1[0] : new CpxNumVar[0],
                              nq > 0 ? qc.var2[0] : new CpxNumVar[0], 0, nq);
    }
    CpxNumVar[][] vars = new CpxNumVar[1][];
    double[][] coefs = new double[1][];
    // Null bound arrays leave the bounds unread; only the variables and coefficients of this one
    // row are fetched.
    c.getRows(new CpxRange[] { this }, 0, 1, null, null, null, vars, coefs);
    CpxLinearNumExpr lin = new CpxLinearNumExpr();
    // A row read back with no coefficient array counts as empty.
    int n = (coefs[0] == null) ? 0 : coefs[0].length;
    lin.makeSpace(n);
    // Zero coefficients from the solver are left out, matching the stored form after dropZeros.
    for (int i = 0; i < n; i++)
      if (coefs[0][i] != 0.0)
        lin.append(vars[0][i], coefs[0][i]);
    return new CpxQLNumExpr(lin, new CpxQuadNumExpr());
  }

  private double[] getBounds() throws IloException {
    double[] lb = new double[1];
    double[] ub = new double[1];
    if (_index == null) {
      lb[0] = _lb2;
      ub[0] = _ub2;
    }
    else {
      CplexI c = getCplexI();
      if (c.isQC(this))
        c.getQC(this, lb, ub, null, null, null, null, null);
      else
        c.getRows(new CpxRange[] { this }, 0, 1, lb, ub, null, null, null);
      // Solver infinities become ±Double.MAX_VALUE, so both branches return the same form.
      lb[0] = lowBound(lb[0]);
      ub[0] = upBound(ub[0]);
    }
    return new double[] { lb[0], ub[0] };
  }

  public double getLB() throws IloException {
    return getBounds()[0];
  }

  public double getUB() throws IloException {
    return getBounds()[1];
  }

  public void setLB(double lb) throws IloException {
    // The current upper bound is read first so that side is kept unchanged.
    setBounds(lb, getUB());
  }

  public void setUB(double ub) throws IloException {
    setBounds(getLB(), ub);
  }

  public void setBounds(double lb, double ub) throws IloException {
    lb = lowBound(lb);
    ub = upBound(ub);
    // An extracted quadratic constraint gets new bounds by being rebuilt through change, which
    // also rebuilds any indicator.
    if (_index != null && getCplexI().isQC(this)) {
      change(getQLExpr(), lb, ub);
      return;
    }
    if (_index == null) {
      _lb2 = lb;
      _ub2 = ub;
    }
    else
      getCplexI().setLRHS(_index, lb, ub);
    // The indicator's sense and right-hand side come from the bounds, so it is rebuilt after every
    // bound change.
    if (_data != null)
      reinstallIndicator();
  }

  /**
   * The name also goes to the solver row (or quadratic constraint) while extracted.
   */
  public void setName(String name) {
    // The local name is set first; getName is read again whenever the constraint is added to the
    // solver.
    super.setName(name);
    if (_index != null) {
      if (getCplexI().isQC(this))
        getCplexI().setQCname(_index, name);
      else
        getCplexI().setRowName(_index, name);
    }
  }

  /**
   * A copy of the expression: a linear expression when there is no quadratic term.
   */
  public IloNumExpr getExpr() throws IloException {
    return copyOfExpr(getQLExpr());
  }

  /**
   * The bounds stay as they are; the constant of expr is moved into them.
   */
  public void setExpr(IloNumExpr expr) throws IloException {
    // Example: bounds 0 and 10 with the new expression x + 3 give x with bounds -3 and 7.
    double[] b = getBounds();
    CpxQLExpr e = extract(expr);
    moveConstant(b, e._lin._const);
    e._lin._const = 0.0;
    change(e, b[0], b[1]);
  }

  public void clearExpr() throws IloException {
    // A null expression extracts to the empty one, so the bounds stay and only the terms go.
    setExpr(null);
  }

  /**
   * Adds expr to the expression; its constant is moved into the bounds.
   */
  void addToExpr(IloNumExpr expr) throws IloException {
    double[] b = getBounds();
    // Worked on a copy so the stored expression stays as it was until change replaces it.
    CpxQLExpr e = copyOf(getQLExpr());
    CpxQLExpr a = extract(expr);
    e._lin.addCoefs(a._lin);
    e._quad.addCoefs(a._quad);
    // Example: adding y + 4 to a range with bounds 0 and 10 gives bounds -4 and 6.
    moveConstant(b, a._lin._const);
    change(e, b[0], b[1]);
  }

  /**
   * Sets the linear coefficient of var to coef (0 removes the term).
   */
  void setLinearCoef(CpxNumVar var, double coef) throws IloException {
    double[] b = getBounds();
    CpxQLExpr e = copyOf(getQLExpr());
    // A coefficient of 0 leaves a zero term, which change drops.
    setCoef(e._lin, var, coef);
    change(e, b[0], b[1]);
  }

  /**
   * The linear coefficient of var (0 when var does not appear).
   */
  double getLinearCoef(CpxNumVar var) throws IloException {
    CpxLinearExpr lin = getQLExpr()._lin;
    double v = 0.0;
    // All terms of var are summed, since the expression may hold it more than once.
    for (int i = 0; i < lin._num; i++)
      if (lin._var[i] == var)
        v += lin._val[i];
    return v;
  }

  private static CpxQLExpr copyOf(CpxQLExpr e) {
    CpxQLNumExpr c = new CpxQLNumExpr(e._lin.makeCopy(), e._quad.makeCopy());
    // The copy holds no constant; it is kept in the bounds.
    c._lin._const = 0.0;
    return c;
  }

  /**
   * Replaces the expression (without constant) and the bounds. An extracted linear row is changed
   * in place; an extracted quadratic constraint is deleted and added again. The new variables are
   * used before the old ones are released, so a variable in both keeps its column.
   */
  private void change(CpxQLExpr e, double lb, double ub) throws IloException {
    // Zero terms are dropped before the variable list is made, so they neither use a column nor
    // reach the solver.
    dropZeros(e);
    if (_index == null) {
      _expr = e;
      _lb2 = lb;
      _ub2 = ub;
      if (_data != null)
        reinstallIndicator();
      return;
    }
    CplexI c = getCplexI();
    CpxNumVar[] newUsed = varsOf(e);
    // The new variables are used before the old ones are released, so a variable in both is held
    // throughout and keeps its column.
    c.useVars(newUsed, 0, newUsed.length, true);
    // Read now, while _used or the old expression still describe the constraint in the solver.
    CpxNumVar[] oldUsed = usedVars();
    // Only a linear row that stays linear is edited in place; any quadratic side rebuilds the
    // constraint.
    if (!c.isQC(this) && e._quad.getNum() == 0) {
      // The old row is read before any coefficient is written.
      CpxLinearExpr old = getQLExpr()._lin;
      // Keyed by identity so distinct variable objects never merge; only the keys are used.
      IdentityHashMap<CpxNumVar, Object> now = new IdentityHashMap<>();
      for (int i = 0; i < e._lin._num; i++)
        now.put(e._lin._var[i], e);
      // Old variables missing from the new expression get coefficient 0, which takes them out of
      // the row.
      for (int i = 0; i < old._num; i++)
        if (!now.containsKey(old._var[i]))
          c.setNZ(_index, old._var[i].getVarIndex(), 0.0);
      for (int i = 0; i < e._lin._num; i++)
        c.setNZ(_index, e._lin._var[i].getVarIndex(), e._lin._val[i]);
      // The bounds are written after the coefficients.
      c.setLRHS(_index, lb, ub);
    }
    else {
      // Delete then add: the constraint gets a new index, which addToSolver sets.
      deleteFromSolver(c);
      addToSolver(c, e, lb, ub);
    }
    // _used is replaced before the old variables are released.
    _used = newUsed;
    c.unUseVars(oldUsed, 0, oldUsed.length);
    // Rebuilt last, from the new expression and bounds.
    if (_data != null)
      reinstallIndicator();
  }

  /**
   * The variables whose use the extracted constraint holds.
   */
  private CpxNumVar[] usedVars() throws IloException {
    // With _used null the held use is one per variable occurrence of the current expression.
    if (_used != null)
      return _used;
    return varsOf(getQLExpr());
  }

  /**
   * Deletes the extracted row or quadratic constraint.
   */
  private void deleteFromSolver(CplexI c) throws IloException {
    if (c.isQC(this))
      c.delQC(_index);
    else
      c.delRows(_index);
    // Cleared so the range counts as not extracted until addToSolver sets the new index.
    _index = null;
  }

  /**
   * Adds e as a row, or as a quadratic constraint when it has quadratic terms. The variables must
   * have columns.
   */
  private void addToSolver(CplexI c, CpxQLExpr e, double lb, double ub) throws IloException {
    CpxLinearExpr lin = e._lin;
    int n = lin._num;
    int[] idx = new int[n];
    double[] val = new double[n];
    for (int i = 0; i < n; i++) {
      // Both callers, change and installCon, call useVars with true for these variables first, so
      // they have columns here.
      idx[i] = lin._var[i].getVarIndexValue();
      val[i] = lin._val[i];
    }
    CpxQExpr q = e._quad;
    if (q._num > 0) {
      int nq = q._num;
      int[] qi = new int[nq];
      int[] qj = new int[nq];
      double[] qv = new double[nq];
      for (int i = 0; i < nq; i++) {
        qi[i] = q._var1[i].getVarIndexValue();
        qj[i] = q._var2[i].getVarIndexValue();
        qv[i] = q._val[i];
      }
      // The name goes in with the constraint, so a rebuilt one keeps it.
      _index = c.addQC(this, lb, ub, n, val, idx, nq, qv, qi, qj, getName());
    }
    else
      _index = c.addRow(this, lb, ub, n, idx, val, getName());
  }

  // ------------------------------------------------------------------
  // extraction as a constraint

  void installCon(CplexI c) throws IloException {
    // checkCplexI runs before the early return, so it applies to an already extracted range too.
    c.checkCplexI(this);
    if (_index != null)
      return;
    CpxQLExpr e = _expr;
    CpxNumVar[] used = varsOf(e);
    // Used before the constraint is added, since addToSolver needs their columns.
    c.useVars(used, 0, used.length, true);
    setCplexI(c);
    addToSolver(c, e, _lb2, _ub2);
    _used = used;
    // From here on the data is read from the solver.
    _expr = null;
  }

  /**
   * Reads the data back from the solver, deletes the constraint there, and then releases the
   * variables it used.
   */
  void uninstallCon() throws IloException {
    if (_index == null)
      return;
    CplexI c = getCplexI();
    // Read before deletion: afterwards the data would come from the local fields, which are still
    // empty.
    double[] b = getBounds();
    CpxQLExpr e = getQLExpr();
    CpxNumVar[] used = usedVars();
    deleteFromSolver(c);
    _used = null;
    _expr = e;
    _lb2 = b[0];
    _ub2 = b[1];
    // Released only after the constraint is gone from the solver.
    c.unUseVars(used, 0, used.length);
    // The solver stays bound while the range still has a column or an indicator.
    if (_varIndex == null && _data == null)
      setCplexI(null);
  }

  void end() throws IloException {
    // The constraint is removed before the rest goes through super.end.
    uninstallCon();
    super.end();
  }

  // ------------------------------------------------------------------
  // use as a logical term

  /**
   * Ties the column of this range (_varIndex) to the range by an indicator constraint in both
   * directions. A ranged constraint with two finite bounds cannot be tied that way.
   */
  void installIndicator(CplexI c) throws IloException {
    CpxQLExpr e = getQLExpr();
    // An indicator takes only a linear expression.
    if (e._quad.getNum() > 0)
      throw new UnsupportedExpressionException(this);
    double[] b = getBounds();
    char sense;
    double rhs;
    // Equal bounds are tested first, so a fixed range gives 'E'. Example: bounds -MAX and 5 give
    // 'L' with 5; 2 and MAX give 'G' with 2; 2 and 5 throw; both sides open give 'L' with
    // Double.MAX_VALUE.
    if (b[0] == b[1]) {
      sense = 'E';
      rhs = b[0];
    }
    else if (b[0] <= -Double.MAX_VALUE) {
      sense = 'L';
      rhs = b[1];
    }
    else if (b[1] >= Double.MAX_VALUE) {
      sense = 'G';
      rhs = b[0];
    }
    else
      throw new CpxException(-1, "Ranged constraint used as a logical term: " + this);
    // The indicator data holds its own copies of the arrays.
    CpxNumVar[] vars = e._lin.getNumVars().clone();
    double[] vals = e._lin.getValues().clone();
    // Used before the indicator is added and recorded in d, so uninstallIndicator releases exactly
    // these.
    c.useVars(vars, 0, vars.length, true);
    RangeData d = new RangeData();
    d._used = vars;
    d._gcindex = c.addIndicator(this, _varIndex, vars.length, vals, vars, sense, rhs, getName());
    // Set only after addIndicator returns; if it throws, _data stays null.
    _data = d;
  }

  void uninstallIndicator() throws IloException {
    if (_data == null)
      return;
    CplexI c = getCplexI();
    RangeData d = _data;
    // Cleared before the solver calls, so a call that fails leaves nothing to be removed a second
    // time.
    _data = null;
    if (d._gcindex != null)
      c.deleteGC(d._gcindex, 6);
    if (d._used != null)
      c.unUseVars(d._used, 0, d._used.length);
  }

  private void reinstallIndicator() throws IloException {
    // The solver is taken before the old indicator goes; the new one is built from the current
    // expression and bounds.
    CplexI c = getCplexI();
    uninstallIndicator();
    installIndicator(c);
  }

  void installVar(IloCplexModeler modeler) throws IloException {
    // The modeler argument is not used.
    installIndicator(getCplexI());
  }

  /**
   * Removes the indicator and the column; the range stays bound to its solver only while it is
   * extracted as a constraint.
   */
  void uninstallVar(IloCplexModeler modeler) throws IloException {
    CplexI c = getCplexI();
    uninstallIndicator();
    if (_varIndex != null) {
      c.delColumn(_varIndex);
      _varIndex = null;
    }
    if (_index == null)
      setCplexI(null);
  }

  /**
   * Drops the terms of the variable with column index index. An extracted constraint loses them
   * with the solver column; only the held use is forgotten.
   */
  void removeVars(CplexIndex index) throws IloException {
    if (_index != null) {
      // Extracted: the solver drops the column's terms with the column, so only the held use of
      // that variable is forgotten.
      if (_used != null)
        _used = withoutVar(_used, index);
    }
    else if (index != null) {
      // Not extracted: the terms go from the stored expression, provided the variable had a column
      // index.
      _expr._lin.removeVars(index);
      _expr._quad.removeVars(index);
    }
  }

  // ------------------------------------------------------------------

  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    // The copy is built by the copy manager's modeler, with the expression copied through the
    // manager.
    return m.getModeler().range(getLB(), (IloNumExpr) m.getCopy(getQLExpr()), getUB(), getName());
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // The solver data is stored in the object, so a deserialized range keeps its expression.
    if (_index != null) {
      try {
        double[] b = getBounds();
        _expr = getQLExpr();
        _lb2 = b[0];
        _ub2 = b[1];
      } catch (IloException e) {
        throw new IOException(e);
      }
    }
    try {
      out.defaultWriteObject();
    }
    finally {
      // Set back to null for an extracted range so reads keep going to the solver; in finally, so
      // a failed write does the same.
      if (_index != null)
        _expr = null;
    }
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("IloRange ");
    if (getName() != null)
      b.append(getName()).append(" : ");
    // Errors while reading the solver data leave only the header.
    try {
      double[] bd = getBounds();
      CpxQLExpr e = getQLExpr();
      // Open sides are left out: an upper bound at Double.MAX_VALUE prints as "IloRange r : 1.0 <=
      // expr".
      if (bd[0] > -Double.MAX_VALUE)
        b.append(bd[0]).append(" <= ");
      b.append(e);
      if (bd[1] < Double.MAX_VALUE)
        b.append(" <= ").append(bd[1]);
    } catch (Throwable t) {
    }
    return b.toString();
  }
}
