/*
 * Single product term, a coefficient times two variables, that sits as a leaf of an expression
 * tree and is reached by visitors through accept.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;

import java.io.Serializable;

public class CpxQTerm implements CpxNumExpr, Serializable {
    private static final long serialVersionUID = 20010000L;

    public final double getVal() {
        return value;
    }
    public final CpxNumVar getVar1() {
        return firstVar;
    }
    public final CpxNumVar getVar2() {
        return secondVar;
    }
    /**
     * Sends this term to the visitor's product-term case, which the extractors use to add it to a
     * sum or to a single collected term.
     */
    public Object accept(CpxExprVisitor v) throws IloException {
        return v.visitQTerm(this);
    }

    CpxQTerm(double value, CpxNumVar firstVar, CpxNumVar secondVar) {
        this.value = value;
        this.firstVar = firstVar;
        this.secondVar = secondVar;
    }

    /**
     * The copy is rebuilt through the target modeler's prod from the copies of both variables.
     */
    public IloCopyable makeCopy(IloCopyManager copyManager) throws IloException {
        IloMPModeler newModeler = (IloMPModeler) copyManager.getModeler();
        return newModeler.prod(value, (IloNumVar) copyManager.getCopy(firstVar),
                               (IloNumVar) copyManager.getCopy(secondVar));
    }

    public void needCopy(IloCopyManager.Check checker) throws IloCopyManager.Check {
        // Throws the checker it is given on every call instead of returning.
        throw checker;
    }

    public String toString() {
        // A value of 2 prints as 2.0, followed by ' * ' and the string of each variable.
        return value + " * " + firstVar + " * " + secondVar;
    }

    double value;
    CpxNumVar firstVar;
    CpxNumVar secondVar;
}
