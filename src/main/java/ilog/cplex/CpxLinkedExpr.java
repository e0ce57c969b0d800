package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;

import java.io.Serializable;

/**
 * Sum of expressions kept as a chain of links from first to last (last.next is null). Visitors
 * walk the chain and handle each expression.
 */
class CpxLinkedExpr extends CpxSubExpr {
    private static final long serialVersionUID = 20010000L;

    /** One summand and the link to the next one. */
    static class Link implements Serializable {
        private static final long serialVersionUID = 20010000L;

        CpxNumExpr expr;
        Link next;

        Link(CpxNumExpr expr) {
            this.expr = expr;
        }
    }

    Link first;
    Link last;

    /** A sum with the one summand expr. */
    CpxLinkedExpr(CpxNumExpr expr) throws IloException {
        super(null, null);
        first = last = new Link(expr);
    }

    /** The sum of exprs[start..start+num-1]; empty (value 0) when num is 0. */
    CpxLinkedExpr(CpxNumExpr[] exprs, int start, int num) throws IloException {
        super(null, null);
        // When num is 0 the loop does not run, so first and last stay null and the sum is empty.
        for (int i = start; i < start + num; i++)
            add(exprs[i]);
    }

    /** Appends expr as the last summand. */
    void add(CpxNumExpr expr) throws IloException {
        Link l = new Link(expr);
        // An empty chain has last null; the new link then starts the chain as first as well.
        if (last == null)
            first = l;
        else
            last.next = l;
        last = l;
    }

    /** The summands in order. */
    CpxNumExpr[] getExprs() {
        // The links are counted first so the array has exactly one slot per summand.
        int n = 0;
        for (Link l = first; l != null; l = l.next)
            n++;
        CpxNumExpr[] res = new CpxNumExpr[n];
        n = 0;
        for (Link l = first; l != null; l = l.next)
            res[n++] = l.expr;
        return res;
    }

    public Object accept(CpxExprVisitor visitor) throws IloException {
        return visitor.visitLinkedExpr(this);
    }

    /**
     * Removes the variable with column index index from every summand; a summand that is that
     * variable becomes the constant 0.
     */
    void removeVarsFromSubVar(CplexIndex index) throws IloException {
        CpxNumExpr[] e = getExprs();
        removeVarsFromSubExpr(e, index);
        // e was filled from the links in chain order, so walking the chain again in that order
        // writes each possibly replaced summand back to its own link.
        int i = 0;
        for (Link l = first; l != null; l = l.next)
            l.expr = e[i++];
    }

    /** Always throws the check, so the sum is always copied. */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    /** The sum of the copies of the summands, made by the target modeler. */
    public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
        CpxNumExpr[] e = getExprs();
        IloNumExpr[] c = new IloNumExpr[e.length];
        for (int i = 0; i < e.length; i++)
            c[i] = (IloNumExpr) cm.getCopy(e[i]);
        return cm.getModeler().sum(c);
    }

    public String toString() {
        // An empty sum prints as "0" rather than "()".
        if (first == null)
            return "0";
        StringBuilder b = new StringBuilder();
        b.append('(');
        for (Link l = first; l != null; l = l.next) {
            // Every summand but the first is preceded by " + ", giving "(a + b + c)".
            if (l != first)
                b.append(" + ");
            b.append(l.expr);
        }
        b.append(')');
        return b.toString();
    }
}
