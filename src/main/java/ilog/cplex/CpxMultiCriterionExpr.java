package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

import java.util.Arrays;

/**
 * A multi-criterion expression.
 * 
 * <p> An instance of this class represents an expression to
 * be used as the objective for a multi-criterion model.
 *
 */

public class CpxMultiCriterionExpr extends CpxExtractable 
    implements IloCplexMultiCriterionExpr {

    private final IloNumExpr[] _criteria;
    private final double[]     _weightArray;
    private final int[]        _priorityArray;
    private final double[]     _absTolArray;
    private final double[]     _relTolArray;
    private final int          _numObj;

    private static final long serialVersionUID = 20010000L;


    /**
     * Builds a private array of exactly size entries; when array is null every entry is defValue,
     * otherwise its length must equal size or the call fails.
     */
    private static double[] initDoubleArray(double[] array, int size, 
        double defValue, String name) {
        double[] result = null;
        // A null array means no value was given, so each criterion gets defValue (NaN in the
        // constructor) instead of the whole array being left null.
        if (array == null) {
            result = new double[size];
            for (int i = 0; i < size; i++)
                result[i] = defValue;
        }
        else if (array.length != size) {
            // A length mismatch is rejected here, so every stored array always has one entry per
            // criterion.
            throw new IllegalArgumentException("length of " + name + 
                                               " != length of criteria");
        }
        else
            result = DoubleArray.copyOf(array, size);
        return result;
    }

    /**
     * With no priorities given, criterion i gets priority size - 1 - i, so earlier criteria rank
     * higher; for size 3 this gives {2, 1, 0}.
     */
    private static int[] initPriorityArray(int[] array, int size, String name) {
        int[] result = null;

        if (array == null) {
            result = new int[size];
            for (int i = 0; i < size; i++)
                result[i] = size - 1 - i;
        }
        else if (array.length != size) {
            throw new IllegalArgumentException("length of " + name + 
                                               " != length of criteria");
        }
        else
            result = IntArray.copyOf(array, size);

        return result;
    }
        
    /**
     * criteria is stored by reference, not copied, while the weight, priority and tolerance arrays
     * are copied; later edits to criteria show through this expression.
     */
    public CpxMultiCriterionExpr(IloNumExpr[] criteria, double[] weights, int[] priorities,
        double[] absTols, double[] relTols, String name) {
        super(name);
        if (criteria == null)
            throw new IllegalArgumentException("null criteria");
        else
            _criteria = criteria;

        // An empty criteria array is accepted, giving zero criteria and empty arrays for all four
        // settings.
        _numObj = criteria.length;

        _weightArray = initDoubleArray(weights, _numObj, Double.NaN, "weightArray");
        _priorityArray = initPriorityArray(priorities, _numObj, "priorityArray");
        _absTolArray = initDoubleArray(absTols, _numObj, Double.NaN, "absTolArray");
        _relTolArray = initDoubleArray(relTols, _numObj, Double.NaN, "relTolArray");
    }


    /**
     * Creates a copy of this object using <code>mgr</code>.
     */
    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        // Each criterion is copied through mgr, so one shared with the rest of the copy is copied
        // once; the getters already return clones, so the copy shares no arrays with this object.
        IloNumExpr[] criteria = new IloNumExpr[_criteria.length];
        for (int i = 0; i < _criteria.length; i++)
            criteria[i] = (IloNumExpr)mgr.getCopy(_criteria[i]);
        return new CpxMultiCriterionExpr(criteria, getWeights(), getPriorities(), 
                                         getAbsTols(), getRelTols(), getName());
    }


   /**
    * Returns the criteria of this expression
    */
    @Override
    public IloNumExpr[] getCriteria() {
        // Returns the internal array itself, so callers can change the criteria held here.
        return _criteria;
    }

    /**
     * Returns the weight array of this expression
     */
    @Override
    public double[] getWeights() {
        // The constructor never leaves these arrays null, so the null test only guards the clone.
        return _weightArray == null ? null : _weightArray.clone();
    }

    /**
     * Returns the priority array of this expression
     */
    @Override
    public int[] getPriorities() {
        return _priorityArray == null ? null : _priorityArray.clone();
    }

    /**
     * Returns the absolute tolerance array of this expression
     */
    @Override
    public double[] getAbsTols() {
        return _absTolArray == null ? null : _absTolArray.clone();
    }

    /**
     * Returns the relative tolerance array of this expression
     */
    @Override
    public double[] getRelTols() {
        return _relTolArray == null ? null : _relTolArray.clone();
    }

    private static String arrayToString(Object[] a) {
        return Arrays.toString(a);
    }
        
    /**
     * Returns a string representation of this expression.
     */
    @Override
    public String toString() {
        // A missing name is shown as "{MultiCriterion}".
        String str = getName() != null ? getName() : "{MultiCriterion}";
        str += ", ";
        // "StaticLex" is a fixed label and is printed for every instance.
        str += "StaticLex";
        str += "(" + arrayToString(getCriteria());
        if (getWeights() != null) 
            str += ", weights = " + DoubleArray.toString(getWeights());
        if (getPriorities() != null) 
            str += ", priorities = " + IntArray.toString(getPriorities());
        if (getAbsTols() != null) 
            str += ", abstol = " + DoubleArray.toString(getAbsTols());
        if (getRelTols() != null) 
            str += ", reltol = " + DoubleArray.toString(getRelTols());
        str += ")";
        return str;

    } // toString()

} // class CpxMultiCriterionExpr
