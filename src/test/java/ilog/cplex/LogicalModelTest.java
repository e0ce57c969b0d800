package ilog.cplex;

import static org.junit.jupiter.api.Assertions.*;

import ilog.concert.*;
import org.junit.jupiter.api.Test;

class LogicalModelTest {
   @Test
   void lpStart() throws Exception {
      IloCplex cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 40, "x");
      IloNumVar y = cplex.numVar(0, Double.MAX_VALUE, "y");
      cplex.addMaximize(cplex.sum(cplex.prod(1, x), cplex.prod(2, y)));
      IloRange c1 = cplex.addLe(cplex.sum(x, y), 50, "c1");
      IloRange c2 = cplex.addLe(cplex.diff(y, x), 10, "c2");
      cplex.solve();
      System.out.println("iter " + cplex.getNiterations());
      cplex.setStart(new double[] {20, 30}, null, new IloNumVar[] {x, y}, null, null, null);
      cplex.solve();
      System.out.println("iter with start " + cplex.getNiterations());
      cplex.setStart(new double[] {20, 0}, null, new IloNumVar[] {x, y}, null, null, null);
      cplex.solve();
      System.out.println("iter with start2 " + cplex.getNiterations());
      cplex.end();
   }
   @Test
   void iteratorRemove() throws Exception {
      IloCplex cplex = new IloCplex();
      IloNumVar x = cplex.numVar(0, 10, "x");
      IloOr or = cplex.or(new IloConstraint[] {cplex.ge(x, 6), cplex.le(x, 1), cplex.eq(x, 3)});
      java.util.Iterator it = or.iterator(); it.next(); it.remove();
      IloCplex other = new IloCplex();
      IloCopyManager cm = new IloCopyManager(other);
      IloOr copy = (IloOr) cm.getCopy(or);
      int k = 0; for (java.util.Iterator i = copy.iterator(); i.hasNext(); i.next()) k++;
      System.out.println("copy members " + k);
      java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
      try (java.io.ObjectOutputStream oo = new java.io.ObjectOutputStream(bo)) { oo.writeObject(or); }
      IloOr back = (IloOr) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bo.toByteArray())).readObject();
      k = 0; for (java.util.Iterator i = back.iterator(); i.hasNext(); i.next()) k++;
      System.out.println("back members " + k);
      cplex.add(or);
      cplex.addMinimize(x);
      System.out.println(cplex.solve() + " x " + cplex.getValue(x));
   }
   @Test
   void scan() throws Exception {
      IloCplex cplex = new IloCplex();
      IloNumVar x = cplex.numVar(-5, 5, "x");
      IloNumVar y = cplex.numVar(-5, 5, "y");
      IloIntVar b = cplex.boolVar("b");
      cplex.add(cplex.or(cplex.ge(x, 1), cplex.le(y, 0)));
      cplex.add(cplex.ifThen(cplex.ge(x, 2), cplex.le(y, 1)));
      cplex.add(cplex.not(cplex.ge(x, 4)));
      cplex.addLe(cplex.max(x, y), 3);
      cplex.addLe(cplex.abs(y), 3);
      cplex.addGe(cplex.min(x, y), -3);
      cplex.addLe(cplex.piecewiseLinear(x, new double[] {0}, new double[] {-1, 2}, 0, 0), 4);
      cplex.addLe(cplex.sum(b, x), 4);
      cplex.add(cplex.and(cplex.ge(x, -2), cplex.le(x, 3)));
      cplex.addMinimize(x);
      cplex.solve();
      System.out.println("scan ngc " + cplex.getNGCs(6) + cplex.getNGCs(7) + cplex.getNGCs(8) + cplex.getNGCs(9));
      cplex.clearModel();
      System.out.println("scan after ngc " + cplex.getNGCs(6) + cplex.getNGCs(7) + cplex.getNGCs(8) + cplex.getNGCs(9));
   }
   @Test
   void clearModel() throws Exception {
      IloCplex cplex = new IloCplex();
      IloNumVar x = cplex.numVar(-5, 5, "x");
      IloNumVar y = cplex.numVar(-5, 5, "y");
      cplex.addMinimize(cplex.sum(new IloNumExpr[] {cplex.abs(x), cplex.max(x, y), cplex.min(x, y), cplex.piecewiseLinear(y, new double[] {0}, new double[] {-1, 2}, 0, 0)}));
      cplex.solve();
      System.out.println("ngc " + cplex.getNGCs(7) + cplex.getNGCs(8) + cplex.getNGCs(9));
      cplex.clearModel();
      System.out.println("ngc " + cplex.getNGCs(7) + cplex.getNGCs(8) + cplex.getNGCs(9));
      x = cplex.numVar(-5, 5, "x");
      IloNumExpr a = cplex.abs(cplex.sum(x, 2));
      cplex.addMinimize(a);
      System.out.println(cplex.solve() + " x " + cplex.getValue(x) + " ngc " + cplex.getNGCs(7));
      cplex.delete(a);
   }
}
