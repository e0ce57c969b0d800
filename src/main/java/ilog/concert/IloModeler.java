/*
 * Declares the builder methods for a model: numeric, integer and boolean variables, numeric and
 * integer expressions, constraints and objectives built from those expressions, and logical
 * combinations of constraints. It extends IloModel, and every method declares IloException, so
 * each call site must catch or propagate that checked exception. The types chain forward.
 * Variables from the first group feed the expression builders. Their IloNumExpr or IloIntExpr
 * results feed the eq, le, ge, range and objective methods. The IloConstraint results from those
 * can then be passed to and, or, ifThen and not.
 */
package ilog.concert;

public interface IloModeler extends IloModel {
   /**
    * The numVar overloads differ only in whether an IloNumVarType and a name are given. The same
    * pair of double bounds is passed in every case, and the forms without a type appear further
    * down.
    */
   IloNumVar numVar(double lb, double ub, IloNumVarType type, String name) throws IloException;

   IloNumVar numVar(double lb, double ub, IloNumVarType type) throws IloException;

   /**
    * numVarArray takes the element count n first. These two overloads pass a single lb, ub and
    * type, while the next two pass arrays of bounds and of types alongside n.
    */
   IloNumVar[] numVarArray(int n, double lb, double ub, IloNumVarType type) throws IloException;

   IloNumVar[] numVarArray(int n, double lb, double ub, IloNumVarType type, String[] names) throws IloException;

   IloNumVar[] numVarArray(int n, double[] lb, double[] ub, IloNumVarType[] types, String[] names) throws IloException;

   IloNumVar[] numVarArray(int n, double[] lb, double[] ub, IloNumVarType[] types) throws IloException;

   IloNumVar numVar(double lb, double ub, String name) throws IloException;

   IloNumVar numVar(double lb, double ub) throws IloException;

   /**
    * These array overloads mirror the typed ones above without the IloNumVarType argument. They
    * come in both the single-bound and the bound-array shapes, each with and without a names
    * array.
    */
   IloNumVar[] numVarArray(int n, double lb, double ub) throws IloException;

   IloNumVar[] numVarArray(int n, double lb, double ub, String[] names) throws IloException;

   IloNumVar[] numVarArray(int n, double[] lb, double[] ub, String[] names) throws IloException;

   IloNumVar[] numVarArray(int n, double[] lb, double[] ub) throws IloException;

   /**
    * Integer variables take int bounds and return IloIntVar rather than IloNumVar. A double bound
    * will not compile against these overloads, because Java never narrows double to int
    * implicitly.
    */
   IloIntVar intVar(int min, int max, String name) throws IloException;

   IloIntVar intVar(int min, int max) throws IloException;

   IloIntVar[] intVarArray(int n, int min, int max) throws IloException;

   IloIntVar[] intVarArray(int n, int min, int max, String[] names) throws IloException;

   IloIntVar[] intVarArray(int n, int[] min, int[] max) throws IloException;

   IloIntVar[] intVarArray(int n, int[] min, int[] max, String[] names) throws IloException;

   /**
    * boolVar and boolVarArray take no bounds at all but still return IloIntVar, the same type the
    * intVar overloads return.
    */
   IloIntVar boolVar(String name) throws IloException;

   IloIntVar boolVar() throws IloException;

   IloIntVar[] boolVarArray(int n) throws IloException;

   IloIntVar[] boolVarArray(int n, String[] names) throws IloException;

   /**
    * linearNumExpr has a no-argument form and one taking a double. Both return IloLinearNumExpr,
    * the same type the coefficient-and-variable scalProd overloads below return.
    */
   IloLinearNumExpr linearNumExpr() throws IloException;

   IloLinearNumExpr linearNumExpr(double value) throws IloException;

   /**
    * scalProd returns IloLinearNumExpr whenever one argument is an array of numbers, in either
    * argument order and for double or int arrays. It returns only IloNumExpr when both arguments
    * are variable arrays, so code that needs the linear type must use a coefficient overload.
    */
   IloLinearNumExpr scalProd(IloNumVar[] vars, double[] values) throws IloException;

   /**
    * The start and num overloads add an offset and a count as two trailing ints. The
    * int-coefficient scalProd forms exist only without that range.
    */
   IloLinearNumExpr scalProd(IloNumVar[] vars, double[] values, int start, int num) throws IloException;

   IloLinearNumExpr scalProd(double[] values, IloNumVar[] vars) throws IloException;

