/*
 * Declares a constraint whose member constraints can be changed after creation. add and remove
 * each take one constraint, an array, or an array slice given by start and num.
 */
package ilog.concert;

import java.util.Iterator;

public interface IloOr extends IloConstraint {
   IloConstraint add(IloConstraint constraint) throws IloException;

   IloConstraint[] add(IloConstraint[] constraints) throws IloException;

   IloConstraint[] add(IloConstraint[] constraints, int start, int num) throws IloException;

   IloConstraint remove(IloConstraint constraint) throws IloException;

   IloConstraint[] remove(IloConstraint[] constraints) throws IloException;

   IloConstraint[] remove(IloConstraint[] constraints, int start, int num) throws IloException;

   /**
    * The return type is a raw Iterator, so elements come back as Object and need a cast.
    */
   Iterator iterator();
}
