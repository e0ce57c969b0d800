/*
 * Represents the negation of a constraint that is held as a variable, and turns it into a linear
 * range for extraction. Copying is refused: needCopy rethrows its check and makeCopy throws.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxNot extends CpxGC {
   private static final long serialVersionUID = 20010000L;
   CpxSubVar _base;
   public CpxNot(CplexI cplex,IloConstraint base,String name) throws IloException {
      super(name);
      _base = (CpxSubVar)base;
   }
   CpxRange makeRange(CplexI cplex) throws IloException {
      // Builds 1·base with a zero constant and bounds it by 0 on both sides, so the range holds
      // only when base equals zero.
      CpxLinearNumExpr e = new CpxLinearNumExpr(null,null,0,0,0.0);
      e.addTerm(_base,1.0);
      CpxRange g = new CpxRange(null,0.0,e,0.0,getName());
      g.setCplexI(getCplexI());
      // The range reuses this object's _varIndex instead of getting its own.
      g._varIndex = _varIndex;
      return g;
   }
   int getGCExtractedType() throws IloException { return 3; }
   void removeVars(CplexIndex idx) throws IloException {
      _base.removeVars(idx);
   }
   public String toString() {
      StringBuilder b = new StringBuilder();
      b.append("IloNot ");
      if (getName() != null)
         b.append(getName());
      b.append(" {");
      b.append(_base);
      b.append("}");
      return b.toString();
   }
   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of not not supported");
   }
   public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
      throw check;
   }
};
