/*
 * Describes a variable that is both an IloNumExpr and an IloAddable, with accessors for its type
 * and bounds.
 */
package ilog.concert;

public interface IloNumVar extends IloNumExpr, IloAddable {
   IloNumVarType getType() throws IloException;

   double getLB() throws IloException;

   double getUB() throws IloException;

   void setLB(double lb) throws IloException;

   void setUB(double ub) throws IloException;

   /**
    * getName and setName are redeclared without a throws clause, so callers need not catch
    * IloException for them.
    */
   @Override
   String getName();

   @Override
   void setName(String name);
}
