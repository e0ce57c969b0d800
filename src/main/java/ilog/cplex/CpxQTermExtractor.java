/*
 * Visitor that tries to read an expression as one term: a coefficient times at most two variables.
 * It multiplies factors into value and fills firstVar, then secondVar. Each visit returns this
 * while the expression still fits and null once it cannot, such as with a third variable or a sum.
 * Callers clear it, pass it to accept, and call install on a non-null result.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxQTermExtractor implements CpxExprVisitor {

    CpxNumVar firstVar;
    CpxNumVar secondVar;
    double value;

    public void clear() {
        firstVar = null;
        secondVar = null;
        // Starts at 1 because every visit multiplies into it.
        value = 1;
    }

    public Object visitNumVar(CpxNumVar v) throws IloException {
        if (firstVar == null)
            firstVar = v;
        else if (secondVar == null)
            secondVar = v;
        else
            return null;
        return this;
    }

    public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
        // No terms means a plain constant, which scales value. One term with zero constant is
        // coefficient times variable: for example, 3x multiplies value by 3 and takes x. Anything
        // else, such as 3x + 1, is a sum and fails.
        if (expr.getNum() == 0)
            value *= expr._const;
        else if (expr._const != 0 || expr.getNum() != 1)
            return null;
        else {
            if (visitNumVar(expr.getNumVars()[0]) == null)
                return null;
            value *= expr.getValues()[0];
        }
        return this;
    }

    public Object visitNegative(CpxNegative expr) throws IloException {
        // The sign flips before the inner visit, and a failing visit leaves it flipped, so clear
        // must run before any new walk.
        value *= -1;
        return expr.getExpr().accept(this);
    }

    public Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException {
        return null;
    }

    public Object visitMult(CpxMult expr) throws IloException {
        // The right factor is visited before the left. In (2x)*(3y) with single-term factors, y
        // fills firstVar, x fills secondVar, and value becomes 6.
        if (expr.getRight().accept(this) != null)
            return expr.getLeft().accept(this);
        return null;
    }

    public Object visitQTerm(CpxQTerm expr) throws IloException {
        // A product term takes both slots, so it fits only when no variable has been collected
        // yet.
        if (firstVar != null || secondVar != null)
            return null;
        firstVar = expr.getVar1();
        secondVar = expr.getVar2();
        value *= expr.getVal();
        return this;
    }

    public Object visitQExpr(CpxQExpr expr) throws IloException {
        // More than one term is a sum and fails; zero terms change nothing; one term is treated
        // like a product term.
        if (expr.getNum() > 1)
            return null;
        if (expr.getNum() == 1) {
            if (firstVar != null || secondVar != null)
                return null;
            firstVar = expr.getNumVar1()[0];
            secondVar = expr.getNumVar2()[0];
            value *= expr.getValues()[0];
        }
        return this;
    }

    /**
     * A sum fits only when one part is empty: without quadratic terms it is the linear part, and
     * without linear terms and constant it is the quadratic part.
     */
    public Object visitQLExpr(CpxQLExpr expr) throws IloException {
        if (expr._quad.getNum() == 0)
           return visitLinearExpr(expr._lin);
        else if (expr._lin.getNum() == 0 && expr._lin._const == 0)
           return visitQExpr(expr._quad);
        else
           return null;
    }

    public Object visitConst(CpxConstExpr expr) throws IloException {
        value *= expr.getValue();
        return this;
    }

    public void install(CpxLinearExpr lin, CpxQExpr quad) throws IloException {
        // No variable adds value to the constant, one variable adds a linear coefficient, and two
        // add a quadratic coefficient. For example, value 2 with only firstVar x adds 2 to x in
        // lin.
        if (firstVar == null) {
            if (secondVar == null)
                lin._const += value;
            else
                lin.addCoef(secondVar, value);
        }
        else if (secondVar == null)
            lin.addCoef(firstVar, value);
        else
            quad.addCoef(firstVar, secondVar, value);
    }
}
