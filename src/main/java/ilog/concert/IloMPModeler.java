package ilog.concert;

/**
 * Factory for math-programming model objects; every creator may throw IloException when the
 * modeler cannot accept new objects.
 */
public interface IloMPModeler extends IloModeler {

    /**
     * Returns the model that add-style methods in this interface put objects into.
     */
    IloModel getModel() throws IloException;
    /**
     * Replaces the active model, so later add-style calls in this interface go into newModel
     * rather than the previous one.
     */
    void setModel(IloModel newModel) throws IloException;

    /**
     * Deletes one extractable from the modeler.
     */
    void delete(IloCopyable extractable) throws IloException;

    /**
     * Deletes every extractable in the array.
     */
    void delete(IloCopyable[] extractables) throws IloException;

    /**
     * Deletes only the num elements of the array from start; the bounds must lie inside
     * extractables.
     */
    void delete(IloCopyable[] extractables, int start, int num)
         throws IloException;

    /**
     * Returns an empty quadratic integer expression for building terms one at a time.
     */
    IloQuadIntExpr quadIntExpr() throws IloException;

    /**
     * Returns an empty quadratic numeric expression for building terms one at a time.
     */
    IloQuadNumExpr quadNumExpr() throws IloException;

    /**
     * Returns an empty linear-plus-quadratic integer expression.
     */
    IloLQIntExpr   lqIntExpr() throws IloException;

    /**
     * Returns an empty linear-plus-quadratic numeric expression.
     */
    IloLQNumExpr   lqNumExpr() throws IloException;

    /**
     * Creates an unnamed minimization objective; the comment above addMinimize says this one is
     * not yet added to the modeler.
     */
    IloObjective minimize() throws IloException;
    /**
     * Same as minimize() but gives the objective a name.
     */
    IloObjective minimize(String name) throws IloException;

    /**
     * Creates an unnamed maximization objective without adding it.
     */
    IloObjective maximize() throws IloException;
    /**
     * Same as maximize() but gives the objective a name.
     */
    IloObjective maximize(String name) throws IloException;

    /**
     * Creates an objective whose direction comes from sense, without adding it.
     */
    IloObjective objective(IloObjectiveSense sense) throws IloException;
    /**
     * Same as objective(sense) but gives the objective a name.
     */
    IloObjective objective(IloObjectiveSense sense, String name)
        throws IloException;

    /* This is an alias for the minimize(), maximize() and objective()
       methods, to ensure that the user understands that the returned object
       has already been added to the modeler. */
    IloObjective addMinimize() throws IloException;
    /**
     * Named form of addMinimize; the returned objective is already in the modeler, so it must not
     * be added a second time.
     */
    IloObjective addMinimize(String name) throws IloException;

    /**
     * Creates a maximization objective that is already added to the modeler.
     */
    IloObjective addMaximize() throws IloException;
    /**
     * Named form of addMaximize; the returned objective is already in the modeler.
     */
    IloObjective addMaximize(String name) throws IloException;

    /**
     * Creates an objective of the given sense that is already added to the modeler.
     */
    IloObjective addObjective(IloObjectiveSense sense) throws IloException;
    /**
     * Named form of addObjective; the returned objective is already in the modeler.
     */
    IloObjective addObjective(IloObjectiveSense sense, String name)
        throws IloException;

    /* This is an alias for range() to ensure that the user understands that
       the returned object has already been added to the modeler. */
    IloRange addRange(double lb, double ub) throws IloException;
    /**
     * Named form of addRange; unlike range(), the result is already in the modeler, so it must not
     * be added again.
     */
    IloRange addRange(double lb, double ub, String name) throws IloException;

    /** 
     * Creates a new range with a [lbvalue, ubValue] interval bound.
     * Note: range is not added to model.
     * @param lbValue Lower bound of the range.
     * @param ubValue Upper bound of the range.
     * @return A range whose lower and upper bounds are set to <code>lbValue</code>
     * and <code>ubValue</code> memory.
     * @throws IloException The constraint is associated with a closed model.
     */
    IloRange range(double lbValue, double ubValue) throws IloException;

