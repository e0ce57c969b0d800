package ilog.cplex;

import ilog.concert.IloException;

/**
 * The exception thrown by CPLEX when more than one objective
 * function is given.
 */
public class MultipleObjectiveException  extends IloException {
	
	/**
	 * Declares no fields or constructors of its own.
	 */
	private static final long serialVersionUID = 2001_0000L;

	
}
