package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class LogicalModelTest {
   @Test
   void explore() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x");
         IloNumVar y = cplex.numVar(0, 10, "y");
         // either x >= 6 or y >= 6; minimize x + 2y -> x = 6
         cplex.add(cplex.or(cplex.ge(x, 6), cplex.ge(y, 6)));
         cplex.add(cplex.not(cplex.le(cplex.sum(x, y), 7)));  // x + y > 7
         cplex.add(cplex.ifThen(cplex.ge(x, 5), cplex.ge(y, 1)));
         cplex.addMinimize(cplex.sum(x, cplex.prod(2, y)));
         System.out.println(cplex.solve() + " " + cplex.getStatus() + " " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y));
         System.out.println("ngcs " + cplex.getNGCs(6)+" "+cplex.getNGCs(7)+" "+cplex.getNGCs(8)+" "+cplex.getNGCs(9));
      } finally {
         cplex.end();
      }
      cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(-10, 10, "x");
         IloNumVar y = cplex.numVar(-10, 10, "y");
         IloNumExpr m = cplex.max(x, y);
         IloNumExpr a = cplex.abs(cplex.diff(x, 3));
         IloNumExpr pw = cplex.piecewiseLinear(x, new double[] {0, 2}, new double[] {-1, 1, 3}, 0, 0);
         cplex.addLe(cplex.sum(x, y), 2);
         cplex.addMinimize(cplex.sum(a, cplex.prod(0.5, cplex.min(x, y)), pw));
         System.out.println(cplex.solve() + " " + cplex.getStatus() + " " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y)
           + " a " + cplex.getValue(a) + " m " + cplex.getValue(m) + " pw " + cplex.getValue(pw));
         System.out.println("ngcs " + cplex.getNGCs(6)+" "+cplex.getNGCs(7)+" "+cplex.getNGCs(8)+" "+cplex.getNGCs(9));
      } finally {
         cplex.end();
      }
   }
}