    /** 
     * Creates a new range with a [lbvalue, ubValue] interval bound.
     * Note: range is not added to model.
     * @param lbValue Lower bound of the range.
     * @param ubValue Upper bound of the range.
     * @param name Name of range
     * @return A range whose lower and upper bounds are set to <code>lbValue</code>
     * and <code>ubValue</code> memory.
     * @throws IloException The constraint is associated with a closed model.
     */
    IloRange range(double lbValue, double ubValue, String name) throws IloException;

    /** 
     * Creates and returns a new instance of IloNumVar.

     * @return a new instance of IloNumVar.
     * @throws IloException The variable is associated with a closed model.
     */
    IloNumVar numVar(IloColumn firstCol, double lb, double ub, IloNumVarType type, String name) throws IloException;

    /**
     * Unnamed form of the column-based numVar; the variable gets entries in every object the
     * column refers to.
     */
    IloNumVar numVar(IloColumn firstCol, double lb, double ub, IloNumVarType type) throws IloException;

    /**
     * Creates one variable per column in columnArray, all with the same bounds and type; names is
     * matched to the columns.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double lb, double ub, IloNumVarType type, String[] names) throws IloException;

    /**
     * Unnamed form; makes one variable per column with shared bounds and type.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double lb, double ub, IloNumVarType type) throws IloException;

    /**
     * Gives each variable its own bound and type; the arrays are matched to the columns by index.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double[] lb, double[] ub, IloNumVarType[] type) throws IloException;

    /**
     * Same as the form above, with names matched to the columns by index.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double[] lb, double[] ub, IloNumVarType[] type, String[] names) throws IloException;

    /**
     * Creates a variable from a column, bounded by lb and ub, with no type argument.
     */
    IloNumVar numVar(IloColumn firstCol, double lb, double ub, String name) throws IloException;

    /**
     * Unnamed form of the column-based numVar with no type argument.
     */
    IloNumVar numVar(IloColumn firstCol, double lb, double ub) throws IloException;

    /**
     * Creates one variable per column with shared bounds and no type argument; names is matched to
     * the columns.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double lb, double ub, String[] names) throws IloException;

    /**
     * Unnamed form; one variable per column with shared bounds.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double lb, double ub) throws IloException;

    /**
     * Gives each variable its own bounds; lb and ub are matched to the columns by index.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double[] lb, double[] ub) throws IloException;

    /**
     * Same as the form above, with names matched to the columns by index.
     */
    IloNumVar[] numVarArray(IloColumnArray columnArray, double[] lb, double[] ub, String[] names) throws IloException;

    /**
     * Integer variable built from a column; its bounds are ints, not doubles.
     */
    IloIntVar intVar(IloColumn firstCol, int lb, int ub, String name) throws IloException;

    /**
     * Unnamed form of the column-based intVar.
     */
    IloIntVar intVar(IloColumn firstCol, int lb, int ub) throws IloException;

    /**
     * Creates one integer variable per column with shared int bounds; names is matched to the
     * columns.
     */
    IloIntVar[] intVarArray(IloColumnArray columnArray, int lb, int ub, String[] names) throws IloException;

    /**
     * Unnamed form; one integer variable per column with shared int bounds.
     */
    IloIntVar[] intVarArray(IloColumnArray columnArray, int lb, int ub) throws IloException;

    /**
     * Gives each integer variable its own bounds; lb and ub are matched to the columns by index.
     */
    IloIntVar[] intVarArray(IloColumnArray columnArray, int[] lb, int[] ub) throws IloException;

    /**
     * Same as the form above, with names matched to the columns by index.
     */
    IloIntVar[] intVarArray(IloColumnArray columnArray, int[] lb, int[] ub, String[] names) throws IloException;

    /**
     * Boolean variable built from a column; the return type is IloIntVar, so it is handled as an
     * integer variable.
     */
    IloIntVar boolVar(IloColumn firstCol) throws IloException;

    /**
     * Named form of the column-based boolVar.
     */
    IloIntVar boolVar(IloColumn firstCol, String name) throws IloException;

