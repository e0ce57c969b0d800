/*
 * Evaluates an expression tree at a given point. Each variable's value is read from an array
 * indexed by that variable's index, and the result of the last visited node is kept in one shared
 * field. Because every visit overwrites that field, composite nodes copy a child's result into a
 * local before visiting the next child. getValue reads the final result and drops the array, so it
 * belongs after accept and only once.
 */
package ilog.cplex;

import ilog.concert.IloException;

class EvalVisitor implements CpxExprVisitor {
	double  _vals[];
	double	_val;

	EvalVisitor(double vals[]) {
		_vals = vals;
		_val  = 0;
	}
	
	final double getValue() {
		_vals = null;
		return _val;
	}
	
	public Object visitNumVar(CpxNumVar var) throws IloException{
		_val = _vals[var.getVarIndexValue()];
		return null;
	}

	public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
		_val = expr.getCpxConstant();
		CpxLinearExpr.LinIterator iter = new CpxLinearExpr.LinIterator(expr);
		while ( iter.hasNext() ) {
            _val += _vals[iter.nextCpxVar().getVarIndexValue()] * iter.getCpxValue();
        }
		return null;
    }
	
	public Object visitNegative(CpxNegative expr)  throws IloException{
		expr.getExpr().accept(this);
		_val = -_val;
		return null;
	}

	public Object visitLinkedExpr(CpxLinkedExpr expr)  throws IloException{
		// Sums in a local because each child visit overwrites _val; an empty chain, with first and
		// last both null, yields 0.
		double val = 0;
		CpxLinkedExpr.Link link = expr.first;
		while ( link != expr.last ) {
			link.expr.accept(this);
			val += _val;
            link = link.next;
        }
		if (expr.last != null) {
			expr.last.expr.accept(this);
			val += _val;
		}
		_val = val;
		return null;
	}

	public Object visitMult(CpxMult expr)  throws IloException{
		expr.getLeft().accept(this);
		// Saved before the right operand is visited, since that visit overwrites _val.
		double left = _val;
		expr.getRight().accept(this);
		_val *= left;
		return null;
	}

	public Object visitQTerm(CpxQTerm expr)  throws IloException{
		_val = expr.getVal();
		_val *= _vals[expr.getVar1().getVarIndexValue()];
		_val *= _vals[expr.getVar2().getVarIndexValue()];
		return null;		
	}

	public Object visitQExpr(CpxQExpr expr)  throws IloException{
		_val = 0;
		CpxQExpr.QuadIterator iter = new CpxQExpr.QuadIterator(expr);
		while ( iter.moveNext() ) {
			_val += iter.getCpxValue() * _vals[iter.getCpxVar1().getVarIndexValue()] *
			_vals[iter.getCpxVar2().getVarIndexValue()];
        }
		return null;		
	}

	public Object visitQLExpr(CpxQLExpr expr)  throws IloException{
		visitLinearExpr(expr._lin);
		double v = _val;
		visitQExpr(expr._quad);
		_val += v;
		return null;		
	}

	public Object visitConst(CpxConstExpr expr)  throws IloException{
		_val =  expr.getValue();
		return null;
	}
	
}
