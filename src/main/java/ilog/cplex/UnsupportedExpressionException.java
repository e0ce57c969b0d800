package ilog.cplex;

import ilog.concert.IloNumExpr;

/**
 * An exception thrown by CPLEX
 * when a feature that is implemented in Concert Technology but not in
 * CPLEX  is applied to a CPLEX modeling object.
 */
public class UnsupportedExpressionException extends CpxException {
	private static final long serialVersionUID = 2001_0000L;

	/**
	 * The expression on which an unsupported operation results in this exception being raised.
	 *
	 * @return The expression.
	 */
	public IloNumExpr getExpr() { return _expr; }
	
	IloNumExpr _expr;
	public UnsupportedExpressionException(IloNumExpr expr) {
		// Error code -5 marks this exception.
		super(-5,"CPLEX Error: Unsupported expression");
		_expr = expr;
	}
}
