/*
 * Collects the variables an expression tree refers to, in visit order, into a vector. Duplicates
 * are not removed, and constants add nothing. getVars then copies the vector into an array.
 */
package ilog.cplex;

import ilog.concert.IloException;

import java.util.Vector;

class VarVisitor implements CpxExprVisitor {
	Vector _vars;

	VarVisitor() { _vars = new Vector();}
	public Object visitNumVar(CpxNumVar var) throws IloException { 
		_vars.add(var);
		return null;
	}
	public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
		CpxLinearExpr.LinIterator iter = new CpxLinearExpr.LinIterator(expr);
		while ( iter.hasNext() ) {
            _vars.add(iter.nextCpxVar());
        }
		return null;
	}
	public Object visitNegative(CpxNegative expr)   throws IloException {
		return expr.getExpr().accept(this);
    }
	public Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException {
		CpxLinkedExpr.Link link = expr.first;
		while ( link != expr.last ) {
			link.expr.accept(this);
            link = link.next;
        }
		if (expr.last != null) {
			expr.last.expr.accept(this);
        }
		return null;
    }
	public Object visitMult(CpxMult expr) throws IloException {
		expr.getLeft().accept(this);
		expr.getRight().accept(this);
		return null;
    }
	public Object visitQTerm(CpxQTerm expr) throws IloException {
		 // Both factors are added even when they are the same variable, so x*x yields x twice.
		 _vars.add(expr.getVar1());
		 _vars.add(expr.getVar2());
		return null;		
    }
	public Object visitQExpr(CpxQExpr expr) throws IloException {
		CpxQExpr.QuadIterator iter = new CpxQExpr.QuadIterator(expr);
		while ( iter.moveNext() ) {
			_vars.add(iter.getCpxVar1());
			_vars.add(iter.getCpxVar2());
        }
		return null;		
    }
	public Object visitQLExpr(CpxQLExpr expr) throws IloException {
		visitLinearExpr(expr._lin);
		visitQExpr(expr._quad);
		return null;		
    }
	public Object visitConst(CpxConstExpr expr)    throws IloException {
		return null;
    }
	
	CpxNumVar[] getVars() {
		// Copies in collected order; an expression with no variables gives an empty array.
		CpxNumVar[] vars = new CpxNumVar[_vars.size()];

		int pos = 0;
		int size = _vars.size();
		for(int i = 0; i < size; i++) vars[pos++] = (CpxNumVar) _vars.get(i);
		return vars;
    }

}
