/*
 * Holds the branching data the engine proposes at one branch-callback invocation and turns it into
 * Concert objects, or turns user branches into the native calls that create child nodes. The
 * native entry point fills the fields through the setters before the user code runs: a node count,
 * the start offset of each node into flat arrays of variable indices, bound directions and bounds,
 * and one estimate per node. The getBranches overloads unflatten those arrays per node. The
 * makeBranch overloads build flat index, sense and coefficient arrays, pass them to the native
 * call, then record user action 2. _mark is per-thread scratch space for merging duplicate terms.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

class CpxBranchCallback
   extends
      CpxControlCallback {

   int    _brtype;
   int    _brset;
   int    _nodecnt;
   int    _bdcnt;
   /**
    * Start offset of each node's entries in _xindex, _lu and _bd; node i ends where node i+1
    * starts, and the last node ends at _bdcnt.
    */
   int[]  _nodebeg;
   int[]  _xindex;
   /**
    * One direction byte per bound entry; 'L' is read as direction 1 and any other byte as -1.
    */
   byte[] _lu;
   double[]   _nodeest;
   double[]   _bd;
   /**
    * Scratch array for removeDuplicatesSafe, sized to the variable count in initThreads; it stays
    * null until then.
    */
   int[] _mark = null;

   final void setBrType (int ibrtype) { _brtype = ibrtype;}
   final void setBrSet (int ibrset) { _brset = ibrset;}
   final void setNodeCnt (int nodecnt){_nodecnt=nodecnt;}
   final void setBdCnt (int bdcnt){_bdcnt=bdcnt;}
   final void setNodeEst(double[] nodeest){_nodeest=nodeest;}
   final void setNodeBeg(int[] nodebeg) { _nodebeg = nodebeg;}
   final void setXIndex(int[] xindex) { _xindex = xindex;}
   final void setLU(byte[] lu) { _lu = lu;}
   final void setBD(double[] bd) { _bd = bd;}

   /**
    * Gives each clone its own _mark of the same length so threads do not share scratch space;
    * _mark must already be allocated.
    */
   CpxCallback makeClone() throws CloneNotSupportedException{
      CpxBranchCallback res = (CpxBranchCallback) super.makeClone();
      res._mark=new int[_mark.length];
      return res;
   }
   
   CpxBranchCallback(IloCplex.Callback cb){
      super(cb);
   }
   
   int getCBType(){ return CpxCallback.Type.Branch; }

   boolean initThreads(int nbThreads, int numvars){
      // Must run before super.initThreads, because that call clones this object through makeClone,
      // which reads _mark.length.
      _mark=new int[numvars];
      return super.initThreads(nbThreads,numvars);
   }

   IloCplex.BranchType getBranchType(){ 
      return new IloCplex.BranchType(getIntBranchType()); 
   }
   
   /**
    * The caller sizes branches with one slot per proposed node (getNbranches()). A node with bound
    * entries gets one bound range per entry; a node without them has its branch read back as rows.
    * Returns the engine's node estimate array as held, not a copy.
    */
   double[] getBranches(IloRange[][] branches) throws IloException {

      IloCplex cplex = getCplex();
      CplexI cplexI = getCplexI();
      int nbnodes=branches.length;
      int[][] xind=new int[nbnodes][];
      int[][] dir=new int[nbnodes][];
      double[][] bd=new double[nbnodes][];
      
      getBranches(xind,bd,dir);
      
      for(int i=0;i<nbnodes;i++){
         int nind=xind[i].length;
         if(nind>0){
            branches[i]=new IloRange[nind];
            for(int j=0;j<nind;j++){
               CpxNumVar var=cplexI.getVariable(xind[i][j]);
               // Direction -1 means an upper bound, x <= bd; otherwise x >= bd. The bound is the
               // engine's own, so a continuous or semi-continuous variable keeps a fractional one.
               if(dir[i][j]==-1)
                  branches[i][j]=cplex.le(var,bd[i][j]);
               else
                  branches[i][j]=cplex.ge(var,bd[i][j]);
            }
         }else{
            // No bound entries here, so the node's branch is read as constraints with two calls:
            // one for sizes, one for data.
            int[] contpos=new int[] {0};
            int[] nzcnt=new int[] {0};
            int[] surplus=new int[] {0};
            // First call only queries the sizes; 1207 is the negative-surplus status
            int status=
               Cplex.CPXgetcallbackbranchconstraints(getEnv(),
                                                     getCBdata(),
                                                     getWherefrom(),
                                                     i,
                                                     contpos,nzcnt,
                                                     null,null,null,null,
                                                     null,0,surplus);
            if(status!=0 && status!=1207)
               CALL(status);
            // After the size query, contpos holds the row count and -surplus the number of
            // nonzeros needed; for example, surplus -5 gives index and value arrays of length 5.
            int nbrows=contpos[0];
            branches[i]=new IloRange[nbrows];
            double[] rhs=new double[nbrows];
            byte[] sense=new byte[nbrows];
            int[] rmatbeg=new int[nbrows];
            int[] rmatind=new int[-surplus[0]];
            double[] rmatval=new double[-surplus[0]];
            
            CALL(Cplex.CPXgetcallbackbranchconstraints(getEnv(),
                                                       getCBdata(),
                                                       getWherefrom(),
                                                       i,
                                                       contpos,nzcnt,
                                                       rhs,sense,rmatbeg,
                                                       rmatind,rmatval,-surplus[0],
                                                       surplus));
            for(int k=0;k<nbrows;k++){
               // Row k's terms run from rmatbeg[k] up to the next row's start, and the last row
               // runs up to nzcnt; with rmatbeg {0,3} and nzcnt 5, row 0 uses entries 0 to 2 and
               // row 1 uses 3 to 4.
               int nbtms=(k<nbrows-1)?rmatbeg[k+1]:nzcnt[0];
               IloLinearNumExpr expr=cplex.linearNumExpr();
               for(int j=rmatbeg[k];j<nbtms;j++){
                  CpxNumVar var=cplexI.getVariable(rmatind[j]);
                  expr.addTerm(rmatval[j],var);
               }

               // The sense bytes 'E' and 'L' map to eq and le, and any other byte maps to ge.
               if(sense[k]=='E')
                  branches[i][k]=cplex.eq(expr,rhs[k]);
               else if(sense[k]=='L')
                  branches[i][k]=cplex.le(expr,rhs[k]);
               else  
                  branches[i][k]=cplex.ge(expr,rhs[k]);
            }
            
         }
      }
      
      return _nodeest;
   }
   
   /**
    * Fills the caller-sized arrays per node: bd is filled directly by the inner call, and indices
    * and integer directions become variables and BranchDirection values. A node with no bound
    * entries gets empty arrays.
    */
   double[] getBranches(IloNumVar[][] numvar, 
                        double[][] bd,
                        IloCplex.BranchDirection[][] dir) {
      CplexI cplexI = getCplexI();
      int nbnodes=numvar.length;
      int[][] xind=new int[nbnodes][];
      int[][] dirInt=new int[nbnodes][];

      getBranches(xind,bd,dirInt);
      
      for(int i=0;i<xind.length;i++){
         int nbtms=xind[i].length;
         
         numvar[i]=new IloNumVar[nbtms];
         dir[i]=new IloCplex.BranchDirection[nbtms];
         
         for(int k=0;k<nbtms;k++){
            numvar[i][k]=cplexI.getVariable(xind[i][k]);
            dir[i][k]=IloCplex.BranchDirection.getDirection(dirInt[i][k]);
         }
      }
      
      return _nodeest;
   }

   /**
    * Asks the engine to create the child numbered seq from its own proposed branches and wraps the
    * node id returned in _longAux[0].
    */
   public IloCplex.NodeId makeBranch(int seq,Object userHandle)
      throws IloException {
      CALL(Cplex.CPXSbranchcallbackbranchasCPLEX(getEnv(),
                                                 getCBdata(),
                                                 getWherefrom(),
                                                 seq,
                                                 userHandle,
                                                 _longAux));
      setUserAction(2);
      return new IloCplex.NodeId(_longAux[0]);
   }
   
   /**
    * numvars, bd and dir are read in parallel, so bd and dir need at least numvars.length entries.
    */
   public IloCplex.NodeId makeBranch(IloNumVar[] numvars, double[] bd,
                          IloCplex.BranchDirection[] dir,
                          double nodeest, Object userHandle)throws IloException{
      
      int size=numvars.length;
      int[] intvar=new int[size];
      int[] intdir=new int[size];
      
      for(int i=0;i<size;i++){
         intvar[i]=getVarIndexValue(numvars[i]);
         intdir[i]=dir[i].getValue();
      }
      
      return new IloCplex.NodeId(makeBranch(size,
                                            intvar,
                                            bd,
                                            intdir,
                                            nodeest,
                                            userHandle));
   }

   public IloCplex.NodeId makeBranch(IloNumVar var, double bd,
                          IloCplex.BranchDirection dir,
                          double nodeEstimate, Object userHandle) 
      throws IloException{
      
      // Wraps the single bound change in one-element arrays for the array overload.
      int[] xind=new int[] {getVarIndexValue(var)};
      double[] xbd=new double[] {bd};
      int[] xdir=new int[] {dir.getValue()};
      
      return new IloCplex.NodeId(makeBranch(1,xind,xbd,xdir,
                                            nodeEstimate,
                                            userHandle));
   }

   /**
    * Turns one linear range into rows. When lb equals ub it becomes one equality row (sense 0).
    * Otherwise there is a row for each finite side: lb gives sense 1 and ub gives sense -1, and
    * both rows carry the same coefficients. For 2 <= x + y <= 5, this gives nRows 2, nCoef 4,
    * rmatbeg {0,2}, rmatind {x,y,x,y} and rhs {2,5}.
    */
   public IloCplex.NodeId makeBranch(IloRange constraint, double estimate, 
                          Object handle) 
      throws IloException{
      if(((CpxRange)constraint).isQC())
         throw new UnsupportedOperationException(
             "branching on quadratic constraint");
      CpxQLExpr expr = (CpxQLExpr) (((CpxRange)constraint).getCpxExpr());
      double lb = constraint.getLB(); 
      double ub = constraint.getUB(); 
      // Duplicate variables are merged before counting, so nl and the index arrays describe
      // distinct variables.
      expr._lin.removeDuplicatesSafe(_mark);
      int nl = expr.getLinearNum();
      CpxNumVar[] lv = expr.getLinearVars();
      double[]    le = expr.getLinearVals();

      // Add the constraint as one row, or a ranged constraint as up to two rows
      int nRows = 0;
      int nCoef;
      double[] rhs    = null;
      int[]    sense  = null;
      int[]    rmatbeg= null;
      int[]    rmatind = null;
      double[] rmatval= null;

      if( lb == ub ){
		  nCoef = nl;
		  nRows = 1;
		  rhs    = new double[nRows];
		  sense  = new int[nRows];
		  rmatbeg= new int[nRows];
		  rmatind = new int[nCoef];
		  rmatval= new double[nCoef];
		  rhs[0] = lb;
		  sense[0] = 0; rmatbeg[0] = 0;
		  for(int i=0; i<nCoef; i++){
			 rmatind[i] = lv[i].getVarIndexValue();
			 rmatval[i] = le[i];
		  }
     }else{
    	 // A bound counts as finite only above -Double.MAX_VALUE or below Double.MAX_VALUE, so an
    	 // infinite side adds no row; with both sides infinite, nRows is 0 and no row is filled.
    	 if( lb > - Double.MAX_VALUE )
    		 nRows++;
    	 if( ub < Double.MAX_VALUE )
    		 nRows++;
    	 nCoef = nl*nRows;
    	 rhs    = new double[nRows];
    	 sense  = new int[nRows];
    	 rmatbeg= new int[nRows];
    	 rmatind = new int[nCoef];
    	 rmatval= new double[nCoef];
    	 int i = 0;
    	 if( lb> -Double.MAX_VALUE ){
    		 rhs[i] = lb;
    		 sense[i] = 1; 
    		 // The lower row starts at 0, and the upper row starts at nl when a lower row precedes
    		 // it.
    		 rmatbeg[i] = i*nl;
    		 i++;
    	 }
    	 if( ub< Double.MAX_VALUE ){
    		 rhs[i] = ub;
    		 sense[i] = -1; 
    		 rmatbeg[i] = i*nl;
    		 i++;
    	 }
		 if( nRows > 0 ){
			 for(i=0; i<nl; i++){
				 rmatind[i] = lv[i].getVarIndexValue();
				 rmatval[i] = le[i];
				 // With two rows, the coefficients are copied into the second block at offset nl.
				 if( nRows > 1 ){
					 rmatind[i+nl] = rmatind[i];
					 rmatval[i+nl] = rmatval[i];
				 }
			 }
		 }
     }
       

      return new IloCplex.NodeId(makeBranch(nRows, nCoef, 
					    rhs, sense, rmatbeg, rmatind, rmatval,
					    estimate,
					    handle));
   }
   
   /**
    * Builds all the rows of all the constraints in two passes: the first counts rows and
    * coefficients to size the arrays, and the second fills them in order with the same
    * per-constraint rules as the single-range overload.
    */
   public IloCplex.NodeId makeBranch(IloRange[] constraints, double estimate, 
                          Object handle)
      throws IloException{

      // First pass: figure up how much space we need
      int nRows = 0;
      int nCoef = 0;
      for(int i = 0; i < constraints.length; ++i) {
	 CpxRange r = (CpxRange) constraints[i];
	 if(r.isQC())
	    throw new UnsupportedOperationException("branching on quadratic constraint");
	 int nl    = ((CpxQLExpr)(r.getCpxExpr())).getLinearNum();
	 double lb = r.getLB();
	 double ub = r.getUB();
	 if( lb == ub ){
	    ++nRows; 
	    nCoef += nl;
	 }else{
	    if( lb > -Double.MAX_VALUE ){
	       ++nRows; 
	       nCoef += nl;
	    }
	    if( ub < Double.MAX_VALUE ){
	       ++nRows; 
	       nCoef += nl;
	    }
	 }
      }

      int i      = 0;
      int iCoef  = 0;
      double[] rhs    = new double[nRows];
      int[]    sense  = new int[nRows];
      int[]    rmatbeg= new int[nRows];
      int[]    rmatind = new int[nCoef];
      double[] rmatval= new double[nCoef];
      for(int j = 0; j < constraints.length; ++j){
	 CpxRange r = (CpxRange) constraints[j];
	 if(r.isQC())
	    throw new UnsupportedOperationException("branching on quadratic constraint");
	 CpxQLExpr expr = (CpxQLExpr) (r.getCpxExpr());
         // Duplicates are merged only in this pass, after counting, so nl here can be smaller than
         // in the first pass; iCoef counts the coefficients actually filled.
         expr._lin.removeDuplicatesSafe(_mark);

	 
	 int nl = expr.getLinearNum();
	 CpxNumVar[] lv = expr.getLinearVars();
	 double []   le = expr.getLinearVals();
	 double lb      = r.getLB();
	 double ub      = r.getUB();
	 if( lb == ub ){
	    rhs[i]   = lb;
	    sense[i] = 0;
	    rmatbeg[i] = iCoef;
	    for(int k=0; k < nl; ++k){
	       rmatind[iCoef] = lv[k].getVarIndexValue();
	       rmatval[iCoef] = le[k];
	       ++iCoef;
	    }
	    ++i;
	 }else{
	    int localCoef = 0;
	    if( lb > -Double.MAX_VALUE ){
	       rhs[i]   = lb;
	       sense[i] = 1;
	       rmatbeg[i] = iCoef;
	       ++localCoef;
	       ++i;
	    }
	    if( ub < Double.MAX_VALUE ){
	       rhs[i]   = ub;
	       sense[i] = -1;
	       // The upper row starts nl after iCoef when a lower row was just added, otherwise at
	       // iCoef; for a first constraint x + y within [2,5], the rows start at 0 and 2.
	       rmatbeg[i] = iCoef + nl*localCoef;
	       ++localCoef;
	       ++i;
	    }
	    if( localCoef > 0 ){
	       int initID = iCoef;
	       for(int k = 0; k < nl; ++k){
		  rmatind[iCoef] = lv[k].getVarIndexValue();
		  rmatval[iCoef] = le[k];
		  ++iCoef;
	       }
	       if( localCoef == 2 ){
		  for(int k = 0; k < nl; ++k){
		     rmatind[iCoef] = rmatind[initID+k];
		     rmatval[iCoef] = rmatval[initID+k];
		     ++iCoef;
		  }
	       }
	    }
	 }
      }

      // iCoef is passed rather than nCoef because it counts the coefficients actually written
      // after merging.
      return new IloCplex.NodeId(makeBranch(nRows, iCoef, 
					    rhs, sense, rmatbeg, rmatind, rmatval,
					    estimate,
					    handle));
   }

   /**
    * True when the engine proposes no child nodes at this point.
    */
   boolean isIntegerFeasible(){
      return (getNbranches()==0);
   }
   
   final int getNbranches() { return _nodecnt; }
   final int getIntBranchType(){ return _brtype; }
   /**
    * Unflattens the bound entries per node; with _nodecnt 2, _nodebeg {0,1} and _bdcnt 3, node 0
    * gets entry 0 and node 1 gets entries 1 and 2. The caller's arrays need at least _nodecnt
    * slots.
    */
   final void getBranches(int[][] xind, double[][] bd, int[][] dir) {
      
      int nbnodes=_nodecnt;
      
      for(int i=0;i<nbnodes;i++){
         int next=(i<nbnodes-1)?_nodebeg[i+1]:_bdcnt;
         int begin=_nodebeg[i];
         int cnt=next-begin;
         xind[i]=new int[cnt];
         bd[i]=new double[cnt];
         dir[i]=new int[cnt];
         
         for(int k=0;k<xind[i].length;k++){
            xind[i][k]=_xindex[k+begin];
            bd[i][k]=_bd[k+begin];
            dir[i][k]=(_lu[k+begin]=='L')?1:-1;
         }
      }
   }
   
   /**
    * Direction 1 becomes 'L' and any other value 'U', the reverse of the mapping in getBranches;
    * the new node id comes back in _longAux[0].
    */
   public final long makeBranch(int size, int[] xind,
                                double[] bd, int[] dir,
                                double nodeEstimate, Object userHandle)
      throws IloException{

      byte[] xdir=new byte[size];
      for(int i=0;i<size;i++){
         if(dir[i]==1)
            xdir[i]='L';
         else
            xdir[i]='U';
      }
      
      CALL(Cplex.CPXSbranchcallbackbranchbds(getEnv(),
                                             getCBdata(),
                                             getWherefrom(),
                                             size,
                                             xind,
                                             xdir,
                                             bd,
                                             nodeEstimate,
                                             userHandle,
                                             _longAux));

      setUserAction(2);
      return _longAux[0];
   }

   /**
    * Sense -1 maps to 'L', 0 to 'E' and 1 to 'G'; any other value leaves that byte at 0.
    */
   public final long makeBranch(int nRows, int nCoef,
				double[] rhs, int[] sense,
				int[] rmatbeg, int[] rmatind, double[] rmatval,
				double nodeEstimate, Object userHandle)
	   throws IloException{

	   byte[] csense=new byte[nRows];
	   for(int i=0;i<nRows;i++){
		   if( sense[i] == -1 )
			   csense[i] = 'L';
		   else if( sense[i] == 0 )
			   csense[i] = 'E';
		   else if( sense[i] == 1 )
			   csense[i] = 'G';
	   }
      
	   CALL(Cplex.CPXSbranchcallbackbranchconstraints(getEnv(),
			   getCBdata(),
			   getWherefrom(),
			   nRows, nCoef,
			   rhs,csense,rmatbeg,rmatind,rmatval,
			   nodeEstimate, 
			   userHandle,
			   _longAux));

	   setUserAction(2);
	   return _longAux[0];
   }
   

   /**
    * Records user action 2 without creating any child node.
    */
   final void prune(){
      setUserAction(2);
   }

}
