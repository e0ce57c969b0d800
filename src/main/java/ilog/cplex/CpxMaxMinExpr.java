/*
 * Models the max or min of some base expressions and a constant as a free float variable, bounded
 * by -Double.MAX_VALUE and Double.MAX_VALUE and tied to its bases by a general constraint.
 * installVar wraps each base in a CpxSubExpr, marks those as used in CplexI and adds the
 * constraint with addMax or addMin. uninstallVar releases the sub-expressions and deletes that
 * constraint, so it must come after installVar.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public abstract class CpxMaxMinExpr extends CpxSubVar {
    
    private static final long serialVersionUID = 20010000L;
    
    protected double _cst;
    protected CpxNumExpr[] _bases;
    private final boolean _isMax;

    /**
     * Set only between installVar and uninstallVar, and null otherwise.
     */
    CplexIndex _gcIndex;
    CpxSubExpr[] _subExprs;

    protected CpxMaxMinExpr(IloNumExpr[] exprs,
                            double cst,
                            String name,
                            boolean max)
        throws IloException {
        super(-Double.MAX_VALUE, Double.MAX_VALUE, IloNumVarType.Float, name);
        _isMax = max;
        // The bases are cast to CpxNumExpr into a new array, so another IloNumExpr kind fails with
        // ClassCastException in the constructor.
        _bases = new CpxNumExpr[exprs.length];
        for (int i=0; i<exprs.length; i++)
            _bases[i] = (CpxNumExpr) exprs[i];
        

        _cst = cst;
    }

    void removeVarsFromSubVar(CplexIndex index) throws IloException {
        removeVarsFromSubExpr(_bases, index);
    }
                                     
    void installVar(IloCplexModeler cplex) throws IloException {
        int[] indexes = new int[_bases.length];
        double[] coefs = new double[_bases.length];
        _subExprs = new CpxSubExpr[_bases.length];
        // Each base gets position i and coefficient 1.0; for example, three bases give indexes
        // {0,1,2} and coefs {1,1,1}, in the same order as _subExprs.
        for (int i=0; i<_bases.length; i++) {
            indexes[i] = i;
            coefs[i] = 1.0;
            _subExprs[i] = new CpxSubExpr(_bases[i],null);
        }

        // The sub-expressions are marked used before the constraint that refers to them is added.
        getCplexI().useVars(_subExprs, 0, _subExprs.length, true);

        if (_isMax)
            _gcIndex = getCplexI().addMax(this,_varIndex,
                                          _cst,
                                          indexes.length,
                                          indexes,coefs,
                                          _subExprs,
                                          getName());
        else
            _gcIndex = getCplexI().addMin(this,_varIndex,
                                          _cst,
                                          indexes.length,
                                          indexes,coefs,
                                          _subExprs,
                                          getName());
    }

    void uninstallVar(IloCplexModeler cplex) throws IloException {
        // Undoes installVar: the sub-expressions are released first, and the constraint is then
        // deleted with type 9 for max or 8 for min.
        getCplexI().unUseVars(_subExprs, 0, _subExprs.length);
        _subExprs = null;
        getCplexI().deleteGC(_gcIndex, _isMax ? 9 : 8);
        _gcIndex = null;
    }

    public IloCopyable makeCopy(IloCopyManager cm)
        throws IloException {
        IloMPModeler theCopyMod =
            (IloMPModeler) cm.getModeler();
        // With two or more bases, the copy is the max or min of the copied bases; with one base,
        // it is the max or min of that copy and _cst. The else branch reads _bases[0], so at least
        // one base is needed.
        if ( _bases.length > 1) {
            IloNumExpr[] newBases =
                new IloNumExpr[_bases.length];
            for (int i=0; i<_bases.length; i++)
                newBases[i] = (IloNumExpr)cm.getCopy(_bases[i]);

            if (_isMax)
                return theCopyMod.max(newBases);
            else
                return theCopyMod.min(newBases);
        }
        else {
            if ( _isMax )
                return
                    theCopyMod.max((IloNumExpr)cm.getCopy(_bases[0]), _cst);
            else
                return
                    theCopyMod.min((IloNumExpr)cm.getCopy(_bases[0]), _cst);
            
        }
    }

    /**
     * For example, a max named m over a and b prints "max m (a,b)"; _cst is not printed.
     */
    public String toString() {
        StringBuilder toReturn = new StringBuilder();
        String logicalOp = _isMax ? "max" : "min";
        toReturn.append(logicalOp+ " ");

        String theName = getName();
        if  ( theName != null )
            toReturn.append(theName);

        toReturn.append(" (");
        
        for (int i=0; i<_bases.length; i++) {
            toReturn.append(_bases[i]);
            if ( i<_bases.length-1)
                toReturn.append(",");
        }
        toReturn.append(")");
        return toReturn.toString();
    }
    
    /**
     * Throws the given check on every call and never returns normally.
     */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        
        throw check;
        
    }
}
