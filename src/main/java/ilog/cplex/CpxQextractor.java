/*
 * Visitor that flattens an expression tree into one sum of a constant, linear terms and quadratic
 * terms, written into the linear and quadratic parts of _expr. Built from an objective, it writes
 * straight into that objective's expression; otherwise it fills a new numeric expression. Each
 * visit adds its expression's contribution to whatever parts _expr holds at that moment and
 * returns this, or returns null when the expression is not at most quadratic. Negation and
 * multiplication swap temporary parts into _expr, walk their children into them, restore the
 * original parts, and merge in the scaled or multiplied result.
 */
package ilog.cplex;

import ilog.concert.IloException;

final
class CpxQextractor implements CpxExprVisitor {
    CpxQextractor(CpxObjective objective) {
        // Shares the objective's expression object, so extraction writes into the objective in
        // place.
        _expr = objective._expr;
        _term = new CpxQTermExtractor();
    }

    CpxQextractor() {
        _expr = new CpxQLNumExpr();
        _term = new CpxQTermExtractor();
    }

    public Object visitNumVar(CpxNumVar v) throws IloException {
        _expr._lin.addCoef(v, 1);
        return this;
    }

    public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
        _expr._lin.addCoefs(expr);
        _expr._lin._const += expr._const;
        return this;
    }

    public Object visitNegative(CpxNegative expr) throws IloException {
        // The current parts are saved and replaced by empty ones, so the operand is collected
        // alone, negated as a whole and merged back. The finally block puts the saved parts back
        // even when a visit fails or throws.
        CpxLinearExpr curLin = _expr._lin;
        CpxQExpr curQuad = _expr._quad;

        try {
            _expr._lin = new CpxLinearNumExpr(null, null, 0, 0, 0);
            _expr._quad = new CpxQuadNumExpr();

            if (expr.getExpr().accept(this) == null)
                return null;

            // For -(2x), the temporary linear part holds 2x; scaling gives -2x, which is added to
            // the saved part. The constant is folded in separately by subtraction.
            _expr._lin.scaleBy(-1);
            _expr._quad.scaleBy(-1);
            curLin.addCoefs(_expr._lin);
            curQuad.addCoefs(_expr._quad);
            curLin._const -= _expr._lin._const;
        } finally {
            _expr._lin = curLin;
            _expr._quad = curQuad;
        }
        return this;
    }

    public Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException {
        Object result = null;

        // Links run from first up to but not including last, and last is then visited on its own,
        // so each part is added once. The first failing part ends the walk with null.
        for (CpxLinkedExpr.Link l = expr.first; l != expr.last; l = l.next) {
            result = l.expr.accept(this);
            if (result == null)
                return null;
        }
        if (expr.last != null) {
            result = expr.last.expr.accept(this);
            if (result == null)
                return null;
        }
        return result;
    }

    public Object visitQTerm(CpxQTerm term) throws IloException {
        _expr._quad.addCoef(term.getVar1(), term.getVar2(), term.getVal());
        return this;
    }

    public Object visitQExpr(CpxQExpr expr) throws IloException {
        _expr._quad.add(expr);
        return this;
    }

    public Object visitQLExpr(CpxQLExpr expr) throws IloException {
        visitLinearExpr(expr._lin);
        return visitQExpr(expr._quad);
    }

    public Object visitMult(CpxMult expr) throws IloException {
        CpxLinearExpr outerLin;
        CpxLinearExpr rhsLin, lhsLin;
        CpxQExpr outerQuad;
        CpxQExpr rhsQuad, lhsQuad;

        // Fast path: a product that reduces to one term of at most two variables is installed
        // straight into the current parts.
        _term.clear();

        if (expr.accept(_term) != null) {
            _term.install(_expr._lin, _expr._quad);
            return this;
        }

        // Otherwise each factor is expanded separately, the right one into rhsLin and rhsQuad and
        // the left one into lhsLin and lhsQuad. The outer parts are restored before the pieces are
        // multiplied.
        outerLin = _expr._lin;
        rhsLin = new CpxLinearNumExpr(null, null, 0, 0, 0);
        lhsLin = new CpxLinearNumExpr(null, null, 0, 0, 0);
        outerQuad = _expr._quad;
        rhsQuad = new CpxQuadNumExpr();
        lhsQuad = new CpxQuadNumExpr();

        try {
            _expr._lin = rhsLin;
            _expr._quad = rhsQuad;
            if (expr.getRight().accept(this) == null)
                return null;

            _expr._lin = lhsLin;
            _expr._quad = lhsQuad;
            if (expr.getLeft().accept(this) == null)
                return null;
        } finally {
            _expr._lin = outerLin;
            _expr._quad = outerQuad;
        }

        // A nonzero right constant c multiplies the whole left side into the outer parts. The left
        // parts are then scaled back by 1/c because later steps reuse them. For example, (x + 2) *
        // 3 adds 3x and the constant 6.
        if (rhsLin._const != 0) {
            lhsLin.scaleBy(rhsLin._const);
            _expr._lin.addCoefs(lhsLin);
            lhsLin.scaleBy(1 / rhsLin._const);

            lhsQuad.scaleBy(rhsLin._const);
            outerQuad.addCoefs(lhsQuad.getNumVar1(), lhsQuad.getNumVar2(),
                               lhsQuad.getValues(), 0,
                               lhsQuad.getNum());
            lhsQuad.scaleBy(1 / rhsLin._const);

            _expr._lin._const += rhsLin._const * lhsLin._const;
        }

        // Right linear terms times left quadratic terms would be cubic.
        if (rhsLin.getNum() > 0) {
            if (lhsQuad.getNum() > 0)
                return null;
            if (lhsLin.getNum() > 0) {
                int lhsNumLin = lhsLin.getNum();
                double[] lhsValsLin = lhsLin.getValues();
                CpxNumVar[] lhsVarsLin = lhsLin.getNumVars();
                int rhsNumLin = rhsLin.getNum();
                double[] rhsValsLin = rhsLin.getValues();
                CpxNumVar[] rhsVarsLin = rhsLin.getNumVars();
                // One quadratic term per pair: for example, 2 left terms times 3 right terms give
                // 6.
                int numQuad = lhsNumLin * rhsNumLin;
                double[] quadVals = new double[numQuad];
                CpxNumVar[] quadVar1 = new CpxNumVar[numQuad];
                CpxNumVar[] quadVar2 = new CpxNumVar[numQuad];
                int indQuad = 0;

                // every pairwise product of the right and left linear terms
                for (int i = 0; i < lhsNumLin; i++) {
                    for (int j = 0; j < rhsNumLin; j++) {
                        quadVals[indQuad] = lhsValsLin[i] * rhsValsLin[j];
                        quadVar1[indQuad] = lhsVarsLin[i];
                        quadVar2[indQuad] = rhsVarsLin[j];
                        indQuad++;
                    }
                }
                outerQuad.addCoefs(quadVar1, quadVar2, quadVals, 0, numQuad);
            }
            // A nonzero left constant d multiplies the right linear terms into the outer linear
            // part; d times the right constant was already added above.
            if (lhsLin._const != 0) {
                rhsLin.scaleBy(lhsLin._const);
                _expr._lin.addCoefs(rhsLin);
                rhsLin.scaleBy(1 / lhsLin._const);
            }
        }

        // Right quadratic terms can only be multiplied by a left constant, since any left variable
        // term would raise the degree above two. A zero left constant adds nothing.
        if (rhsQuad.getNum() > 0) {
            if (lhsQuad.getNum() > 0 || lhsLin.getNum() > 0)
                return null;
            if (lhsLin._const != 0) {
                rhsQuad.scaleBy(lhsLin._const);
                _expr._quad.addCoefs(rhsQuad);
                rhsQuad.scaleBy(1 / lhsLin._const);
            }
        }
        return this;
    }

    public Object visitConst(CpxConstExpr expr) throws IloException {
        _expr._lin._const += expr.getValue();
        return this;
    }

    /**
     * Holds the parts being filled; negation and products swap these out for the duration of their
     * work.
     */
    CpxQLExpr _expr;
    /**
     * Reused for every product, which is why visitMult clears it first.
     */
    CpxQTermExtractor _term;
}
