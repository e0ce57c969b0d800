package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLinearIntExpr;
import ilog.concert.IloLinearIntExprIterator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Linear expression: the terms _val[i] * _var[i] for i < _num, plus the constant _const.
 * addTerm-style calls append a term as given, so a variable may appear more than once; addCoef and
 * addCoefs merge a variable into its existing term.
 */
abstract class CpxLinearExpr implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 20010000L;

    double      _const;
    int         _num;
    double[]    _val;
    CpxNumVar[] _var;

    CpxLinearExpr() {
        _const = 0.0;
        _num = 0;
        _val = new double[0];
        _var = new CpxNumVar[0];
    }

    /**
     * Takes val[start..start+num-1] and var[start..start+num-1]; both arrays may be null when num
     * is 0.
     */
    CpxLinearExpr(double[] val, CpxNumVar[] var, int start, int num, double constant) {
        _const = constant;
        if (num > 0) {
            _num = num;
            _val = new double[num];
            _var = new CpxNumVar[num];
            System.arraycopy(val, start, _val, 0, num);
            System.arraycopy(var, start, _var, 0, num);
        }
        else {
            _num = 0;
            _val = new double[0];
            _var = new CpxNumVar[0];
        }
    }

    /** A copy of the terms and constant, of the same kind as this expression. */
    public abstract CpxLinearExpr makeCopy();

    /**
     * Copies the terms and the constant of this expression into dst, replacing what dst held.
     */
    CpxLinearExpr copyTo(CpxLinearExpr dst) {
        dst._const = _const;
        dst._num = _num;
        dst._val = Arrays.copyOf(_val, _num);
        dst._var = Arrays.copyOf(_var, _num);
        return dst;
    }

    /** Always throws the check, so a linear expression is always copied. */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitLinearExpr(this);
    }

    /**
     * Makes room for n more terms after the _num present.
     */
    void makeSpace(int n) {
        int need = _num + n;
        if (need > _val.length) {
            int size = Math.max(need, 2 * _val.length);
            _val = Arrays.copyOf(_val, size);
            _var = Arrays.copyOf(_var, size);
        }
    }

    /** Appends one term, without looking for the variable among the present terms. */
    final void append(CpxNumVar var, double val) {
        makeSpace(1);
        _var[_num] = var;
        _val[_num] = val;
        _num++;
    }

    /**
     * Adds val to the first term of var, or appends a new term when var is not present.
     */
    void addCoef(CpxNumVar var, double val) throws IloException {
        for (int i = 0; i < _num; i++) {
            if (_var[i] == var) {
                _val[i] += val;
                return;
            }
        }
        append(var, val);
    }

    /**
     * Adds the terms of expr (not its constant) with the merging of addCoef.
     */
    void addCoefs(CpxLinearExpr expr) throws IloException {
        int n = expr._num;
        if (n == 0)
            return;
        // expr may be this expression, so its arrays and count are read before anything grows.
        double[] val = expr._val;
        CpxNumVar[] var = expr._var;
        if (_num == 0 && expr != this) {
            makeSpace(n);
        }
        IdentityHashMap<CpxNumVar, Integer> pos = new IdentityHashMap<>();
        for (int i = _num - 1; i >= 0; i--)
            pos.put(_var[i], i);
        for (int i = 0; i < n; i++) {
            Integer p = pos.get(var[i]);
            if (p != null)
                _val[p] += val[i];
            else {
                pos.put(var[i], _num);
                append(var[i], val[i]);
            }
        }
    }

    /** Multiplies every coefficient by s; the constant is left alone. */
    void scaleBy(double s) {
        for (int i = 0; i < _num; i++)
            _val[i] *= s;
    }

    int getNum() {
        return _num;
    }

    /** The variables of the terms, in term order, in an array of length getNum(). */
    CpxNumVar[] getNumVars() {
        if (_var.length == _num)
            return _var;
        return Arrays.copyOf(_var, _num);
    }

    /** The coefficients of the terms, in term order, in an array of length getNum(). */
    double[] getValues() {
        if (_val.length == _num)
            return _val;
        return Arrays.copyOf(_val, _num);
    }

    double getCpxConstant() {
        return _const;
    }

    /** Drops the term at position i, keeping the order of the others. */
    final void removeTerm(int i) {
        int move = _num - i - 1;
        if (move > 0) {
            System.arraycopy(_val, i + 1, _val, i, move);
            System.arraycopy(_var, i + 1, _var, i, move);
        }
        _num--;
        _var[_num] = null;
    }

    /** Drops every term whose variable is in the set. */
    final void removeVarSet(IdentityHashMap<CpxNumVar, Object> set) {
        int j = 0;
        for (int i = 0; i < _num; i++) {
            if (!set.containsKey(_var[i])) {
                _val[j] = _val[i];
                _var[j] = _var[i];
                j++;
            }
        }
        for (int i = j; i < _num; i++)
            _var[i] = null;
        _num = j;
    }

    /** Drops every term of vars[start..start+num-1]. */
    final void removeVars(Object[] vars, int start, int num) {
        IdentityHashMap<CpxNumVar, Object> set = new IdentityHashMap<>();
        for (int i = start; i < start + num; i++)
            set.put((CpxNumVar) vars[i], vars[i]);
        removeVarSet(set);
    }

    /**
     * Drops the terms of the variable whose column index is index (a deleted column).
     */
    void removeVars(CplexIndex index) throws IloException {
        int j = 0;
        for (int i = 0; i < _num; i++) {
            if (_var[i].getVarIndex() != index) {
                _val[j] = _val[i];
                _var[j] = _var[i];
                j++;
            }
        }
        for (int i = j; i < _num; i++)
            _var[i] = null;
        _num = j;
    }

    /**
     * Merges the terms of a variable that appears more than once into its first term. mark is a
     * scratch array indexed by column index, all zero on entry; it is all zero again on return.
     * Every variable must be extracted.
     */
    void removeDuplicatesSafe(int[] mark) throws IloException {
        // The indices are read first, so a variable that is not extracted throws before any mark
        // is set.
        int[] ind = new int[_num];
        for (int i = 0; i < _num; i++)
            ind[i] = _var[i].getVarIndexValue();

        int j = 0;
        for (int i = 0; i < _num; i++) {
            int m = mark[ind[i]];
            if (m != 0)
                _val[m - 1] += _val[i];
            else {
                mark[ind[i]] = j + 1;
                ind[j] = ind[i];
                _val[j] = _val[i];
                _var[j] = _var[i];
                j++;
            }
        }
        for (int i = 0; i < j; i++)
            mark[ind[i]] = 0;
        for (int i = j; i < _num; i++)
            _var[i] = null;
        _num = j;
    }

    /** Removes all terms and sets the constant to 0. */
    public void clear() throws IloException {
        Arrays.fill(_var, 0, _num, null);
        _num = 0;
        _const = 0.0;
    }

    /**
     * Terms as coef*var joined by " + ", then the constant when it is not 0 or there are no
     * terms.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < _num; i++) {
            if (i > 0)
                b.append(" + ");
            b.append(_val[i]).append('*').append(_var[i]);
        }
        if (_const != 0 || _num == 0) {
            if (_num > 0)
                b.append(" + ");
            b.append(_const);
        }
        return b.toString();
    }

    /**
     * Walks the terms in order: hasNext/next (or nextCpxVar) move to the next term, the other
     * accessors read or change the current one.
     */
    static class LinIterator implements Iterator {
        CpxLinearExpr _expr;
        int _pos;
        boolean _valid;

        LinIterator(CpxLinearExpr expr) {
            _expr = expr;
            _pos = -1;
            _valid = false;
        }

        public boolean hasNext() {
            return _pos + 1 < _expr._num;
        }

        CpxNumVar nextCpxVar() {
            if (!hasNext())
                throw new NoSuchElementException();
            _pos++;
            _valid = true;
            return _expr._var[_pos];
        }

        public Object next() {
            return nextCpxVar();
        }

        private void check() {
            if (!_valid)
                throw new IllegalStateException();
        }

        CpxNumVar getCpxVar() {
            check();
            return _expr._var[_pos];
        }

        void setCpxVar(CpxNumVar var) {
            check();
            _expr._var[_pos] = var;
        }

        double getCpxValue() {
            check();
            return _expr._val[_pos];
        }

        void setCpxValue(double value) {
            check();
            _expr._val[_pos] = value;
        }

        /** Removes the current term; the next call to next moves to the term after it. */
        public void remove() {
            check();
            _expr.removeTerm(_pos);
            _pos--;
            _valid = false;
        }
    }

    /**
     * Reusable scratch array of marks indexed by column index, for duplicate removal. get returns
     * an array of at least size entries, all zero if the callers leave it zeroed.
     */
    static class Marker {
        private int[] _mark = new int[0];

        synchronized int[] get(int size) {
            if (_mark.length < size)
                _mark = new int[size];
            return _mark;
        }
    }

    /**
     * Linear expression with integer coefficients and constant (the values are stored as doubles
     * and read back with an int cast).
     */
    static class IntExpr extends CpxLinearExpr implements IloLinearIntExpr {
        private static final long serialVersionUID = 20010000L;

        IntExpr() {}

        IntExpr(int constant) {
            _const = constant;
        }

        /** Takes val[start..start+num-1] and var[start..start+num-1]. */
        IntExpr(int[] val, CpxNumVar[] var, int start, int num, int constant) {
            _const = constant;
            if (num > 0) {
                makeSpace(num);
                for (int i = start; i < start + num; i++)
                    append(var[i], val[i]);
            }
        }

        public CpxLinearExpr makeCopy() {
            return copyTo(new IntExpr());
        }

        /**
         * Rebuilds the terms in the target modeler, mapping each variable through the copy
         * manager.
         */
        public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
            IloLinearIntExpr result = cm.getModeler().linearIntExpr((int) _const);
            for (int i = 0; i < _num; i++)
                result.addTerm((int) _val[i], (IloIntVar) cm.getCopy(_var[i]));
            return result;
        }

        public void addTerm(int coef, IloIntVar var) throws IloException {
            append((CpxNumVar) var, coef);
        }

        public void addTerm(IloIntVar var, int coef) throws IloException {
            append((CpxNumVar) var, coef);
        }

        public void addTerms(int[] coef, IloIntVar[] vars, int first, int size)
            throws IloException {
            if (size <= 0)
                return;
            makeSpace(size);
            for (int i = first; i < first + size; i++)
                append((CpxNumVar) vars[i], coef[i]);
        }

        public void addTerms(IloIntVar[] vars, int[] coef, int first, int size)
            throws IloException {
            addTerms(coef, vars, first, size);
        }

        public void addTerms(int[] coef, IloIntVar[] vars) throws IloException {
            addTerms(coef, vars, 0, coef.length);
        }

        public void addTerms(IloIntVar[] vars, int[] coef) throws IloException {
            addTerms(coef, vars, 0, coef.length);
        }

        /** Appends the terms of expr and adds its constant. */
        public void add(IloLinearIntExpr expr) throws IloException {
            if (expr instanceof CpxLinearExpr) {
                CpxLinearExpr e = (CpxLinearExpr) expr;
                int n = e._num;
                double c = e._const;
                double[] val = e._val;
                CpxNumVar[] var = e._var;
                makeSpace(n);
                for (int i = 0; i < n; i++)
                    append(var[i], val[i]);
                _const += c;
            }
            else {
                IloLinearIntExprIterator it = expr.linearIterator();
                while (it.hasNext()) {
                    IloIntVar v = it.nextIntVar();
                    append((CpxNumVar) v, it.getValue());
                }
                _const += expr.getConstant();
            }
        }

        public int getConstant() throws IloException {
            return (int) _const;
        }

        public void setConstant(int cst) throws IloException {
            _const = cst;
        }

        public void remove(IloIntVar var) throws IloException {
            removeVars(new Object[] { var }, 0, 1);
        }

        public void remove(IloIntVar[] vars, int first, int size) throws IloException {
            removeVars(vars, first, size);
        }

        public void remove(IloIntVar[] vars) throws IloException {
            removeVars(vars, 0, vars.length);
        }

        public IloLinearIntExprIterator linearIterator() {
            return new LinearIntIterator(this);
        }

        public String toString() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < _num; i++) {
                if (i > 0)
                    b.append(" + ");
                b.append((int) _val[i]).append('*').append(_var[i]);
            }
            if (_const != 0 || _num == 0) {
                if (_num > 0)
                    b.append(" + ");
                b.append((int) _const);
            }
            return b.toString();
        }

        static class LinearIntIterator extends LinIterator implements IloLinearIntExprIterator {
            LinearIntIterator(IntExpr expr) {
                super(expr);
            }

            public IloIntVar nextIntVar() {
                return nextCpxVar();
            }

            public void setIntVar(IloIntVar var) {
                setCpxVar((CpxNumVar) var);
            }

            public int getValue() {
                return (int) getCpxValue();
            }

            public void setValue(int value) {
                setCpxValue(value);
            }
        }
    }
}
