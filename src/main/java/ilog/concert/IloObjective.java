/*
 * Describes an objective with a sense, an expression and a separate constant, plus criterion
 * accessors. Only the three criterion methods declare no IloException.
 */
package ilog.concert;

public interface IloObjective extends IloAddable {
   IloObjectiveSense getSense() throws IloException;

   void setSense(IloObjectiveSense sense) throws IloException;

   IloNumExpr getExpr() throws IloException;

   void setExpr(IloNumExpr expr) throws IloException;

   void clearExpr() throws IloException;

   double getConstant() throws IloException;

   void setConstant(double constant) throws IloException;

   boolean isMultiCrit();

   int getNumCriteria();

   IloNumExpr getCriterion(int index);
}
