/*
 * Marks numeric expressions and adds no members beyond those inherited from IloCopyable.
 */
package ilog.concert;

public interface IloNumExpr extends IloCopyable {
}