    /**
     * Creates one boolean variable per column in columnArray.
     */
    IloIntVar[] boolVarArray(IloColumnArray columnArray) throws IloException;

    /**
     * Same as the form above, with names matched to the columns by index.
     */
    IloIntVar[] boolVarArray(IloColumnArray columnArray, String[] names) throws IloException;


    /** 
     * Creates a new semi-continuous variable for use in mixed integer programming.
     * The variable has a non-zero continuous lowbound.
     * <p>
     * @param lb    The non-0 lower bound of the new variable.
     * @param ub    The upper bound of the new variable.
     * @param type  The type of the new variable.
     * @throws ilog.concert.IloException The variable is associated with a closed model.
     */
    IloSemiContVar semiContVar(double lb, double ub, IloNumVarType type) throws IloException;  
    /**
     * Named form of semiContVar; lb is expected to be non-zero, as the comment above says.
     */
    IloSemiContVar semiContVar(double lb, double ub, IloNumVarType type,
                               String name)  throws IloException;

    
    /** 
     * Creates a new semi-continuous variable for use in mixed integer programming.
     * The variable has a non-zero continuous lowbound.
     * <p>
     * @param column  A column that will be used to create the new variable.
     * @param lb      The non-0 lower bound of the new variable.
     * @param ub      The upper bound of the new variable.
     * @param type    The type of the new variable.
     */
    IloSemiContVar semiContVar(IloColumn column, double lb, double ub, IloNumVarType type) throws IloException;
    /**
     * Named form of the column-based semiContVar.
     */
    IloSemiContVar semiContVar(IloColumn column, double lb, double ub, IloNumVarType type,
                               String name) throws IloException;


    /**
     * Creates count semi-continuous variables with shared bounds and type; names is matched to the
     * new variables.
     */
    IloSemiContVar[] semiContVarArray(int count, double lb, double ub, IloNumVarType type,
                                      String[] names) throws IloException;
    /**
     * Unnamed form; creates count variables with shared bounds and type.
     */
    IloSemiContVar[] semiContVarArray(int count, double lb, double ub,
                                      IloNumVarType type) throws IloException;
    /**
     * Gives each of the count variables its own bounds and type; the arrays are indexed by
     * variable.
     */
    IloSemiContVar[] semiContVarArray(int count, double[] lb, double[] ub, IloNumVarType[] type,
                                      String[] names) throws IloException;
    /**
     * Unnamed form of the per-variable-bounds version; the arrays are indexed by variable.
     */
    IloSemiContVar[] semiContVarArray(int count, double[] lb, double[] ub,
                                      IloNumVarType[] type) throws IloException;

    /**
     * Creates one semi-continuous variable per column; here the number of variables comes from
     * columnArray, not from a count.
     */
    IloSemiContVar[] semiContVarArray(IloColumnArray columnArray, double lb, double ub,
                                      IloNumVarType type, String[] names)
        throws IloException;
    /**
     * Unnamed form; one variable per column with shared bounds and type.
     */
    IloSemiContVar[] semiContVarArray(IloColumnArray columnArray, double lb, double ub,
                                      IloNumVarType type) throws IloException;
    /**
     * Gives each column's variable its own bounds and type; the arrays are matched to the columns
     * by index.
     */
    IloSemiContVar[] semiContVarArray(IloColumnArray columnArray, double[] lb, double[] ub,
                                      IloNumVarType[] type, String[] names)
        throws IloException;
    /**
     * Unnamed form of the column-matched per-variable version.
     */
    IloSemiContVar[] semiContVarArray(IloColumnArray columnArray, double[] lb, double[] ub,
                                      IloNumVarType[] type) throws IloException;



    /* Other numeric operations */
    IloNumExpr piecewiseLinear(IloNumExpr expr, 
                               double[] x, double[] y,
                               double slope0, double slope1)
        throws IloException;

