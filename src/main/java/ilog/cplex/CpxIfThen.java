/*
 * If-then constraint between two constraint sub-variables, extracted into the model as an
 * implication. Extraction is counted by _extrCnt, so only the first install adds the implication
 * and only the last uninstall deletes it and releases both variables. makeRange gives a linear
 * form of the same relation, and removeVars forwards to both sides.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIfThen extends CpxGC {

    private static final long serialVersionUID = 20010000L;

    CpxSubVar _left;
	CpxSubVar _right;

	public CpxIfThen(CplexI c,
		IloConstraint left,
		IloConstraint right,
		String name) throws IloException {
		super(name);
		_left   = (CpxSubVar)left;
		_right = (CpxSubVar)right;
	}

	/**
	 * Builds right - left >= 0 with upper bound Double.MAX_VALUE; for example left=1 forces
	 * right>=1, while left=0 leaves right free in [0,1]. The range reuses this object's _varIndex.
	 */
	CpxRange makeRange(CplexI c) throws IloException {
		CpxLinearNumExpr lin = new CpxLinearNumExpr(null, null, 0, 0, 0.0);
		String orig = getName();

		// Unnamed sides are named after this constraint with suffixes _if and _then, but only when
		// this constraint has a name.
		if ( orig != null ) {
			if(_left.getName() == null)  _left.setName(getName() + "_if");
			if(_right.getName() == null) _right.setName(getName() + "_then");
		}

		lin.addTerm(_right, 1.0);
		lin.addTerm(_left, -1.0);
		CpxRange r = new CpxRange(null, 0.0, lin, Double.MAX_VALUE, getName());
		r.setCplexI(getCplexI());
		r._varIndex = _varIndex;
		return r;
	}

	int _extrCnt = 0;
	CplexIndex _indicator = null;

	/**
	 * Both variables are marked used before addImplication, which receives _left's index with
	 * value 1 and a one-term row on _right with sense 'E' and right side 1.0.
	 */
	void installCon(CplexI c) throws IloException{
		_extrCnt++;
		c.checkCplexI(this);
		if (_extrCnt == 1) {
			double[] coef = {1.0};
			CpxNumVar[] var = {_right};
			setCplexI(c);
			c.useVar(_left, true);
			c.useVar(_right, true);
			_indicator = c.addImplication(this, _left.getVarIndex(), 1,
												coef, var, 'E', 1.0, getName());
		}
	}
	/**
	 * Deletion uses type 6, matching getGCExtractedType, and setCplexI(null) detaches the object
	 * once no extraction remains.
	 */
	void uninstallCon() throws IloException {
		_extrCnt--;
		if (_extrCnt == 0) {
			getCplexI().deleteGC(_indicator, 6);
			getCplexI().unUseVar(_right);
			getCplexI().unUseVar(_left);
			setCplexI(null);
		}
	}
	int getGCExtractedType() throws IloException { return 6; }
	CplexIndex getGCIndex() throws IloException { return _indicator; }
	void removeVars(CplexIndex di) throws IloException {
		_left.removeVars(di);
		_right.removeVars(di);
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("IloIfThen ");
		if (getName() != null)
			{ sb.append(getName()); }
		sb.append(" {\n (");
		sb.append(_left);
		sb.append(") => (");
		sb.append(_right);
		sb.append(")\n}");
		return sb.toString();
	}
	public IloCopyable makeCopy(IloCopyManager m) throws IloException {
		return m.getModeler().ifThen(
									 (IloConstraint )m.getCopy(_left), 
									 (IloConstraint )m.getCopy(_right));

	}
	/**
	 * Always throws the check it is given.
	 */
	public void needCopy(IloCopyManager.Check c) throws IloCopyManager.Check {
		throw c;
	}
}
