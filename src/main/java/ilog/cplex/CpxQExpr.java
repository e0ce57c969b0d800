package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Quadratic expression: the terms _val[i] * _var1[i] * _var2[i] for i < _num. addCoef merges a
 * term into an existing term of the same two variables (in either order); the subclasses' addTerms
 * append as given.
 */
abstract class CpxQExpr implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 20010000L;

    int         _num;
    double[]    _val;
    CpxNumVar[] _var1;
    CpxNumVar[] _var2;

    CpxQExpr() {
        _num = 0;
        _val = new double[0];
        _var1 = new CpxNumVar[0];
        _var2 = new CpxNumVar[0];
    }

    /** Takes the entries start..start+num-1 of the three arrays. */
    CpxQExpr(double[] val, CpxNumVar[] var1, CpxNumVar[] var2, int start, int num) {
        this(var1, var2, start, num);
        // The guard lets val be null when num is 0; arraycopy would throw on a null source even
        // for length 0.
        if (num > 0)
            System.arraycopy(val, start, _val, 0, num);
    }

    /** Same with integer values. */
    CpxQExpr(int[] val, CpxNumVar[] var1, CpxNumVar[] var2, int start, int num) {
        this(var1, var2, start, num);
        // Each int value is widened to double.
        for (int i = 0; i < num; i++)
            _val[i] = val[start + i];
    }

    /** Takes the entries start..start+num-1 of both variable arrays, with values 0. */
    private CpxQExpr(CpxNumVar[] var1, CpxNumVar[] var2, int start, int num) {
        this();
        // With num 0 or less the empty arrays from this() stay, and var1 and var2 are never read.
        if (num > 0) {
            _num = num;
            _val = new double[num];
            _var1 = new CpxNumVar[num];
            _var2 = new CpxNumVar[num];
            System.arraycopy(var1, start, _var1, 0, num);
            System.arraycopy(var2, start, _var2, 0, num);
        }
    }

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitQExpr(this);
    }

    /** Always throws the check, so a quadratic expression is always copied. */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    /** A copy of the terms, of the same kind as this expression. */
    public abstract CpxQExpr makeCopy();

    /** Copies the terms into dst, replacing what dst held, and returns dst. */
    CpxQExpr copyTo(CpxQExpr dst) {
        dst._num = _num;
        // Each copy has exactly _num entries, so dst has no spare slots and shares no array with
        // this expression.
        dst._val = Arrays.copyOf(_val, _num);
        dst._var1 = Arrays.copyOf(_var1, _num);
        dst._var2 = Arrays.copyOf(_var2, _num);
        return dst;
    }

    /** Makes room for n more terms after the _num present. */
    void makeSpace(int n) {
        int need = _num + n;
        if (need > _val.length) {
            // Capacity at least doubles, keeping repeated single appends cheap: length 4 full,
            // makeSpace(1) gives 8; from length 0 the size is exactly need.
            int size = Math.max(need, 2 * _val.length);
            _val = Arrays.copyOf(_val, size);
            _var1 = Arrays.copyOf(_var1, size);
            _var2 = Arrays.copyOf(_var2, size);
        }
    }

    /** Keeps only the terms for which drop is false, in their order. */
    private void compact(boolean[] drop) {
        int j = 0;
        for (int i = 0; i < _num; i++) {
            if (!drop[i]) {
                _val[j] = _val[i];
                _var1[j] = _var1[i];
                _var2[j] = _var2[i];
                j++;
            }
        }
        // Freed slots drop their variable references; the stale values in _val past _num are left
        // as they are.
        for (int i = j; i < _num; i++) {
            _var1[i] = null;
            _var2[i] = null;
        }
        _num = j;
    }

    /** Drops every term that uses a marked variable (see CpxNumVar.mark). */
    void removeMarked() {
        boolean[] drop = new boolean[_num];
        for (int i = 0; i < _num; i++)
            drop[i] = _var1[i].isMarked() || _var2[i].isMarked();
        compact(drop);
    }

    /** Drops every term that uses var. */
    void remove(CpxNumVar var) throws IloException {
        boolean[] drop = new boolean[_num];
        for (int i = 0; i < _num; i++)
            drop[i] = _var1[i] == var || _var2[i] == var;
        compact(drop);
    }

    /** Drops the terms that use the variable whose column index is index (a deleted column). */
    void removeVars(CplexIndex index) throws IloException {
        boolean[] drop = new boolean[_num];
        for (int i = 0; i < _num; i++)
            drop[i] = _var1[i].getVarIndex() == index || _var2[i].getVarIndex() == index;
        compact(drop);
    }

    /** Removes all terms. */
    public void clear() throws IloException {
        // Capacity and the old values stay; only the variable references are released.
        Arrays.fill(_var1, 0, _num, null);
        Arrays.fill(_var2, 0, _num, null);
        _num = 0;
    }

    /** Adds val to the term of var1*var2 (or var2*var1), or appends a new term. */
    void addCoef(CpxNumVar var1, CpxNumVar var2, double val) throws IloException {
        // Linear search, matching variables by identity, with x*y matching y*x; addCoef therefore
        // never appends a second term for a pair already present.
        for (int i = 0; i < _num; i++) {
            if ((_var1[i] == var1 && _var2[i] == var2)
                || (_var1[i] == var2 && _var2[i] == var1)) {
                _val[i] += val;
                return;
            }
        }
        makeSpace(1);
        _val[_num] = val;
        _var1[_num] = var1;
        _var2[_num] = var2;
        _num++;
    }

    /** Adds the terms val[i]*var1[i]*var2[i], start <= i < start+num, through addCoef. */
    void addCoefs(CpxNumVar[] var1, CpxNumVar[] var2, double[] val, int start, int num)
        throws IloException {
        for (int i = start; i < start + num; i++)
            addCoef(var1[i], var2[i], val[i]);
    }

    /** Adds the terms of expr through addCoef. */
    void addCoefs(CpxQExpr expr) throws IloException {
        // expr may be this expression; its count is read first and no term is appended then.
        addCoefs(expr._var1, expr._var2, expr._val, 0, expr._num);
    }

    void add(CpxQExpr expr) throws IloException {
        addCoefs(expr);
    }

    /** Multiplies every value by s. */
    void scaleBy(double s) {
        for (int i = 0; i < _num; i++)
            _val[i] *= s;
    }

    int getNum() {
        return _num;
    }

    /** The first variables of the terms, in an array of length getNum(). */
    CpxNumVar[] getNumVar1() {
        // With no spare slots the internal array itself is returned, not a copy, so writes to it
        // change this expression.
        return _var1.length == _num ? _var1 : Arrays.copyOf(_var1, _num);
    }

    /** The second variables of the terms, in an array of length getNum(). */
    CpxNumVar[] getNumVar2() {
        // Same as getNumVar1: the internal array is returned when it has no spare slots.
        return _var2.length == _num ? _var2 : Arrays.copyOf(_var2, _num);
    }

    /** The values of the terms, in an array of length getNum(). */
    double[] getValues() {
        // Same: the internal values array is returned when it has no spare slots.
        return _val.length == _num ? _val : Arrays.copyOf(_val, _num);
    }

    /** Terms as value*var1*var2 joined by " + "; "0" when there is none. */
    public String toString() {
        if (_num == 0)
            return "0";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _num; i++) {
            if (i > 0)
                b.append(" + ");
            b.append(_val[i]).append('*').append(_var1[i]).append('*').append(_var2[i]);
        }
        return b.toString();
    }

    /**
     * Walks the terms in order. moveNext and nextCpxVar1 (or hasNext/next) move to the next term,
     * the other accessors read or change the current one.
     */
    static class QuadIterator implements Iterator {
        CpxQExpr _expr;
        int _pos;
        boolean _valid;

        QuadIterator(CpxQExpr expr) {
            _expr = expr;
            // _pos starts before the first term so the first move lands on term 0.
            _pos = -1;
            _valid = false;
        }

        public boolean hasNext() {
            return _pos + 1 < _expr._num;
        }

        /** Moves to the next term; false when there is none. */
        boolean moveNext() {
            if (!hasNext()) {
                _valid = false;
                return false;
            }
            _pos++;
            _valid = true;
            return true;
        }

        /** Moves to the next term and returns its first variable. */
        CpxNumVar nextCpxVar1() {
            if (!moveNext())
                throw new NoSuchElementException();
            return _expr._var1[_pos];
        }

        public Object next() {
            return nextCpxVar1();
        }

        private void check() {
            // Accessors are valid only after a successful move and before remove.
            if (!_valid)
                throw new IllegalStateException();
        }

        CpxNumVar getCpxVar1() {
            check();
            return _expr._var1[_pos];
        }

        CpxNumVar getCpxVar2() {
            check();
            return _expr._var2[_pos];
        }

        double getCpxValue() {
            check();
            return _expr._val[_pos];
        }

        void setCpxValue(double value) {
            check();
            _expr._val[_pos] = value;
        }

        public void setNumVar1(IloNumVar var) {
            check();
            _expr._var1[_pos] = (CpxNumVar) var;
        }

        public void setNumVar2(IloNumVar var) {
            check();
            _expr._var2[_pos] = (CpxNumVar) var;
        }

        /** Removes the current term; the next move goes to the term after it. */
        public void remove() {
            check();
            boolean[] drop = new boolean[_expr._num];
            drop[_pos] = true;
            _expr.compact(drop);
            // compact shifted the following terms down one slot, so stepping back makes the next
            // move land on the term that followed: at position 2 of 5, remove leaves 4 terms and
            // the next move reads the former fourth term at position 2.
            _pos--;
            _valid = false;
        }
    }
}