    /** 
     * Computes a piecewise linear expression.

     * Given X[], Y[], and a floating-point slope0 and slope1, this method
     * tests the smallest i s.t. expr <= X[i]. 
     *  If i = 0, returns Y[0] + (expr - X[0]) * slope0.
     *  If expr >= X[last], returns Y[last] + (expr - X[last]) * slope1.
     *  Otherwise returns Y[i-1] + (Y[i] - Y[i-1]) * (expr - X[i-1]) / (X[i] - X[i-1]).
     * @param expr  Expression.
     * @param x     Array of floating-point numbers.
     * @param xStart Starting index for the array of floating-point numbers.
     * @param xEnd   Ending index for the array of floating-point numbers.
     * @param y      Array of floating-point numbers.
     * @param yStart Starting index for the array of floating-point numbers.
     * @param slope0  Value of the slope of the first segment.
     * @param slope1  Value of the slope of the last segment.
     * @return The piecewise linear expression.
     */
    IloNumExpr piecewiseLinear(IloNumExpr expr, 
                               double[] x, int xStart, int xEnd, 
                               double[] y, int yStart,
                               double slope0, double slope1) 
        throws IloException;
    /**
     * Segments here are given as breakpoint y values and per-segment slopes starting at firstX;
     * slope is used for the part after the last breakpoint.
     */
    IloNumExpr piecewiseLinear(IloNumExpr expr, 
                               double firstX,
                               double[] slopes, double[] y,
                               double slope) 
        throws IloException;

    /**
     * Computes a piecewise linear expression.

     * <dl>
     *   <dt><b>Definition:</b></dt>
     *   <dd>
     *     Given X[], Y[], and a floating-point <code>firstX</code>, this
     *     method tests the smallest i s.t. expr  &gt;= firstX + (X[i]-X[i-1]). 
     *     <ul>
     *       <li>
     *         If i = 0, returns Y[0] + (expr-firstX) * slopes[0].
     *       </li>
     *       <li>
     *         If expr &lt;= X[last], returns Y[last] + (expr-firstX) * slope1.
     *       </li>
     *       <li>
     *         Otherwise returns Y[i-1] + (Y[i]-Y[i-1]) * (expr-firstX-
     *         (X[i]-X[i-1])) /  (X[i]-X[i-1]).
     *       </li>
     *     </ul>
     *   </dd>
     * </dl>
     * @param expr   Expression.
     * @param firstX Floating-point number.
     * @param y      Array of floating-point numbers.
     * @param yStart Starting index for the array of floating-point numbers.
     * @param yEnd   Ending index for the array of floating-point number.
     * @param slopes Array of floating-point numbers.
     * @param slopeStart  Starting index for the array of floating-point numbers.
     * @param slope       Value of the slope of the last segment.
     * @return The piecewise linear expression.
     */
    IloNumExpr piecewiseLinear(IloNumExpr expr, 
                               double firstX,
                               double[] y, int yStart, int yEnd,
                               double[] slopes, int slopeStart, double slope) 
        throws IloException;

    /**
     * Creates an expression for the absolute value of expr.
     */
    IloNumExpr abs(IloNumExpr expr) throws IloException;
        
