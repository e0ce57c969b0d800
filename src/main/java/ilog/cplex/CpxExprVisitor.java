package ilog.cplex;

import ilog.concert.IloException;

/**
 * Visitor over the expression classes; each expression's accept calls the visit method of its own
 * kind. The meaning of the returned object is up to the visitor.
 */
interface CpxExprVisitor {
    /**
     * Each new expression class needs a method here and an implementation in every visitor.
     */
    Object visitNumVar(CpxNumVar var) throws IloException;
    Object visitLinearExpr(CpxLinearExpr expr) throws IloException;
    Object visitNegative(CpxNegative expr) throws IloException;
    Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException;
    Object visitMult(CpxMult expr) throws IloException;
    Object visitQTerm(CpxQTerm expr) throws IloException;
    Object visitQExpr(CpxQExpr expr) throws IloException;
    Object visitQLExpr(CpxQLExpr expr) throws IloException;
    Object visitConst(CpxConstExpr expr) throws IloException;
}
