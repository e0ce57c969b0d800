package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

/**
 * Expression that is the maximum of its operands.
 */
public class CpxMaxExpr extends CpxMaxMinExpr {
    
    private static final long serialVersionUID = 20010000L;

    protected CpxMaxExpr(IloNumExpr[] vars,
                         double cst,
                         String name)
        throws IloException {
        super(vars, cst, name, true);
    }
}
