package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * An exception thrown by Cplex for an operation on a variable
 * that is already part of the lp-matrix for this Cplex instance.
 */
public class NumVarAlreadyInLPMatrixException extends IloException {

	private static final long serialVersionUID = 2001_0000L;
	private IloNumVar _var;


	/**
	 * The variable on which an operation results in this exception being raised.
	 *
	 * @return The variable.
	 */
	public IloNumVar getNumVar() { return _var; }


	/**
	 * Constructor.
	 *
	 */
	private NumVarAlreadyInLPMatrixException() { super(); }
	/**
	 * The variable is the only state; the no-argument form is private so it is never created
	 * without one.
	 */
	NumVarAlreadyInLPMatrixException(IloNumVar var) { _var = var; }
}
