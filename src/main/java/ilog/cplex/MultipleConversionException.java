package ilog.cplex;

import ilog.concert.IloNumVar;

/**
 * The exception thrown by Cplex when multiple type conversions on a
 * variable are detected.
 */
public class MultipleConversionException extends CpxException {
	private static final long serialVersionUID = 2001_0000L;

	/**
	 * The list of conversion defined variables that result in this exception being raised.
	 *
	 * @return The list of conversion defined variables.
	 */
	public IloNumVar[] getNumVars() { return _vars; }
	
	/**
	 * Always holds at least one entry when built from a single variable.
	 */
	IloNumVar[] _vars;
	public MultipleConversionException(IloNumVar[] vars) {
		// Error code -3 is shared by both constructors.
		super(-3,"CPLEX Error: multiple type conversions on a variable");
		_vars = vars;
	}
	public MultipleConversionException(IloNumVar var) {
		super(-3,"CPLEX Error: multiple type conversions on a variable");
		_vars = new IloNumVar[1];
		_vars[0] = var;
	}
}
