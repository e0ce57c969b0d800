package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloCopyManager;
import ilog.concert.IloException;

import java.io.Serializable;

/**
 * Base of every modeling object that can be added to a model and extracted to a solver. An object
 * belongs to at most one CplexI at a time (_cplexi), which is not serialized.
 */
public abstract class CpxExtractable implements IloAddable, Serializable {
  private static final long serialVersionUID = 20010000L;

  String _name;
  /**
   * This field is transient: a deserialized object is bound to no solver and counts as not
   * extracted.
   */
  transient CplexI _cplexi;

  CpxExtractable() {
  }

  CpxExtractable(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public void setName(String name) {
    _name = name;
  }

  /**
   * Sets the name only on this object, without telling the solver.
   */
  void setExtractableName(String name) {
    _name = name;
  }

  CplexI getCplexI() {
    return _cplexi;
  }

  void setCplexI(CplexI cplexi) {
    _cplexi = cplexi;
  }

  boolean isInstalledExt() {
    return _cplexi != null;
  }

  /**
   * Detaches the object from its solver; subclasses delete their solver data first.
   */
  void end() throws IloException {
    // The base class only unbinds the object; it has no solver data to delete.
    _cplexi = null;
  }

  /**
   * Default extraction only binds the object to cplexi; objects with solver data override it.
   */
  void installCon(CplexI cplexi) throws IloException {
    // cplexi is checked before the object is bound to it.
    cplexi.checkCplexI(this);
    setCplexI(cplexi);
  }

  void uninstallCon() throws IloException {
    setCplexI(null);
  }

  /**
   * Drops every use of the variable whose column index is index; nothing to drop by default.
   */
  void removeVars(CplexIndex index) throws IloException {
  }

  /**
   * Always throws the check, so the object is always copied.
   */
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    throw check;
  }
}
