package ilog.concert;

/**
 * The interface for integer expressions with linear and quadratic terms.
 */
public interface IloLQIntExpr extends IloQuadIntExpr, IloLinearIntExpr {
    /** Adds the expression <code>eExpr</code> to this expression. */
    public void add(IloLinearIntExpr eExpr) throws IloException;

    /** Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression. */
    public void addTerm(IloIntVar var, int coef) throws IloException;
    /** Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression. */
    public void addTerm(int coef, IloIntVar var) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(IloIntVar[] vars, int[] coefs) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(int[] coefs, IloIntVar[] vars) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(IloIntVar[] vars, int[] coefs, int first, int size) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(int[] coefs, IloIntVar[] vars, int first, int size) throws IloException;
    /** Adds the expression <code>eExpr</code> to this expression. */
    public void add(IloQuadIntExpr eExpr) throws IloException;
    /** Adds the quadratic term <code>coef &#42;&nbsp;var1 * var2</code> to this expression. */
    public void addTerm(int coef, IloIntVar var1,IloIntVar var2) throws IloException;
    /** Adds the quadratic terms <code>vars1[i] &#42;&nbsp;vars2[i] &#42;&nbsp;coefs[i]</code>
     * to this expression. */
    public void addTerms(int[] coefs, IloIntVar[] vars1, IloIntVar[] vars2) throws IloException;
    /** Adds the quadratic terms <code>vars1[i] &#42;&nbsp;vars2[i] &#42;&nbsp;coefs[i]</code>
     * to this expression. */
    public void addTerms(int[] coefs, IloIntVar[] vars1, IloIntVar[] vars2, int first, int size) throws IloException;
    /** Removes all terms of this expression. */
    public void clear() throws IloException;
    /** Removes the variable <code>var</code> from the linear part of this expression. */
    public void remove(IloIntVar var) throws IloException;
    /** Removes all the variables in <code>vars</code> from the linear part of this expression. */
    public void remove(IloIntVar[] vars) throws IloException;
    /** Removes the variables <code>vars[first]</code> to
     * <code>vars[first + size - 1]</code> from the linear part
     * of this expression. */
    public void remove(IloIntVar[] vars, int first, int size) throws IloException;
}
