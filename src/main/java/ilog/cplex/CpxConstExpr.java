package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

/** This class represents a mathematical expression having a constant value */

public class CpxConstExpr implements CpxNumExpr, Serializable {

  // ------------------------------------------------------------
  // Object Implementation details
  // ------------------------------------------------------------

  private static final long serialVersionUID = 20010000L;

  /** Interface function for the CopyManager clone operation */
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    // Always throws the check, so copying always goes through makeCopy.
    throw check;
  }
  
  /** Interface function for the CopyManager clone operation.
     Invoked when needCopy has thrown IloCopyManager.Check */
  public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
    // A value that is exactly integral is rebuilt with the int overload of constant. Others, and
    // values outside the int range where the cast clamps, keep the double.
    int intValue = (int) getValue();
    if (intValue == getValue())
      return cm.getModeler().constant(intValue);
    else
      return cm.getModeler().constant(getValue());
  }

  // ------------------------------------------------------------

  /** CpxConstExpr constructor
   *  @param val The value of the constant expression.
   */
  CpxConstExpr (double val) { _cnst = val; }

  public double getValue() { return _cnst; }

  public Object accept(CpxExprVisitor v) throws IloException {
    return v.visitConst(this);
  }

  public String toString() { return "" + getValue(); }

  double            _cnst;
}
