/*
 * Extends IloNumVar with a getter and setter for a separate semi-continuous lower bound.
 */
package ilog.concert;

public interface IloSemiContVar extends IloNumVar {
   double getSemiContLB() throws IloException;

   void setSemiContLB(double semiContLB) throws IloException;
}
