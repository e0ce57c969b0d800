package ilog.cplex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import org.junit.jupiter.api.Test;

class LinearModelTest {
   @Test
   void solvesALinearModelAndReadsItsResults() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 40, "x");
         IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
         cplex.addMaximize(cplex.sum(cplex.prod(1, x), cplex.prod(2, y)));
         IloRange c1 = cplex.addLe(cplex.sum(x, y), 50, "c1");
         IloRange c2 = cplex.addLe(cplex.diff(y, x), 10, "c2");
         assertEquals(true, cplex.solve());
         assertEquals(IloCplex.Status.Optimal, cplex.getStatus());
         assertEquals(80.0, cplex.getObjValue(), 1e-6);
         assertEquals(20.0, cplex.getValue(x), 1e-6);
         assertEquals(30.0, cplex.getValue(y), 1e-6);
         assertEquals(1.5, cplex.getDual(c1), 1e-6);
         assertEquals(0.5, cplex.getDual(c2), 1e-6);
         assertEquals(0.0, cplex.getSlack(c1), 1e-6);
      } finally {
         cplex.end();
      }
   }
}
