/*
 * Quadratic expression with integer coefficients, kept in the inherited parallel arrays _val,
 * _var1 and _var2, filled up to _num. Terms come in one at a time through addCoef, or in bulk
 * straight into the arrays. They are read back through an iterator that returns values as int and
 * variables as integer variables. Removal marks the variables, removes the marked terms and
 * unmarks the variables. Copying into another modeler rebuilds every term from the copy manager's
 * copies of its variables.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloMPModeler;
import ilog.concert.IloQuadIntExpr;
import ilog.concert.IloQuadIntExprIterator;

import java.util.NoSuchElementException;

class CpxQuadIntExpr extends CpxQExpr
    implements IloQuadIntExpr {
    private static final long serialVersionUID = 20010000L;

    CpxQuadIntExpr() {}

    protected CpxQuadIntExpr(int[] value,
                             CpxNumVar[] var1,
                             CpxNumVar[] var2,
                             int start, int num) {
        super (value,var1,var2,start,num);
    }

    public CpxQExpr makeCopy() {
        // copyTo fills a new integer instance, so the copy keeps the integer kind.
        return (CpxQuadIntExpr)copyTo(new CpxQuadIntExpr());
    }

    public IloCopyable makeCopy(IloCopyManager copyManager)
        throws IloException {
        // The copy is a new integer quadratic expression from the copy manager's modeler, and it
        // receives all copied terms in one addTerms call; with no terms it stays empty.
        IloQuadIntExpr result =
            ((IloMPModeler) copyManager.getModeler()).quadIntExpr();

        if (_num > 0) {
            IloIntVar[] var1 = new IloIntVar[_num];
            IloIntVar[] var2 = new IloIntVar[_num];
            int[] value = new int[_num];

            for (int i=0;i<_num;i++) {
                // Each copied variable is cast to IloIntVar, so the copies must be integer
                // variables.
                var1[i] = (IloIntVar)copyManager.getCopy(_var1[i]);
                var2[i] = (IloIntVar)copyManager.getCopy(_var2[i]);
                // Casting to int drops any fraction toward zero.
                value[i] = (int)_val[i];
            }
            result.addTerms(value,var1,var2,0,_num);
        }
        return result;
    }

    // IloQuadIntExpr Interface
    public IloQuadIntExprIterator quadIterator() {
        return new CpxQuadIntExpr.QuadIntIterator(this);
    }

    public void add(IloQuadIntExpr expr) throws IloException {
        // Each term of the other expression is read through its iterator and added through
        // addTerm, so it passes through addCoef.
        IloQuadIntExprIterator i = expr.quadIterator();

        while (i.hasNext()) {
            i.next();
            IloIntVar var1 = i.getIntVar1();
            IloIntVar var2 = i.getIntVar2();
            int value = i.getValue();
            addTerm(value,var1,var2);
        }
    }

    public void addTerm(int value, IloIntVar var1, IloIntVar var2) throws IloException {
        addCoef((CpxNumVar)var1,(CpxNumVar)var2,value);
    }

    public void addTerms(int[] values,
            IloIntVar[] var1,
            IloIntVar[] var2,
            int start,
            int num) throws IloException {
        // A zero or negative count adds nothing.
        if (num <= 0)
            return;

        // Space for num terms is reserved, then each term is appended at _num as given rather than
        // through addCoef, so a pair already present gets a second entry.
        makeSpace(num);
        for (int i=start,end=start+num;i<end;i++) {
            _val[_num] = values[i];
            _var1[_num] = (CpxNumVar)var1[i];
            _var2[_num] = (CpxNumVar)var2[i];
            _num++;
        }
    }

    public void addTerms(int[] values,
            IloIntVar[] var1,
            IloIntVar[] var2) throws IloException {
        // The range is all of values, so var1 and var2 need at least values.length entries.
        addTerms(values,var1,var2,0,values.length);
    }

    public void remove(IloIntVar var) throws IloException {
        super.remove((CpxNumVar) var);
    }

    public void remove(IloIntVar[] var) throws IloException {
        remove(var,0,var.length);
    }

    public void remove(IloIntVar[] var, int start, int length)
         throws IloException {
        // Every variable in the range is marked -1 and removeMarked runs while the marks are set.
        // The marks are then cleared so none stays on the variables.
        for (int i=start,end=start+length;i<end;i++)
            ((CpxNumVar)var[i]).mark(-1);
        removeMarked();
        for (int i=start,end=start+length;i<end;i++)
            ((CpxNumVar)var[i]).unmark();
    }


    static class QuadIntIterator extends CpxQExpr.QuadIterator
        implements IloQuadIntExprIterator {
            // IloQuadIntExprIterator Interface
        public IloIntVar getIntVar1()
            throws NoSuchElementException {
            // The cast requires the stored variable to be an integer variable.
            return (IloIntVar)getCpxVar1();
        }

        public IloIntVar getIntVar2()
            throws NoSuchElementException {
            return (IloIntVar)getCpxVar2();
        }

        QuadIntIterator(CpxQuadIntExpr expr) {  super(expr); }

        public Object next() throws NoSuchElementException {
            return nextCpxVar1();
        }
        public void setIntVar1(IloIntVar var) {
            setNumVar1(var);
        }
        public void setIntVar2(IloIntVar var) {
            setNumVar2(var);
        }

        public int getValue() throws IllegalStateException {
            // The stored value is cast to int, so 2.7 reads as 2.
            return (int)getCpxValue();
        }
        public void setValue(int value) throws IllegalStateException {
            setCpxValue(value);
        }
    }
}