    /* Numeric model objects */
    /** 
     * Creates an IloConversion.
     * @param var    The decision variable to be involved in the IloConversion.
     * @param newType The new type of the variable.
     * @return A new conversion.
     * @throws IloException Thrown when <code>var</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar var,
                             IloNumVarType newType) 
        throws IloException;
    
    /** 
     * Creates an IloConversion.
     * @param var    The decision variable to be involved in the IloConversion.
     * @param newType The new type of the variable.
     * @param name    The name of the conversion.
     * @return A new conversion.
     * @throws IloException Thrown when <code>var</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar var,
                             IloNumVarType newType,
                             String name) 
        throws IloException;
    
    /** 
     * Creates an IloConversion.
     * @param vars    Array of IloNumVar to be involved in the conversion.
     * @param newType The new type of all variables <code>vars</code> in the conversion.
     * @return A new conversion.
     * @throws IloException Thrown when any element of <code>vars</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar[] vars,
                             IloNumVarType newType) 
        throws IloException;
    
    /** 
     * Creates an IloConversion.
     * @param vars    Array of IloNumVar to be involved in the conversion.
     * @param newType The new type of all variables <code>vars</code> in the conversion.
     * @param name    The name of the conversion.
     * @return A new conversion.
     * @throws IloException Thrown when any element of <code>vars</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar[] vars,
                             IloNumVarType newType,
                             String name) 
        throws IloException;
    
    /** 
     * Creates an IloConversion.
     * @param vars    Array of IloNumVar to be involved in the conversion.
     * @param types   Array of IloNumVarType of new variable types.
     * @return A new conversion.
     * @throws IloException Thrown when any element of <code>vars</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar[] vars,
                             IloNumVarType[] types) 
        throws IloException;
    
    /** 
     * Creates an IloConversion.
     * @param vars    Array of IloNumVar to be involved in the conversion.
     * @param types   Array of IloNumVarType of new variable types.
     * @param name    The name of the conversion.
     * @return A new conversion.
     * @throws IloException Thrown when any element of <code>vars</code> is not associated with the modeler.
     */
    IloConversion conversion(IloNumVar[] vars,
                             IloNumVarType[] types,
                             String name) 
        throws IloException;

    
    /** 
     * Adds an LPMatrix object to the model.
     * <p>
     * Please note that this method is overloaded. This signature is for not named matrix,
     * the entry method with the same signature and a string parameter is for a named
     * matrix.
     * <p>
     * @return An IloLPMatrix object describing a new matrix (low level object,
     *         it will be unnamed).
     * @throws IloException Thrown when an IloCplex has not been previously extracted.
     */  
    IloLPMatrix addLPMatrix() throws IloException;
    /** 
     * Adds an LPMatrix object to the model.
     * <p>
     * Please note that this method is overloaded. This signature is for a named matrix,
     * the entry method with the same signature but no string parameter is for a not named
     * matrix.
     * <p>
     * @param name Name of the LPMatrix object.
     * @return An IloLPMatrix object describing a new matrix.
     * @throws IloException Thrown when an IloCplex has not been previously extracted.
     */

    IloLPMatrix addLPMatrix(String name) throws IloException;

    /** 
     * Creates and returns an object called an LPMatrix.

     * <p>
     * Please note that this method is overloaded. This signature is for not named matrix,
     * the entry method with the same signature and a string parameter is for a named
     * matrix.
     * <p>
     * @return An IloLPMatrix object describing a new matrix (low level object,
     *         it will be unnamed).
     * @throws IloException Thrown when an IloCplex has not been previously extracted.
     */
    IloLPMatrix LPMatrix() throws IloException;
    
    /*
      Creates and returns an object called an LPMatrix.

      <p>
      
      Please note that this method is overloaded. This signature is for a named matrix,
      the entry method with the same signature but no string parameter is for a not named
      matrix.

      <p>
      
      @param name Name of the IloLPMatrix object.

      @return An IloLPMatrix object describing a new matrix.

      @throws IloException Thrown when an IloCplex has not been previously extracted.
    */
    IloLPMatrix LPMatrix(String name) throws IloException;
  

    /** 
     * Adds an SOS1 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS1.
     * @param weights Array of weights.
     * @return An SOS1 constraint to this model.
     * @throws IloException 
     */
    IloSOS1 addSOS1(IloNumVar[] vars,
                    double[] weights)
        throws IloException;

    /** 
     * Adds an SOS1 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS1 in array <code>vars</code>.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param start   The start index of the first variable.
     * @param num     The number of variables.
     * @return An SOS1 constraint added to this model.
     * @throws IloException Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     * contains variables which cannot be added.
     */
    IloSOS1 addSOS1(IloNumVar[] vars,
                    double[] weights,
                    int start,
                    int num)
        throws IloException;

    /** 
     * Adds an SOS1 constraint to the model. 
     * @param vars    Array of IloNumVar of the SOS1 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param name    The name of the SOS1.
     * @return An SOS1 constraint added to this model.
     * @throws IloException 
     */
    IloSOS1 addSOS1(IloNumVar[] vars,
                    double[] weights,
                    String name)
        throws IloException;

