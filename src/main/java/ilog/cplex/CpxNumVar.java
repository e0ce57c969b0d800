/*
 * Holds a modeling variable's bounds and type byte, plus a CplexIndex into the engine's columns
 * once it is extracted. Bound and name setters update the local field first and then push the
 * change to an attached engine; getMin and getMax round real bounds inward to integers. A
 * temporary type conversion can be overlaid through _conv without changing _type, and
 * setConversions applies or clears it for a batch of variables. Index access is synchronized; mark
 * installs a TmpIndex whose _orig is then read as the model index.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;

public class CpxNumVar extends CpxExtractable implements CpxNumExpr, IloNumVar, IloIntVar {
   private static final long serialVersionUID = 20010000L;
   double _lb;
   double _ub;
   /**
    * Type byte: 'C' or 'S' read as Float, 'I' or 'N' as Int, anything else as Bool.
    */
   byte   _type;
   /**
    * Null until the variable is extracted; transient, so a deserialized variable starts out
    * unextracted.
    */
   transient CplexIndex _varIndex;   // NOT SERIALIZED
   /**
    * Pending type conversion; when set, it overrides _type in getCpxType.
    */
   private IloNumVarType _conv;

   void end() throws IloException {
      // Only an extracted variable owns a column, and clearing the index makes a second end skip
      // the delete.
      if ( getCplexI() != null && _varIndex != null) {
         getCplexI().delColumn(_varIndex);
         _varIndex = null;
      }
      super.end();
   }

   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      return manager.getModeler().numVar(getLB(),getUB(),getType(),getName());
   }       
   void removeVars(CplexIndex idx) throws IloException { throw new UnsupportedOperationException("this should not happen"); }
   public Object accept(CpxExprVisitor visitor) throws ilog.concert.IloException { return visitor.visitNumVar(this); }
   public void setName(String s) {
      super.setName(s);
      if ( isInstalledExt() && _varIndex != null)
         getCplexI().setColName(_varIndex,s);
   }
   public double   getLB()   throws IloException { return _lb; }
   public int      getMin()  throws IloException { 
      // Smallest integer not below _lb: 2.3 gives (int)(3.3 - 1e-10) = 3, while 2.0 gives
      // (int)2.9999999999 = 2. Negative bounds rely on truncation toward zero, so -2.7 gives -2.
      if (_lb >= 0) 
         return (int)(_lb + 1.0 - 1e-10);
      else if (_lb > -Integer.MAX_VALUE)
         return (int)_lb;
      else
         return -Integer.MAX_VALUE;
   }
   public double   getUB()   throws IloException { return _ub; }
   public int      getMax()  throws IloException { 
      // Mirror of getMin, rounding down: -2.3 gives (int)(-3.3 + 1e-10) = -3, and 2.7 truncates to
      // 2.
      if (_ub < 0)
         return (int)(_ub - 1.0 + 1e-10);
      else if (_ub < Integer.MAX_VALUE)
         return (int)_ub;
      else
         return Integer.MAX_VALUE;
   }
   public IloNumVarType getType() throws IloException {
      if (_type == 'C' || _type == 'S')
         return IloNumVarType.Float;
      else if (_type == 'I' || _type == 'N')
         return IloNumVarType.Int;
      else // binary
         return IloNumVarType.Bool;
   }
   public void setLB(double d) throws IloException { 
      // Bounds at or below -Infinity are stored as exactly -Infinity.
      if (d <= -CplexI.Infinity) _lb = -CplexI.Infinity;
      else _lb = d;
      // The field is set first, so an attached engine receives the already clamped bound.
      if(getCplexI() != null)
         getCplexI().setLB(_varIndex,getCpxLB());
   }
   public void setMin(int i) throws IloException { 
      // Integer bounds at or below -Integer.MAX_VALUE mean unbounded, mirroring the floor getMin
      // reports.
      if (i <= -Integer.MAX_VALUE) setLB(-CplexI.Infinity);
      else setLB(i);
   }
   public void setUB(double d) throws IloException {
      if (d >= CplexI.Infinity) _ub = CplexI.Infinity;
      else _ub = d;
      if(getCplexI() != null)
         getCplexI().setUB(_varIndex,getCpxUB());
   }
   public void setMax(int i) throws IloException {
      if (i >= Integer.MAX_VALUE) setUB(CplexI.Infinity);
      else setUB(i);
   }
   public String toString() {
      if (getName() != null)
         return getName();
      StringBuilder b = new StringBuilder();
      b.append('[');
      if (_lb <= -CplexI.Infinity) b.append("-infinity");
      else if (_type == 'C') b.append(_lb);
      else b.append((long)_lb);
      b.append("..");
      if (_ub >= CplexI.Infinity) b.append("infinity");
      else if (_type == 'C') b.append(_ub);
      else b.append((long)_ub);
      b.append(']');
      return b.toString();
   }      
   protected CpxNumVar(double mn,double mx,IloNumVarType t,String name) throws IloException {
      super(name);
      _lb = mn; _ub = mx;
      _type = getTypeByte(t);
   }
   protected CpxNumVar(IloColumn column,double mn,double mx,IloNumVarType t,String name) throws IloException {
      this(mn,mx,t,name);
      if (column != null) column.install(this);
   }
   protected CpxNumVar(IloColumn column,double mn,double mx,byte t,String name) throws IloException {
      super(name);
      _lb=mn; _ub = mx;  _type = t;
      if (column != null) column.install(this);
   }    
   double getCpxLB() throws IloException { return _lb; }
   double getCpxUB() throws IloException { return _ub; }
   byte   getCpxType() throws IloException { return getConvType(); }

   private static byte[] _TypeByte = { 'C','I','B' };

   static byte getTypeByte(IloNumVarType t) {
      // Indexes {'C','I','B'} by getTypeValue; a value outside 0..2 throws
      // ArrayIndexOutOfBoundsException.
      return _TypeByte[t.getTypeValue()];
   }

   byte getTypeByte() { return _type; }
   final byte getConvType() {
      if ( _conv != null )
         return getTypeByte(_conv);
      return getTypeByte();
   }
   /**
    * Applies t[i] as the conversion of v[i], or, when t is null, removes the conversions and
    * restores each variable's own type and lower bound. The engine is then updated in one batch of
    * types and lower bounds. When t is given it must be at least as long as v.
    */
   static void setConversions(CpxConversion conv,CpxNumVar[] v,IloNumVarType[] t)
      throws MultipleConversionException, IloException {
      if (v.length > 0) {
         double[] lbs = new double[v.length];
         byte[]   types = new byte [v.length];
         CplexIndex[] idx = new CplexIndex[v.length];
         // Every variable is checked before any is marked, so a refused conversion marks none.
         for(int i=0;t != null && i<v.length;i++)
            if (v[i]._conv != null)
               throw new MultipleConversionException(v[i]);
         for(int i=0;i<v.length;i++) {
            if (t != null) {
               v[i]._conv = t[i];
               types[i] = getTypeByte(t[i]);
               lbs[i] = v[i]._lb;
            } else {
               v[i]._conv = null;
               types[i] = v[i].getCpxType();
               lbs[i] = v[i].getCpxLB();
            }
            idx[i] = v[i]._varIndex;
         }
         // When the conversion is not attached to an engine, only the local _conv fields change.
         if (conv.getCplexI() != null) {
            conv.getCplexI().setTypes(idx,types);
            conv.getCplexI().setLBs(idx,lbs);
         }
      }
   }

   synchronized void setIndex(CplexIndex idx,CplexI cplex) throws IloException { 
      // The variable is checked against the engine before its index and owner are recorded.
      if (cplex != null)
         cplex.checkCplexI(this);
      _varIndex=idx; setCplexI(cplex);
   }
   synchronized CplexIndex getVarIndex() {
      return _varIndex; 
   }
   synchronized int getVarIndexValue() throws IloException {
      if ( _varIndex == null ) throw new IloCplex.UnknownObjectException(this);
      return _varIndex._index;
   }
   synchronized CplexIndex getOriginalIndex() throws IloException { 
      if ( _varIndex == null ) throw new IloCplex.UnknownObjectException(this);
      // Valid only while the variable is marked; otherwise the cast to TmpIndex fails.
      return ((TmpIndex)_varIndex)._orig;      
   }
   synchronized int getModelIndex() throws IloException {
      if ( _varIndex == null ) throw new IloCplex.UnknownObjectException(this);
      // A marked variable reports the index it had before marking.
      if (_varIndex instanceof TmpIndex)
          return ((TmpIndex)_varIndex)._orig._index;
      return _varIndex._index;
   }
   synchronized boolean isMarked() {
      return _varIndex instanceof TmpIndex;
   }
   synchronized void mark(int i) {
      (new TmpIndex(i)).install(this);
   }
   synchronized void unmark() { 
      // Only a TmpIndex is removed; an ordinary index is left in place.
      if (_varIndex != null && _varIndex instanceof TmpIndex)
         ((TmpIndex)_varIndex).uninstall(this);
   }
}
