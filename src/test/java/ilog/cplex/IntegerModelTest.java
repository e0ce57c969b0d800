package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class IntegerModelTest {
   @Test
   void solvesAnIntegerModelAndReadsItsResults() throws Exception {
      IloCplex cplex = new IloCplex();
      try {
         IloIntVar x = cplex.intVar(0, 10, "x");
         IloIntVar y = cplex.intVar(0, 10, "y");
         IloIntVar b = cplex.boolVar("b");
         cplex.addMaximize(cplex.sum(cplex.prod(5, x), cplex.prod(4, y), cplex.prod(-1, b)));
         IloRange c1 = cplex.addLe(cplex.sum(cplex.prod(6, x), cplex.prod(4, y)), 24, "c1");
         cplex.addLe(cplex.sum(cplex.prod(1, x), cplex.prod(2, y)), 6, "c2");
         assertTrue(cplex.solve());
         System.out.println(cplex.getStatus() + " " + cplex.getObjValue() + " " + cplex.getValue(x) + " " + cplex.getValue(y)
            + " best " + cplex.getBestObjValue() + " gap " + cplex.getMIPRelativeGap() + " cutoff " + cplex.getCutoff()
            + " nodes " + cplex.getNnodes() + " left " + cplex.getNnodesLeft() + " inc " + cplex.getIncumbentNode()
            + " nint " + cplex.getNintVars() + " nbin " + cplex.getNbinVars());
         assertTrue(cplex.solveFixed());
         System.out.println(cplex.getStatus() + " " + cplex.getObjValue() + " dual " + cplex.getDual(c1));
      } finally {
         cplex.end();
      }
   }
}
