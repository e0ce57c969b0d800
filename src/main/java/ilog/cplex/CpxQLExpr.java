package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLQNumExpr;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;

import java.io.Serializable;

/**
 * Expression made of a linear part _lin (which holds the constant) and a quadratic part _quad;
 * the subclass creates both parts.
 */
abstract class CpxQLExpr implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 20010000L;

    CpxLinearExpr _lin;
    CpxQExpr      _quad;

    CpxQLExpr() {}

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitQLExpr(this);
    }

    /** Always throws the check, so the expression is always copied. */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    /** A copy of both parts. */
    public abstract CpxQLExpr makeCopy();

    /**
     * Rebuilds both parts in the target modeler, mapping each variable through the copy manager.
     */
    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
        // The target modeler must be an IloMPModeler, or the cast throws.
        IloLQNumExpr result = ((IloMPModeler) cm.getModeler()).lqNumExpr();
        result.setConstant(_lin._const);
        // Each linear variable is mapped to its copy before its term is added.
        for (int i = 0; i < _lin._num; i++)
            result.addTerm(_lin._val[i], (IloNumVar) cm.getCopy(_lin._var[i]));
        // Both variables of a quadratic term are mapped through the copy manager separately.
        for (int i = 0; i < _quad._num; i++)
            result.addTerm(_quad._val[i],
                           (IloNumVar) cm.getCopy(_quad._var1[i]),
                           (IloNumVar) cm.getCopy(_quad._var2[i]));
        return result;
    }

    /** Removes the terms of both parts and the constant. */
    public void clear() throws IloException {
        _lin.clear();
        _quad.clear();
    }

    int getLinearNum() {
        return _lin.getNum();
    }

    double[] getLinearVals() {
        return _lin.getValues();
    }

    CpxNumVar[] getLinearVars() {
        return _lin.getNumVars();
    }

    /** The quadratic part, then the linear part with the constant. */
    public String toString() {
        // Without quadratic terms only the linear part, with its constant, is printed.
        if (_quad.getNum() == 0)
            return _lin.toString();
        // The linear part is left out only when it has neither terms nor a constant, so "x*y" does
        // not print as "x*y + 0".
        if (_lin.getNum() == 0 && _lin._const == 0)
            return _quad.toString();
        return _quad + " + " + _lin;
    }
}
