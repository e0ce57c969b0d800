package ilog.concert;

/**
 * The interface for numeric expressions with linear and quadratic terms.
 */
public interface IloLQNumExpr extends IloQuadNumExpr, IloLinearNumExpr {
    /** Adds the expression <code>eExpr</code> to this expression. */
    public void add(IloLinearNumExpr eExpr) throws IloException;

    /** Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression. */
    public void addTerm(IloNumVar var, double coef) throws IloException;
    /** Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression. */
    public void addTerm(double coef, IloNumVar var) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(IloNumVar[] vars, double[] coefs, int first, int size) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(double[] coefs, IloNumVar[] vars, int first, int size) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(IloNumVar[] vars, double[] coefs) throws IloException;
    /** Adds the linear terms <code>vars[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(double[] coefs, IloNumVar[] vars) throws IloException;

    /** Adds the expression <code>eExpr</code> to this expression. */
    public void add(IloQuadNumExpr eExpr) throws IloException;
    /** Adds the quadratic term <code>coef &#42;&nbsp;var1 * var2</code> to this expression. */
    public void addTerm(double coef, IloNumVar var1,IloNumVar var2) throws IloException;
    /** Adds the quadratic terms <code>vars1[i] &#42; vars2[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(double[] coefs, IloNumVar[] vars1, IloNumVar[] vars2) throws IloException;
    /** Adds the quadratic terms <code>vars1[i] &#42; vars2[i] &#42;&nbsp;coefs[i]</code> to this expression. */
    public void addTerms(double[] coefs, IloNumVar[] vars1, IloNumVar[] vars2, int first, int size) throws IloException;

    /** Removes all terms of this expression. */
    public void clear() throws IloException;
    /** Removes the variable <code>var</code> from the linear part of this expression. */
    public void remove(IloNumVar var) throws IloException;
    /** Removes all the variables in <code>vars</code> from the linear part of this expression. */
    public void remove(IloNumVar[] vars) throws IloException;
    /** Removes the variables <code>vars[first]</code> to
     * <code>vars[first + size - 1]</code> from the linear part
     * of this expression. */
    public void remove(IloNumVar[] vars, int first, int size) throws IloException;
}
