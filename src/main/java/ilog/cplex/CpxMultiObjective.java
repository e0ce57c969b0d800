/*
 * Holds an objective made of several criteria, each wrapped in its own CpxObjective with the
 * shared sense, plus per-criterion weight, priority, absolute and relative tolerance arrays taken
 * from a CpxMultiCriterionExpr. installCon checks that the arrays match in length, sets the sense
 * and the objective count on the CplexI, then installs each criterion with its index and settings.
 * uninstallCon and end clear the multi-objective data before releasing each criterion. The
 * criterion expression is rebuilt on demand by getMultiObjExpr, which makeCopy and toString use,
 * while single-expression and constant accessors throw UnsupportedOperationException.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloObjectiveSense;

// Class for multiple objectives.

public class CpxMultiObjective extends CpxAbstractObjective {
    private static final long serialVersionUID = 20010000L;

    private static final String UNSUPPORTED_MSG = "not supported for multi-criterion objective";

    private final CpxObjective[] _objArray;
    private final double[]       _weightArray;
    private final int[]          _priorityArray;
    private final double[]       _absTolArray;
    private final double[]       _relTolArray;
    private final String         _exprName;

    public CpxMultiObjective(IloObjectiveSense sense,
		             CpxMultiCriterionExpr expr,
			     String name) throws IloException {
	super(sense, name);

	IloNumExpr[] criteria = expr.getCriteria();
	int cLen = criteria.length;
	_objArray = new CpxObjective[cLen];
        for (int i = 0; i < cLen; i++)
	    _objArray[i] = new CpxObjective(sense, (CpxNumExpr)criteria[i], null);

	// The expression's constructor already forces each settings array to have one entry per
	// criterion.
	_weightArray     = DoubleArray.copyOf(expr.getWeights(),  cLen);
	_priorityArray   = IntArray.copyOf   (expr.getPriorities(), cLen);
	_absTolArray     = DoubleArray.copyOf(expr.getAbsTols(),  cLen);
	_relTolArray     = DoubleArray.copyOf(expr.getRelTols(),  cLen);

	_exprName        = expr.getName();
    }

    public IloCplexMultiCriterionExpr getMultiObjExpr() throws IloException {
	return getMultiObjExpr(null);
    }

    /**
     * With a null mgr the stored criterion expressions are reused; otherwise each is copied
     * through mgr so shared sub-expressions stay shared in the copy.
     */
    IloCplexMultiCriterionExpr getMultiObjExpr(IloCopyManager mgr) throws IloException {
	IloNumExpr[] criteria = new IloNumExpr[_objArray.length];
	for (int i = 0; i < _objArray.length; i++) 
	    criteria[i] = (mgr == null) 
		           ? _objArray[i].getExpr()
			   : (IloNumExpr)_objArray[i].getExpr().makeCopy(mgr);

        // The settings arrays are passed as they are because the CpxMultiCriterionExpr constructor
        // copies them.
        return new CpxMultiCriterionExpr(criteria,
					 _weightArray,
					 _priorityArray,
					 _absTolArray,
					 _relTolArray,
					 _exprName);
    }

    /**
     * Creates a copy of this object using <code>mgr</code>.
     */
    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        // Rebuilds the expression from copied criteria, then builds a new objective with the same
        // sense and name.
        CpxMultiCriterionExpr mExpr = (CpxMultiCriterionExpr)getMultiObjExpr(mgr);
        return new CpxMultiObjective(getSense(), mExpr, getName());
    }

    @Override
    void removeVars(CplexIndex idx) throws IloException {
        for (int i = 0; i < _objArray.length; i++)
	    _objArray[i].removeVars(idx);
    }

    @Override
    boolean isQO() { return false; }

    @Override
    void installCon(CplexI cplexI) throws IloException {
        if (cplexI == null) throw new IllegalArgumentException();
        cplexI.checkCplexI(this);

        if (isInstalledExt()) return;
        setCplexI(cplexI);

        final int numObj = _objArray.length;

	// Mismatched lengths are rejected before anything is sent to cplexI, so a partial install
	// cannot happen at this stage.
	if (_weightArray.length   != numObj ||
	    _priorityArray.length != numObj ||
	    _absTolArray.length   != numObj ||
	    _relTolArray.length   != numObj) throw new CpxRuntimeException();

	cplexI.setSense(_sense.getValue());
	cplexI.setNumObjs(numObj);
        // Criterion i is installed with index i, so the indices run from 0 to numObj - 1 in array
        // order, after the count has been set.
        for (int i = 0; i < numObj; i++) {
	    CpxObjective.MultiObjArg arg = new CpxObjective.MultiObjArg(i,
		_weightArray[i], _priorityArray[i], _absTolArray[i], _relTolArray[i]);
            _objArray[i].installCon(cplexI, arg);
        }
    }

    @Override
    void uninstallCon() throws IloException {
        if (!isInstalledExt()) return;

        // The solver-side multi-objective data is cleared first, while getCplexI still returns the
        // installed instance.
        getCplexI().clearMultiObj();
        for (int i = 0; i < _objArray.length; i++)
	    _objArray[i].uninstallCon();
        setCplexI(null);
    }

    @Override
    void end() throws IloException {
        // The native data is cleared only when installed, but every criterion is ended either way
        // before the base class ends.
        if (isInstalledExt()) 
            getCplexI().clearMultiObj();

        for (int i = 0; i < _objArray.length; i++)
	    _objArray[i].end();
        super.end();
    }

    /** 
     * Returns the expression for this objective.
     *
     * @exception UnsupportedOperationException if this is a multi-criterion objective 
     */
    @Override
    public IloNumExpr getExpr() throws IloException {
        // There is no single expression here; getCriterion or getMultiObjExpr give access to the
        // criteria.
        throw new UnsupportedOperationException(UNSUPPORTED_MSG);
    }

    /**
     * Sets the expression for this objective.
     */
    @Override
    public void setExpr(IloNumExpr expr) throws IloException {
        throw new UnsupportedOperationException(UNSUPPORTED_MSG);
    }


    /**
     * Clears the expression for this objective.
     */
    private void clearExprInternal() throws IloException {
        throw new UnsupportedOperationException(UNSUPPORTED_MSG);
    }

    @Override
    public void clearExpr() throws IloException {
	clearExprInternal();
    }

    /**
     * Returns a string representation of this expression.
     */
    @Override
    public String toString() {
	final String fmt = "%s %s : %s";
	IloCplexMultiCriterionExpr mExpr = null;
	// toString cannot throw a checked exception, so an IloException is wrapped in
	// CpxRuntimeException.
	try { mExpr = getMultiObjExpr(); } catch (IloException exc) { throw new CpxRuntimeException(exc); }
        return String.format(fmt,
			     getSense().toString(),
			     getName() == null ? "" : getName(),
			     mExpr     == null ? "" : mExpr.toString());
    } // toString()


    // Unsupported for multi-objective:
    /**
     * Returns the constant term of this objective.
     *
     * @exception UnsupportedOperationException if this is a multi-criterion objective 
     */
    @Override
    public double getConstant() throws IloException {
	throw new UnsupportedOperationException(UNSUPPORTED_MSG);
    }

    /**
     * Sets the constant term of this objective.
     *
     * @exception UnsupportedOperationException if this is a multi-criterion objective 
     */
    @Override
    public void setConstant(double constant) throws IloException {
        throw new UnsupportedOperationException(UNSUPPORTED_MSG);
    }

    @Override
    public boolean isMultiCrit() { return true; }

    @Override
    public int getNumCriteria() { return _objArray.length; }

    @Override
    public IloNumExpr getCriterion(int idx) { 
	// An idx outside 0 to getNumCriteria() - 1 throws ArrayIndexOutOfBoundsException; a checked
	// IloException is wrapped as unchecked.
	try { return _objArray[idx].getExpr(); } catch(IloException exc) { throw new CpxRuntimeException(exc); }
    }

} // class CpxMultiObjective
