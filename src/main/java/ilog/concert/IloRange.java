/*
 * Describes a constraint with separately settable lower and upper bounds, a combined setBounds,
 * and a replaceable or clearable expression. Every method declares IloException.
 */
package ilog.concert;

public interface IloRange extends IloConstraint {
   double getLB() throws IloException;

   double getUB() throws IloException;

   void setLB(double lb) throws IloException;

   void setUB(double ub) throws IloException;

   void setBounds(double lb, double ub) throws IloException;

   IloNumExpr getExpr() throws IloException;

   void setExpr(IloNumExpr expr) throws IloException;

   void clearExpr() throws IloException;
}
