package ilog.concert;

/**
 * The interface for all integer expression classes.
 */

public interface IloIntExpr extends IloNumExpr {}
