package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

/**
 * General (logical) constraint. Like a range, it is also a 0-1 variable, its truth value, when it
 * is used inside another logical constraint. Both uses go through the range made by makeRange:
 * added to a model, that range is extracted as a row; used as a term, it is tied to this
 * constraint's column by an indicator constraint.
 */
abstract class CpxGC extends CpxSubVar implements IloConstraint {
  private static final long serialVersionUID = 20010000L;

  /** Row extracted while the constraint is added to a model. */
  transient CpxRange _gcRange;
  /** Range tied to the column while the constraint is used as a term. */
  transient CpxRange _varRange;
  /**
   * Both uses may hold at once. The constraint stays bound to its solver while either flag is set.
   */
  private transient boolean _top;
  private transient boolean _asVar;

  CpxGC(String name) throws IloException {
    // As a term, the constraint is a Bool column with bounds 0 and 1.
    super(0.0, 1.0, IloNumVarType.Bool, name);
  }

  /**
   * The range that expresses this constraint with the truth values of its members; null when
   * there is nothing to express.
   */
  abstract CpxRange makeRange(CplexI cplex) throws IloException;

  /**
   * The kind of solver object that holds the constraint (3: row, 6: indicator).
   */
  abstract int getGCExtractedType() throws IloException;

  CplexIndex getGCIndex() throws IloException {
    return (_gcRange == null) ? null : _gcRange.getIndex();
  }

  /**
   * Extracts whatever the constraint is used for (constraint, term) into cplexi.
   */
  void installGC(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    // If the constraint is used in neither way, it is not bound and nothing is extracted.
    if (!_top && !_asVar)
      return;
    setCplexI(cplexi);
    // makeRange is called once for each use, so the row and the indicator are two separate ranges.
    if (_top && _gcRange == null) {
      CpxRange r = makeRange(cplexi);
      if (r != null) {
        r.installCon(cplexi);
        _gcRange = r;
      }
    }
    if (_asVar && _varRange == null) {
      CpxRange r = makeRange(cplexi);
      if (r != null) {
        r.installIndicator(cplexi);
        _varRange = r;
      }
    }
  }

  /**
   * Removes the extracted data; the column of the term stays, so installGC can rebuild it.
   */
  void uninstallGC() throws IloException {
    removeTop();
    removeVarRange();
  }

  private void removeTop() throws IloException {
    if (_gcRange != null) {
      CpxRange r = _gcRange;
      // The field is cleared first, so a throw from uninstallCon cannot lead a later call to
      // uninstall the same range again.
      _gcRange = null;
      r.uninstallCon();
    }
  }

  private void removeVarRange() throws IloException {
    if (_varRange != null) {
      CpxRange r = _varRange;
      _varRange = null;
      r.uninstallIndicator();
    }
  }

  void installCon(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    if (_top)
      return;
    // _top must be set before installGC, which does nothing while neither flag is set.
    _top = true;
    installGC(cplexi);
  }

  void uninstallCon() throws IloException {
    if (!_top)
      return;
    _top = false;
    removeTop();
    if (!_asVar)
      setCplexI(null);
  }

  void installVar(IloCplexModeler modeler) throws IloException {
    _asVar = true;
    installGC(getCplexI());
  }

  /**
   * Removes the tie and the column; the constraint stays bound to its solver only while it is
   * extracted as a constraint.
   */
  void uninstallVar(IloCplexModeler modeler) throws IloException {
    _asVar = false;
    // The solver is read before the binding may be cleared below; delColumn needs it.
    CplexI c = getCplexI();
    removeVarRange();
    if (_varIndex != null) {
      c.delColumn(_varIndex);
      _varIndex = null;
    }
    if (!_top)
      setCplexI(null);
  }

  void end() throws IloException {
    if (_top)
      uninstallCon();
    super.end();
  }
}
