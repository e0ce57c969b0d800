/*
 * Declares an integer expression whose addTerm takes an int coefficient and two IloIntVar.
 * addTerms takes three arrays, optionally sliced by start and num, and quadIterator walks the
 * stored terms.
 */
package ilog.concert;

public interface IloQuadIntExpr extends IloIntExpr {
   void add(IloQuadIntExpr expr) throws IloException;

   void addTerm(int coef, IloIntVar x, IloIntVar y) throws IloException;

   void addTerms(int[] coefs, IloIntVar[] xs, IloIntVar[] ys) throws IloException;

   void addTerms(int[] coefs, IloIntVar[] xs, IloIntVar[] ys, int start, int num) throws IloException;

   void clear() throws IloException;

   IloQuadIntExprIterator quadIterator() throws IloException;

   void remove(IloIntVar x) throws IloException;

   void remove(IloIntVar[] vars) throws IloException;

   void remove(IloIntVar[] vars, int start, int num) throws IloException;
}
