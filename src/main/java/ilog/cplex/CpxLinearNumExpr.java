/*
 * Linear expression with double coefficients on the term arrays of CpxLinearExpr. Adding terms
 * appends them, so one variable can hold several terms, while removing a variable drops every term
 * of it. makeCopy() duplicates the arrays directly; makeCopy with a copy manager rebuilds the
 * expression through the manager's modeler, putting each variable's copy in its place. The
 * iterator reads and edits terms in place.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;

/**
 * Linear expression with double coefficients and constant. The addTerm and addTerms calls append
 * the terms as given, without merging a variable that is already present.
 */
class CpxLinearNumExpr extends CpxLinearExpr implements IloLinearNumExpr {
    private static final long serialVersionUID = 20010000L;

    CpxLinearNumExpr() {}

    CpxLinearNumExpr(double constant) {
        // Starts with no terms.
        _const = constant;
    }

    /** Takes val[start..start+num-1] and var[start..start+num-1]; null arrays when num is 0. */
    CpxLinearNumExpr(double[] val, CpxNumVar[] var, int start, int num, double constant) {
        super(val, var, start, num, constant);
    }

    public CpxLinearExpr makeCopy() {
        return copyTo(new CpxLinearNumExpr());
    }

    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
        // Terms are re-added one by one in order, so repeated variables stay separate terms in the
        // copy.
        IloLinearNumExpr result = cm.getModeler().linearNumExpr(_const);
        for (int i = 0; i < _num; i++)
            result.addTerm(_val[i], (IloNumVar) cm.getCopy(_var[i]));
        return result;
    }

    public void addTerm(double coef, IloNumVar var) throws IloException {
        append((CpxNumVar) var, coef);
    }

    public void addTerm(IloNumVar var, double coef) throws IloException {
        append((CpxNumVar) var, coef);
    }

    public void addTerms(double[] coef, IloNumVar[] vars, int first, int size)
        throws IloException {
        // coef and vars are read at the same indices first..first+size-1; a size of 0 or less adds
        // nothing.
        appendTerms(vars, i -> coef[i], first, size);
    }

    public void addTerms(IloNumVar[] vars, double[] coef, int first, int size)
        throws IloException {
        addTerms(coef, vars, first, size);
    }

    public void addTerms(double[] coef, IloNumVar[] vars) throws IloException {
        // The count comes from coef.length; vars must be at least that long.
        addTerms(coef, vars, 0, coef.length);
    }

    public void addTerms(IloNumVar[] vars, double[] coef) throws IloException {
        addTerms(coef, vars, 0, coef.length);
    }

    /** Appends the terms of expr and adds its constant. */
    public void add(IloLinearNumExpr expr) throws IloException {
        // appendAll reads expr's arrays before growing, so expr may be this expression: 2x + 1
        // added to itself gives 2x + 2x + 2.
        if (expr instanceof CpxLinearExpr)
            appendAll((CpxLinearExpr) expr);
        else {
            // Other implementations are walked term by term; each variable must be a CpxNumVar.
            IloLinearNumExprIterator it = expr.linearIterator();
            while (it.hasNext()) {
                IloNumVar v = it.nextNumVar();
                append((CpxNumVar) v, it.getValue());
            }
            _const += expr.getConstant();
        }
    }

    public double getConstant() throws IloException {
        return _const;
    }

    public void setConstant(double cst) throws IloException {
        _const = cst;
    }

    /** Removes every term of var. */
    public void remove(IloNumVar var) throws IloException {
        // Wrapped in a one-element array so the shared removal code drops every term of var.
        removeVars(new Object[] { var }, 0, 1);
    }

    public void remove(IloNumVar[] vars, int first, int size) throws IloException {
        removeVars(vars, first, size);
    }

    public void remove(IloNumVar[] vars) throws IloException {
        removeVars(vars, 0, vars.length);
    }

    public IloLinearNumExprIterator linearIterator() {
        return new LinearNumIterator(this);
    }

    static class LinearNumIterator extends CpxLinearExpr.LinIterator
        implements IloLinearNumExprIterator {
        /**
         * Accepts any CpxLinearExpr, not only a CpxLinearNumExpr.
         */
        LinearNumIterator(CpxLinearExpr expr) {
            super(expr);
        }

        public IloNumVar nextNumVar() {
            return nextCpxVar();
        }

        public void setNumVar(IloNumVar var) {
            setCpxVar((CpxNumVar) var);
        }

        public double getValue() {
            return getCpxValue();
        }

        public void setValue(double value) {
            setCpxValue(value);
        }
    }
}
