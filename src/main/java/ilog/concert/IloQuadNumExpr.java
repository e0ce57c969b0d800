/*
 * Declares a numeric expression whose addTerm takes a double coefficient and two IloNumVar.
 * addTerms takes three arrays, optionally sliced by start and num, and quadIterator walks the
 * stored terms.
 */
package ilog.concert;

public interface IloQuadNumExpr extends IloNumExpr {
   void add(IloQuadNumExpr expr) throws IloException;

   void addTerm(double coef, IloNumVar x, IloNumVar y) throws IloException;

   void addTerms(double[] coefs, IloNumVar[] xs, IloNumVar[] ys) throws IloException;

   void addTerms(double[] coefs, IloNumVar[] xs, IloNumVar[] ys, int start, int num) throws IloException;

   void clear() throws IloException;

   IloQuadNumExprIterator quadIterator() throws IloException;

   void remove(IloNumVar x) throws IloException;

   void remove(IloNumVar[] vars) throws IloException;

   void remove(IloNumVar[] vars, int start, int num) throws IloException;
}
