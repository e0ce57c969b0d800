/*
 * Implements a semi-continuous variable, one that is either zero or lies between its
 * semi-continuous lower bound and the upper bound. Its ordinary lower bound _lb and _sclb are
 * combined into the type and lower bound sent to the solver. setTypeBounds pushes that pair when
 * installed, and getCpxLB and getCpxType compute the same pair from cached fields. Changing either
 * bound re-sends the pair only while a solver is attached.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloSemiContVar;

public class CpxSemiContVar extends CpxNumVar implements IloSemiContVar {
  private static final long serialVersionUID = 20010000L;

  /**
   * The semi-continuous lower bound, kept apart from _lb.
   */
  double _sclb;

  protected CpxSemiContVar(IloColumn column,
                           double lbs,
                           double ub,
                           byte type,
                           String name) throws IloException {
    // The ordinary lower bound starts at 0.0, and the given lower bound goes to _sclb.
    super(null, 0.0, ub, type, name);
    _sclb = lbs;
    if(column != null)
      column.install(this);
  }

  // 'S' semi-continuous, 'N' semi-integer, 'C' continuous, 'I' integer
  void setTypeBounds() throws IloException {
    byte type = getConvType();
    double lb = getLB();
    double sclb = _sclb;
    // A positive lb or a negative sclb turns the variable into a plain continuous or integer one
    // with lower bound max(lb, sclb). Example: type 'S', lb=2, sclb=5 sends 'C' with 5. With lb=0
    // and sclb=3, the type stays 'S' and 3 is sent.
    if(type == 'S' || type == 'N') {
      if(lb > 0.0 || sclb < 0.0) {
        if(lb < sclb)
          lb = sclb;
        if(type == 'S')
          type = 'C';
        else
          type = 'I';
      }
      else
        lb = sclb;
    }
    getCplexI().setType(_varIndex, type);
    getCplexI().setLB(_varIndex, lb);
  }

  public double getSemiContLB() throws IloException {
    return _sclb;
  }

  public void setSemiContLB(double sclb) throws IloException {
    _sclb = sclb;
    if(getCplexI() != null) {
      setTypeBounds();
    }
  }

  double getCpxUB() throws IloException {
    return getUB();
  }

  /**
   * Follows the same rule as setTypeBounds, using the cached _lb and _sclb.
   */
  double getCpxLB() throws IloException {
    byte type = getConvType();
    if((type == 'S' || type == 'N')) {
      if(_lb > 0.0 || _sclb < 0.0)
        if(_lb < _sclb)
          return _sclb;
        else
          return _lb;
      else
        return _sclb;
    }
    else
      return _lb;
  }

  /**
   * Returns 'C' or 'I' under the same condition under which setTypeBounds converts the type.
   */
  byte getCpxType() throws IloException {
    byte type = getConvType();
    byte ret = type;
    if(type == 'S' || type == 'N') {
      if(_lb > 0.0 || _sclb < 0.0) {
        if(type == 'S')
          ret = 'C';
        else
          ret = 'I';
      }
    }
    return ret;
  }
 
  /**
   * Only _lb is stored. The solver bound is recomputed through setTypeBounds, not set directly.
   */
  public void setLB(double lb) throws IloException {
    _lb = lb;
    if(getCplexI() != null)
      setTypeBounds();
  }
    
  /**
   * The copy carries the semi-continuous lower bound, the upper bound, the type and the name. The
   * ordinary lower bound _lb is not passed.
   */
  public IloCopyable makeCopy(IloCopyManager m)
    throws IloException {
      IloMPModeler modeler = (IloMPModeler)(m.getModeler());
      return modeler.semiContVar(getSemiContLB(), getUB(),
                                 getType(), getName());
    }

  public String toString() {
    if(getName() == null)
      return ("Ilo"+_type+"SemiContVar_"+ super.toString()+ "[" + _lb + "," + _sclb + "," + _ub + "]");
    return ("Ilo"+_type+"SemiContVar_"+getName() + "[" + _lb + "," + _sclb + "," + _ub + "]");
  }
}
