package ilog.cplex;
import ilog.concert.IloConstraint;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;
import java.util.HashMap;
import java.util.Iterator;

public class CplexI extends Cplex {
	private final CpxAsyncTab asynctab;
	long _env;
	long _lp;
	private IndexManager _rows;
	private IndexManager _qcs;
	private IndexManager _cols;
	private CpxOrder _ord;
	private HashMap<IloConstraint, Integer> _grpMap;
	static final class EFeasoptHandle
			extends DefaultAsyncHandle implements IloCplex.FeasOptHandle {
		private boolean _result = false;
		private int _status = 0;
		public EFeasoptHandle(CplexI cpx,boolean async) {
			super(cpx,async);
		}
		public void start(IloRange crng[],
				double lb[], double ub[],
				IloNumVar cvar[],
				double lbw[], double ubw[])
				throws IloException {
			if (isAsync && cpx.asynctab==null)
				throw new CpxException(1811,
						"Asynchronous invocation not supported for this instance");
			final int nr = cpx.getNrows();
			final int nc = cpx.getNcols();
			double llb[] = null;
			double lub[] = null;
			double lbnd[] = null;
			double ubnd[] = null;
			double cpenq[] = null;
			byte senseg[] = null;
			double rv[] = null;
			int cnt = 0;
			int rngind[] = null;
			if ( crng != null ) {
				int lrng = crng.length;
				if ( lrng > 0 ) {
					byte csense[] = null;
					if ( lb != null || ub != null ) {
						// senseg, rngind, csense, rv and llb exist only when lb or ub is given.
						// Both loops below run only under those same conditions, so they never see
						// null arrays.
						rngind = new int[nr+1];
						csense = new byte[nr+1];
						rv = new double[nr+1];
						senseg = new byte[nr+1];
						cpx.CALL(Cplex.CPXgetsense(cpx._env,cpx._lp,senseg,0,nr-1));
						llb = new double[nr];
					}
					if ( lb != null ) {
						for (int i = 0 ; i < lrng ; i++) {
							if ( crng[i] != null ) {
								int ind = ((CpxRange)crng[i]).getIndexValue();
								boolean isQC = ((CpxRange)crng[i]).isQC();
								// Quadratic constraints are indexed in their own space and keep
								// one preference each. A 'L' one takes ub[i]; any other sense
								// takes lb[i].
								if ( isQC ) {
									byte[] sense = {(byte) 0};
									int[] nzcnt = {0};
									// Zero lengths make this call fetch only the sense of
									// constraint ind.
									Cplex.CPXgetqconstr(cpx._env,cpx._lp,
											null,null,
											null,sense,
											null,null,0,nzcnt,
											null,null,
											null,0,nzcnt,
											ind);
									if ( cpenq == null )
										cpenq = new double[cpx._getNQCs()];
									if ( sense[0] == 'L' )
										cpenq[ind] = ub[i];
									else
										cpenq[ind] = lb[i];
								}
								else if ( senseg[ind] != 'L' ) {
									if ( senseg[ind] == 'E' ) {
										senseg[ind] = 'R';
										rngind[cnt] = ind;
										csense[cnt] = 'R';
										rv[cnt] = 0.0;
										cnt++;
									}
									llb[ind] = lb[i];
								}
							}
						}
					}
					if ( ub != null ) {
						for (int i = 0 ; i < lrng ; i++) {
							if ( crng[i] != null && !((CpxRange)crng[i]).isQC() ) {
								int ind = ((CpxRange)crng[i]).getIndexValue();
								// A 'G' row takes no upper preference. For a 'L' row the upper
								// preference goes into llb, the same slot the lower preference of
								// a 'G' or ranged row uses; lub is filled only for ranged rows.
								if ( senseg[ind] != 'G' ) {
									if ( senseg[ind] == 'L' )
										llb[ind] = ub[i];
									else {
										// The first loop already turned converted rows to 'R' in
										// senseg, so no row is appended to rngind twice. This
										// keeps cnt <= nr.
										if ( senseg[ind] == 'E' ) {
											senseg[ind] = 'R';
											rngind[cnt] = ind;
											csense[cnt] = 'R';
											rv[cnt] = 0.0;
											cnt++;
										}
										if ( lub == null )
											lub = new double[nr];
										lub[ind] = ub[i];
									}
								}
							}
						}
					}
					// The sense and range changes stay on the model after this method returns.
					if ( cnt > 0 ) {
						cpx.CALL(Cplex.CPXchgsense(cpx._env,cpx._lp,cnt,rngind,csense));
						cpx.CALL(Cplex.CPXchgrngval(cpx._env,cpx._lp,cnt,rngind,rv));
					}
				}
			}
			if ( cvar != null ) {
				int lvar = cvar.length;
				if ( lvar > 0 ) {
					if ( lbw != null ) {
						// Columns not listed in cvar keep the default 0.0 entry.
						lbnd = new double[nc];
						for (int i = 0; i < lvar; ++i)
							lbnd[((CpxNumVar)cvar[i]).getVarIndexValue()] = lbw[i];
					}
					if ( ubw != null ) {
						ubnd = new double[nc];
						for (int i = 0; i < lvar; ++i)
							ubnd[((CpxNumVar)cvar[i]).getVarIndexValue()] = ubw[i];
					}
				}
			}
			// Cached results are dropped before solving, so none from the earlier model stay
			// visible.
			cpx.invalidate();
			init(1);
			if ( isAsync ) {
				long[] tmp = {0L};
				_status   = cpx.asynctab.efeasopt_async(cpx._env,cpx._lp,
						llb,lub,
						lbnd,ubnd,cpenq,
						tmp);
				cpx.CALL(_status);
				handle = tmp;
			}else
				_status = Cplex.CPXEfeasopt(cpx._env,cpx._lp,
						llb,lub,
						lbnd,ubnd,cpenq);
		}
		public boolean stop() throws IloException {
			try {
				if ( isAsync ) {
					int status = cpx.asynctab.efeasopt_join(checkHandle());
					cpx.CALL(status);
				}
				// finit runs again in the finally block, so a repeated call must be harmless.
				finit();
				cpx.fillXcache();
				cpx.setStatus(_status);
				cpx.checkCallbacks();
			} finally {
				finit();
			}
			_result = cpx.isSoln();
			return _result;
		}
		public void join() throws IloException {
			joinFeasOpt();
		}
		public boolean joinFeasOpt() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean feasOpt(IloRange crng[],
			double lb[], double ub[],
			IloNumVar cvar[],
			double lbw[], double ubw[])
			throws IloException {
		EFeasoptHandle ef = new EFeasoptHandle(this,false);
		try {
			ef.start(crng,lb,ub,cvar,lbw,ubw);
			boolean status = ef.stop();
			return status;
		} finally {
			ef.finit();
		}
	}
	/**
	 * Every branch appends to ind and res in pairs, which keeps them the same length. An element
	 * with a negative index adds nothing.
	 */
	private final void fillElement(Object elt,IntArray ind,ByteArray res) throws IloException {
		if ( elt instanceof CpxRange ) {
			int i = ((CpxRange)elt).getIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				if ( ((CpxRange)elt).isQC() )
					res.add((byte) 4);
				else
					res.add((byte) 3);
			}
		} else if ( elt instanceof CpxNumVarBound ) {
			int i = ((CpxNumVarBound)elt).getCpxVar().getVarIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				res.add((byte)((CpxNumVarBound)elt).getCpxType());
			}
		} else if ( elt instanceof CpxSOS ) {
			int i =  ((CpxSOS)elt).getIndexValue();
			if ( i >= 0 ) {
				ind.add(i);
				res.add((byte) 5);
			}
		} else if (elt instanceof CpxGC) {
			if (((CpxGC) elt).getGCIndex() != null) {
				ind.add(((CpxGC) elt).getGCIndex().getValue());
				res.add((byte) ((CpxGC) elt).getGCExtractedType());
			}
		} else if ( elt instanceof CpxLPMatrix ) {
			CpxLPMatrix cn = (CpxLPMatrix)elt;
			int cnt = cn.getNrows();
			for (int i = 0; i < cnt; i++) {
				fillElement(cn._row[i],ind,res);
			}
		}
	}
	private final void fillGroup(Object elt,IntArray ind,ByteArray res) throws IloException {
		// Only an and-group from another instance is flattened; its members are added to the same
		// group.
		if ( elt instanceof CpxAnd && ((CpxAnd)elt).getCplexI()!=this ) {
			for (Iterator it  = ((CpxAnd)elt).iterator(); it.hasNext(); ) {
				CpxExtractable elt2 = (CpxExtractable)it.next();
				fillGroup(elt2,ind,res);
			}
		} else {
			fillElement(elt,ind,res);
		}
	}
	abstract static class DefaultConflictHandle extends DefaultAsyncHandle {
		protected boolean _result = false;
		protected int _status = 0;

		public DefaultConflictHandle(CplexI cpx, boolean async) {
			super(cpx, async);
		}

		protected void internalStart(IloConstraint crng[],
			double pref[],
			int offset,
			int length,
			boolean ms, int idx)
			throws IloException {
			if ( isAsync && cpx.asynctab==null )
				throw new CpxException(1811,
						"Asynchronous invocation not supported for this instance");
			// A start index is only meaningful for the MIP-start form; the plain form must pass
			// -1.
			if (!ms && idx != -1)
				throw new CpxRuntimeException();
			IntArray indv = new IntArray();
			IntArray indc = new IntArray();
			DoubleArray cpref = new DoubleArray();
			ByteArray res = new ByteArray();
			// Each refine replaces the map, so getConflict answers only for constraints passed to
			// the latest refine.
			cpx._grpMap = new HashMap<>();
			for (int i = 0; i < length; i++) {
				int ind = i + offset;
				// Null and repeated constraints are skipped, so _grpMap holds one group number per
				// distinct constraint.
				if (crng[ind] != null && !cpx._grpMap.containsKey(crng[ind])) {
					// indv[k] is the offset in indc where group k begins. Groups of 2, 0 and 3
					// members give indv = {0,2,2} and indc of length 5. A group whose members are
					// not extracted still gets an index.
					indv.add(indc.getSize());
					cpref.add(pref[ind]);
					cpx.fillGroup(crng[ind], indc, res);
					cpx._grpMap.put(crng[ind], indv.getSize()-1);
				}
			}
			cpx.flushNames();
			cpx.invalidate();
			init(1);
			if ( isAsync ) {
				long[] tmp = {0L};
				if (ms) {
					_status = cpx.asynctab.refinemipstartconflictext_async(cpx.getEnv(),cpx.getLP(),
							idx,
							indv.getSize(),indc.getSize(),
							cpref.getArray(),
							indv.getArray(),indc.getArray(),
							res.getArray(),tmp);
				} else {
					_status = cpx.asynctab.refineconflictext_async(cpx.getEnv(),cpx.getLP(),
							indv.getSize(),indc.getSize(),
							cpref.getArray(),
							indv.getArray(),indc.getArray(),
							res.getArray(),tmp);
				}
				cpx.CALL(_status);
				handle = tmp;
			}else {
				if (ms) {
					_status = Cplex.CPXrefinemipstartconflictext(cpx.getEnv(), cpx.getLP(),
							idx,
							indv.getSize(), indc.getSize(),
							cpref.getArray(),
							indv.getArray(), indc.getArray(),
							res.getArray());
				} else {
					_status = Cplex.CPXrefineconflictext(cpx.getEnv(), cpx.getLP(),
							indv.getSize(), indc.getSize(),
							cpref.getArray(),
							indv.getArray(), indc.getArray(),
							res.getArray());
				}
			}
		}
	}
	static final class RefineConflictHandle
			extends DefaultConflictHandle implements IloCplex.RefineConflictHandle {

		public RefineConflictHandle(CplexI cpx,boolean async) {
			super(cpx,async);
		}
		public void start(IloConstraint crng[],
				double pref[],
				int offset,
				int length)
				throws IloException {
			internalStart(crng,pref,offset,length,false,-1);
		}
		public boolean stop() throws IloException {
			try {
				if ( isAsync ) {
					int status = cpx.asynctab.refineconflictext_join(checkHandle());
					cpx.CALL(status);
				}
				finit();
				cpx.setStatus(_status);
				cpx.checkCallbacks();
				_result = (Cplex.CPXgetstat(cpx.getEnv(),cpx.getLP()) != 30);
			} finally {
				finit();
			}
			return _result;
		}
		public void join() throws IloException {
			joinRefineConflict();
		}
		public boolean joinRefineConflict() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean refineConflict(IloConstraint[] crng,double[] pref) throws IloException {
		if ( crng.length != pref.length )
			throw new IloException("IloCplex.refineConflict : constraint and preference arrays must have the same size.");
		return refineConflict(crng,pref,0, crng.length);
	}
	boolean refineConflict(IloConstraint[] crng,double[] pref,int offset,int length) throws IloException {
		RefineConflictHandle ef = new RefineConflictHandle(this,false);
		try {
			ef.start(crng, pref, offset, length);
			boolean status = ef.stop();
			return status;
		} finally {
			ef.finit();
		}
	}
	static final class RefineMIPStartConflictHandle
		extends DefaultConflictHandle implements IloCplex.RefineMIPStartConflictHandle {

		public RefineMIPStartConflictHandle(CplexI cpx, boolean async) {
			super(cpx, async);
		}
		public void start(int idx,
											 IloConstraint crng[],
											 double pref[],
											 int offset,
											 int length)
			throws IloException {
			internalStart(crng,pref,offset,length,true,idx);
		}
		public boolean stop() throws IloException {
			if ( isAsync ) {
				try {
					int status = cpx.asynctab.refinemipstartconflictext_join(handle);
					cpx.CALL(status);
				} finally {
					finit();
				}
			}
			finit();
			// Unlike the plain refine, a nonzero synchronous status throws here, and the stored
			// status is reset to 0.
			cpx.CALL(_status);
			cpx.setStatus(0);
			cpx.checkCallbacks();
			_result = (Cplex.CPXgetstat(cpx.getEnv(),cpx.getLP()) != 30);
			return _result;
		}
		public void join() throws IloException {
			joinRefineMIPStartConflict();
		}
		public boolean joinRefineMIPStartConflict() throws IloException {
			if ( isAsync )
				return stop();
			return _result;
		}
	}
	boolean refineMIPStartConflict(int idx,IloConstraint[] crng,double[] pref,int offset,int length) throws IloException {
		RefineMIPStartConflictHandle ef = new RefineMIPStartConflictHandle(this,false);
		try {
			ef.start(idx,crng,pref,offset,length);
			boolean st = ef.stop();
			return st;
		} finally {
			ef.finit();
		}
	}
	IloCplex.ConflictStatus[] getConflict(IloConstraint crng[],int offset,int length) throws IloException {
		CALL(CPXgetconflict(getEnv(),getLP(),null,null,null,null,null,null,null));
		IloCplex.ConflictStatus[] cres = new IloCplex.ConflictStatus[length];
		int upb = offset+length;
		int[] cpstat = {0};
		for (int i=offset;i<upb;++i) {
			// Unboxing throws if crng[i] was not passed to the latest refine, or if no refine ran.
			int idx = _grpMap.get(crng[i]);
			CALL(CPXgetconflictext(getEnv(),getLP(),cpstat,idx,idx));
			cres[i-offset] = IloCplex.ConflictStatus.make(cpstat[0]);
		}
		return cres;
	}
	CpxLinearNumExpr makeRay(double[] r) throws IloException {
		int n = r.length;
		CpxLinearNumExpr e = new CpxLinearNumExpr(null,null,0,0,0.0);
		e.makeSpace(n);
		for (int i=0;i<n;++i) {
			// Only nonzero entries become terms; entry i is column i.
			if ( r[i] != 0.0 )
				e.addTerm(r[i],(IloNumVar)_cols.getObject(i));
		}
		return e;
	}
	CpxLinearNumExpr getRay() throws IloException {
		double[] ray = new double[getNcols()];
		_getRay(ray);
		return makeRay(ray);
	}
	IloCopyable getDiverging() throws IloException {
		int[] r = {-1};
		int[] c = {-1};
		CALL(Cplex.CPXgetijdiv(_env,_lp,r,c));
		// A diverging column takes precedence over a row; -1 means none, and null is returned when
		// neither is set.
		if (c[0] >= 0)
			return (IloCopyable)_cols.getObject(c[0]);
		if (r[0] >= 0)
			return (IloCopyable)_rows.getObject(r[0]);
		return null;
	}

	double dualFarkas(IloConstraint[] con,double[] y) throws IloException {
		int nr = getNrows();
		if ( y == null )
			y = new double[nr];
		double[] fark = new double[1];
		_dualFarkas(y,fark);
		if ( con != null ){
			// con must hold at least getNrows entries and receives the rows in row order.
			for (int i=0;i<nr;++i)
				con[i] = (IloConstraint)_rows.getObject(i);
		}
		return fark[0];
	}
	void qpIndefCertificate(IloNumVar[]vars,double[] cert) throws IloException {
		_qpIndefCertificate(cert);
		int nc = getNcols();
		// vars must hold at least getNcols entries.
		for (int i=0;i<nc;i++)
			vars[i] = (IloNumVar)_cols.getObject(i);
	}
	void protectVariables(IloNumVar[] vars, int offset, int length) throws IloCplex.UnknownObjectException, IloException {
		int h = offset + length;
		int array[] = new int[length];
		int v = 0;
		for (int i = offset; i < h; ++i) {
			CpxNumVar nv = (CpxNumVar) vars[i];
			// Any unextracted variable throws before the protected set is changed.
			if ((nv.getVarIndex() == null) || (nv.getVarIndexValue() < 0))
				throw new IloCplex.UnknownObjectException(nv);
			array[v++] = nv.getVarIndexValue();
		}
		CALL(CPXcopyprotected(_env,_lp,v,array));
	}
	public IloCplex.Quality getQuality(int key,int attr) throws IloException {
		final int[] ind = new int[1];
		final int[] rind = new int[1];
		final int[] qcind = new int[1];
		final double[] v = new double[1];
		IloCplex.Quality q = new IloCplex.Quality();
		_getQuality(key,ind,rind,qcind,v,attr);
		q.var = null;
		q.rng = null;
		// Rows take precedence over quadratic constraints, which take precedence over columns.
		if ( rind[0] >= 0 )
			q.rng = (CpxRange)_rows.getObject(rind[0]);
		else if (qcind[0] >= 0)
			q.rng = (CpxRange)_qcs.getObject(qcind[0]);
		else if ( ind[0] >= 0 )
			q.var = (CpxNumVar)_cols.getObject(ind[0]);
		q.value = v[0];
		return q;
	}
	final void setPriority(CplexIndex var, int prio) {
			_ord.setPriority(var,prio);
	}
	final void setPriorities(CplexIndex var[], int[] prio, int offset, int length) {
		_ord.setPriorities(var,prio,offset,length);
	}
	final void setDirection(CplexIndex var, int dir) {
		_ord.setDirection(var,dir);
	}
	final void setDirections(CplexIndex[] var, int[] dir, int offset, int length) {
		_ord.setDirections(var,dir,offset,length);
	}
	final int getPriority(CplexIndex n) {
		return _ord.getPriority(n);
	}
	final int getDirection(CplexIndex n)  {
		return _ord.getDirection(n);
	}
	final void getPriorities(int prio[], CplexIndex n[], int offset, int length) {
		_ord.getPriorities(n, prio, offset, length);
	}
	final void getDirections(int dir[], CplexIndex n[], int offset, int length) {
		_ord.getDirections(n, dir, offset, length);
	}
	public void copyOrder(int[] indices, int[] priorities, int[] directions) throws IloException {
		_copyOrder(indices,priorities,directions);
	}
	void writeOrder(String name) throws IloException  {
		flushNames();
		// Names and pending priorities are pushed to the problem first, so the file reflects the
		// current model.
		_ord.install(this);
		_writeOrder(name);
	}
	void writeConflict(String name) throws IloException  {
		flushNames();
		_ord.install(this);
		_writeConflict(name);
	}
	void writeParam(String name) throws IloException {
		CALL(CPXwriteparam(_env,getBytes(name)));
	}
	void writeBasis(String name) throws IloException {
		flushNames();
		CALL(CPXmbasewrite(_env,_lp,getBytes(name)));
	}
	void writeSolution(String name,int number) throws IloException {
		flushNames();
		CALL(CPXsolwritesolnpool(_env,_lp,number,getBytes(name)));
	}
	void writeSolutions(String name) throws IloException {
		flushNames();
		CALL(CPXsolwritesolnpoolall(_env,_lp,getBytes(name)));
	}
	void writeMIPStarts(String name, int begin, int numStarts) throws IloException {
		int upb = begin+numStarts-1;
		int nms = getNMIPStarts();
		flushNames();
		// The range is clamped to the last existing start. begin 2, numStarts 10 and 5 starts give
		// upb 11, clamped to 4.
		if ( upb >= nms ) upb = nms-1;
		CALL(CPXwritemipstarts(_env,_lp,getBytes(name),begin,upb));
	}
	void readOrder(String name) throws IloException {
		CALL(CPXreadcopyorder(_env, _lp,getBytes(name)));
		// After the file replaces the order, the cached priorities and directions are reloaded
		// from the problem.
		_ord.read(this);
	}
	void readParam(String name) throws IloException {
		CALL(CPXreadcopyparam(_env, getBytes(name)));
	}
	void readBasis(String name) throws IloException {
		CALL(CPXreadcopybase(_env, _lp, getBytes(name)));
	}
	void readStartInfo(String name) throws IloException {
		CALL(CPXreadcopystartinfo(_env, _lp, getBytes(name)));
	}
	void readMIPStart(String name) throws IloException {
		CALL(CPXreadcopymipstarts(_env, _lp, getBytes(name)));
		int nms = CPXgetnummipstarts(_env, _lp);
		// Only the first start read is kept. A file with 3 starts deletes starts 1 through 2.
		if ( nms > 1 )
			CALL(CPXdelmipstarts(_env,_lp,1,nms-1));
	}
	void readMIPStarts(String name) throws IloException {
		CALL(CPXreadcopymipstarts(_env, _lp, getBytes(name)));
	}
	/**
	 * A singly linked stack: _prev points toward older entries, and null ends it.
	 */
	static class GoalStack {
		public IloCplex.Goal _goal;
		public GoalStack _prev;
		public GoalStack(IloCplex.Goal g, GoalStack prev) {
			_goal = g; _prev = prev;
		}
	}
}
