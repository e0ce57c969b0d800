/*
 * Provides a common base for expressions that wrap one inner expression. needCopy always throws
 * the check it receives, so copying any unary expression through a copy manager always produces a
 * copy. Subclasses provide visiting and copying.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

public abstract class CpxUnaryExpr implements CpxNumExpr, Serializable {
  private static final long serialVersionUID = 20010000L;
  CpxNumExpr _expr;
  CpxUnaryExpr(CpxNumExpr expr) { _expr=expr; }

  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    throw check;
  }

  public CpxNumExpr getExpr() { return _expr;}
  public abstract Object accept(CpxExprVisitor visitor) throws IloException;
  public abstract IloCopyable makeCopy(IloCopyManager m) throws IloException;
}
