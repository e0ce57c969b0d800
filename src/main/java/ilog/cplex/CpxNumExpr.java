/*
 * Numeric expression type that also serves as an integer expression, is copyable, and can be
 * walked by an expression visitor.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloIntExpr;
import ilog.concert.IloNumExpr;

public interface CpxNumExpr extends IloNumExpr, IloIntExpr, CpxCopyable {
   public Object accept(CpxExprVisitor visitor) throws ilog.concert.IloException;
};