    /** 
     * Adds an SOS1 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS1 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param start   Starting index for the first variable.
     * @param num     The number of variables.
     * @param name    The name of the SOS1 constraint.
     * @return An SOS1 constraint added to this model.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS1 addSOS1(IloNumVar[] vars,
                    double[] weights,
                    int start,
                    int num,
                    String name) 
        throws IloException;


    /** 
     * Adds an SOS2 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @return An SOS2 constraint added to this model.
     * @throws IloException
     *      Thrown when <code>vars</code>
     *      contains variables which cannot be added.
     */
    IloSOS2 addSOS2(IloNumVar[] vars,
                    double[] weights)
        throws IloException;

    /** 
     * Adds an SOS2 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param start   Starting index for the first variable.
     * @param num     The number of variables.
     * @return An SOS2 constraint added to this model.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS2 addSOS2(IloNumVar[] vars,
                    double[] weights,
                    int start,
                    int num)
        throws IloException;

    /** 
     * Adds an SOS2 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param name    The name of the SOS2 constraint.
     * @return An SOS2 constraint added to this model.
     * @throws IloException 
     */
    IloSOS2 addSOS2(IloNumVar[] vars,
                    double[] weights,
                    String name)
        throws IloException;

    /** 
     * Adds an SOS2 constraint to the model.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param start   Starting index for the first variable.
     * @param num     The number of variables.
     * @param name    The name of the SOS2 constraint.
     * @return An SOS2 constraint added to this model.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS2 addSOS2(IloNumVar[] vars,
                    double[] weights,
                    int start,
                    int num,
                    String name)
        throws IloException;


    /** 
     * Creates an SOS1 without adding it to the model.
     * @param vars Array of IloNumVar of the SOS1 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @return An SOS1 constraint.
     * @throws IloException
     */
    IloSOS1 SOS1(IloNumVar[] vars,
                 double[] weights)
        throws IloException;

    /** 
     * Creates an SOS1 constraint.
     * @param vars Array of IloNumVar of the SOS1 constraint.
     * @param weights array of <code>vars</code>-sized array of weights.
     * @param start Starting index for the first variable.
     * @param num The number of variables.
     * @return An SOS1 constraint.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS1 SOS1(IloNumVar[] vars,
                 double[] weights,
                 int start,
                 int num)
        throws IloException;
     
    /** 
     * Creates an SOS1 constraint.
     * @param vars    Arrow of IloNumVar of the SOS1 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param name    Name of the SOS1 constraint.
     * @return An SOS1 constraint.
     * @throws IloException
     */
    IloSOS1  SOS1(IloNumVar[] vars,
                  double[] weights,
                  String name)
        throws IloException;

    /** 
     * Creates an SOS1 constraint.
     * @param vars    Array of IloNumVar of the SOS1 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @param start   Starting index for the first variable.
     * @param num     The number of variables.
     * @param name    The name of the SOS1 constraint.
     * @return An SOS1 constraint.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS1 SOS1(IloNumVar[] vars,
                 double[] weights,
                 int start,
                 int num,
                 String name)
        throws IloException;

    /** 
     * Creates an SOS2 constraint without adding it to the model.
     * @param vars Array of IloNumVar of the SOS2 constraint.
     * @param weights Array of <code>vars</code>-sized array of weights.
     * @return An SOS2 constraint.
     * @throws IloException
     */
    IloSOS2 SOS2(IloNumVar[] vars,
                 double[] weights)
        throws IloException;

    /** 
     * Creates an SOS2 constraint.
     * @param vars Array of IloNumVar the SOS2 constraint.
     * @param weights Array (sized as <code>vars</code>) of weights.
     * @param start Starting index for the first variable.
     * @param num The number of variables.
     * @return An SOS2 constraint.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS2 SOS2(IloNumVar[] vars,
                 double[] weights,
                 int start, int num)
        throws IloException;

    /** 
     * Creates an SOS2 constraint.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array (sized as <code>vars</code>) of weights.
     * @param name    The name of the SOS2 constraint.
     * @return An SOS2 constraint.
     * @throws IloException
     */
    IloSOS2 SOS2(IloNumVar[] vars,
                 double[] weights,
                 String name)
        throws IloException;

