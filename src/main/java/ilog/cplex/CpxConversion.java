package ilog.cplex;

import ilog.concert.IloConversion;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;

/**
 * Changes the types of variables while it is extracted; the declared types of the variables stay
 * as they are.
 */
class CpxConversion extends CpxExtractable implements IloConversion {
  private static final long serialVersionUID = 20010000L;

  private final CpxNumVar[] _vars;
  private final IloNumVarType[] _types;

  CpxConversion(IloNumVar[] vars, IloNumVarType[] types, String name) {
    super(name);
    // The arrays are copied, so later changes to the caller's arrays have no effect here. types
    // must be at least as long as vars.
    _vars = new CpxNumVar[vars.length];
    _types = new IloNumVarType[vars.length];
    for (int i = 0; i < vars.length; i++) {
      _vars[i] = (CpxNumVar) vars[i];
      _types[i] = types[i];
    }
  }

  /**
   * The type var gets from this conversion; null when var is not converted by it.
   */
  public IloNumVarType getType(IloNumVar var) {
    // Variables are compared by identity. If a variable is listed twice, its first type is
    // returned.
    for (int i = 0; i < _vars.length; i++)
      if (_vars[i] == var)
        return _types[i];
    return null;
  }

  /**
   * The variables get columns with their declared types first, then the conversion changes them.
   */
  void installCon(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    if (isInstalledExt())
      return;
    cplexi.useVars(_vars, 0, _vars.length, true);
    setCplexI(cplexi);
    try {
      CpxNumVar.setConversions(this, _vars, _types);
    }
    catch (MultipleConversionException e) {
      // Refused: not installed, so that adding it again later installs it.
      setCplexI(null);
      // The columns taken by useVars are released, as they would be on uninstall.
      cplexi.unUseVars(_vars, 0, _vars.length);
      throw e;
    }
  }

  /**
   * Gives the variables their declared types and bounds back.
   */
  void uninstallCon() throws IloException {
    if (!isInstalledExt())
      return;
    // The solver is kept here because setCplexI(null) clears it before the columns are released.
    CplexI c = getCplexI();
    // Reverse order of installCon: restore the types while still bound, then unbind, then release
    // the columns.
    CpxNumVar.setConversions(this, _vars, null);
    setCplexI(null);
    c.unUseVars(_vars, 0, _vars.length);
  }

  void end() throws IloException {
    uninstallCon();
    super.end();
  }

  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    IloNumVar[] v = new IloNumVar[_vars.length];
    for (int i = 0; i < _vars.length; i++)
      v[i] = (IloNumVar) m.getCopy(_vars[i]);
    // The types are cloned, so the copy shares no array with this object.
    return ((IloMPModeler) m.getModeler()).conversion(v, _types.clone(), getName());
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("IloConversion ");
    // An unnamed conversion prints as "IloConversion {...}".
    if (getName() != null)
      b.append(getName()).append(' ');
    b.append('{');
    for (int i = 0; i < _vars.length; i++) {
      if (i > 0)
        b.append(", ");
      b.append(_vars[i]).append(':').append(_types[i]);
    }
    b.append('}');
    return b.toString();
  }
}
