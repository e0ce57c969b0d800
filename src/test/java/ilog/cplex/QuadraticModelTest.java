package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class QuadraticModelTest {
   @Test
   void explore() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(0, 10, "x");
         IloNumVar y = cplex.numVar(0, 10, "y");
         // min (x-1)^2 + (y-2)^2 = x^2 + y^2 - 2x - 4y + 5, s.t. x + y <= 2
         IloLQNumExpr o = cplex.lqNumExpr();
         o.addTerm(1, x, x); o.addTerm(1, y, y); o.addTerm(-2, x); o.addTerm(-4, y); o.setConstant(5);
         IloObjective obj = cplex.addMinimize(o);
         IloRange c = cplex.addLe(cplex.sum(x, y), 2, "c");
         System.out.println(cplex.solve() + " " + cplex.getStatus() + " obj " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y) + " dual " + cplex.getDual(c) + " isQO " + cplex.isQO());
         cplex.setQuadCoef(obj, x, y, 1);
         System.out.println(cplex.solve() + " " + cplex.getStatus() + " obj " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y));
         // quadratic constraint x^2 + y^2 <= 1
         IloRange q = cplex.addLe(cplex.sum(cplex.square(x), cplex.prod(y, y)), 1, "q");
         System.out.println(cplex.solve() + " " + cplex.getStatus() + " obj " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y)
            + " isQC " + cplex.isQC() + " nqc " + cplex.getNQCs() + " slack " + cplex.getSlack(q) + " expr " + q.getExpr() + " ub " + q.getUB());
         System.out.println(" infeas " + cplex.getInfeasibility(q));
         System.out.println(" dslack " + cplex.getQCDSlack(q));
      } finally {
         cplex.end();
      }
   }
   @Test
   void indef() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloNumVar x = cplex.numVar(-1, 1, "x");
         IloNumVar y = cplex.numVar(-1, 1, "y");
         cplex.addMinimize(cplex.diff(cplex.prod(x, x), cplex.prod(y, y)));
         System.out.println(cplex.solve() + " " + cplex.getStatus());
      } catch (Exception e) { System.out.println("solve: " + e); }
      try {
         IloNumVar[] v = new IloNumVar[2]; double[] d = new double[2];
         cplex.qpIndefCertificate(v, d);
         System.out.println(v[0] + " " + d[0] + " " + d[1]);
      } finally {
         cplex.end();
      }
   }
}