   IloLinearNumExpr scalProd(double[] values, IloNumVar[] vars, int start, int num) throws IloException;

   IloLinearNumExpr scalProd(IloNumVar[] vars, int[] values) throws IloException;

   IloLinearNumExpr scalProd(int[] values, IloNumVar[] vars) throws IloException;

   IloNumExpr scalProd(IloNumVar[] vars1, IloNumVar[] vars2) throws IloException;

   IloNumExpr scalProd(IloNumVar[] vars1, IloNumVar[] vars2, int start, int num) throws IloException;

   IloNumExpr negative(IloNumExpr expr) throws IloException;

   /**
    * sum is overloaded for an expression with a double on either side, for two to eight
    * expressions as separate arguments, and for an array with or without a start and num range.
    * More than eight separate expressions must be gathered into an array.
    */
   IloNumExpr sum(IloNumExpr expr, double value) throws IloException;

   IloNumExpr sum(double value, IloNumExpr expr) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4, IloNumExpr e5) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4, IloNumExpr e5, IloNumExpr e6) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4, IloNumExpr e5, IloNumExpr e6, IloNumExpr e7) throws IloException;

   IloNumExpr sum(IloNumExpr e1, IloNumExpr e2, IloNumExpr e3, IloNumExpr e4, IloNumExpr e5, IloNumExpr e6, IloNumExpr e7, IloNumExpr e8) throws IloException;

   IloNumExpr sum(IloNumExpr[] exprs, int start, int num) throws IloException;

   IloNumExpr sum(IloNumExpr[] exprs) throws IloException;

   /**
    * diff keeps its operands in the written order, with a double allowed on either side. A call
    * such as diff(e, 3) with e statically an IloNumExpr binds here, with 3 widened to 3.0, because
    * the int overloads below require an IloIntExpr.
    */
   IloNumExpr diff(IloNumExpr expr, double value) throws IloException;

   IloNumExpr diff(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloNumExpr diff(double value, IloNumExpr expr) throws IloException;

   IloNumExpr prod(IloNumExpr expr, double value) throws IloException;

   IloNumExpr prod(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloNumExpr prod(double value, IloNumExpr expr) throws IloException;

   /**
    * The three-argument prod overloads take one double and two IloNumVar, with the double in any
    * of the three positions. All three return plain IloNumExpr rather than a linear type.
    */
   IloNumExpr prod(double value, IloNumVar x, IloNumVar y) throws IloException;

   IloNumExpr prod(IloNumVar x, double value, IloNumVar y) throws IloException;

   IloNumExpr prod(IloNumVar x, IloNumVar y, double value) throws IloException;

   IloNumExpr square(IloNumExpr expr) throws IloException;

   IloNumExpr constant(double value) throws IloException;

   IloNumExpr numExpr() throws IloException;

   /**
    * max and min each accept two expressions, an expression with a double on either side, or an
    * array. Neither has a start and num form.
    */
   IloNumExpr max(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloNumExpr max(double value, IloNumExpr expr) throws IloException;

   IloNumExpr max(IloNumExpr expr, double value) throws IloException;

   IloNumExpr max(IloNumExpr[] exprs) throws IloException;

   IloNumExpr min(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloNumExpr min(double value, IloNumExpr expr) throws IloException;

   IloNumExpr min(IloNumExpr expr, double value) throws IloException;

   IloNumExpr min(IloNumExpr[] exprs) throws IloException;

   /**
    * The integer section repeats the numeric builders with int values and IloIntExpr or IloIntVar
    * operands. The return types follow the same rule: IloLinearIntExpr when one scalProd argument
    * is an int array, and IloIntExpr when both are IloIntVar arrays.
    */
   IloLinearIntExpr linearIntExpr() throws IloException;

   IloLinearIntExpr linearIntExpr(int value) throws IloException;

   IloLinearIntExpr scalProd(int[] values, IloIntVar[] vars) throws IloException;

   IloLinearIntExpr scalProd(int[] values, IloIntVar[] vars, int start, int num) throws IloException;

   IloLinearIntExpr scalProd(IloIntVar[] vars, int[] values) throws IloException;

   IloLinearIntExpr scalProd(IloIntVar[] vars, int[] values, int start, int num) throws IloException;

   IloIntExpr scalProd(IloIntVar[] vars1, IloIntVar[] vars2) throws IloException;

   IloIntExpr scalProd(IloIntVar[] vars1, IloIntVar[] vars2, int start, int num) throws IloException;

   IloIntExpr negative(IloIntExpr expr) throws IloException;

   /**
    * These take an IloIntExpr and an int. With a double such as 2.0 none of them apply, because
    * Java never narrows double to int.
    */
   IloIntExpr sum(IloIntExpr expr, int value) throws IloException;

   IloIntExpr sum(int value, IloIntExpr expr) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4, IloIntExpr e5) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4, IloIntExpr e5, IloIntExpr e6) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4, IloIntExpr e5, IloIntExpr e6, IloIntExpr e7) throws IloException;

   IloIntExpr sum(IloIntExpr e1, IloIntExpr e2, IloIntExpr e3, IloIntExpr e4, IloIntExpr e5, IloIntExpr e6, IloIntExpr e7, IloIntExpr e8) throws IloException;

   IloIntExpr sum(IloIntExpr[] exprs, int start, int num) throws IloException;

   IloIntExpr sum(IloIntExpr[] exprs) throws IloException;

   IloIntExpr diff(IloIntExpr expr, int value) throws IloException;

   IloIntExpr diff(IloIntExpr e1, IloIntExpr e2) throws IloException;

   IloIntExpr diff(int value, IloIntExpr expr) throws IloException;

   IloIntExpr prod(IloIntExpr expr, int value) throws IloException;

   IloIntExpr prod(IloIntExpr e1, IloIntExpr e2) throws IloException;

   IloIntExpr prod(int value, IloIntExpr expr) throws IloException;

   IloIntExpr square(IloIntExpr expr) throws IloException;

   IloIntExpr constant(int value) throws IloException;

   IloIntExpr intExpr() throws IloException;

   IloIntExpr max(IloIntExpr e1, IloIntExpr e2) throws IloException;

   IloIntExpr max(int value, IloIntExpr expr) throws IloException;

   IloIntExpr max(IloIntExpr expr, int value) throws IloException;

   IloIntExpr max(IloIntExpr[] exprs) throws IloException;

   IloIntExpr min(IloIntExpr e1, IloIntExpr e2) throws IloException;

   IloIntExpr min(int value, IloIntExpr expr) throws IloException;

   IloIntExpr min(IloIntExpr expr, int value) throws IloException;

   IloIntExpr min(IloIntExpr[] exprs) throws IloException;

   /**
    * Within this interface, abs is declared only for IloIntExpr; there is no IloNumExpr overload.
    */
   IloIntExpr abs(IloIntExpr expr) throws IloException;

   /**
    * Comparing two expressions returns IloConstraint, while comparing an expression with a double
    * returns the narrower IloRange, which exposes getLB, getUB and getExpr. eq, le and ge all
    * follow this split, and each form has a variant with a trailing name.
    */
   IloConstraint eq(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint eq(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   IloRange eq(IloNumExpr expr, double value) throws IloException;

   IloRange eq(IloNumExpr expr, double value, String name) throws IloException;

   IloRange eq(double value, IloNumExpr expr) throws IloException;

   IloRange eq(double value, IloNumExpr expr, String name) throws IloException;

   IloRange le(IloNumExpr expr, double value) throws IloException;

   IloRange le(IloNumExpr expr, double value, String name) throws IloException;

   IloConstraint le(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint le(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   /**
    * The double-first overloads take the constant on the left. le(5.0, x) and le(x, 5.0) are
    * therefore distinct calls, with the operands in opposite positions.
    */
   IloRange le(double value, IloNumExpr expr) throws IloException;

   IloRange le(double value, IloNumExpr expr, String name) throws IloException;

   IloRange ge(IloNumExpr expr, double value) throws IloException;

   IloRange ge(IloNumExpr expr, double value, String name) throws IloException;

   IloConstraint ge(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint ge(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   IloRange ge(double value, IloNumExpr expr) throws IloException;

   IloRange ge(double value, IloNumExpr expr, String name) throws IloException;

   /**
    * range takes the lower bound, the expression and the upper bound in that order, and returns
    * IloRange.
    */
   IloRange range(double lb, IloNumExpr expr, double ub) throws IloException;

   IloRange range(double lb, IloNumExpr expr, double ub, String name) throws IloException;

   /**
    * The add-prefixed methods repeat the eq, le, ge and range signatures with identical parameter
    * lists and return types. Switching between the two families needs no change to the arguments
    * or to the type of the variable receiving the result.
    */
   IloRange addEq(IloNumExpr expr, double value) throws IloException;

   IloRange addEq(IloNumExpr expr, double value, String name) throws IloException;

   IloConstraint addEq(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint addEq(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   IloRange addEq(double value, IloNumExpr expr) throws IloException;

   IloRange addEq(double value, IloNumExpr expr, String name) throws IloException;

   IloRange addLe(IloNumExpr expr, double value) throws IloException;

   IloRange addLe(IloNumExpr expr, double value, String name) throws IloException;

   IloConstraint addLe(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint addLe(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   IloRange addLe(double value, IloNumExpr expr) throws IloException;

   IloRange addLe(double value, IloNumExpr expr, String name) throws IloException;

   IloRange addGe(IloNumExpr expr, double value) throws IloException;

   IloRange addGe(IloNumExpr expr, double value, String name) throws IloException;

   IloConstraint addGe(IloNumExpr e1, IloNumExpr e2) throws IloException;

   IloConstraint addGe(IloNumExpr e1, IloNumExpr e2, String name) throws IloException;

   IloRange addGe(double value, IloNumExpr expr) throws IloException;

   IloRange addGe(double value, IloNumExpr expr, String name) throws IloException;

   IloRange addRange(double lb, IloNumExpr expr, double ub) throws IloException;

   IloRange addRange(double lb, IloNumExpr expr, double ub, String name) throws IloException;

   /**
    * Objectives come from maximize, from minimize, or from objective with an explicit
    * IloObjectiveSense such as IloObjectiveSense.Maximize. Each returns IloObjective and has a
    * variant that takes a name.
    */
   IloObjective maximize(IloNumExpr expr) throws IloException;

   IloObjective maximize(IloNumExpr expr, String name) throws IloException;

   IloObjective minimize(IloNumExpr expr) throws IloException;

   IloObjective minimize(IloNumExpr expr, String name) throws IloException;

   IloObjective objective(IloObjectiveSense sense, IloNumExpr expr) throws IloException;

   IloObjective objective(IloObjectiveSense sense, IloNumExpr expr, String name) throws IloException;

   /**
    * addMaximize, addMinimize and addObjective mirror the objective builders above, with the same
    * parameters and the same IloObjective return type.
    */
   IloObjective addMaximize(IloNumExpr expr) throws IloException;

   IloObjective addMaximize(IloNumExpr expr, String name) throws IloException;

   IloObjective addMinimize(IloNumExpr expr) throws IloException;

   IloObjective addMinimize(IloNumExpr expr, String name) throws IloException;

   IloObjective addObjective(IloObjectiveSense sense, IloNumExpr expr) throws IloException;

   IloObjective addObjective(IloObjectiveSense sense, IloNumExpr expr, String name) throws IloException;

   /**
    * and and or share one overload shape: no arguments, a whole array, an array slice given by
    * start and num, or exactly two constraints, each optionally named. The IloOr they return
    * declares add and remove for changing its members afterwards.
    */
   IloAnd and() throws IloException;

   IloAnd and(IloConstraint[] constraints) throws IloException;

   IloAnd and(IloConstraint[] constraints, String name) throws IloException;

   IloAnd and(IloConstraint[] constraints, int start, int num) throws IloException;

   IloAnd and(IloConstraint[] constraints, int start, int num, String name) throws IloException;

   IloAnd and(IloConstraint first, IloConstraint second) throws IloException;

   IloAnd and(IloConstraint first, IloConstraint second, String name) throws IloException;

   IloOr or() throws IloException;

   IloOr or(IloConstraint[] constraints) throws IloException;

   IloOr or(IloConstraint[] constraints, String name) throws IloException;

   IloOr or(IloConstraint[] constraints, int start, int num) throws IloException;

   IloOr or(IloConstraint[] constraints, int start, int num, String name) throws IloException;

   IloOr or(IloConstraint first, IloConstraint second) throws IloException;

   IloOr or(IloConstraint first, IloConstraint second, String name) throws IloException;

   /**
    * ifThen takes the condition first and the conclusion second. ifThen and not both return
    * IloConstraint, so their results can be passed back into and, or, ifThen or not.
    */
   IloConstraint ifThen(IloConstraint condition, IloConstraint conclusion) throws IloException;

   IloConstraint ifThen(IloConstraint condition, IloConstraint conclusion, String name) throws IloException;

   IloConstraint not(IloConstraint constraint) throws IloException;

   IloConstraint not(IloConstraint constraint, String name) throws IloException;
}
