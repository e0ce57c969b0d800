package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloModel;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The objects added to a modeler, sorted by kind: variables, ranges, SOS of type 1 and 2, the
 * objective, and all other objects (logical constraints, matrices, conversions, submodels...).
 * While the model is the active model of an optimizer (_modeler with a CplexI), what is added is
 * extracted at once and what is removed leaves the solver.
 */
class CpxModel extends CpxExtractable implements IloModel {
  private static final long serialVersionUID = 20010000L;

  LinkedList _var = new LinkedList();
  LinkedList _range = new LinkedList();
  LinkedList _sos1 = new LinkedList();
  LinkedList _sos2 = new LinkedList();
  LinkedList _other = new LinkedList();
  CpxAbstractObjective _obj = null;

  /** The modeler whose model this is; objects are extracted into its CplexI, if any. */
  transient IloCplexModeler _modeler;

  CpxModel(IloCplexModeler modeler, String name) {
    super(name);
    _modeler = modeler;
  }

  /**
   * The CplexI that added objects go to; null for a model of a plain modeler or a model that is
   * not active.
   */
  private CplexI solver() {
    // Only the model that is the modeler's current _model extracts; any other model of the same
    // modeler just records objects.
    if (_modeler == null || _modeler._model != this)
      return null;
    return _modeler._cplexi;
  }

  private LinkedList listOf(CpxExtractable e) {
    // Anything not matched here goes to _other, including variables that stand for a constraint or
    // a logical term.
    if (e instanceof CpxRange)
      return _range;
    if (e instanceof CpxSOS1)
      return _sos1;
    if (e instanceof CpxSOS2)
      return _sos2;
    if (isPlainVar(e))
      return _var;
    return _other;
  }

  public synchronized IloAddable add(IloAddable object) throws IloException {
    CpxExtractable e = (CpxExtractable) object;
    // Adding the same objective again is accepted; a second, different objective is refused while
    // one is held.
    if (e instanceof CpxAbstractObjective && _obj != null && _obj != e)
      throw new MultipleObjectiveException();
    CplexI c = solver();
    // Extraction runs before the object is recorded, so when it throws, the lists and _obj are
    // unchanged.
    if (c != null) {
      try {
        install(e, c);
      }
      catch (IloException | RuntimeException ex) {
        // A refused object leaves the model and the solver as they were.
        uninstall(e, c);
        throw ex;
      }
    }
    if (e instanceof CpxAbstractObjective)
      _obj = (CpxAbstractObjective) e;
    else
      listOf(e).add(e);
    return object;
  }

  public IloAddable[] add(IloAddable[] objects) throws IloException {
    return add(objects, 0, objects.length);
  }

  /**
   * Adds objects[start..start+num-1].
   */
  public IloAddable[] add(IloAddable[] objects, int start, int num) throws IloException {
    // Objects are added one at a time; if one is refused, the objects before it stay added.
    for (int i = start; i < start + num; i++)
      add(objects[i]);
    return objects;
  }

  public synchronized IloAddable remove(IloAddable object) throws IloException {
    CpxExtractable e = (CpxExtractable) object;
    boolean found;
    // The objective is matched by identity; any other object is looked up only in the list of its
    // kind.
    if (e == _obj) {
      _obj = null;
      found = true;
    }
    else
      found = listOf(e).remove(e);
    CplexI c = solver();
    // Only an object that was found is uninstalled, so removing it a second time does not release
    // it in the solver again.
    if (found && c != null)
      uninstall(e, c);
    return object;
  }

  public IloAddable[] remove(IloAddable[] objects) throws IloException {
    return remove(objects, 0, objects.length);
  }

  public IloAddable[] remove(IloAddable[] objects, int start, int num) throws IloException {
    for (int i = start; i < start + num; i++)
      remove(objects[i]);
    return objects;
  }

  /**
   * Every added object: variables, ranges, SOS, other objects, then the objective.
   */
  public Iterator iterator() {
    return elements().iterator();
  }

  ArrayList<CpxExtractable> elements() {
    ArrayList<CpxExtractable> all = new ArrayList<>();
    // This order fixes the iteration order and the order in which install extracts a submodel:
    // variables first, the objective last.
    LinkedList[] lists = { _var, _range, _sos1, _sos2, _other };
    for (LinkedList l : lists)
      for (Iterator it = l.iterator(); it.hasNext(); )
        all.add((CpxExtractable) it.next());
    if (_obj != null)
      all.add(_obj);
    return all;
  }

  // ------------------------------------------------------------------
  // extraction

  /**
   * Whether e is a plain variable: a variable that stands neither for a constraint nor for a
   * logical term.
   */
  static boolean isPlainVar(CpxExtractable e) {
    return e instanceof CpxNumVar && !(e instanceof CpxRange) && !(e instanceof CpxGC);
  }

  /**
   * Variables get a column; a submodel has its objects extracted; every other object extracts
   * itself.
   */
  static void install(CpxExtractable e, CplexI c) throws IloException {
    if (e instanceof CpxModel) {
      CpxModel m = (CpxModel) e;
      for (CpxExtractable x : m.elements())
        install(x, c);
    }
    else if (isPlainVar(e))
      c.useVar((CpxNumVar) e, true);
    else
      e.installCon(c);
  }

  /**
   * A plain variable keeps its column, since other objects may use it; a variable standing for
   * an expression gives its use back.
   */
  static void uninstall(CpxExtractable e, CplexI c) throws IloException {
    if (e instanceof CpxModel) {
      CpxModel m = (CpxModel) e;
      for (CpxExtractable x : m.elements())
        uninstall(x, c);
    }
    else if (isPlainVar(e))
      c.unUseVar((CpxNumVar) e);
    else
      e.uninstallCon();
  }

  void removeVars(CplexIndex index) throws IloException {
    for (CpxExtractable x : elements())
      if (!(x instanceof CpxNumVar) || x instanceof CpxSubVar)
        x.removeVars(index);
  }

  // ------------------------------------------------------------------

  /**
   * A new model with the copies of the objects of this one.
   */
  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    // The copy has no modeler, so solver() returns null for it and adding to it never extracts
    // anything.
    CpxModel c = new CpxModel(null, getName());
    for (CpxExtractable x : elements())
      c.add((IloAddable) m.getCopy(x));
    return c;
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("IloModel ");
    if (getName() != null)
      b.append(getName()).append(' ');
    b.append("{\n");
    for (CpxExtractable x : elements())
      b.append(' ').append(x).append('\n');
    b.append('}');
    return b.toString();
  }
}
