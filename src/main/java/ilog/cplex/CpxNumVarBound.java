/*
 * Represents the lower or upper bound of one variable as a model object, storing the variable and
 * a code: 1 for lower, 2 for upper. Its name is derived from the variable's name, and renaming the
 * bound renames the variable itself.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarBound;
import ilog.concert.IloNumVarBoundType;

class CpxNumVarBound extends CpxExtractable implements IloNumVarBound {   
   private static final long serialVersionUID = 20010000L;
   CpxNumVar _var;
   int       _type;

   CpxNumVarBound(IloNumVar var,IloNumVarBoundType t) {
     _var = (CpxNumVar)var;
     // type value -1 is the lower bound
     if (t.getTypeValue() == -1)
       _type = 1;
     else
       _type = 2;
   }

   CpxNumVarBound(IloNumVar var,int t) {
      _var = (CpxNumVar)var;
      _type = t;
   }

   public IloNumVar getVar() { return _var; }
   public final CpxNumVar getCpxVar()  { return _var; }
   public final int getCpxType() { return _type; }
   public IloNumVarBoundType getType() {
      if (_type == 1) return IloNumVarBoundType.Lower;
      else            return IloNumVarBoundType.Upper;
   }
   public String toString() { return getType().toString()+" bound of "+_var.toString(); }
   public String getName()  { return getType().toString()+" bound of "+_var.getName(); }
   public void   setName(String name) { _var.setName(name); }
   public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check { 
      // Always rethrows the check it receives.
      throw check;
   }
   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      // The copy points at the copied variable and keeps the same bound code.
      return new CpxNumVarBound((IloNumVar) manager.getCopy(_var),_type);
   }
}
