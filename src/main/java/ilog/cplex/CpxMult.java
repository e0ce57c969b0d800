package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

import java.io.Serializable;

/**
 * Product of two expressions, left * right, kept as a tree node; the extractor expands it when it
 * is at most quadratic.
 */
class CpxMult implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 20010000L;

    CpxNumExpr _left;
    CpxNumExpr _right;

    CpxMult(CpxNumExpr left, CpxNumExpr right) {
        _left = left;
        _right = right;
    }

    CpxNumExpr getLeft() {
        return _left;
    }

    CpxNumExpr getRight() {
        return _right;
    }

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitMult(this);
    }

    /** Always throws the check, so a product is always copied. */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    /** The product of the copies of both factors, made by the target modeler. */
    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
        // Each factor is copied on its own; the target modeler's prod builds the new product.
        return cm.getModeler().prod((IloNumExpr) cm.getCopy(_left),
                                    (IloNumExpr) cm.getCopy(_right));
    }

    public String toString() {
        // Both factors are parenthesized so sums print unambiguously, as "(x + 1) * (y)".
        return "(" + _left + ") * (" + _right + ")";
    }
}