    /** 
     * Creates an SOS2 constraint.
     * @param vars    Array of IloNumVar of the SOS2 constraint.
     * @param weights Array (sized as <code>vars</code>) of weights.
     * @param start   Starting index for the first variable.
     * @param num     The number of variables.
     * @param name    The name of the SOS2 constraint.
     * @return An SOS2 constraint.
     * @throws IloException
     *      Thrown when the set of variables  <code>vars[start..start+num-1]</code>
     *      contains variables which cannot be added.
     */
    IloSOS2 SOS2(IloNumVar[] vars,
                 double[] weights,
                 int start,
                 int num,
                 String name)
        throws IloException;

    /** 
     * Construct a column.
     * @param rng   The range on which the column is created.
     * @param value the value of the element to be added.
     * @return A column initialized with the term <code>value</code>*<code>rng</code>.
     * @throws IloException Thrown when <code>rng</code> is associated with a closed modeler.
     */
    IloColumn column(IloRange rng, double value) 
        throws IloException;

    /** 
     * Construct an array of columns.
     * @param rng    The range on which the columns are created.
     * @param values The array of values to be added.
     * @return An array of columns initialized with terms
     *  <code>values</code>[i]*<code>rng</code>, i = 0..<code>values</code>.length.
     * @throws IloException Thrown when <code>rng</code> is associated with a closed modeler.
     */

    IloColumnArray columnArray(IloRange rng,
                               double[] values) 
        throws IloException;
    /**
     * Same as the two-argument form but uses only values[start..start+num-1]; the bounds must lie inside
     * values.
     */
    IloColumnArray columnArray(IloRange rng,
                               double[] values,
                               int start, int num) 
        throws IloException;

    /** 
     * Construct a column.
     * @param obj   The optimization objective on which the column is created.
     * @param value The value of the element to be added.  
     * @return A column initialized with the term <code>value</code>*<code>obj</code>.
     * @throws IloException Thrown when <code>obj</code> is associated with a closed modeler.
     */
    IloColumn column(IloObjective obj,
                     double value) 
        throws IloException;

    /** 
     * Construct an array of columns.
     * @param obj    The optimization objective on which the columns are created.
     * @param values The array of values to be added.  
     * @return An array of columns initialized with terms <code>values</code>[i]*<code>obj</code>,
     * where i = 0..<code>values</code>.length.
     * @throws IloException Thrown when <code>obj</code> is associated with a closed modeler.
     */
    IloColumnArray columnArray(IloObjective obj,
                               double[] values) 
        throws IloException;
    /**
     * Same as the two-argument objective form but uses only values[start..start+num-1].
     */
    IloColumnArray columnArray(IloObjective obj,
                               double[] values,
                               int start, int num) 
        throws IloException;

    /** 
     * Construct an empty column associated with the low-level matrix <code>matrix</code>.
     * @param matrix The matrix on which the column is created.
     * @return A column associated with matrix <code>matrix</code>.
     * @throws IloException Thrown when <code>matrix</code> is associated with a closed modeler.
     */
    IloColumn column(IloLPMatrix matrix) 
        throws IloException;

    /**
     * Construct a column filling in associated entries in low-level 
     * <code>matrix</code>.
     * @param matrix   The matrix on which the column will be added.
     * @param indexes An indexed array of table of contents of the column.
     * @param values  The values to use in the column. 
     * @throws IloException Thrown when <i>matrix</i> is associated with a closed modeler.
     */
    IloColumn column(IloLPMatrix matrix,
                     int[] indexes,
                     double[] values) 
        throws IloException;

    /**
     * Same as the three-argument form but uses only the num entries from start of indexes and
     * values; both arrays are read at the same positions.
     */
    IloColumn column(IloLPMatrix matrix,
                     int[] indexes,
                     double[] values,
                     int start,
                     int num) 
        throws IloException;

    /**
     * Constructs an array of columns filling associated entries in a set of table of contents.
     * @param matrix     The low-level matrix on which the columns will be added.
     * @param arraySize The number of columns to create.
     * @param indexes   A set of table of contents.
     * @param values    The values to use in the columns.
     * @return An array of columns filling in associated entries in table of contents.
     * @throws IloException Thrown when <i>matrix</i> is associated with a closed modeler.
     */
    IloColumnArray columnArray(IloLPMatrix matrix,
                               int arraySize,
                               int[][] indexes,
                               double[][] values) 
        throws IloException;

