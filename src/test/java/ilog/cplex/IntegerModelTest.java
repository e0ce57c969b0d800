package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class IntegerModelTest {
   IloCplex cplex;
   IloIntVar x, y, b;
   IloNumVar z;
   IloRange c1, c3;

   void build() throws Exception {
      cplex = new IloCplex();
      x = cplex.intVar(0, 10, "x");
      y = cplex.intVar(0, 10, "y");
      b = cplex.boolVar("b");
      z = cplex.numVar(0, 100, "z");
      cplex.addMaximize(cplex.sum(new IloNumExpr[] {cplex.prod(5, x), cplex.prod(4, y), cplex.prod(-1, b), cplex.prod(2, z)}));
      c1 = cplex.addLe(cplex.sum(cplex.prod(6, x), cplex.prod(4, y)), 24, "c1");
      cplex.addLe(cplex.sum(cplex.prod(1, x), cplex.prod(2, y)), 6, "c2");
      c3 = cplex.addLe(cplex.diff(z, y), 1, "c3");
   }
   void show(String t) throws Exception {
      System.out.println(t + ": " + cplex.getStatus() + " obj " + cplex.getObjValue() + " x " + cplex.getValue(x) + " y " + cplex.getValue(y) + " z " + cplex.getValue(z)
            + " best " + cplex.getBestObjValue() + " gap " + cplex.getMIPRelativeGap() + " cutoff " + cplex.getCutoff()
            + " nodes " + cplex.getNnodes() + " left " + cplex.getNnodesLeft() + " inc " + cplex.getIncumbentNode());
   }

   @Test
   void job5() throws Exception {
      build();
      System.out.println(cplex.solve());
      show("plain");
      System.out.println(" nint " + cplex.getNintVars() + " nbin " + cplex.getNbinVars());
      assertTrue(cplex.solveFixed());
      System.out.println(cplex.getStatus() + " " + cplex.getObjValue() + " dual " + cplex.getDual(c3) + " " + cplex.getDual(c1));
      cplex.end();
      build();
      cplex.setParam(IloCplex.LongParam.NodeLim, 0);
      System.out.println(cplex.solve() + " " + cplex.getStatus() + " " + cplex.getCplexStatus() + " best " + cplex.getBestObjValue() + " left " + cplex.getNnodesLeft());
      cplex.setParam(IloCplex.LongParam.NodeLim, 2);
      System.out.println(cplex.solve() + " " + cplex.getStatus() + " " + cplex.getCplexStatus());
      show("nodelim 2");
      cplex.setParam(IloCplex.LongParam.NodeLim, 9999999);
      cplex.setParam(IloCplex.DoubleParam.EpGap, 0.5);
      System.out.println(cplex.solve() + " " + cplex.getStatus() + " " + cplex.getCplexStatus());
      show("gap .5");
      cplex.end();
   }

   @Test
   void job6() throws Exception {
      build();
      int k = cplex.addMIPStart(new IloNumVar[] {x, y, z, b}, new double[] {3, 1, 2, 0}, IloCplex.MIPStartEffort.CheckFeas, "s1");
      System.out.println("k " + k + " n " + cplex.getNMIPStarts() + " name " + cplex.getMIPStartName(0) + " idx " + cplex.getMIPStartIndex("s1"));
      cplex.setParam(IloCplex.LongParam.IntSolLim, 1);
      System.out.println(cplex.solve());
      show("start sollim 1");
      cplex.setDirection(y, IloCplex.BranchDirection.Down);
      cplex.deleteMIPStarts(0);
      System.out.println(cplex.solve());
      show("down sollim 1");
      cplex.setDirection(y, IloCplex.BranchDirection.Up);
      System.out.println(cplex.solve());
      show("up sollim 1");
      cplex.end();
   }

   @Test
   void job7() throws Exception {
      build();
      cplex.addLazyConstraint(cplex.le(cplex.sum(x, y), 3));
      System.out.println(cplex.solve());
      show("lazy");
      cplex.clearLazyConstraints();
      System.out.println(cplex.solve());
      show("cleared");
      cplex.addUserCut(cplex.le(cplex.sum(x, y), 4));
      System.out.println(cplex.solve());
      show("usercut");
      cplex.end();
   }
}
