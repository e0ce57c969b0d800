/*
 * Declares a marker interface that has no members of its own.
 */
package ilog.concert;

public interface IloMultiCriterionExpr {
}
