/*
 * Creates the variables, expressions, constraints, objectives and columns of the modeling
 * interface as package objects, and keeps the ones added to it in the active model _model.
 * Arithmetic on expressions runs through a CpxQextractor that brings sums and products to a linear
 * part plus a quadratic part. When the extractor cannot do that, the operands are kept as a node
 * such as CpxLinkedExpr, CpxMult or CpxNegative. Factory methods only create objects, while add
 * and the add... forms put them into _model. setModel, clearModelObjects and delete keep the
 * solver and the model in step by uninstalling objects before the solver is cleared or its columns
 * are deleted.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloAnd;
import ilog.concert.IloColumn;
import ilog.concert.IloColumnArray;
import ilog.concert.IloConstraint;
import ilog.concert.IloConversion;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntExpr;
import ilog.concert.IloIntVar;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloLQIntExpr;
import ilog.concert.IloLQNumExpr;
import ilog.concert.IloLinearIntExpr;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloMPModeler;
import ilog.concert.IloModel;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarBound;
import ilog.concert.IloNumVarBoundType;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;
import ilog.concert.IloOr;
import ilog.concert.IloQuadIntExpr;
import ilog.concert.IloQuadNumExpr;
import ilog.concert.IloRange;
import ilog.concert.IloSOS1;
import ilog.concert.IloSOS2;
import ilog.concert.IloSemiContVar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Modeler that creates the modeling objects of this package. It keeps the objects added to it in
 * its model (_model). A plain modeler only builds objects; an optimizer (IloCplex) sets _cplexi,
 * and then everything added to the active model is extracted into that CplexI at once.
 */
public class IloCplexModeler implements IloMPModeler {

  /** The solver the active model is extracted into; null for a plain modeler. */
  CplexI _cplexi = null;
  /** The active model. */
  CpxModel _model;

  /**
   * Starts with an empty model owned by this modeler; _cplexi stays null here, so a plain modeler
   * never extracts anything.
   */
  public IloCplexModeler() {
    _model = new CpxModel(this, null);
  }

  /**
   * Returns the field as it stands, so callers must handle null for a modeler without a solver.
   */
  CplexI getCplexI() {
    return _cplexi;
  }

  // ==================================================================
  // helpers

  private static final double INF = Double.MAX_VALUE;

  /**
   * INF is Double.MAX_VALUE, not infinity, and stands for an unbounded side.
   * intLB(Integer.MIN_VALUE) and intLB(-2147483647) both give -Double.MAX_VALUE, while intLB(-5)
   * gives -5.0.
   */
  private static double intLB(int v) {
    return (v <= -Integer.MAX_VALUE) ? -INF : v;
  }

  /**
   * Only Integer.MAX_VALUE maps to INF; every smaller value is widened unchanged, so intVar(0, 10)
   * keeps the bounds 0.0 and 10.0.
   */
  private static double intUB(int v) {
    return (v >= Integer.MAX_VALUE) ? INF : v;
  }

  /**
   * Casts each element, so any entry that is not a CpxNumVar throws ClassCastException, and null
   * entries stay null. All vars.length entries are cast, whatever slice the caller uses
   * afterwards.
   */
  private static CpxNumVar[] cpxVars(IloNumVar[] vars) {
    CpxNumVar[] v = new CpxNumVar[vars.length];
    for (int i = 0; i < vars.length; i++)
      v[i] = (CpxNumVar) vars[i];
    return v;
  }

  /**
   * Widening int to double is exact, so coefficients keep their values; the int scalProd forms
   * rely on it.
   */
  private static double[] toDouble(int[] a) {
    double[] d = new double[a.length];
    for (int i = 0; i < a.length; i++)
      d[i] = a[i];
    return d;
  }

  /**
   * The extracted form of e as an expression of its own: the linear part when there is no
   * quadratic term.
   */
  private static IloNumExpr result(CpxQLExpr e) {
    // With no quadratic terms the linear part alone is returned, and it still carries the
    // constant, because sumQL stores c in _lin._const.
    if (e._quad.getNum() == 0)
      return e._lin;
    return e;
  }

  /**
   * The same, with integer-valued parts: an integer linear expression when there is no quadratic
   * term.
   */
  private static IloIntExpr intResult(CpxQLExpr e) {
    // The linear part is copied into a fresh CpxLinearExpr.IntExpr, and the cast result of copyTo
    // is what the caller receives.
    if (e._quad.getNum() == 0)
      return (IloIntExpr) e._lin.copyTo(new CpxLinearExpr.IntExpr());
    // With quadratic terms, both parts are copied into a new CpxQLIntExpr, so the result has an
    // integer expression type.
    CpxQLIntExpr r = new CpxQLIntExpr();
    e._lin.copyTo(r._lin);
    e._quad.copyTo(r._quad);
    return r;
  }

  /**
   * Sum of exprs[start..start+num-1] and c, brought to a linear and a quadratic part; when one of
   * the expressions is not at most quadratic the sum is kept as a tree.
   */
  private static CpxQLExpr sumQL(IloNumExpr[] exprs, int start, int num, double c)
    throws IloException {
    // A fresh extractor for each call keeps the parts of one sum apart from any other. The
    // constant is set before the walk, and each accept call folds one operand's terms into
    // ex._expr, which is returned after the last one.
    CpxQextractor ex = new CpxQextractor();
    ex._expr._lin._const = c;
    // A null from any accept ends the walk at once and the partly built sum is dropped; sumOf and
    // intSumOf then fall back to a tree.
    for (int i = start; i < start + num; i++)
      if (((CpxNumExpr) exprs[i]).accept(ex) == null)
        return null;
    return ex._expr;
  }

  private static IloNumExpr sumOf(IloNumExpr[] exprs, int start, int num, double c)
    throws IloException {
    // Takes the reduced form whenever every operand could be brought to linear plus quadratic
    // form.
    CpxQLExpr e = sumQL(exprs, start, num, c);
    if (e != null)
      return result(e);
    // Fallback: the operands in order, with a constant node in the last slot. For exprs {a, b} and
    // c = 3 the node covers a, b and 3.0; with c = 0 the count stays num, so the constant slot
    // lies outside the range given to CpxLinkedExpr.
    CpxNumExpr[] t = new CpxNumExpr[num + 1];
    for (int i = 0; i < num; i++)
      t[i] = (CpxNumExpr) exprs[start + i];
    t[num] = new CpxConstExpr(c);
    return new CpxLinkedExpr(t, 0, (c == 0.0) ? num : num + 1);
  }

  private static IloIntExpr intSumOf(IloNumExpr[] exprs, int start, int num, double c)
    throws IloException {
    CpxQLExpr e = sumQL(exprs, start, num, c);
    if (e != null)
      return intResult(e);
    // Falls back to the same tree that sumOf builds, cast to the integer interface.
    return (IloIntExpr) sumOf(exprs, start, num, c);
  }

  private static CpxNumExpr neg(IloNumExpr e) {
    // Only wraps the operand. Any reduction happens later, when the wrapper is walked by a
    // CpxQextractor, as diff does through sumOf.
    return new CpxNegative((CpxNumExpr) e);
  }

  /**
   * e * v, kept as a product node when e is not at most quadratic.
   */
  private static CpxQLExpr scaledQL(IloNumExpr e, double v) throws IloException {
    CpxQextractor ex = new CpxQextractor();
    // null when the extractor cannot bring e to linear plus quadratic form; the callers then build
    // a node instead.
    if (((CpxNumExpr) e).accept(ex) == null)
      return null;
    // All three parts are scaled: the linear terms, the constant and the quadratic terms. For e =
    // 2x + 3x*y + 1 and v = -1 the result is -2x - 3x*y - 1.
    ex._expr._lin.scaleBy(v);
    ex._expr._lin._const *= v;
    ex._expr._quad.scaleBy(v);
    return ex._expr;
  }

  private static CpxQLExpr prodQL(IloNumExpr e1, IloNumExpr e2) throws IloException {
    CpxQextractor ex = new CpxQextractor();
    // The CpxMult node is built only so the extractor can walk the product; it is not returned.
    // null when the product does not fit into a linear and a quadratic part, and prod then keeps a
    // CpxMult node itself.
    if (new CpxMult((CpxNumExpr) e1, (CpxNumExpr) e2).accept(ex) == null)
      return null;
    return ex._expr;
  }

  // ==================================================================
  // IloModel / IloAddable: the active model

  public IloAddable add(IloAddable object) throws IloException {
    // Each add and remove form delegates to whichever model is active at call time, so after
    // setModel they act on the new model.
    return _model.add(object);
  }

  public IloAddable[] add(IloAddable[] objects) throws IloException {
    return _model.add(objects);
  }

  public IloAddable[] add(IloAddable[] objects, int start, int num) throws IloException {
    return _model.add(objects, start, num);
  }

  public IloAddable remove(IloAddable object) throws IloException {
    return _model.remove(object);
  }

  public IloAddable[] remove(IloAddable[] objects) throws IloException {
    return _model.remove(objects);
  }

  public IloAddable[] remove(IloAddable[] objects, int start, int num) throws IloException {
    return _model.remove(objects, start, num);
  }

  /**
   * Iterates over the model that is active when this is called.
   */
  public Iterator iterator() {
    return _model.iterator();
  }

  /**
   * The name of the active model, which is also the problem name in the solver.
   */
  public String getName() {
    return _model.getName();
  }

  public void setName(String name) {
    // The model name is set even without a solver; the solver's problem name follows only when
    // _cplexi is set. setModel pushes the name of a model set later.
    _model.setName(name);
    if (_cplexi != null)
      _cplexi.setProbName(name);
  }