    /**
     * Constructs an empty column array  bound to a matrix.
     * @param matrix   The low-level matrix of the column array.
     * @param count The size of the empty column array.
     * @return An empty column array bound to matrix <code>matrix</code>.
     * @throws IloException Thrown when <i>matrix</i> is associated with a closed modeler.
     */
    IloColumnArray columnArray(IloLPMatrix matrix, int count)
        throws IloException;

    /* These methods can be added to objectives/constraints. */
    void addToExpr(IloObjective obj, IloNumExpr expr)
        throws IloException;
    /** 
     * Sets the objective function.
     * @param objective Objective function.
     * @param coef      Value of the coefficient for the IloNumVar <code>x</code>.
     * @param x         Variable.
     * @throws IloException  Cannot get the model.
     */
    void setLinearCoef(IloObjective objective, double coef, IloNumVar x)
        throws IloException;
    /**
     * Same as the form above; only the order of the coef and x arguments differs.
     */
    void setLinearCoef(IloObjective objective, IloNumVar x, double coef)
        throws IloException;
    /**
     * Sets the coefficients of the objective function.
     * @param obj       Objective.
     * @param coefs     Array of coefficients for the array of variables.
     * @param vars      Array of variables.
     * @throws IloException  Cannot get the model.
     */
    void setLinearCoefs(IloObjective obj, double[] coefs, IloNumVar[] vars)
        throws IloException;
    /**
     * Argument-order twin of setLinearCoefs(obj, coefs, vars); coefs[i] goes to vars[i].
     */
    void setLinearCoefs(IloObjective obj, IloNumVar[] vars, double[] coefs)
        throws IloException;
    /**
     * Sets coefficients only for positions start..start+num-1 of the paired arrays.
     */
    void setLinearCoefs(IloObjective obj, double[] coefs, IloNumVar[] vars,
                        int start, int num)
        throws IloException;
    /**
     * Argument-order twin of the form above, with the same start and num rule.
     */
    void setLinearCoefs(IloObjective obj, IloNumVar[] vars, double[] coefs,
                        int start, int num)
        throws IloException;
    /**
     * Method used to add an expression to this range.
     * @param range The range for which the coefficient is to be set.
     * @param ext   The expression to be added.
     * @throws IloException  Cannot get the model.
     */
    void addToExpr(IloRange range, IloNumExpr ext)
        throws IloException;
    /**
     * Sets the coefficient of var in the expression of range.
     */
    void setLinearCoef(IloRange range, double coef, IloNumVar var) 
        throws IloException;
    /**
     * Same as the form above; only the order of the coef and var arguments differs.
     */
    void setLinearCoef(IloRange range, IloNumVar var, double coef) 
        throws IloException;
    /**
     * Pairs coefs[i] with vars[i]; both arrays must cover the same positions.
     */
    void setLinearCoefs(IloRange rng, double[] coefs, IloNumVar[] vars)
        throws IloException;
    /**
     * Argument-order twin of the form above.
     */
    void setLinearCoefs(IloRange rng, IloNumVar[] vars, double[] coefs)
        throws IloException;
    /**
     * Sets coefficients only for positions start..start+num-1 of the paired arrays.
     */
    void setLinearCoefs(IloRange rng, double[] coefs, IloNumVar[] vars,
                        int start, int num)
        throws IloException;
    /**
     * Argument-order twin of the form above, with the same start and num rule.
     */
    void setLinearCoefs(IloRange rng, IloNumVar[] vars, double[] coefs,
                        int start, int num)
        throws IloException;
    /**
     * Sets the coefficient of the product x*y in the objective.
     */
    void setQuadCoef(IloObjective obj, double coef, IloNumVar x, IloNumVar y)
        throws IloException;
    /**
     * Same as the form above; only the order of the arguments differs.
     */
    void setQuadCoef(IloObjective obj, IloNumVar x, IloNumVar y, double coef)
        throws IloException;
}
