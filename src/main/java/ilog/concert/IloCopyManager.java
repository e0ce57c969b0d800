package ilog.concert;

import java.util.HashMap;

/**
 * The <code>IloCopyManager</code> class implements a map that manages
 * the copies of all <code>IloCopyable</code> objects in a copy
 * operation. <code>IloCopyManager</code> has to be used, together with the interface
 * <code>IloCopyable</code>, so that objects sharing sub-objects are copied
 * consistently: each object is copied only once and later requests return the
 * same copy.
 */
public class IloCopyManager {
  private IloModeler _modeler;
  private HashMap _map;
  private boolean _copyMode;
  /** Common exception */
  private Check _existGroundTerm = null;
  /** Common exception */
  private Check _existFreeTerm = null;

  public static abstract class Check extends Exception {
      private static final long serialVersionUID = 4141841610611205226L;
  }

  public static class ExistFreeTerm extends Check {
    private static final long serialVersionUID = 4699881584370070149L;

    ExistFreeTerm() {}
  }

  public static class ExistGroundTerm extends Check {
    private static final long serialVersionUID = -8904441642320167787L;

    ExistGroundTerm() {}
  }

  /**
   * Constructs an <code>IloCopyManager</code> for a specified modeler.
   *
   * @param modeler
   *            The specified modeler
   */
  public IloCopyManager(IloModeler modeler) {
    this(modeler, false);
  }

  /**
   * Constructs an <code>IloCopyManager</code> for a specified modeler.
   *
   * @param modeler
   *            The specified modeler
   * @param copyMode
   *            In copy mode, only objects with free terms are copied.
   */
  public IloCopyManager(IloModeler modeler, boolean copyMode) {
    _modeler = modeler;
    _map = new HashMap();
    _copyMode = copyMode;
    // One instance of each check is created and reused for every test, since only its type and
    // identity matter. Nothing here builds a new one per call.
    _existGroundTerm = new ExistGroundTerm();
    _existFreeTerm = new ExistFreeTerm();
  }

  /**
   * Throw away the current mapping of IloCopyable objects.
   */
  public void resetMap() {
    _map.clear();
  }

  /**
   * Returns the copy of an object, or <code>null</code> if there is none.
   */
  public IloCopyable findCopy(IloCopyable from) {
    if (_map.containsKey(from)) {
      return (IloCopyable)_map.get(from);
    }
    else return null;
  }

  /**
   * Sets the mapping between an <code>IloCopyable</code> object and its
   * copied counterpart
   */
  public void setCopy(IloCopyable from, IloCopyable to) {
    _map.put(from, to);
  }

  /**
   * Returns the actual mapping.
   */
  public HashMap getMap() {
    return _map;
  }

  /**
   * Returns the copy mode.
   */
  public boolean getCopyMode() {
    return _copyMode;
  }

  /**
   * Returns the modeler associated to this copy manager.
   */
  public IloModeler getModeler() {
    return _modeler;
  }

  // The object signals the searched term by throwing the given check.
  boolean check(IloCopyable e, Check exception) {
      // needCopy reports a match by throwing the given check. Returning normally means no matching
      // term was found.
      try {
          e.needCopy(exception);
          return false;
      }
      catch (Check c) {
          return true;
      }
  }

  /**
   * Returns true if the object reports a ground term.
   */
  public boolean hasGroundTerm(IloCopyable e) {
      return check(e, _existGroundTerm);
  }

  /**
   * Returns true if the object reports a free term.
   */
  public boolean hasFreeTerm(IloCopyable e) {
      return check(e, _existFreeTerm);
  }

  /**
   * Returns the copy of a given object inside this copy
   * manager. If the object was already copied in this copy
   * manager, then its copy is returned. Otherwise, a new copy of it
   * is made and recorded. In copy mode, an object without free terms
   * is used as its own copy.
   */
  public IloCopyable getCopy(IloCopyable from) throws IloException {
    IloCopyable to;
    // The key test uses containsKey rather than a null result from get. A mapping recorded with a
    // null copy is returned as it is and never recopied.
    if (_map.containsKey(from))
      to = (IloCopyable)_map.get(from);
    else {
      if (_copyMode) {
	// In copy mode, an object with no free terms is shared rather than duplicated. It is still
	// recorded below, so later requests skip the check.
	if (hasFreeTerm(from))
	  to = from.makeCopy(this);
	else
	  to = from;
      }
      else to = from.makeCopy(this);
      // The mapping is recorded only after makeCopy returns. While makeCopy runs, a nested request
      // for the same object finds no entry yet.
      setCopy(from, to);
    }
    return to;
  }
}