  public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
    // Copies the active model, not the modeler and its solver link.
    return _model.makeCopy(manager);
  }

  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    // Always throws the check it is given, whatever the copy manager passes.
    throw check;
  }

  // ==================================================================
  // IloMPModeler: model management

  public IloModel getModel() throws IloException {
    // Returns the live model object, so changes made through it are changes to the active model.
    return _model;
  }

  /**
   * The objects of the old model leave the solver, which is then cleared, and the objects of
   * newModel are extracted.
   */
  public void setModel(IloModel newModel) throws IloException {
    // The cast requires a CpxModel; any other IloModel implementation throws ClassCastException
    // before anything changes.
    CpxModel m = (CpxModel) newModel;
    // Setting the active model again does nothing, so its objects are not uninstalled and
    // installed again.
    if (m == _model)
      return;
    CplexI c = _cplexi;
    if (c != null) {
      // uninstallAll reads _model, so it has to run while _model is still the old model, and
      // before clearModel empties the solver.
      uninstallAll();
      c.clearModel();
    }
    // The new model takes this modeler as its owner; the old model object is not emptied and keeps
    // its elements.
    _model = m;
    m._modeler = this;
    if (c != null) {
      // Elements are installed in the order elements() lists them. Without a solver the model is
      // only swapped in and nothing is installed.
      for (CpxExtractable e : m.elements())
        CpxModel.install(e, c);
      // A null name leaves the problem name of the cleared solver untouched by this call.
      if (m.getName() != null)
        c.setProbName(m.getName());
    }
  }

  /**
   * Takes the objects of the active model out of the solver, the last added first.
   */
  private void uninstallAll() throws IloException {
    // Walks the list backwards: for elements [a, b, c] the solver gets uninstall calls for c, then
    // b, then a. The model's element list itself is not changed here.
    ArrayList<CpxExtractable> old = _model.elements();
    for (int i = old.size() - 1; i >= 0; i--)
      CpxModel.uninstall(old.get(i), _cplexi);
  }

  /**
   * Takes every object of the active model out of the solver and starts a new, empty model;
   * called before the solver itself is cleared, so that the objects keep their data and can be
   * added again.
   */
  void clearModelObjects() throws IloException {
    // Without a solver there is nothing to uninstall. Either way the old model object is replaced,
    // not emptied, so it still lists its objects.
    if (_cplexi != null)
      uninstallAll();
    _model = new CpxModel(this, null);
  }

  /**
   * Deletes the object: it leaves the active model, a variable also leaves the expressions of the
   * model's objects, and the object is detached from its solver.
   */
  public void delete(IloCopyable extractable) throws IloException {
    // An object that is not a CpxExtractable throws ClassCastException before the model is
    // touched.
    CpxExtractable e = (CpxExtractable) extractable;
    // Removal from the active model comes first, then, for a plain variable, removal from the
    // expressions, and end() comes last.
    _model.remove(e);
    if (CpxModel.isPlainVar(e)) {
      CplexIndex idx = ((CpxNumVar) e).getVarIndex();
      // A variable without a CplexIndex skips the expression scan and is only removed and ended.
      if (idx != null)
        _model.removeVars(idx);
    }
    e.end();
  }

  public void delete(IloCopyable[] extractables) throws IloException {
    // Covers the whole array; the ranged form below does the work.
    delete(extractables, 0, extractables.length);
  }

  /** Variables in this modeler's solver leave it together through one delColumns. */
  public void delete(IloCopyable[] extractables, int start, int num) throws IloException {
    ArrayList<CpxNumVar> cols = new ArrayList<>();
    for (int i = start; i < start + num; i++) {
      CpxExtractable e = (CpxExtractable) extractables[i];
      // The one-by-one path takes anything that cannot join the batch: no solver, not a variable,
      // a CpxSubVar, a variable of another solver, or one without an index. For [x, r, y] with x
      // and y extracted here, r is deleted alone and x and y are collected.
      if (_cplexi == null || !(e instanceof CpxNumVar) || e instanceof CpxSubVar
          || e.getCplexI() != _cplexi || ((CpxNumVar) e).getVarIndex() == null) {
        delete(e);
        continue;
      }
      // The same model and expression removal as delete(e), but end() waits until the columns are
      // gone from the solver.
      _model.remove(e);
      _model.removeVars(((CpxNumVar) e).getVarIndex());
      cols.add((CpxNumVar) e);
    }
    // When no entry qualified for the batch, delColumns is never called, so an empty slice leaves
    // the solver untouched.
    if (cols.isEmpty())
      return;
    CpxNumVar[] vars = cols.toArray(new CpxNumVar[0]);
    // One call for all collected columns, in the order they appear in the slice.
    _cplexi.delColumns(vars, 0, vars.length);
    // Each variable is ended only after delColumns has received it.
    for (CpxNumVar v : vars)
      v.end();
  }

  // ==================================================================
  // variables

  public IloNumVar numVar(double lb, double ub, IloNumVarType type, String name)
    throws IloException {
    // The variable is only created; it is not added to the active model here.
    return new CpxNumVar(lb, ub, type, name);
  }

  public IloNumVar numVar(double lb, double ub, IloNumVarType type) throws IloException {
    return numVar(lb, ub, type, null);
  }

  public IloNumVar numVar(double lb, double ub, String name) throws IloException {
    return numVar(lb, ub, IloNumVarType.Float, name);
  }

  public IloNumVar numVar(double lb, double ub) throws IloException {
    return numVar(lb, ub, IloNumVarType.Float, null);
  }

  public IloNumVar[] numVarArray(int n, double lb, double ub, IloNumVarType type)
    throws IloException {
    return numVarArray(n, lb, ub, type, null);
  }

  public IloNumVar[] numVarArray(int n, double lb, double ub, IloNumVarType type,
                                 String[] names) throws IloException {
    // When names is given it needs at least n entries. Every variable gets the same bounds and
    // type.
    IloNumVar[] v = new IloNumVar[n];
    for (int i = 0; i < n; i++)
      v[i] = numVar(lb, ub, type, names == null ? null : names[i]);
    return v;
  }

  public IloNumVar[] numVarArray(int n, double[] lb, double[] ub, IloNumVarType[] types,
                                 String[] names) throws IloException {
    IloNumVar[] v = new IloNumVar[n];
    // lb, ub and types each need at least n entries, and entry i goes to variable i.
    for (int i = 0; i < n; i++)
      v[i] = numVar(lb[i], ub[i], types[i], names == null ? null : names[i]);
    return v;
  }

  public IloNumVar[] numVarArray(int n, double[] lb, double[] ub, IloNumVarType[] types)
    throws IloException {
    return numVarArray(n, lb, ub, types, null);
  }

  public IloNumVar[] numVarArray(int n, double lb, double ub) throws IloException {
    return numVarArray(n, lb, ub, IloNumVarType.Float, null);
  }

  public IloNumVar[] numVarArray(int n, double lb, double ub, String[] names)
    throws IloException {
    return numVarArray(n, lb, ub, IloNumVarType.Float, names);
  }

  public IloNumVar[] numVarArray(int n, double[] lb, double[] ub, String[] names)
    throws IloException {
    // The continuous counterpart of the typed array form, with per-variable bounds.
    IloNumVar[] v = new IloNumVar[n];
    for (int i = 0; i < n; i++)
      v[i] = numVar(lb[i], ub[i], IloNumVarType.Float, names == null ? null : names[i]);
    return v;
  }

  public IloNumVar[] numVarArray(int n, double[] lb, double[] ub) throws IloException {
    return numVarArray(n, lb, ub, (String[]) null);
  }

  public IloIntVar intVar(int min, int max, String name) throws IloException {
    // The int bounds pass through intLB and intUB, so Integer.MIN_VALUE and Integer.MAX_VALUE
    // become the unbounded sides -INF and INF.
    return new CpxNumVar(intLB(min), intUB(max), IloNumVarType.Int, name);
  }

  public IloIntVar intVar(int min, int max) throws IloException {
    return intVar(min, max, null);
  }

  public IloIntVar[] intVarArray(int n, int min, int max) throws IloException {
    return intVarArray(n, min, max, null);
  }

  public IloIntVar[] intVarArray(int n, int min, int max, String[] names) throws IloException {
    // Each variable goes through intVar, so the same bound mapping applies to every element.
    IloIntVar[] v = new IloIntVar[n];
    for (int i = 0; i < n; i++)
      v[i] = intVar(min, max, names == null ? null : names[i]);
    return v;
  }

  public IloIntVar[] intVarArray(int n, int[] min, int[] max) throws IloException {
    return intVarArray(n, min, max, null);
  }

  public IloIntVar[] intVarArray(int n, int[] min, int[] max, String[] names)
    throws IloException {
    IloIntVar[] v = new IloIntVar[n];
    for (int i = 0; i < n; i++)
      v[i] = intVar(min[i], max[i], names == null ? null : names[i]);
    return v;
  }

  public IloIntVar boolVar(String name) throws IloException {
    // Bounds fixed to [0, 1] with the Bool type.
    return new CpxNumVar(0.0, 1.0, IloNumVarType.Bool, name);
  }

  public IloIntVar boolVar() throws IloException {
    return boolVar((String) null);
  }

  public IloIntVar[] boolVarArray(int n) throws IloException {
    return boolVarArray(n, null);
  }

  public IloIntVar[] boolVarArray(int n, String[] names) throws IloException {
    IloIntVar[] v = new IloIntVar[n];
    for (int i = 0; i < n; i++)
      v[i] = boolVar(names == null ? null : names[i]);
    return v;
  }

  // ---- variables made from columns

  public IloNumVar numVar(IloColumn column, double lb, double ub, IloNumVarType type,
                          String name) throws IloException {
    // Unlike the array forms, the column goes straight into the constructor instead of being
    // installed afterwards.
    return new CpxNumVar(column, lb, ub, type, name);
  }

  public IloNumVar numVar(IloColumn column, double lb, double ub, IloNumVarType type)
    throws IloException {
    return numVar(column, lb, ub, type, null);
  }

  public IloNumVar numVar(IloColumn column, double lb, double ub, String name)
    throws IloException {
    return numVar(column, lb, ub, IloNumVarType.Float, name);
  }

  public IloNumVar numVar(IloColumn column, double lb, double ub) throws IloException {
    return numVar(column, lb, ub, IloNumVarType.Float, null);
  }

  /**
   * Installs the columns of cols with vars, one variable per column, once all variables exist.
   */
  private static <T extends IloNumVar> T[] installed(IloColumnArray cols, T[] vars)
    throws IloException {
    // install runs only after every variable exists, so the column array sees all of them in one
    // call. vars has cols.getSize() entries because every caller sizes the array from that value.
    cols.install(vars);
    return vars;
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double lb, double ub,
                                 IloNumVarType type, String[] names) throws IloException {
    // The count comes from cols.getSize(), so names needs at least that many entries.
    return installed(cols, numVarArray(cols.getSize(), lb, ub, type, names));
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double lb, double ub,
                                 IloNumVarType type) throws IloException {
    return numVarArray(cols, lb, ub, type, null);
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double[] lb, double[] ub,
                                 IloNumVarType[] type) throws IloException {
    return numVarArray(cols, lb, ub, type, null);
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double[] lb, double[] ub,
                                 IloNumVarType[] type, String[] names) throws IloException {
    return installed(cols, numVarArray(cols.getSize(), lb, ub, type, names));
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double lb, double ub, String[] names)
    throws IloException {
    return numVarArray(cols, lb, ub, IloNumVarType.Float, names);
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double lb, double ub)
    throws IloException {
    return numVarArray(cols, lb, ub, IloNumVarType.Float, null);
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double[] lb, double[] ub)
    throws IloException {
    return numVarArray(cols, lb, ub, (String[]) null);
  }

  public IloNumVar[] numVarArray(IloColumnArray cols, double[] lb, double[] ub,
                                 String[] names) throws IloException {
    // Goes through the continuous array form with per-variable bounds before the columns are
    // installed.
    return installed(cols, numVarArray(cols.getSize(), lb, ub, names));
  }

  public IloIntVar intVar(IloColumn column, int lb, int ub, String name) throws IloException {
    // The same intLB and intUB mapping as the plain intVar, applied before the column reaches the
    // constructor.
    return new CpxNumVar(column, intLB(lb), intUB(ub), IloNumVarType.Int, name);
  }

  public IloIntVar intVar(IloColumn column, int lb, int ub) throws IloException {
    return intVar(column, lb, ub, null);
  }

  public IloIntVar[] intVarArray(IloColumnArray cols, int lb, int ub, String[] names)
    throws IloException {
    // Integer variables are created with the shared bounds first, then the columns are installed
    // on them.
    return installed(cols, intVarArray(cols.getSize(), lb, ub, names));
  }

  public IloIntVar[] intVarArray(IloColumnArray cols, int lb, int ub) throws IloException {
    return intVarArray(cols, lb, ub, null);
  }

  public IloIntVar[] intVarArray(IloColumnArray cols, int[] lb, int[] ub) throws IloException {
    return intVarArray(cols, lb, ub, null);
  }

  public IloIntVar[] intVarArray(IloColumnArray cols, int[] lb, int[] ub, String[] names)
    throws IloException {
    return installed(cols, intVarArray(cols.getSize(), lb, ub, names));
  }

  public IloIntVar boolVar(IloColumn column) throws IloException {
    return boolVar(column, null);
  }

  public IloIntVar boolVar(IloColumn column, String name) throws IloException {
    return new CpxNumVar(column, 0.0, 1.0, IloNumVarType.Bool, name);
  }

  public IloIntVar[] boolVarArray(IloColumnArray cols) throws IloException {
    return boolVarArray(cols, null);
  }

  public IloIntVar[] boolVarArray(IloColumnArray cols, String[] names) throws IloException {
    // Binary variables get their columns only after the whole array exists.
    return installed(cols, boolVarArray(cols.getSize(), names));
  }

  // ---- semi-continuous variables

  /**
   * 'S' for a continuous, 'N' for an integer semi-continuous variable.
   */
  private static byte semiType(IloNumVarType type) {
    // Any type other than Float, Bool included, gives 'N'.
    return (type == IloNumVarType.Float) ? (byte) 'S' : (byte) 'N';
  }

  public IloSemiContVar semiContVar(double lb, double ub, IloNumVarType type)
    throws IloException {
    return semiContVar(lb, ub, type, null);
  }

  public IloSemiContVar semiContVar(double lb, double ub, IloNumVarType type, String name)
    throws IloException {
    // null takes the place of the column that the column forms pass to the same constructor.
    return new CpxSemiContVar(null, lb, ub, semiType(type), name);
  }

  public IloSemiContVar semiContVar(IloColumn column, double lb, double ub,
                                    IloNumVarType type) throws IloException {
    return semiContVar(column, lb, ub, type, null);
  }

  public IloSemiContVar semiContVar(IloColumn column, double lb, double ub,
                                    IloNumVarType type, String name) throws IloException {
    // The type is turned into its byte code before construction, as in the form without a column.
    return new CpxSemiContVar(column, lb, ub, semiType(type), name);
  }

  public IloSemiContVar[] semiContVarArray(int count, double lb, double ub,
                                           IloNumVarType type, String[] names)
    throws IloException {
    // Every variable shares lb, ub and type; names, when given, needs at least count entries.
    IloSemiContVar[] v = new IloSemiContVar[count];
    for (int i = 0; i < count; i++)
      v[i] = semiContVar(lb, ub, type, names == null ? null : names[i]);
    return v;
  }

  public IloSemiContVar[] semiContVarArray(int count, double lb, double ub,
                                           IloNumVarType type) throws IloException {
    return semiContVarArray(count, lb, ub, type, null);
  }

  public IloSemiContVar[] semiContVarArray(int count, double[] lb, double[] ub,
                                           IloNumVarType[] type, String[] names)
    throws IloException {
    // lb, ub and type each need at least count entries, read at the same index.
    IloSemiContVar[] v = new IloSemiContVar[count];
    for (int i = 0; i < count; i++)
      v[i] = semiContVar(lb[i], ub[i], type[i], names == null ? null : names[i]);
    return v;
  }

  public IloSemiContVar[] semiContVarArray(int count, double[] lb, double[] ub,
                                           IloNumVarType[] type) throws IloException {
    return semiContVarArray(count, lb, ub, type, null);
  }

  public IloSemiContVar[] semiContVarArray(IloColumnArray cols, double lb, double ub,
                                           IloNumVarType type, String[] names)
    throws IloException {
    // The count comes from the column array, and its columns are installed once all variables
    // exist.
    return installed(cols, semiContVarArray(cols.getSize(), lb, ub, type, names));
  }

  public IloSemiContVar[] semiContVarArray(IloColumnArray cols, double lb, double ub,
                                           IloNumVarType type) throws IloException {
    return semiContVarArray(cols, lb, ub, type, null);
  }

  public IloSemiContVar[] semiContVarArray(IloColumnArray cols, double[] lb, double[] ub,
                                           IloNumVarType[] type, String[] names)
    throws IloException {
    // Per-variable bounds and types, sized by the column array.
    return installed(cols, semiContVarArray(cols.getSize(), lb, ub, type, names));
  }

  public IloSemiContVar[] semiContVarArray(IloColumnArray cols, double[] lb, double[] ub,
                                           IloNumVarType[] type) throws IloException {
    return semiContVarArray(cols, lb, ub, type, null);
  }

  // ==================================================================
  // numeric expressions

  public IloLinearNumExpr linearNumExpr() throws IloException {
    return new CpxLinearNumExpr();
  }

  /**
   * value becomes the constant of an expression that has no terms yet.
   */
  public IloLinearNumExpr linearNumExpr(double value) throws IloException {
    return new CpxLinearNumExpr(value);
  }

  public IloLinearNumExpr scalProd(IloNumVar[] vars, double[] values) throws IloException {
    // vars.length sets the count, so values needs at least as many entries.
    return scalProd(values, vars, 0, vars.length);
  }

  public IloLinearNumExpr scalProd(IloNumVar[] vars, double[] values, int start, int num)
    throws IloException {
    return scalProd(values, vars, start, num);
  }

  public IloLinearNumExpr scalProd(double[] values, IloNumVar[] vars) throws IloException {
    return scalProd(values, vars, 0, vars.length);
  }

  /**
   * values[i] * vars[i] for start <= i < start+num.
   */
  public IloLinearNumExpr scalProd(double[] values, IloNumVar[] vars, int start, int num)
    throws IloException {
    CpxLinearNumExpr e = new CpxLinearNumExpr();
    // addTerms reads both arrays at the same indices, start through start+num-1.
    e.addTerms(values, vars, start, num);
    return e;
  }

  public IloLinearNumExpr scalProd(IloNumVar[] vars, int[] values) throws IloException {
    // The int coefficients are widened first: {2, 3} with [x, y] gives 2.0x + 3.0y.
    return scalProd(toDouble(values), vars, 0, vars.length);
  }

  public IloLinearNumExpr scalProd(int[] values, IloNumVar[] vars) throws IloException {
    return scalProd(toDouble(values), vars, 0, vars.length);
  }

  public IloNumExpr scalProd(IloNumVar[] vars1, IloNumVar[] vars2) throws IloException {
    // vars1.length sets the count, so vars2 needs at least as many entries.
    return scalProd(vars1, vars2, 0, vars1.length);
  }

  /**
   * vars1[i] * vars2[i] for start <= i < start+num.
   */
  public IloNumExpr scalProd(IloNumVar[] vars1, IloNumVar[] vars2, int start, int num)
    throws IloException {
    // Each pair becomes one quadratic term with coefficient 1: [x, y] and [u, v] give x*u + y*v.
    // The terms are added directly, without the extractor.
    CpxQuadNumExpr q = new CpxQuadNumExpr();
    for (int i = start; i < start + num; i++)
      q.addTerm(1.0, vars1[i], vars2[i]);
    return q;
  }

  public IloNumExpr negative(IloNumExpr expr) throws IloException {
    // For e = x + 2 the result is the linear expression -x - 2; only an expression the extractor
    // cannot handle gets a CpxNegative node.
    CpxQLExpr e = scaledQL(expr, -1.0);
    return (e != null) ? result(e) : neg(expr);
  }

  public IloNumExpr sum(IloNumExpr expr, double value) throws IloException {
    // Wrapped into a one-element array so every sum shares sumOf, with value as the constant.
    return sumOf(new IloNumExpr[] { expr }, 0, 1, value);
  }

  public IloNumExpr sum(double value, IloNumExpr expr) throws IloException {
    return sumOf(new IloNumExpr[] { expr }, 0, 1, value);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2) throws IloException {
    // A zero constant, so a tree fallback spans only the operands and leaves out the constant
    // node.
    return sumOf(new IloNumExpr[] { e1, e2 }, 0, 2, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3) throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3 }, 0, 3, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4)
    throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3, e4 }, 0, 4, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4,
                        IloNumExpr e5) throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3, e4, e5 }, 0, 5, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4,
                        IloNumExpr e5, IloNumExpr e6) throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6 }, 0, 6, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4,
                        IloNumExpr e5, IloNumExpr e6, IloNumExpr e7) throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6, e7 }, 0, 7, 0.0);
  }

  public IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4,
                        IloNumExpr e5, IloNumExpr e6, IloNumExpr e7, IloNumExpr e8)
    throws IloException {
    return sumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6, e7, e8 }, 0, 8, 0.0);
  }

  public IloNumExpr sum(IloNumExpr[] exprs, int start, int num) throws IloException {
    // The slice exprs[start..start+num-1] is summed with no constant.
    return sumOf(exprs, start, num, 0.0);
  }

  public IloNumExpr sum(IloNumExpr[] exprs) throws IloException {
    return sumOf(exprs, 0, exprs.length, 0.0);
  }

  public IloNumExpr diff(IloNumExpr expr, double value) throws IloException {
    // The constant is negated: diff(x, 5) is summed as x plus -5.
    return sumOf(new IloNumExpr[] { expr }, 0, 1, -value);
  }

  public IloNumExpr diff(IloNumExpr e1, IloNumExpr e2) throws IloException {
    // e2 is wrapped in CpxNegative and the pair is summed, so the extractor sees the negation and
    // can fold it into one linear or quadratic result.
    return sumOf(new IloNumExpr[] { e1, neg(e2) }, 0, 2, 0.0);
  }

  public IloNumExpr diff(double value, IloNumExpr expr) throws IloException {
    // value - expr is built as -expr plus the constant value.
    return sumOf(new IloNumExpr[] { neg(expr) }, 0, 1, value);
  }

  public IloNumExpr prod(IloNumExpr expr, double value) throws IloException {
    // For expr = x + 2 and value 3 the result is 3x + 6, with the constant scaled too.
    CpxQLExpr e = scaledQL(expr, value);
    if (e != null)
      return result(e);
    // A constant node as the second factor keeps the product when scaling through the extractor is
    // impossible.
    return new CpxMult((CpxNumExpr) expr, new CpxConstExpr(value));
  }

  public IloNumExpr prod(double value, IloNumExpr expr) throws IloException {
    // Multiplication by a constant is symmetric, so the order of the arguments only changes which
    // overload is called.
    return prod(expr, value);
  }

  /**
   * Kept as a product node when the product is not at most quadratic.
   */
  public IloNumExpr prod(IloNumExpr e1, IloNumExpr e2) throws IloException {
    // Tries the extractor on the product first; the node below is kept only when it returns null.
    CpxQLExpr e = prodQL(e1, e2);
    if (e != null)
      return result(e);
    return new CpxMult((CpxNumExpr) e1, (CpxNumExpr) e2);
  }

  public IloNumExpr prod(double value, IloNumVar x, IloNumVar y) throws IloException {
    // One quadratic term built directly, without the extractor: prod(2, x, y) is 2*x*y.
    CpxQuadNumExpr q = new CpxQuadNumExpr();
    q.addTerm(value, x, y);
    return q;
  }

  public IloNumExpr prod(IloNumVar x, double value, IloNumVar y) throws IloException {
    return prod(value, x, y);
  }

  public IloNumExpr prod(IloNumVar x, IloNumVar y, double value) throws IloException {
    return prod(value, x, y);
  }

  public IloNumExpr square(IloNumExpr expr) throws IloException {
    // Both factors are the same object, so prodQL gets expr twice.
    return prod(expr, expr);
  }

  public IloNumExpr constant(double value) throws IloException {
    return new CpxConstExpr(value);
  }

  public IloNumExpr numExpr() throws IloException {
    // An empty linear expression stands in for an empty numeric expression.
    return new CpxLinearNumExpr();
  }

  // ---- max, min, abs, piecewise linear: variables tied to general constraints

  public IloNumExpr max(IloNumExpr e1, IloNumExpr e2) throws IloException {
    // -INF as the constant part leaves only the two expressions to decide the maximum; min below
    // uses INF in the same role.
    return new CpxMaxExpr(new IloNumExpr[] { e1, e2 }, -INF, null);
  }

  public IloNumExpr max(double value, IloNumExpr expr) throws IloException {
    // The constant takes the place of -INF, so max(5, x) has 5 and x as candidates.
    return new CpxMaxExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloNumExpr max(IloNumExpr expr, double value) throws IloException {
    return new CpxMaxExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloNumExpr max(IloNumExpr[] exprs) throws IloException {
    // clone copies the array but not the expressions, so later changes to the caller's array do
    // not reach the new node.
    return new CpxMaxExpr(exprs.clone(), -INF, null);
  }

  public IloNumExpr min(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { e1, e2 }, INF, null);
  }

  public IloNumExpr min(double value, IloNumExpr expr) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloNumExpr min(IloNumExpr expr, double value) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloNumExpr min(IloNumExpr[] exprs) throws IloException {
    return new CpxMinExpr(exprs.clone(), INF, null);
  }

  /**
   * |e| as max(e, -e).
   */
  public IloNumExpr abs(IloNumExpr expr) throws IloException {
    // negative(expr) runs now, so for a linear expr the second candidate is already a reduced
    // linear expression.
    return new CpxMaxExpr(new IloNumExpr[] { expr, negative(expr) }, -INF, null);
  }

  /**
   * Turns breakpoints (x[i], y[i]) with the slopes before the first and after the last one into
   * the form CpxPWLVar keeps: the breakpoints x, one slope per segment (slope[0] before x[0],
   * slope[i] between x[i-1] and x[i], slope[n] after x[n-1]) and the anchor point (a, fa) =
   * (x[0], y[0]). Two equal breakpoints make a step whose height y[i]-y[i-1] is kept as the
   * slope between them.
   */
  static class PWLBreaks2Slopes {
    /**
     * n+1 slopes, one for each segment, indexed as in the class comment.
     */
    double[] slope;
    double a;
    double fa;

    PWLBreaks2Slopes(double slope0, double[] x, int xStart, int n,
                     double[] y, int yStart, double slope1) {
      // With n == 0 the array has a single slot: slope0 is written into it and then replaced by
      // slope1.
      slope = new double[n + 1];
      slope[0] = slope0;
      // For x = {0, 2, 2, 5} and y = {0, 4, 6, 0}: slope[1] = 4/2 = 2, slope[2] = 2 as the step
      // height (dx = 0), and slope[3] = -6/3 = -2.
      for (int i = 1; i < n; i++) {
        double dx = x[xStart + i] - x[xStart + i - 1];
        double dy = y[yStart + i] - y[yStart + i - 1];
        slope[i] = (dx == 0.0) ? dy : dy / dx;
      }
      slope[n] = slope1;
      // With no breakpoints the anchor is (0, 0); otherwise it is the first breakpoint and its
      // value.
      a = (n > 0) ? x[xStart] : 0.0;
      fa = (n > 0) ? y[yStart] : 0.0;
    }
  }

  /**
   * The function with breakpoints points[0..n-1], the n+1 slopes of its segments (slopes[0]
   * before the first breakpoint, slopes[n] after the last), passing through (a, fa).
   */
  public IloNumExpr piecewiseLinear(IloNumExpr expr, double[] points, double[] slopes,
                                    double a, double fa) throws IloException {
    // The whole points array is used, so slopes needs points.length + 1 entries from index 0.
    return piecewiseLinear(expr, points, 0, points.length, slopes, 0, a, fa);
  }

  /**
   * The same with the breakpoints points[pStart..pStart+n-1] and the slopes
   * slopes[sStart..sStart+n].
   */
  public IloNumExpr piecewiseLinear(IloNumExpr expr, double[] points, int pStart, int n,
                                    double[] slopes, int sStart, double a, double fa)
    throws IloException {
    // The arrays go to CpxPWLVar as given, with ranges and anchor, and with null as the name.
    return new CpxPWLVar((CpxNumExpr) expr, points, pStart, n, slopes, sStart, a, fa, null);
  }

  /**
   * The function given by its breakpoints (x[i], y[i]) and the slopes before the first and after
   * the last one.
   */
  public IloNumExpr piecewiseLinear(IloNumExpr expr, double slope0, double[] x, double[] y,
                                    double slope1) throws IloException {
    // x and y are read with the same length x.length, so y needs at least as many entries.
    return piecewiseLinear(expr, slope0, x, 0, x.length, y, 0, slope1);
  }

  /**
   * The same with the breakpoints x[xStart..xStart+n-1] and their values y[yStart..yStart+n-1].
   */
  public IloNumExpr piecewiseLinear(IloNumExpr expr, double slope0, double[] x, int xStart,
                                    int n, double[] y, int yStart, double slope1)
    throws IloException {
    // The converted slopes start at index 0 and the breakpoints are passed as the caller's x
    // slice; for the example in PWLBreaks2Slopes the anchor is (0, 0).
    PWLBreaks2Slopes p = new PWLBreaks2Slopes(slope0, x, xStart, n, y, yStart, slope1);
    return new CpxPWLVar((CpxNumExpr) expr, x, xStart, n, p.slope, 0, p.a, p.fa, null);
  }

  // ==================================================================
  // integer expressions

  public IloLinearIntExpr linearIntExpr() throws IloException {
    return new CpxLinearExpr.IntExpr();
  }

  public IloLinearIntExpr linearIntExpr(int value) throws IloException {
    // The int value becomes the constant of an integer expression with no terms yet.
    return new CpxLinearExpr.IntExpr(value);
  }

  public IloLinearIntExpr scalProd(int[] values, IloIntVar[] vars) throws IloException {
    // vars.length sets the count, so values needs at least as many entries.
    return scalProd(values, vars, 0, vars.length);
  }

  public IloLinearIntExpr scalProd(int[] values, IloIntVar[] vars, int start, int num)
    throws IloException {
    CpxLinearExpr.IntExpr e = new CpxLinearExpr.IntExpr();
    // addTerms reads both arrays at the same indices, start through start+num-1.
    e.addTerms(values, vars, start, num);
    return e;
  }

  public IloLinearIntExpr scalProd(IloIntVar[] vars, int[] values) throws IloException {
    return scalProd(values, vars, 0, vars.length);
  }

  public IloLinearIntExpr scalProd(IloIntVar[] vars, int[] values, int start, int num)
    throws IloException {
    return scalProd(values, vars, start, num);
  }

  public IloIntExpr scalProd(IloIntVar[] vars1, IloIntVar[] vars2) throws IloException {
    return scalProd(vars1, vars2, 0, vars1.length);
  }

  public IloIntExpr scalProd(IloIntVar[] vars1, IloIntVar[] vars2, int start, int num)
    throws IloException {
    // Coefficient 1 for each pair, as in the numeric form, but the result is a CpxQuadIntExpr.
    CpxQuadIntExpr q = new CpxQuadIntExpr();
    for (int i = start; i < start + num; i++)
      q.addTerm(1, vars1[i], vars2[i]);
    return q;
  }

  public IloIntExpr negative(IloIntExpr expr) throws IloException {
    // The same path as the numeric negative, except that a reduced result is copied into integer
    // expression types by intResult.
    CpxQLExpr e = scaledQL(expr, -1.0);
    return (e != null) ? intResult(e) : neg(expr);
  }

  public IloIntExpr sum(IloIntExpr expr, int value) throws IloException {
    // value is widened into the double constant of the sum.
    return intSumOf(new IloNumExpr[] { expr }, 0, 1, value);
  }

  public IloIntExpr sum(int value, IloIntExpr expr) throws IloException {
    return intSumOf(new IloNumExpr[] { expr }, 0, 1, value);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2) throws IloException {
    // A zero constant, so a tree fallback spans only the two operands.
    return intSumOf(new IloNumExpr[] { e1, e2 }, 0, 2, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3) throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3 }, 0, 3, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4)
    throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3, e4 }, 0, 4, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4,
                        IloIntExpr e5) throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3, e4, e5 }, 0, 5, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4,
                        IloIntExpr e5, IloIntExpr e6) throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6 }, 0, 6, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4,
                        IloIntExpr e5, IloIntExpr e6, IloIntExpr e7) throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6, e7 }, 0, 7, 0.0);
  }

  public IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4,
                        IloIntExpr e5, IloIntExpr e6, IloIntExpr e7, IloIntExpr e8)
    throws IloException {
    return intSumOf(new IloNumExpr[] { e1, e2, e3, e4, e5, e6, e7, e8 }, 0, 8, 0.0);
  }

  public IloIntExpr sum(IloIntExpr[] exprs, int start, int num) throws IloException {
    // The slice exprs[start..start+num-1] is summed with no constant.
    return intSumOf(exprs, start, num, 0.0);
  }

  public IloIntExpr sum(IloIntExpr[] exprs) throws IloException {
    return intSumOf(exprs, 0, exprs.length, 0.0);
  }

  public IloIntExpr diff(IloIntExpr expr, int value) throws IloException {
    // -value is computed in int before it is widened; for Integer.MIN_VALUE that negation
    // overflows and gives Integer.MIN_VALUE again.
    return intSumOf(new IloNumExpr[] { expr }, 0, 1, -value);
  }

  public IloIntExpr diff(IloIntExpr e1, IloIntExpr e2) throws IloException {
    // e2 is wrapped in CpxNegative, so the extractor can fold the difference into one expression.
    return intSumOf(new IloNumExpr[] { e1, neg(e2) }, 0, 2, 0.0);
  }

  public IloIntExpr diff(int value, IloIntExpr expr) throws IloException {
    // value - expr is built as -expr plus the widened constant.
    return intSumOf(new IloNumExpr[] { neg(expr) }, 0, 1, value);
  }

  public IloIntExpr prod(IloIntExpr expr, int value) throws IloException {
    // value is widened to double for scaling, and intResult copies the scaled parts into integer
    // types.
    CpxQLExpr e = scaledQL(expr, value);
    if (e != null)
      return intResult(e);
    // A constant node as the second factor keeps the product when scaling is impossible.
    return new CpxMult((CpxNumExpr) expr, new CpxConstExpr(value));
  }

  public IloIntExpr prod(int value, IloIntExpr expr) throws IloException {
    return prod(expr, value);
  }

  public IloIntExpr prod(IloIntExpr e1, IloIntExpr e2) throws IloException {
    // The product goes through the extractor first; a reduced result is copied into integer types.
    CpxQLExpr e = prodQL(e1, e2);
    if (e != null)
      return intResult(e);
    return new CpxMult((CpxNumExpr) e1, (CpxNumExpr) e2);
  }

  public IloIntExpr square(IloIntExpr expr) throws IloException {
    // Both factors are the same object, so prodQL gets expr twice.
    return prod(expr, expr);
  }

  public IloIntExpr constant(int value) throws IloException {
    // The same CpxConstExpr class as the double form, with the int widened.
    return new CpxConstExpr(value);
  }

  public IloIntExpr intExpr() throws IloException {
    return new CpxLinearExpr.IntExpr();
  }

  public IloIntExpr max(IloIntExpr e1, IloIntExpr e2) throws IloException {
    // Integer max and min reuse CpxMaxExpr and CpxMinExpr with the same INF bounds; int constants
    // are widened.
    return new CpxMaxExpr(new IloNumExpr[] { e1, e2 }, -INF, null);
  }

  public IloIntExpr max(int value, IloIntExpr expr) throws IloException {
    return new CpxMaxExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloIntExpr max(IloIntExpr expr, int value) throws IloException {
    return new CpxMaxExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloIntExpr max(IloIntExpr[] exprs) throws IloException {
    // clone copies the array but not the expressions it holds.
    return new CpxMaxExpr(exprs.clone(), -INF, null);
  }

  public IloIntExpr min(IloIntExpr e1, IloIntExpr e2) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { e1, e2 }, INF, null);
  }

  public IloIntExpr min(int value, IloIntExpr expr) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloIntExpr min(IloIntExpr expr, int value) throws IloException {
    return new CpxMinExpr(new IloNumExpr[] { expr }, value, null);
  }

  public IloIntExpr min(IloIntExpr[] exprs) throws IloException {
    return new CpxMinExpr(exprs.clone(), INF, null);
  }

  public IloIntExpr abs(IloIntExpr expr) throws IloException {
    // negative(expr) is the integer overload, so the second candidate is already reduced when the
    // extractor can handle expr.
    return new CpxMaxExpr(new IloNumExpr[] { expr, negative(expr) }, -INF, null);
  }

  // ---- quadratic expressions

  public IloQuadIntExpr quadIntExpr() throws IloException {
    // Empty expressions, to be filled by the caller.
    return new CpxQuadIntExpr();
  }

  public IloQuadNumExpr quadNumExpr() throws IloException {
    return new CpxQuadNumExpr();
  }

  public IloLQIntExpr lqIntExpr() throws IloException {
    return new CpxQLIntExpr();
  }

  public IloLQNumExpr lqNumExpr() throws IloException {
    return new CpxQLNumExpr();
  }

  // ==================================================================
  // ranges

  public IloRange range(double lb, IloNumExpr expr, double ub, String name)
    throws IloException {
    // expr is passed as given, without going through the extractor; only the two-expression forms
    // below reduce their operands.
    return new CpxRange(null, lb, (CpxNumExpr) expr, ub, name);
  }

  public IloRange range(double lb, IloNumExpr expr, double ub) throws IloException {
    return range(lb, expr, ub, null);
  }

  /**
   * A range with an empty expression.
   */
  public IloRange range(double lb, double ub, String name) throws IloException {
    return new CpxRange(null, lb, null, ub, name);
  }

  public IloRange range(double lb, double ub) throws IloException {
    return range(lb, ub, null);
  }

  public IloRange eq(IloNumExpr expr, double value, String name) throws IloException {
    // Both bounds equal value: eq(x, 4) is the range [4, 4] on x.
    return range(value, expr, value, name);
  }

  public IloRange eq(IloNumExpr expr, double value) throws IloException {
    return eq(expr, value, null);
  }

  public IloRange eq(double value, IloNumExpr expr, String name) throws IloException {
    return range(value, expr, value, name);
  }

  public IloRange eq(double value, IloNumExpr expr) throws IloException {
    return eq(value, expr, null);
  }

  public IloRange le(IloNumExpr expr, double value, String name) throws IloException {
    // -INF is -Double.MAX_VALUE, so le(x, 7) is the range [-Double.MAX_VALUE, 7] on x.
    return range(-INF, expr, value, name);
  }

  public IloRange le(IloNumExpr expr, double value) throws IloException {
    return le(expr, value, null);
  }

  /**
   * value <= expr.
   */
  public IloRange le(double value, IloNumExpr expr, String name) throws IloException {
    return range(value, expr, INF, name);
  }

  public IloRange le(double value, IloNumExpr expr) throws IloException {
    return le(value, expr, null);
  }

  public IloRange ge(IloNumExpr expr, double value, String name) throws IloException {
    // The same range as le(value, expr): ge(x, 2) and le(2, x) both give [2, INF] on x.
    return range(value, expr, INF, name);
  }

  public IloRange ge(IloNumExpr expr, double value) throws IloException {
    return ge(expr, value, null);
  }

  /**
   * value >= expr.
   */
  public IloRange ge(double value, IloNumExpr expr, String name) throws IloException {
    // The same range as le(expr, value): ge(7, x) is [-INF, 7] on x.
    return range(-INF, expr, value, name);
  }

  public IloRange ge(double value, IloNumExpr expr) throws IloException {
    return ge(value, expr, null);
  }

  /**
   * e1 - e2 == 0.
   */
  public IloConstraint eq(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    // The difference goes through diff, so eq(x, y) is the range [0, 0] on x - y, reduced by the
    // extractor when it can be.
    return range(0.0, diff(e1, e2), 0.0, name);
  }

  public IloConstraint eq(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return eq(e1, e2, null);
  }

  public IloConstraint le(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    // le(x, y) is [-INF, 0] on x - y; ge below keeps the same order of operands and uses [0, INF].
    return range(-INF, diff(e1, e2), 0.0, name);
  }

  public IloConstraint le(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return le(e1, e2, null);
  }

  public IloConstraint ge(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    return range(0.0, diff(e1, e2), INF, name);
  }

  public IloConstraint ge(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return ge(e1, e2, null);
  }

  // ---- the same, added to the active model

  /**
   * Adds o to the active model and returns it.
   */
  private <T extends IloAddable> T added(T o) throws IloException {
    // The value add returns is not used; o itself is returned, and the generic parameter keeps its
    // type.
    add(o);
    return o;
  }

  public IloRange addRange(double lb, IloNumExpr expr, double ub) throws IloException {
    return added(range(lb, expr, ub, null));
  }

  public IloRange addRange(double lb, IloNumExpr expr, double ub, String name)
    throws IloException {
    return added(range(lb, expr, ub, name));
  }

  public IloRange addRange(double lb, double ub) throws IloException {
    return added(range(lb, ub, null));
  }

  public IloRange addRange(double lb, double ub, String name) throws IloException {
    return added(range(lb, ub, name));
  }

  public IloRange addEq(IloNumExpr expr, double value) throws IloException {
    return added(eq(expr, value, null));
  }

  public IloRange addEq(IloNumExpr expr, double value, String name) throws IloException {
    return added(eq(expr, value, name));
  }

  public IloConstraint addEq(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return added(eq(e1, e2, null));
  }

  public IloConstraint addEq(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    return added(eq(e1, e2, name));
  }

  public IloRange addEq(double value, IloNumExpr expr) throws IloException {
    return added(eq(value, expr, null));
  }

  public IloRange addEq(double value, IloNumExpr expr, String name) throws IloException {
    return added(eq(value, expr, name));
  }

  public IloRange addLe(IloNumExpr expr, double value) throws IloException {
    return added(le(expr, value, null));
  }

  public IloRange addLe(IloNumExpr expr, double value, String name) throws IloException {
    return added(le(expr, value, name));
  }

  public IloConstraint addLe(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return added(le(e1, e2, null));
  }

  public IloConstraint addLe(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    return added(le(e1, e2, name));
  }

  public IloRange addLe(double value, IloNumExpr expr) throws IloException {
    return added(le(value, expr, null));
  }

  public IloRange addLe(double value, IloNumExpr expr, String name) throws IloException {
    return added(le(value, expr, name));
  }

  public IloRange addGe(IloNumExpr expr, double value) throws IloException {
    return added(ge(expr, value, null));
  }

  public IloRange addGe(IloNumExpr expr, double value, String name) throws IloException {
    return added(ge(expr, value, name));
  }

  public IloConstraint addGe(IloNumExpr e1, IloNumExpr e2) throws IloException {
    return added(ge(e1, e2, null));
  }

  public IloConstraint addGe(IloNumExpr e1, IloNumExpr e2, String name) throws IloException {
    return added(ge(e1, e2, name));
  }

  public IloRange addGe(double value, IloNumExpr expr) throws IloException {
    return added(ge(value, expr, null));
  }

  public IloRange addGe(double value, IloNumExpr expr, String name) throws IloException {
    return added(ge(value, expr, name));
  }

  // ==================================================================
  // objectives

  public IloObjective objective(IloObjectiveSense sense, IloNumExpr expr, String name)
    throws IloException {
    // A null expr gives an objective without an expression; the forms with no expression pass
    // null.
    return new CpxObjective(sense, (CpxNumExpr) expr, name);
  }

  public IloObjective objective(IloObjectiveSense sense, IloNumExpr expr) throws IloException {
    return objective(sense, expr, null);
  }

  public IloObjective objective(IloObjectiveSense sense) throws IloException {
    return objective(sense, null, null);
  }

  public IloObjective objective(IloObjectiveSense sense, String name) throws IloException {
    return objective(sense, null, name);
  }

  public IloObjective maximize(IloNumExpr expr) throws IloException {
    return objective(IloObjectiveSense.Maximize, expr, null);
  }

  public IloObjective maximize(IloNumExpr expr, String name) throws IloException {
    return objective(IloObjectiveSense.Maximize, expr, name);
  }

  public IloObjective minimize(IloNumExpr expr) throws IloException {
    return objective(IloObjectiveSense.Minimize, expr, null);
  }

  public IloObjective minimize(IloNumExpr expr, String name) throws IloException {
    return objective(IloObjectiveSense.Minimize, expr, name);
  }

  public IloObjective minimize() throws IloException {
    return objective(IloObjectiveSense.Minimize, null, null);
  }

  public IloObjective minimize(String name) throws IloException {
    return objective(IloObjectiveSense.Minimize, null, name);
  }

  public IloObjective maximize() throws IloException {
    return objective(IloObjectiveSense.Maximize, null, null);
  }

  public IloObjective maximize(String name) throws IloException {
    return objective(IloObjectiveSense.Maximize, null, name);
  }

  public IloObjective addMaximize(IloNumExpr expr) throws IloException {
    return added(maximize(expr));
  }

  public IloObjective addMaximize(IloNumExpr expr, String name) throws IloException {
    return added(maximize(expr, name));
  }

  public IloObjective addMinimize(IloNumExpr expr) throws IloException {
    return added(minimize(expr));
  }

  public IloObjective addMinimize(IloNumExpr expr, String name) throws IloException {
    return added(minimize(expr, name));
  }

  public IloObjective addObjective(IloObjectiveSense sense, IloNumExpr expr)
    throws IloException {
    return added(objective(sense, expr, null));
  }

  public IloObjective addObjective(IloObjectiveSense sense, IloNumExpr expr, String name)
    throws IloException {
    return added(objective(sense, expr, name));
  }

  public IloObjective addMinimize() throws IloException {
    return added(minimize());
  }

  public IloObjective addMinimize(String name) throws IloException {
    return added(minimize(name));
  }

  public IloObjective addMaximize() throws IloException {
    return added(maximize());
  }

  public IloObjective addMaximize(String name) throws IloException {
    return added(maximize(name));
  }

  public IloObjective addObjective(IloObjectiveSense sense) throws IloException {
    return added(objective(sense));
  }

  public IloObjective addObjective(IloObjectiveSense sense, String name) throws IloException {
    return added(objective(sense, name));
  }

  // ---- multiple objectives

  /**
   * Criteria with their weights, priorities and tolerances; a null array gives the defaults.
   */
  public IloCplexMultiCriterionExpr staticLex(IloNumExpr[] criteria, double[] weights,
                                              int[] priorities, double[] absTols,
                                              double[] relTols, String name)
    throws IloException {
    // The arrays are passed to CpxMultiCriterionExpr as they are.
    return new CpxMultiCriterionExpr(criteria, weights, priorities, absTols, relTols, name);
  }

  public IloObjective minimize(IloCplexMultiCriterionExpr expr) throws IloException {
    // The cast requires an expression from staticLex; the objective is only created, with no name,
    // and not added.
    return new CpxMultiObjective(IloObjectiveSense.Minimize, (CpxMultiCriterionExpr) expr, null);
  }

  public IloObjective maximize(IloCplexMultiCriterionExpr expr) throws IloException {
    return new CpxMultiObjective(IloObjectiveSense.Maximize, (CpxMultiCriterionExpr) expr, null);
  }

  // ---- changes of objectives and ranges

  public void addToExpr(IloObjective obj, IloNumExpr expr) throws IloException {
    ((CpxObjective) obj).addToExpr(expr);
  }

  /**
   * The argument order flips: the objective method takes the variable before the coefficient.
   */
  public void setLinearCoef(IloObjective obj, double coef, IloNumVar x) throws IloException {
    ((CpxObjective) obj).setLinearCoef((CpxNumVar) x, coef);
  }

  public void setLinearCoef(IloObjective obj, IloNumVar x, double coef) throws IloException {
    setLinearCoef(obj, coef, x);
  }

  public void setLinearCoefs(IloObjective obj, double[] coefs, IloNumVar[] vars)
    throws IloException {
    // coefs.length sets the count, so vars needs at least as many entries.
    setLinearCoefs(obj, coefs, vars, 0, coefs.length);
  }

  public void setLinearCoefs(IloObjective obj, IloNumVar[] vars, double[] coefs)
    throws IloException {
    setLinearCoefs(obj, coefs, vars, 0, coefs.length);
  }

  /**
   * Sets coefs[i] for vars[i], start <= i < start+num.
   */
  public void setLinearCoefs(IloObjective obj, double[] coefs, IloNumVar[] vars,
                             int start, int num) throws IloException {
    // One setLinearCoef call per pair, in index order.
    for (int i = start; i < start + num; i++)
      setLinearCoef(obj, coefs[i], vars[i]);
  }

  public void setLinearCoefs(IloObjective obj, IloNumVar[] vars, double[] coefs,
                             int start, int num) throws IloException {
    setLinearCoefs(obj, coefs, vars, start, num);
  }

  /**
   * Same flip as setLinearCoef: the objective method takes both variables before the coefficient.
   */
  public void setQuadCoef(IloObjective obj, double coef, IloNumVar x, IloNumVar y)
    throws IloException {
    ((CpxObjective) obj).setQuadCoef((CpxNumVar) x, (CpxNumVar) y, coef);
  }

  public void setQuadCoef(IloObjective obj, IloNumVar x, IloNumVar y, double coef)
    throws IloException {
    setQuadCoef(obj, coef, x, y);
  }

  /**
   * Delegates to the range; the cast requires a CpxRange.
   */
  public void addToExpr(IloRange range, IloNumExpr expr) throws IloException {
    ((CpxRange) range).addToExpr(expr);
  }

  /**
   * The variable comes before the coefficient in the range method.
   */
  public void setLinearCoef(IloRange range, double coef, IloNumVar var) throws IloException {
    ((CpxRange) range).setLinearCoef((CpxNumVar) var, coef);
  }

  public void setLinearCoef(IloRange range, IloNumVar var, double coef) throws IloException {
    setLinearCoef(range, coef, var);
  }

  public void setLinearCoefs(IloRange rng, double[] coefs, IloNumVar[] vars)
    throws IloException {
    // coefs.length sets the count, so vars needs at least as many entries.
    setLinearCoefs(rng, coefs, vars, 0, coefs.length);
  }

  public void setLinearCoefs(IloRange rng, IloNumVar[] vars, double[] coefs)
    throws IloException {
    setLinearCoefs(rng, coefs, vars, 0, coefs.length);
  }

  public void setLinearCoefs(IloRange rng, double[] coefs, IloNumVar[] vars,
                             int start, int num) throws IloException {
    // One setLinearCoef call per pair, in index order.
    for (int i = start; i < start + num; i++)
      setLinearCoef(rng, coefs[i], vars[i]);
  }

  public void setLinearCoefs(IloRange rng, IloNumVar[] vars, double[] coefs,
                             int start, int num) throws IloException {
    setLinearCoefs(rng, coefs, vars, start, num);
  }

  // ==================================================================
  // logical constraints

  public IloAnd and() throws IloException {
    // null for both constructor arguments; constraints can be added through add afterwards.
    return new CpxAnd(null, null);
  }

  public IloAnd and(IloConstraint[] constraints) throws IloException {
    return and(constraints, 0, constraints.length, null);
  }

  public IloAnd and(IloConstraint[] constraints, String name) throws IloException {
    return and(constraints, 0, constraints.length, name);
  }

  public IloAnd and(IloConstraint[] constraints, int start, int num) throws IloException {
    return and(constraints, start, num, null);
  }

  public IloAnd and(IloConstraint[] constraints, int start, int num, String name)
    throws IloException {
    CpxAnd a = new CpxAnd(null, name);
    // The constraints start..start+num-1 are added after construction.
    a.add(constraints, start, num);
    return a;
  }

  public IloAnd and(IloConstraint first, IloConstraint second) throws IloException {
    return and(new IloConstraint[] { first, second }, 0, 2, null);
  }

  public IloAnd and(IloConstraint first, IloConstraint second, String name)
    throws IloException {
    return and(new IloConstraint[] { first, second }, 0, 2, name);
  }

  public IloOr or() throws IloException {
    return new CpxOr(null, null);
  }

  public IloOr or(IloConstraint[] constraints) throws IloException {
    return or(constraints, 0, constraints.length, null);
  }

  public IloOr or(IloConstraint[] constraints, String name) throws IloException {
    return or(constraints, 0, constraints.length, name);
  }

  public IloOr or(IloConstraint[] constraints, int start, int num) throws IloException {
    return or(constraints, start, num, null);
  }

  public IloOr or(IloConstraint[] constraints, int start, int num, String name)
    throws IloException {
    // The constraints start..start+num-1 are added after construction, as for and.
    CpxOr o = new CpxOr(null, name);
    o.add(constraints, start, num);
    return o;
  }

  public IloOr or(IloConstraint first, IloConstraint second) throws IloException {
    return or(new IloConstraint[] { first, second }, 0, 2, null);
  }

  public IloOr or(IloConstraint first, IloConstraint second, String name) throws IloException {
    return or(new IloConstraint[] { first, second }, 0, 2, name);
  }

  public IloConstraint ifThen(IloConstraint condition, IloConstraint conclusion)
    throws IloException {
    return ifThen(condition, conclusion, null);
  }

  public IloConstraint ifThen(IloConstraint condition, IloConstraint conclusion, String name)
    throws IloException {
    // Only created; it joins the model when added.
    return new CpxIfThen(null, condition, conclusion, name);
  }

  public IloConstraint not(IloConstraint constraint) throws IloException {
    return not(constraint, null);
  }

  public IloConstraint not(IloConstraint constraint, String name) throws IloException {
    // Only created, with null as the first constructor argument as in the other logical
    // constraints.
    return new CpxNot(null, constraint, name);
  }

  // ==================================================================
  // SOS

  public IloSOS1 SOS1(IloNumVar[] vars, double[] weights) throws IloException {
    return SOS1(vars, weights, 0, vars.length, null);
  }

  public IloSOS1 SOS1(IloNumVar[] vars, double[] weights, int start, int num)
    throws IloException {
    return SOS1(vars, weights, start, num, null);
  }

  public IloSOS1 SOS1(IloNumVar[] vars, double[] weights, String name) throws IloException {
    return SOS1(vars, weights, 0, vars.length, name);
  }

  /**
   * The set of vars[start..start+num-1] with their weights.
   */
  public IloSOS1 SOS1(IloNumVar[] vars, double[] weights, int start, int num, String name)
    throws IloException {
    // cpxVars casts the whole vars array, so every entry, even outside the slice, must be a
    // CpxNumVar or null. The weights are read with the same start and num.
    return new CpxSOS1(null, cpxVars(vars), weights, start, num, name);
  }

  public IloSOS2 SOS2(IloNumVar[] vars, double[] weights) throws IloException {
    return SOS2(vars, weights, 0, vars.length, null);
  }

  public IloSOS2 SOS2(IloNumVar[] vars, double[] weights, int start, int num)
    throws IloException {
    return SOS2(vars, weights, start, num, null);
  }

  public IloSOS2 SOS2(IloNumVar[] vars, double[] weights, String name) throws IloException {
    return SOS2(vars, weights, 0, vars.length, name);
  }

  public IloSOS2 SOS2(IloNumVar[] vars, double[] weights, int start, int num, String name)
    throws IloException {
    // The same casting rule as SOS1 applies to every entry of vars.
    return new CpxSOS2(null, cpxVars(vars), weights, start, num, name);
  }

  public IloSOS1 addSOS1(IloNumVar[] vars, double[] weights) throws IloException {
    // Unlike added(), the value that add returns is what the caller gets, cast to IloSOS1.
    return (IloSOS1) add(SOS1(vars, weights));
  }

  public IloSOS1 addSOS1(IloNumVar[] vars, double[] weights, int start, int num)
    throws IloException {
    return (IloSOS1) add(SOS1(vars, weights, start, num));
  }

  public IloSOS1 addSOS1(IloNumVar[] vars, double[] weights, String name)
    throws IloException {
    return (IloSOS1) add(SOS1(vars, weights, name));
  }

  public IloSOS1 addSOS1(IloNumVar[] vars, double[] weights, int start, int num, String name)
    throws IloException {
    return (IloSOS1) add(SOS1(vars, weights, start, num, name));
  }

  public IloSOS2 addSOS2(IloNumVar[] vars, double[] weights) throws IloException {
    // The value returned by add is cast to IloSOS2 and returned.
    return (IloSOS2) add(SOS2(vars, weights));
  }

  public IloSOS2 addSOS2(IloNumVar[] vars, double[] weights, int start, int num)
    throws IloException {
    return (IloSOS2) add(SOS2(vars, weights, start, num));
  }

  public IloSOS2 addSOS2(IloNumVar[] vars, double[] weights, String name)
    throws IloException {
    return (IloSOS2) add(SOS2(vars, weights, name));
  }

  public IloSOS2 addSOS2(IloNumVar[] vars, double[] weights, int start, int num, String name)
    throws IloException {
    return (IloSOS2) add(SOS2(vars, weights, start, num, name));
  }

  /**
   * The lower or upper bound of var as an object of its own, as conflicts and FeasOpt take it.
   */
  public IloNumVarBound numVarBound(IloNumVar var, IloNumVarBoundType type) throws IloException {
    return new CpxNumVarBound(var, type);
  }

  // ==================================================================
  // conversions

  public IloConversion conversion(IloNumVar var, IloNumVarType type) throws IloException {
    return conversion(var, type, null);
  }

  public IloConversion conversion(IloNumVar var, IloNumVarType type, String name)
    throws IloException {
    // A single variable becomes one-element arrays of the variable and its type.
    return new CpxConversion(new IloNumVar[] { var }, new IloNumVarType[] { type }, name);
  }

  public IloConversion conversion(IloNumVar[] vars, IloNumVarType type) throws IloException {
    return conversion(vars, type, null);
  }

  public IloConversion conversion(IloNumVar[] vars, IloNumVarType type, String name)
    throws IloException {
    // One type repeated for each variable: [x, y] with Int gives {Int, Int}.
    IloNumVarType[] t = new IloNumVarType[vars.length];
    for (int i = 0; i < t.length; i++)
      t[i] = type;
    return new CpxConversion(vars, t, name);
  }

  public IloConversion conversion(IloNumVar[] vars, IloNumVarType[] types) throws IloException {
    return conversion(vars, types, null);
  }

  public IloConversion conversion(IloNumVar[] vars, IloNumVarType[] types, String name)
    throws IloException {
    // The arrays are passed as they are, so types needs an entry for each variable.
    return new CpxConversion(vars, types, name);
  }

  // ==================================================================
  // LP matrices and columns

  public IloLPMatrix LPMatrix() throws IloException {
    return LPMatrix(null);
  }

  public IloLPMatrix LPMatrix(String name) throws IloException {
    return new CpxLPMatrix(name);
  }

  public IloLPMatrix addLPMatrix() throws IloException {
    return addLPMatrix(null);
  }

  public IloLPMatrix addLPMatrix(String name) throws IloException {
    // The matrix is created and then added; the cast applies to the value add returns.
    return (IloLPMatrix) add(LPMatrix(name));
  }

  /**
   * The term value * var added to a range or an objective.
   */
  static class TermColumn extends IloColumn {
    private final CpxRange _rng;
    private final CpxObjective _obj;
    private final double _val;

    TermColumn(CpxRange rng, CpxObjective obj, double val) {
      _rng = rng;
      _obj = obj;
      _val = val;
    }

    public void install(IloNumVar var) throws IloException {
      // One term with constant 0.0, so installing adds exactly _val * var to the target's
      // expression.
      CpxLinearNumExpr e = new CpxLinearNumExpr(new double[] { _val },
                                                new CpxNumVar[] { (CpxNumVar) var }, 0, 1, 0.0);
      // The range takes precedence when set; column(range) and column(objective) each set just one
      // of _rng and _obj.
      if (_rng != null)
        _rng.addToExpr(e);
      else
        _obj.addToExpr(e);
    }
  }

  /**
   * A new column of a matrix with the entries val[k] in rows ind[k].
   */
  static class MatrixColumn extends IloColumn {
    private final CpxLPMatrix _mat;
    private final int[] _ind;
    private final double[] _val;

    MatrixColumn(CpxLPMatrix mat, int[] ind, double[] val) {
      _mat = mat;
      _ind = ind;
      _val = val;
    }

    public void install(IloNumVar var) throws IloException {
      // For column(mat) both arrays are null, the no-entry case that MatrixColumnArray also
      // passes.
      _mat.addColumn(var, _ind, _val);
    }
  }

  /**
   * The variable i of the array gets the term values[start+i] * var in a range or objective.
   */
  static class TermColumnArray extends IloColumnArray {
    private final CpxRange _rng;
    private final CpxObjective _obj;
    private final double[] _val;
    private final int _start;
    private final int _num;

    TermColumnArray(CpxRange rng, CpxObjective obj, double[] val, int start, int num) {
      _rng = rng;
      _obj = obj;
      _val = val;
      _start = start;
      _num = num;
    }

    public void install(IloNumVar[] vars) throws IloException {
      CpxLinearNumExpr e = new CpxLinearNumExpr();
      // All terms go into one expression and one addToExpr call. For values {5, 6, 7}, start 1 and
      // num 2, vars[0] gets 6 and vars[1] gets 7, and 5 is skipped.
      for (int i = 0; i < _num; i++)
        e.addCoef((CpxNumVar) vars[i], _val[_start + i]);
      if (_rng != null)
        _rng.addToExpr(e);
      else
        _obj.addToExpr(e);
    }

    /**
     * The size is num, not the length of the values array; the variable factories use it to size
     * their arrays.
     */
    public int getSize() {
      return _num;
    }
  }

  /**
   * New columns of a matrix: column i has the entries val[i][k] in rows ind[i][k] (no entries
   * when ind is null).
   */
  static class MatrixColumnArray extends IloColumnArray {
    private final CpxLPMatrix _mat;
    private final int _num;
    private final int[][] _ind;
    private final double[][] _val;

    MatrixColumnArray(CpxLPMatrix mat, int num, int[][] ind, double[][] val) {
      _mat = mat;
      _num = num;
      _ind = ind;
      _val = val;
    }

    public void install(IloNumVar[] vars) throws IloException {
      // ind and val are checked for null separately, so either can be absent on its own.
      for (int i = 0; i < _num; i++)
        _mat.addColumn(vars[i], _ind == null ? null : _ind[i], _val == null ? null : _val[i]);
    }

    public int getSize() {
      return _num;
    }
  }

  public IloColumn column(IloRange rng, double value) throws IloException {
    // The term is only recorded; it reaches the range when a variable installs the column.
    return new TermColumn((CpxRange) rng, null, value);
  }

  public IloColumnArray columnArray(IloRange rng, double[] values) throws IloException {
    return columnArray(rng, values, 0, values.length);
  }

  /**
   * Columns for values[start..start+num-1].
   */
  public IloColumnArray columnArray(IloRange rng, double[] values, int start, int num)
    throws IloException {
    // values is kept by reference with the slice bounds, so changes to it before install are seen
    // then.
    return new TermColumnArray((CpxRange) rng, null, values, start, num);
  }

  public IloColumn column(IloObjective obj, double value) throws IloException {
    // The same term column, aimed at the objective instead of a range.
    return new TermColumn(null, (CpxObjective) obj, value);
  }

  public IloColumnArray columnArray(IloObjective obj, double[] values) throws IloException {
    return columnArray(obj, values, 0, values.length);
  }

  public IloColumnArray columnArray(IloObjective obj, double[] values, int start, int num)
    throws IloException {
    return new TermColumnArray(null, (CpxObjective) obj, values, start, num);
  }

  public IloColumn column(IloLPMatrix mat) throws IloException {
    // No entries: both arrays are null.
    return new MatrixColumn((CpxLPMatrix) mat, null, null);
  }

  public IloColumn column(IloLPMatrix mat, int[] indexes, double[] values) throws IloException {
    // indexes.length sets the count, so values needs at least as many entries.
    return column(mat, indexes, values, 0, indexes.length);
  }

  /**
   * The entries indexes[k], values[k] for start <= k < start+num.
   */
  public IloColumn column(IloLPMatrix mat, int[] indexes, double[] values, int start, int num)
    throws IloException {
    int[] ind = new int[num];
    double[] val = new double[num];
    // The slice is copied, so later changes to the caller's arrays do not reach the column; start
    // 2 and num 3 copy entries 2, 3 and 4.
    System.arraycopy(indexes, start, ind, 0, num);
    System.arraycopy(values, start, val, 0, num);
    return new MatrixColumn((CpxLPMatrix) mat, ind, val);
  }

  public IloColumnArray columnArray(IloLPMatrix mat, int arraySize, int[][] indexes,
                                    double[][] values) throws IloException {
    // Unlike column, the arrays are kept by reference, not copied.
    return new MatrixColumnArray((CpxLPMatrix) mat, arraySize, indexes, values);
  }

  public IloColumnArray columnArray(IloLPMatrix mat, int count) throws IloException {
    // No entries for any of the count columns: both arrays are null.
    return new MatrixColumnArray((CpxLPMatrix) mat, count, null, null);
  }

  public String toString() {
    // The text of the active model, so it changes after setModel.
    return _model.toString();
  }
}
