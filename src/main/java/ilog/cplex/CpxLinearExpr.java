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
import java.util.function.IntToDoubleFunction;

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
        // The slices are copied, so later changes to val or var do not reach the expression. _val
        // and _var always have the same length, at least _num.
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
        // The copies are trimmed to _num, so dst holds no spare room.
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
            // Grows to at least double: capacity 4 with 4 terms and n = 1 gives 8. From empty,
            // single appends give capacities 1, 2, 4.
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

    /** Appends the terms coef(i) * vars[i], first <= i < first+size. */
    final void appendTerms(Object[] vars, IntToDoubleFunction coef, int first, int size) {
        if (size <= 0)
            return;
        // One makeSpace for all terms, so append never reallocates inside the loop. A size of 0 or
        // less changes nothing.
        makeSpace(size);
        for (int i = first; i < first + size; i++)
            append((CpxNumVar) vars[i], coef.applyAsDouble(i));
    }

    /** Appends the terms of expr and adds its constant; expr may be this expression. */
    final void appendAll(CpxLinearExpr expr) {
        // expr's arrays and count are read before anything grows.
        double[] val = expr._val;
        // Added to itself, x + 1 becomes x + x + 2.
        appendTerms(expr._var, i -> val[i], 0, expr._num);
        _const += expr._const;
    }

    /**
     * Adds val to the first term of var, or appends a new term when var is not present.
     */
    void addCoef(CpxNumVar var, double val) throws IloException {
        // Only the first term of var changes; later repeats of var keep their values.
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
        IdentityHashMap<CpxNumVar, Integer> pos = new IdentityHashMap<>();
        // Built from the end so the first position of each variable wins when it repeats.
        for (int i = _num - 1; i >= 0; i--)
            pos.put(_var[i], i);
        for (int i = 0; i < n; i++) {
            Integer p = pos.get(var[i]);
            if (p != null)
                _val[p] += val[i];
            else {
                // Recording a new variable makes a later repeat within expr merge into it: 2x plus
                // 3y + y gives 2x + 4y.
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
        // With no spare room the internal array itself is returned, so the result may share
        // storage with the expression; getValues does the same.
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
        // i must be in 0.._num-1. Only the freed variable slot is cleared.
        int move = _num - i - 1;
        if (move > 0) {
            System.arraycopy(_val, i + 1, _val, i, move);
            System.arraycopy(_var, i + 1, _var, i, move);
        }
        _num--;
        _var[_num] = null;
    }

    /** Keeps only the terms for which drop is false, in their order. */
    private void compact(boolean[] drop) {
        int j = 0;
        for (int i = 0; i < _num; i++) {
            if (!drop[i]) {
                _val[j] = _val[i];
                _var[j] = _var[i];
                j++;
            }
        }
        // Freed variable slots are cleared so dropped variables are not held.
        Arrays.fill(_var, j, _num, null);
        _num = j;
    }

    /** Drops every term of vars[start..start+num-1]. */
    final void removeVars(Object[] vars, int start, int num) {
        IdentityHashMap<CpxNumVar, Object> set = new IdentityHashMap<>();
        // Membership is by identity; variables not in the expression are ignored, and every term
        // of a listed variable goes. An entry that is not a CpxNumVar throws ClassCastException
        // before anything changes.
        for (int i = start; i < start + num; i++)
            set.put((CpxNumVar) vars[i], vars[i]);
        boolean[] drop = new boolean[_num];
        for (int i = 0; i < _num; i++)
            drop[i] = set.containsKey(_var[i]);
        compact(drop);
    }

    /**
     * Drops the terms of the variable whose column index is index (a deleted column).
     */
    void removeVars(CplexIndex index) throws IloException {
        boolean[] drop = new boolean[_num];
        for (int i = 0; i < _num; i++)
            drop[i] = _var[i].getVarIndex() == index;
        compact(drop);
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
            // mark holds the kept position plus 1, so 0 means not seen: terms 2x, 3y, 4x become 6x
            // + 3y. m - 1 is below j, so the term it adds to is already in place. mark must be
            // longer than the largest column index.
            int m = mark[ind[i]];
            if (m != 0)
                _val[m - 1] += _val[i];
            else {
                mark[ind[i]] = j + 1;
                // ind keeps the indices of kept terms, so the last loop clears exactly the marks
                // that were set.
                ind[j] = ind[i];
                _val[j] = _val[i];
                _var[j] = _var[i];
                j++;
            }
        }
        for (int i = 0; i < j; i++)
            mark[ind[i]] = 0;
        Arrays.fill(_var, j, _num, null);
        _num = j;
    }

    /** Removes all terms and sets the constant to 0. */
    public void clear() throws IloException {
        // The capacity is kept for reuse.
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
            b.append(number(_val[i])).append('*').append(_var[i]);
        }
        // No terms and a constant of 0 print as "0.0"; 2x + 1 prints as "2.0*x + 1.0", with x as
        // its own toString. A negative value shows as " + -2.0".
        if (_const != 0 || _num == 0) {
            if (_num > 0)
                b.append(" + ");
            b.append(number(_const));
        }
        return b.toString();
    }

    /** A coefficient or the constant as toString writes it. */
    String number(double v) {
        return String.valueOf(v);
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
            // _pos is -1 before the first next; _valid is false until next and again after remove,
            // so the accessors throw IllegalStateException then.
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
            // Stepping back one lets hasNext and next reach the term shifted into _pos. Calling
            // remove twice in a row throws.
            _pos--;
            _valid = false;
        }
    }

    /** Held by CplexI; nothing reads it, so it holds nothing. */
    static class Marker {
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

        public CpxLinearExpr makeCopy() {
            return copyTo(new IntExpr());
        }

        /**
         * Rebuilds the terms in the target modeler, mapping each variable through the copy
         * manager.
         */
        public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
            // The constant and coefficients pass through the same int cast.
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
            appendTerms(vars, i -> coef[i], first, size);
        }

        public void addTerms(IloIntVar[] vars, int[] coef, int first, int size)
            throws IloException {
            addTerms(coef, vars, first, size);
        }

        public void addTerms(int[] coef, IloIntVar[] vars) throws IloException {
            addTerms(coef, vars, 0, coef.length);
        }

        public void addTerms(IloIntVar[] vars, int[] coef) throws IloException {
            // Both arrays must be at least coef.length long.
            addTerms(coef, vars, 0, coef.length);
        }

        /** Appends the terms of expr and adds its constant. */
        public void add(IloLinearIntExpr expr) throws IloException {
            // A foreign expression is read through its iterator; its variables must be CpxNumVar
            // or the cast throws.
            if (expr instanceof CpxLinearExpr)
                appendAll((CpxLinearExpr) expr);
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
            // The int cast truncates toward zero, so a value made non-integral, say 5 after
            // scaleBy(0.5), reads back as 2.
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

        String number(double v) {
            // Written as ints to match getValue.
            return String.valueOf((int) v);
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
