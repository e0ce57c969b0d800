/*
 * Implements reference counting for variables that stand for installed structures. Each
 * userInstall adds a reference, and only the first one calls installVar. Each userUninstall drops
 * one, and only the last calls uninstallVar and deletes the column. _duringInstall makes calls
 * that arrive during install or uninstall return without changing the count. Subclasses supply
 * installVar, uninstallVar and removeVarsFromSubVar. The defaults throw.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class CpxSubVar extends CpxNumVar {

  private static final long serialVersionUID = 20010000L;

  /**
   * True only while installVar or uninstallVar is running.
   */
  private boolean _duringInstall = false;
  private int _refCnt = 0;

  /**
   * Setting the count to 1 makes the next userUninstall the last reference, so teardown runs
   * however many references remain. A variable that was never installed skips it.
   */
  void end() throws IloException {
    if (_refCnt > 0) {
      _refCnt = 1;
      userUninstall(_cplexi.getModeler());
    }
    super.end();
  }

  protected CpxSubVar() throws IloException {
    super(0.0,0.0,IloNumVarType.Float, null);
  }

  protected CpxSubVar(double lb, double ub, IloNumVarType type, String name)
                      throws IloException {
    super(lb, ub, type, name);
  }

  void incrementRefCnt() {
    _refCnt++;
  }

  void incrementRefCnt(int incr) {
    _refCnt += incr;
  }

  /**
   * Example: two userInstall calls raise the count to 2 but call installVar once. Two later
   * userUninstall calls call uninstallVar only on the second.
   */
  public void userInstall(IloCplexModeler modeler) throws IloException {
  if(_duringInstall == false) {     //Ignore calls made while installing the variable
    _refCnt++;

    if(_duringInstall == false) {
      if (_refCnt == 1) {           //First reference: the refCnt was 0 before
                                    //the incrementation
         modeler.getCplexI()._registerAdd++;
         
         // The flag and _registerAdd are raised around installVar. Both are lowered in finally, so
         // a failed install does not leave them set.
         _duringInstall=true;
         try {
              installVar(modeler);
            }
         finally {
                  modeler.getCplexI()._registerAdd--;
         
                  _duringInstall=false;
                 }
      }
    } 
  }
}


  void installVar(IloCplexModeler modeler) throws IloException {
    throw new IloCplex.UnknownObjectException(this);
  }

  /**
   * On the last reference, uninstallVar runs first. Then any column still attached is deleted and
   * _varIndex is cleared, so a later teardown does not delete it twice.
   */
  public void userUninstall(IloCplexModeler modeler) throws IloException {
  if(_duringInstall == false) {   //Ignore calls made while uninstalling the variable
     _refCnt--;

     if(_duringInstall == false) {
        if(_refCnt == 0) {         //Last reference: the refCnt was 1 before
                                   //the decrementation
          modeler.getCplexI()._registerAdd++;

          _duringInstall=true;
          try {
               uninstallVar(modeler);
               if (_varIndex != null) {
                    getCplexI().delColumn(_varIndex);
                    _varIndex = null;
                  }
           }

          finally {
                   modeler.getCplexI()._registerAdd--;

                   _duringInstall=false;
                  } 

        }
     }
  }
}

  void uninstallVar(IloCplexModeler modeler) throws IloException {
      throw new IloCplex.UnknownObjectException(this);
  }

  void removeVars(CplexIndex index) throws IloException {
      removeVarsFromSubVar(index);
  }

  void removeVarsFromSubVar(CplexIndex index) throws IloException {
      throw new UnsupportedOperationException("CpxSubVar.removeVarsFromSubVar not implemented");
  }

  /**
   * Each element is rewritten in place. Linear expressions drop the variable, and a variable whose
   * index equals the given one becomes the constant 0. Any remaining CpxSubVar is searched
   * recursively. Constants are left as they are, and any other expression type throws.
   */
  void removeVarsFromSubExpr(CpxNumExpr[] expr, CplexIndex index)
                             throws IloException {
  for(int i = 0; i < expr.length; i++)
    if(expr[i] instanceof CpxLinearExpr)
      ((CpxLinearExpr)expr[i]).removeVars(index);
    else if(expr[i] instanceof CpxNumVar) {
      // Indices are compared by reference, not by value.
      if(((CpxNumVar)expr[i]).getVarIndex() == index) {
        expr[i] = new CpxConstExpr(0.0);
      }
      if (expr[i] instanceof CpxSubVar)
        ((CpxSubVar)expr[i]).removeVarsFromSubVar(index);
    }
    else if (expr[i] instanceof CpxConstExpr) {
    }

    else throw new IloException("removeVarsFromSubExpr"+
                                                " Not implemented");
  }

  /**
   * Writes the variable with a reference count of 0, so a deserialized copy starts with no
   * references. The live count is restored in finally.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    int oldRef = _refCnt;
    _refCnt = 0;
    try {
      out.defaultWriteObject();
    }
    finally {
      _refCnt = oldRef;
    }
  }
}
