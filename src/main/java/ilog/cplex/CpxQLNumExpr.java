/*
 * Numeric expression made of a linear part and a quadratic part, which passes each call on to one
 * of them. The constant, single-variable terms and the linear iterator go to the linear part.
 * Two-variable terms and the quadratic iterator go to the quadratic part. Removing a variable goes
 * to both. The parts are the inherited _lin and _quad fields, typed by their base classes, so most
 * methods cast them to the numeric interface before calling; the constructors that build parts
 * here build numeric kinds, so those casts hold for them.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLQNumExpr;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;
import ilog.concert.IloQuadNumExpr;
import ilog.concert.IloQuadNumExprIterator;

class CpxQLNumExpr extends CpxQLExpr implements IloLQNumExpr {
    private static final long serialVersionUID = 20010000L;

    CpxQLNumExpr() {
        super();

        // Both parts get a value at once, since every method here uses them without a null check.
        _lin = new CpxLinearNumExpr();
        _quad = new CpxQuadNumExpr();
    }

    CpxQLNumExpr(CpxLinearExpr lin, CpxQExpr quad) {
        // The given parts are stored by reference, not copied, so later changes to lin or quad
        // show in this expression and the other way round.
        _lin = lin;
        _quad = quad;
    }

    protected CpxQLNumExpr(double[] coef1,
                           CpxNumVar[] var1,
                           int start,
                           int num,
                           double constant,
                           double[] qCoef,
                           CpxNumVar[] qVar1,
                           CpxNumVar[] qVar2,
                                   int qStart,
                           int qNum) {
        // Each part is built from its own arrays and range: the linear part from coef1, var1,
        // start, num and the constant, and the quadratic part from qCoef, qVar1, qVar2, qStart and
        // qNum.
        _lin = new CpxLinearNumExpr(coef1, var1, start, num, constant);
        _quad = new CpxQuadNumExpr(qCoef, qVar1, qVar2, qStart, qNum);
    }

    public CpxQLExpr makeCopy() {
        CpxQLExpr copy = new CpxQLNumExpr();

        // The fresh parts made by the constructor are replaced by the result of each part's own
        // makeCopy.
        copy._lin = _lin.makeCopy();
        copy._quad = _quad.makeCopy();
        return copy;
    }

    public void add(IloQuadNumExpr expr) throws IloException {
        ((IloQuadNumExpr)_quad).add(expr);
    }
    public void addTerm(double a,
                        IloNumVar x, IloNumVar y) throws IloException {

       // Calls addCoef on the quadratic part directly, so both variables must be CpxNumVar
       // instances or the cast throws ClassCastException.
       _quad.addCoef((CpxNumVar) x, (CpxNumVar) y, a);
    }
    public void addTerms(double[] a,
                         IloNumVar[] x,
                         IloNumVar[] y,
                         int start,
                         int length) throws IloException {
        ((IloQuadNumExpr)_quad).addTerms(a,x,y,start,length);
    }

    public void addTerms(double[] a,
                         IloNumVar[] x,
                         IloNumVar[] y) throws IloException {
        // The range covers all of a, so x and y are read for a.length entries.
        addTerms(a,x,y,0,a.length);
    }

    public IloQuadNumExprIterator quadIterator() throws IloException {
        return ((IloQuadNumExpr)_quad).quadIterator();
    }


    public double getConstant() throws IloException {
        return ((IloLinearNumExpr)_lin).getConstant();
    }
    public void setConstant(double number) throws IloException {
        ((IloLinearNumExpr)_lin).setConstant(number);
    }
    public void add(IloLinearNumExpr expr) throws IloException {
        ((IloLinearNumExpr)_lin).add(expr);
    }

    public void addTerm(double coef, IloNumVar var) throws IloException {
        ((IloLinearNumExpr)_lin).addTerm(coef,var);
    }

    public void addTerm(IloNumVar var, double coef) throws IloException {
        ((IloLinearNumExpr)_lin).addTerm(var,coef);
    }
    public void addTerms(double[] a,
                         IloNumVar[] x,
                         int start,
                         int length) throws IloException {
        ((IloLinearNumExpr)_lin).addTerms(a,x,start,length);
    }

    public void addTerms(IloNumVar[] x,
                         double[] a,
                         int start,
                         int length) throws IloException {
        ((IloLinearNumExpr)_lin).addTerms(x,a,start,length);
    }

    public void addTerms(double[] a,
                         IloNumVar[] x) throws IloException {
        ((IloLinearNumExpr)_lin).addTerms(a,x);
    }

    public void addTerms(IloNumVar[] x,
                         double[] a) throws IloException {
        ((IloLinearNumExpr)_lin).addTerms(x,a);
    }
    public IloLinearNumExprIterator linearIterator() {
        return ((IloLinearNumExpr)_lin).linearIterator();
    }

    /**
     * The variable is taken out of the quadratic part first and then out of the linear part, so
     * none of its terms remain in either.
     */
    public void remove(IloNumVar var) throws IloException {
        ((IloQuadNumExpr)_quad).remove((CpxNumVar)var);
        ((IloLinearNumExpr)_lin).remove((CpxNumVar)var);
    }
    public void remove(IloNumVar[] var) throws IloException {
        ((IloQuadNumExpr)_quad).remove(var,0,var.length);
        ((IloLinearNumExpr)_lin).remove(var,0,var.length);
    }
    public void remove(IloNumVar[] var,
                       int start,
                       int length) throws IloException {
        ((IloQuadNumExpr)_quad).remove(var,start,length);
        ((IloLinearNumExpr)_lin).remove(var,start,length);
    }
}
