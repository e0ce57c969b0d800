/*
 * Declares a constraint exposing an IloNumVar array and a double array.
 */
package ilog.concert;

public interface IloSOS2 extends IloConstraint {
   IloNumVar[] getNumVars() throws IloException;

   double[] getValues() throws IloException;
}
