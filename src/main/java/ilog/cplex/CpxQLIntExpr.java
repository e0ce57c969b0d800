/*
 * Keeps an integer expression as two parts, the inherited fields _lin and _quad, and answers each
 * method by forwarding it to the one part it concerns. The private lin() and quad() give typed
 * views of those fields. The linear-term, constant and linear-iterator calls go to _lin and the
 * quadratic ones to _quad. Only the three remove methods reach both parts, the quadratic part
 * first. makeCopy builds a new object and replaces both of its parts with copies of this object's
 * parts.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLQIntExpr;
import ilog.concert.IloLinearIntExpr;
import ilog.concert.IloLinearIntExprIterator;
import ilog.concert.IloQuadIntExpr;
import ilog.concert.IloQuadIntExprIterator;

/**
 * Integer expression with a linear part and a quadratic part; every linear call goes to _lin and
 * every quadratic call to _quad, and the constant lives only in _lin.
 */
class CpxQLIntExpr extends CpxQLExpr implements IloLQIntExpr {
    private static final long serialVersionUID = 20010000L;

    CpxQLIntExpr() {
        // Both parts start as empty integer kinds, which the casts in lin() and quad() need.
        _lin = new CpxLinearExpr.IntExpr();
        _quad = new CpxQuadIntExpr();
    }

    public CpxQLExpr makeCopy() {
        // The new object's empty parts are dropped at once, because each field is reassigned to
        // makeCopy of the matching part here. Edits to the copy then go to those copies, not to
        // this object's parts.
        CpxQLIntExpr copy = new CpxQLIntExpr();
        copy._lin = _lin.makeCopy();
        copy._quad = _quad.makeCopy();
        return copy;
    }

    private IloLinearIntExpr lin() {
        // _lin is typed by the base class, and the cast holds for the part that the constructor or
        // makeCopy installs. A part of another kind would make every forwarding call throw
        // ClassCastException.
        return (IloLinearIntExpr) _lin;
    }

    private IloQuadIntExpr quad() {
        return (IloQuadIntExpr) _quad;
    }

    public void add(IloLinearIntExpr expr) throws IloException {
        lin().add(expr);
    }

    public void addTerm(IloIntVar var, int coef) throws IloException {
        lin().addTerm(var, coef);
    }

    public void addTerm(int coef, IloIntVar var) throws IloException {
        lin().addTerm(coef, var);
    }

    public void addTerms(IloIntVar[] vars, int[] coefs) throws IloException {
        lin().addTerms(vars, coefs);
    }

    public void addTerms(int[] coefs, IloIntVar[] vars) throws IloException {
        lin().addTerms(coefs, vars);
    }

    public void addTerms(IloIntVar[] vars, int[] coefs, int first, int size) throws IloException {
        lin().addTerms(vars, coefs, first, size);
    }

    public void addTerms(int[] coefs, IloIntVar[] vars, int first, int size) throws IloException {
        lin().addTerms(coefs, vars, first, size);
    }

    public void add(IloQuadIntExpr expr) throws IloException {
        quad().add(expr);
    }

    public void addTerm(int coef, IloIntVar var1, IloIntVar var2) throws IloException {
        quad().addTerm(coef, var1, var2);
    }

    public void addTerms(int[] coefs, IloIntVar[] vars1, IloIntVar[] vars2) throws IloException {
        quad().addTerms(coefs, vars1, vars2);
    }

    public void addTerms(int[] coefs, IloIntVar[] vars1, IloIntVar[] vars2, int first, int size)
        throws IloException {
        quad().addTerms(coefs, vars1, vars2, first, size);
    }

    public int getConstant() throws IloException {
        return lin().getConstant();
    }

    public void setConstant(int cst) throws IloException {
        lin().setConstant(cst);
    }

    public IloLinearIntExprIterator linearIterator() {
        return lin().linearIterator();
    }

    public IloQuadIntExprIterator quadIterator() throws IloException {
        return quad().quadIterator();
    }

    /** A variable is dropped from both parts. */
    public void remove(IloIntVar var) throws IloException {
        quad().remove(var);
        lin().remove(var);
    }

    public void remove(IloIntVar[] vars) throws IloException {
        quad().remove(vars);
        lin().remove(vars);
    }

    public void remove(IloIntVar[] vars, int first, int size) throws IloException {
        quad().remove(vars, first, size);
        lin().remove(vars, first, size);
    }
}
