/*
 * Max form of CpxMaxMinExpr: it passes true for max and forwards the base expressions, constant
 * and name unchanged.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

public class CpxMaxExpr extends CpxMaxMinExpr {
    
    private static final long serialVersionUID = 20010000L;

    protected CpxMaxExpr(IloNumExpr[] exprs,
                         double cst,
                         String name)
        throws IloException {
        super(exprs, cst, name, true);
    }
}
