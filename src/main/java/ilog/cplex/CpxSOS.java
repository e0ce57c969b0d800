/*
 * Implements special ordered sets of type 1 or 2 over numeric variables, each entry pairing a
 * variable with a weight. The shared _index field holds one of two forms. When the set is
 * installed, it is a solver index and reads query the CplexI. Otherwise it is an ExternalSOS that
 * keeps the type, variables and weights in memory. installCon, uninstallCon and removeVars move
 * the set between these two forms. Serialization always writes the in-memory form.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;

import java.io.IOException;
import java.io.ObjectOutputStream;

abstract class CpxSOS extends CpxExtractable {
  private static final long serialVersionUID = 20010000L;

  CplexIndex _index;
  protected static final byte SOS1 = (byte) '1';
  protected static final byte SOS2 = (byte) '2';

  /**
   * When installed, _index is briefly swapped for an ExternalSOS snapshot, so the stream carries
   * the variables and weights instead of a solver index. The finally block restores the live index
   * even if writing fails. A failed solver read is wrapped as an IOException.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException {
    if(isInstalledExt()) {
      CplexIndex savedIndex = _index;
      try {
        _index = new ExternalSOS(getSOSType(), getCpxNumVars(), getValues());
      } catch (IloException e) {
        throw new IOException(e);
      }
      try {
        out.defaultWriteObject();
      }
      finally {
        _index = savedIndex;
      }
    }
    else
      out.defaultWriteObject();
  }

  CpxSOS() {
  }

  /**
   * Wraps a set that is already held by the solver under the given index.
   */
  protected CpxSOS(CplexI cplex, CplexIndex index, String name) {
    super(name);
    setCplexI(cplex);
    _index = index;
  }

  
  //for creation on CPLEX
  protected CpxSOS(CplexI cplex, 
                   byte type,
                   CpxNumVar[] vars,
                   double[] values,
                   int start,
                   int num,
                   String name) throws IloException {
    super(name);
    // With a solver, the variables are marked as used before the set is added, and _index becomes
    // the index the solver returns.
    if (cplex != null) {
      setCplexI(cplex);
      cplex.useVars(vars, start, num, true);
      _index = cplex.addSOS(this, type, start, num, vars, values, _name);
    }
    else {
      // Without a solver, only the slice [start, start+num) is copied into fresh arrays. For
      // example, start=2 and num=3 keeps elements 2, 3 and 4, so later changes to the caller's
      // arrays do not reach the set.
      double[] val = new double[num];
      CpxNumVar[] var = new CpxNumVar[num];
      System.arraycopy(values, start, val, 0, num);
      System.arraycopy(vars, start, var, 0, num);
      _index = new ExternalSOS(type, var, val);
    }
  }

  /**
   * Returns SOS1 or SOS2. makeCopy and toString use it to choose between the two forms.
   */
  abstract byte getSOSType();

  public IloCopyable makeCopy(IloCopyManager m) 
    throws IloException {
      // Each variable is mapped through the copy manager. The set is then rebuilt as SOS1 or SOS2
      // with the same weights and name. Any modeler that is not an IloMPModeler is rejected.
      if(m.getModeler() instanceof IloMPModeler) {
        IloMPModeler modeler = (IloMPModeler)m.getModeler();
        IloNumVar[] x = getNumVars();
        IloNumVar[] xc = new IloNumVar[x.length];
        for(int i = 0; i < x.length; i++)
          xc[i] = (IloNumVar)m.getCopy(x[i]);
        if(getSOSType() == SOS1)
          return modeler.SOS1(xc, getValues(), getName());
        else
          return modeler.SOS2(xc, getValues(), getName());
      }
      else throw new UnsupportedOperationException();
    }
    
       
  CpxNumVar[] getCpxNumVars() throws IloException {
    if(isInstalledExt()) {
      CpxNumVar[][] vars = new CpxNumVar[1][];
      byte[] types = new byte[1];
      // Queries the solver for the single-set range [index, index]. It passes null for the
      // weights, so only variables come back, in vars[0].
      getCplexI().getCpxSOSs(_index.getIndex(),
                             _index.getIndex(),
                             types,
                             vars,
                             null);
      return vars[0];
    }
    else {
      // Returns a clone, so callers cannot alter the stored variables.
      return ((ExternalSOS)_index)._var.clone();
    }
  }

  public IloNumVar[] getNumVars() throws IloException {
    return getCpxNumVars();
  }

  public double[] getValues() throws IloException {
    if(isInstalledExt()) {
      double[][] values = new double[1][];  
      byte[] types = new byte[1];
      // Same single-set query as getCpxNumVars, but with null variables so that only the weights
      // are fetched.
      getCplexI().getCpxSOSs(_index.getIndex(),
                             _index.getIndex(),
                             types,
                             null,
                             values);
                             
      return values[0];
    }
    else {
      return ((ExternalSOS)_index)._val.clone();
    }
  }

  public void setName(String name) {
    super.setName(name);
    // The new name is pushed to the solver only while installed. Otherwise the stored name is
    // simply used at the next install.
    if(isInstalledExt())
      getCplexI().setSOSname(_index, name);
  }

  /**
   * The in-memory form of a set. It is built with -1 in place of a solver index, and every
   * non-installed branch casts _index to it.
   */
  static class ExternalSOS extends CplexIndex {
    private static final long serialVersionUID = 20010000L;
    byte _type;
    CpxNumVar[] _var;
    double[] _val;

    ExternalSOS(byte type, CpxNumVar[] var, double[] val) {
      super(-1);
      _type = type;
      _var = var;
      _val = val;
    }
  }

  void uninstallCon() throws IloException {
    if(isInstalledExt()) {
      CplexIndex[] var = new CplexIndex[1];
      var[0] = _index;
      // Variables and weights must be read before delSOSs, because afterwards the solver no longer
      // holds them. The variables are released and the solver link is cleared only after the
      // snapshot has replaced _index.
      CpxNumVar[] x = getCpxNumVars();
      ExternalSOS ci = new ExternalSOS(getSOSType(), x, getValues());
      getCplexI().delSOSs(var, 0, 1);
      _index = ci;
      getCplexI().unUseVars(x, 0, x.length);
      setCplexI(null);
    }
  }

  void end() throws IloException {
    if(isInstalledExt()) {
      CplexIndex[] var = new CplexIndex[1];
      var[0] = _index;
      getCplexI().delSOSs(var, 0, 1);
    }
    super.end();
  }

  /**
   * Variables are marked used before addSOS, mirroring the creating constructor. An already
   * installed set is left alone.
   */
  void installCon(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    if(!isInstalledExt()) {
      ExternalSOS ci = (ExternalSOS)_index;
      cplexi.useVars(ci._var, 0, ci._var.length, true);
      _index = 
        cplexi.addSOS(this, ci._type, 0, ci._var.length, ci._var, ci._val,
                      _name);
      setCplexI(cplexi);
    }
  }

  /**
   * Removes every entry whose variable has the given index, keeping the order of the rest. An
   * installed set is first pulled into memory and afterwards reinstalled in the same solver.
   * Example: vars [a,b,c] with b matching gives nb=2, a and c are moved to slots 0 and 1, and both
   * arrays are trimmed to length 2.
   */
  void removeVars(CplexIndex index) throws IloException {
    CplexI old = getCplexI();
    if(old != null)
      uninstallCon();
    ExternalSOS ci = (ExternalSOS)_index;
    int len = ci._var.length;
    int nb = 0;
    for(int i = 0; i < len; i++)
      if(ci._var[i]._varIndex != index) {
        if(nb < i) {
          ci._var[nb] = ci._var[i];
          ci._val[nb] = ci._val[i];
        }
        nb++;
      }
    // Arrays are reallocated only when something was dropped, so a set with no match keeps its
    // arrays.
    if(nb < len) {
      CpxNumVar[] nx = new CpxNumVar[nb];
      double[] nvs = new double[nb];
      System.arraycopy(ci._var, 0, nx, 0, nb);
      System.arraycopy(ci._val, 0, nvs, 0, nb);
      ci._var = nx;
      ci._val = nvs;
    }
    if(old != null)
      installCon(old);
  }

  int getIndexValue() {
    return _index._index;
  }

  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("IloSOS");
    if(getSOSType() == SOS1)
      ret.append("1");
    else
      ret.append("2");
    // Unnamed sets use the parent's toString after an underscore instead of a name.
    if(getName() != null)
      ret.append(" " + getName() + " [");
    else
      ret.append("_" + super.toString() + " [");
    // If reading variables or weights throws, the entries are skipped and the closing bracket is
    // still appended.
    try {
      CpxNumVar[] vars = getCpxNumVars();
      double[] vals = getValues();
      
      for(int i = 0; i < vars.length; i++) {
        ret.append(vars[i]);
        ret.append(":");
        ret.append(vals[i]);
        if(i < vars.length-1) {
          ret.append(",\n               ");
        }
      }
    }
    catch (Throwable t) {
    }
    ret.append("]");
    return ret.toString();
  }
}
