package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

/**
 * Negation of an expression, kept as a tree node.
 */
class CpxNegative extends CpxUnaryExpr {
    private static final long serialVersionUID = 20010000L;

    CpxNegative(CpxNumExpr expr) {
        super(expr);
    }

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitNegative(this);
    }

    /** The negation of the copy of the inner expression, made by the target modeler. */
    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
        // The inner expression is copied first; the target modeler then negates the copy.
        return cm.getModeler().negative((IloNumExpr) cm.getCopy(_expr));
    }

    public String toString() {
        // The parentheses apply the sign to the whole expression: "-(x + y)".
        return "-(" + _expr + ")";
    }
}
