package ilog.concert;

/**
 * The interface for modifiable linear integer expressions.
 *
 * <p>
 * An <tt>IloLinearIntExpr</tt> is composed of a constant and the linear
 * terms. The terms can be accessed with
 * {@link #linearIterator() linearIterator()}.
 * </p>
 */

public interface IloLinearIntExpr extends IloIntExpr{
  
   /**
    * Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression.
    * @throws IloException
    */
    public  void addTerm(int coef, IloIntVar var) throws IloException;

   /**
    * Adds the linear term <code>var &#42;&nbsp;coef</code> to this expression.
    * @throws IloException 
    */
    public  void addTerm(IloIntVar var, int coef) throws IloException;

   /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(int[] coef, IloIntVar[] vars, int first, int size) throws IloException;

  /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(IloIntVar[] vars, int[] coef, int first, int size) throws IloException;

   /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(int[] coef, IloIntVar[] vars) throws IloException;

  /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(IloIntVar[] vars, int[] coef) throws IloException;

   /**
    * Adds the expression <code>expr</code> to this expression.
    * @throws IloException 
    */
    public  void add(IloLinearIntExpr expr) throws IloException;

   /**
    * Removes all terms of this expression.
    * @throws IloException 
    */
    public  void clear() throws IloException;

  /**
    * Returns the constant of this linear expression.
    */
   public int getConstant() throws IloException;

  /**
    * Sets the constant of this linear expression.
    */
    public  void setConstant(int cst) throws IloException;

  /**
    * Removes the variable <code>var</code> from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloIntVar var) throws IloException;

   /**
    * Removes the variables <code>vars[first]</code> to <code>vars[first + size - 1]</code>
    * from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloIntVar[] vars, int first, int size) throws IloException;
    
   /**
    * Removes all the variables in <code>vars</code> from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloIntVar[] vars) throws IloException;

  /** 
 * Returns a <tt>IloLinearIntExprIterator</tt> over the elements of this linear expression.
 */
        public       IloLinearIntExprIterator linearIterator();


}
