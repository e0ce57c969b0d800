/*
 * Describes a constraint that pairs one IloNumVar with an IloNumVarBoundType.
 */
package ilog.concert;

public interface IloNumVarBound extends IloConstraint {
   IloNumVarBoundType getType();

   IloNumVar getVar();
}
