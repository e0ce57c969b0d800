package ilog.concert;

/**
 * The interface for modifiable linear numeric expressions.
 *
 * <p>
 * An <tt>IloLinearNumExpr</tt> is composed of a constant and the linear
 * terms. The terms can be accessed with
 * {@link #linearIterator() linearIterator()}.
 * </p>
 */
public interface IloLinearNumExpr extends IloNumExpr{
  
   /**
    * Adds the linear term <code>coef &#42;&nbsp;var</code> to this expression.
    * @throws IloException
    */
    public  void addTerm(double coef, IloNumVar var) throws IloException;

   /**
    * Adds the linear term <code>var &#42;&nbsp;coef</code> to this expression.
    * @throws IloException 
    */
    public  void addTerm(IloNumVar var, double coef) throws IloException;

   /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(double[] coef, IloNumVar[] vars, int first, int size) throws IloException;

  /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(IloNumVar[] vars, double[] coef, int first, int size) throws IloException;

   /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(double[] coef, IloNumVar[] vars) throws IloException;

  /**
    * Adds the linear terms <code>var[i] &#42;&nbsp;coef[i]</code> to this expression.
    * @throws IloException 
    */
    public  void addTerms(IloNumVar[] vars, double[] coef) throws IloException;

   /**
    * Adds the expression <code>expr</code> to this expression.
    * @throws IloException 
    */
    public  void add(IloLinearNumExpr expr) throws IloException;

   /**
    * Removes all terms of this expression.
    * @throws IloException 
    */
    public  void clear() throws IloException;

  /**
    * Returns the constant of this linear expression.
    */
   public double getConstant() throws IloException;

  /**
    * Sets the constant of this linear expression.
    */
    public  void setConstant(double cst) throws IloException;

  /**
    * Removes the variable <code>var</code> from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloNumVar var) throws IloException;

   /**
    * Removes the variables <code>vars[first]</code> to <code>vars[first + size - 1]</code>
    * from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloNumVar[] vars, int first, int size) throws IloException;
    
   /**
    * Removes all the variables in <code>vars</code> from the linear part of this expression.
    * @throws IloException 
    */
    public  void remove(IloNumVar[] vars) throws IloException;

  /** 
 * Returns a <tt>IloLinearNumExprIterator</tt> over the elements of this linear expression.
 * @return The <tt>IloLinearNumExprIterator</tt> over the elements of this linear expression.
 */
    public IloLinearNumExprIterator linearIterator();


}
