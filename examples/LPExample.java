import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

/**
 * Builds a small linear model, solves it and prints the status, the objective and the values.
 *
 *   maximize   x1 + 2 x2 + 3 x3
 *   subject to -x1 +  x2 + x3 <= 20
 *               x1 - 3 x2 + x3 <= 30
 *               x1 +  x2 + x3 <= 50
 *              0 <= x1 <= 40, 0 <= x2, 0 <= x3
 */
public class LPExample {
   public static void main(String[] args) throws IloException {
      // The finally block calls end on this object even when building or solving throws.
      IloCplex cplex = new IloCplex();
      try {
         // x1 gets the upper bound 40; Double.MAX_VALUE leaves x2 and x3 without an upper bound,
         // as the model above states.
         IloNumVar[] x = cplex.numVarArray(3, new double[] {0, 0, 0},
                                           new double[] {40, Double.MAX_VALUE, Double.MAX_VALUE},
                                           new String[] {"x1", "x2", "x3"});
         cplex.addMaximize(cplex.scalProd(x, new double[] {1, 2, 3}));
         // c1 is built as -x1 + (x2 + x3).
         cplex.addLe(cplex.sum(cplex.negative(x[0]), cplex.sum(x[1], x[2])), 20, "c1");
         IloLinearNumExpr c2 = cplex.linearNumExpr();
         c2.addTerm(1, x[0]);
         c2.addTerm(-3, x[1]);
         c2.addTerm(1, x[2]);
         cplex.addLe(c2, 30, "c2");
         cplex.addLe(cplex.sum(new IloNumVar[] {x[0], x[1], x[2]}), 50, "c3");
         // When solve returns false, only the status is printed and no values are read.
         if (cplex.solve()) {
            System.out.println("Status    = " + cplex.getStatus());
            System.out.println("Objective = " + cplex.getObjValue());
            double[] val = cplex.getValues(x);
            for (int j = 0; j < val.length; j++)
               System.out.println(x[j].getName() + " = " + val[j]);
         } else {
            System.out.println("No solution: " + cplex.getStatus());
         }
      } finally {
         cplex.end();
      }
   }
}
