/*
 * Quadratic expression with double coefficients, kept in the inherited parallel arrays _val, _var1
 * and _var2, filled up to _num. Terms come in one at a time through addCoef, or in bulk straight
 * into the arrays. They are read back through an iterator that gives the stored values and
 * variables unchanged. Removal marks the variables, removes the marked terms and unmarks the
 * variables. Copying into another modeler rebuilds every term from the copy manager's copies of
 * its variables.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloQuadNumExpr;
import ilog.concert.IloQuadNumExprIterator;

import java.util.NoSuchElementException;

class CpxQuadNumExpr extends CpxQExpr
    implements IloQuadNumExpr {
    private static final long serialVersionUID = 20010000L;

    CpxQuadNumExpr() {}

    protected CpxQuadNumExpr(double[] value,
                             CpxNumVar[] var1,
                             CpxNumVar[] var2,
                             int start, int num) {
        super (value,var1,var2,start,num);
    }

    public CpxQExpr makeCopy() {
        // copyTo fills a new numeric instance, so the copy keeps the numeric kind.
        return (CpxQuadNumExpr)copyTo(new CpxQuadNumExpr());
    }

    public IloCopyable makeCopy(IloCopyManager copyManager)
        throws IloException {
        // The copy is a new numeric quadratic expression from the copy manager's modeler, filled
        // with the copied variables and unchanged double values in one addTerms call.
        IloQuadNumExpr result =
            ((IloMPModeler) copyManager.getModeler()).quadNumExpr();

        if (_num > 0) {
            IloNumVar[] var1 = new IloNumVar[_num];
            IloNumVar[] var2 = new IloNumVar[_num];
            double[] value = new double[_num];

            for (int i=0;i<_num;i++) {
                var1[i] = (IloNumVar)copyManager.getCopy(_var1[i]);
                var2[i] = (IloNumVar)copyManager.getCopy(_var2[i]);
                value[i] = _val[i];
            }
            result.addTerms(value,var1,var2,0,_num);
        }
        return result;
    }

    public IloQuadNumExprIterator quadIterator() {
        return new CpxQuadNumExpr.QuadNumIterator(this);
    }

    public void add(IloQuadNumExpr expr) throws IloException {
        // Terms are read through the other expression's iterator and added one at a time with
        // addTerm, so each passes through addCoef.
        IloQuadNumExprIterator i = expr.quadIterator();

        while (i.hasNext()) {
            i.next();
            IloNumVar var1 = i.getNumVar1();
            IloNumVar var2 = i.getNumVar2();
            double value = i.getValue();
            addTerm(value,var1,var2);
        }
    }

    public void addTerm(double value, IloNumVar var1, IloNumVar var2) throws IloException {
        addCoef((CpxNumVar)var1,(CpxNumVar)var2,value);
    }

    public void addTerms(double[] values,
                         IloNumVar[] var1,
                         IloNumVar[] var2,
                         int start,
                         int num) throws IloException {
       // A zero or negative count adds nothing.
       if (num <= 0) return;                 
 
       makeSpace(num);
       // The coefficient block is copied to index _num before the loop, because the loop advances
       // _num as it appends each variable pair. Terms are appended as given, not merged through
       // addCoef.
       System.arraycopy(values,start,_val,_num,num);
       for (int i=start,end=start+num;i<end;i++) {
           _var1[_num] = (CpxNumVar)var1[i];
           _var2[_num] = (CpxNumVar)var2[i];
           _num++;
       }
    }

    public void addTerms(double[] values,
            IloNumVar[] var1,
            IloNumVar[] var2) throws IloException {
            // The range is all of values, so var1 and var2 need at least values.length entries.
            addTerms(values,var1,var2,0,values.length);
    }

    public void remove(IloNumVar var) throws IloException {
        super.remove((CpxNumVar) var);
    }

    public void remove(IloNumVar[] var) throws IloException {
        remove(var,0,var.length);
    }

    public void remove(IloNumVar[] var,
                       int start,
                       int length)
        throws IloException
    {
        // Every variable in the range is marked -1 and removeMarked runs while the marks are set.
        // The marks are then cleared so none stays on the variables.
        for (int i=start,end=start+length;i<end;i++)
            ((CpxNumVar)var[i]).mark(-1);
        removeMarked();
        for (int i=start,end=start+length;i<end;i++)
            ((CpxNumVar)var[i]).unmark();
    }

    static class QuadNumIterator extends CpxQExpr.QuadIterator
        implements IloQuadNumExprIterator {
        // IloQuadNumExprIterator Interface
        public IloNumVar getNumVar1()
             throws NoSuchElementException {
                // Returns the stored variable with no cast, unlike the integer iterator.
                return getCpxVar1();
        }

        public IloNumVar getNumVar2()
             throws NoSuchElementException {
            return getCpxVar2();
        }

        QuadNumIterator(CpxQuadNumExpr expr) {  super(expr); }

        public Object next() throws NoSuchElementException {
            return nextCpxVar1();
        }
        public void setNumVar1(IloNumVar var) {
            super.setNumVar1(var);
        }
        public void setNumVar2(IloNumVar var) {
            super.setNumVar2(var);
        }

        public double getValue() throws IllegalStateException {
            // Returns the stored double as it is, with no rounding.
            return getCpxValue();
        }
        public void setValue(double value) throws IllegalStateException {
            setCpxValue(value);
        }
    }
}
