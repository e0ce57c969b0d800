package ilog.cplex;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

public class CplexI extends Cplex {

	private final CpxAsyncTab asynctab;

	long _env;
	long _lp;


	IloCplex.FeasOptHandle feasOpt(IloRange[] rngs, double[] prefs,
			double[] loosendbds, IloNumVar[] vars, double[] lbs, double[] ubs,
			boolean wantCallerFinitControl) throws IloException {
		// All five start methods follow one pattern: start, then stop unless the caller asked to
		// finish the handle itself. On failure the handle is finished before the exception is
		// rethrown, so no handle is left open.
		EFeasoptHandle handle = new EFeasoptHandle(this, wantCallerFinitControl);
		try {
			handle.start(rngs, prefs, loosendbds, vars, lbs, ubs);
			if(!wantCallerFinitControl)
				handle.stop();
		} catch(IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.TuneParamHandle tuneParam(final IloCplex.ParameterSet paramset, final boolean wantCallerFinitControl) throws IloException {
		final TuneParamHandle handle = new TuneParamHandle(this, wantCallerFinitControl);

		try {
			handle.start(paramset);
			if(!wantCallerFinitControl)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}

	IloCplex.SolveHandle solve(final boolean wantCallerFinitControl) throws IloException {
		final SolveHandle handle = new SolveHandle(this, wantCallerFinitControl);
		try {
			handle.start();
			if(!wantCallerFinitControl)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.SolveFixedHandle solveFixed(final int algotodo, final boolean wantCallerFinitControl) throws IloException {
		final SolveFixedHandle handle = new SolveFixedHandle(this, wantCallerFinitControl);
		try {
			handle.start(algotodo);
			if(!wantCallerFinitControl)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}


	IloCplex.PopulateHandle populate(final boolean wantCallerFinitControl) throws IloException {
		final PopulateHandle handle = new PopulateHandle(this, wantCallerFinitControl);
		try {
			handle.start();
			if(!wantCallerFinitControl)
				handle.stop();
		} catch(final IloException ex) {
			handle.finit();
			throw ex;
		}
		return handle;
	}

	static class InfoHandler implements CpxAsyncTab.InfoHandler {

		public InfoHandler(final IloCplex.RemoteInfoHandler userhandler) {
			handler = userhandler;
		}

		public final IloCplex.RemoteInfoHandler handler;

		@Override
		public void info(final long cpx, final int myenv, final Object object, final Object info) {
			// The first opaque argument is passed on to the user handler as a Class.
			handler.main((Class)object, myenv, info);
		}
	}

	private InfoHandler infoHandler=null;

	IloCplex.RemoteInfoHandler setRemoteInfoHandler(final IloCplex.RemoteInfoHandler userhandler) throws IloException {
		// The previous handler is always removed first, so passing null just clears it. The
		// returned value is the handler that was replaced.
		final IloCplex.RemoteInfoHandler last = removeRemoteInfoHandler();
		if(userhandler != null) {
			final InfoHandler handler = new InfoHandler(userhandler);
			// With no async table the handler is only kept locally and never registered natively.
			if(asynctab != null)
				CALL(asynctab.setInfoHandler(_env, handler));
			infoHandler = handler;
		}
		return last;
	}

	IloCplex.RemoteInfoHandler getRemoteInfoHandler() {
		return infoHandler != null ? infoHandler.handler : null;
	}

	IloCplex.RemoteInfoHandler removeRemoteInfoHandler() throws IloException {
		final IloCplex.RemoteInfoHandler last = getRemoteInfoHandler();
		infoHandler = null;
		if(asynctab != null)
			CALL(asynctab.setInfoHandler(_env, null));
		return last;
	}

	public int userfunction (final int py_what, final int py_infoint, final byte array[],
		final int length, final int idx[], final byte code[]) throws IloException
	{
		if(asynctab != null)
			return asynctab.userfunction(_env, py_what, py_infoint, array, length, idx, code);
		// Instances without an async table reject these calls with error 1811.
		throw new CpxException(1811, "user functions not supported for this instance");
	}
	
	public int transportctrl (final int what, final int info[]) throws IloException
	{
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}

	public int transportctrl	(int what, long[] info) throws IloException {
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}

	public int transportctrl	(int what, double [] info) throws IloException {
		if(asynctab != null)
			return asynctab.transportctrl(_env, what, info);
		throw new CpxException(1811, "transportctrl() not supported for this instance");
	}


	// ----------------------------------------------------------------------
	// Generic callback method
	// ----------------------------------------------------------------------

	private IloCplex.Callback.Function genericCallback = null;
	private long genericContextMask = 0;
	private IloCplex genericCplex = null;

	/**
	 * The instance, callback and mask are set together under the lock, so readers never see a mix
	 * of old and new values.
	 */
	synchronized void setGenericCallback(IloCplex cplex,
			IloCplex.Callback.Function cb,
			long contextMask) {
		genericCplex = cplex;
		genericCallback = cb;
		genericContextMask = contextMask;
	}

	private synchronized IloCplex getGenericCplex() {
		return genericCplex;
	}

	private synchronized IloCplex.Callback.Function getGenericCallback() {
		return genericCallback;
	}

	private int invokeGenericCallback(long py_context, long py_contextid)
	throws IloException {
		CpxCallbackContext cbcontext =
			new CpxCallbackContext(getGenericCplex(), py_context, py_contextid,
					genericMark);
		// Stays -1 if the thread id query fails, and setGenericException maps -1 to slot 0.
		int thrdId = -1;
		try {
			thrdId = cbcontext.getIntInfo(IloCplex.Callback.Context.Info.ThreadId);
		} catch(IloException ignore) {
			/* ignoring results in -1 as threadID */
		}

		// Any exception from user code is kept here rather than thrown through the native caller.
		try {
	    	getGenericCallback().invoke(cbcontext);
	    	return 0;
		} catch (Exception e) {
			// Exceptions are not recorded for context id 4, but the call still returns -1.
			if ( py_contextid != 4L )
				setGenericException(thrdId, e);
			return -1; // To signal that we will throw a user exception
		}
	}



	// Manage Expression markers
	private CpxLinearExpr.Marker _exprMarker = new CpxLinearExpr.Marker(); 

	final CpxLinearExpr.Marker getExprMarker() {
		return _exprMarker; 
	}
	final CpxCallbackContext.Marker genericMark = 
		new CpxCallbackContext.Marker();

	private Exception[] genericException = null;

	private synchronized void initGeneric(int clonesNb) throws IloException {
		// The native callback is installed only when both a callback and a nonzero context mask
		// are set; the marker is updated either way.
		if ( genericCallback != null && genericContextMask != 0 ) {
			CALL(Cplex.setGenericCallback(_env, _lp,this,genericContextMask));
			// One slot per clone plus slot 0, which catches failures whose thread id is unknown
			// (-1 + 1).
			genericException = new Exception[clonesNb+1];
		}
		// Records the current column count in the marker that each callback context is created
		// with.
		genericMark.set(getNcols());
	}

	private synchronized void setGenericException(int instance, Exception e) {
		genericException[instance+1] = e;
	}

	/**
	 * Rethrows the first recorded callback failure as error 1006, with the original as its cause.
	 * Slot 0 is checked first.
	 */
	private synchronized void checkGenericException() throws IloException {
		if ( genericException==null )
			return;
		Exception cause=null;
		for (Exception e:genericException) {
			if ( e!=null) {
				cause=e;
				break;
			}
		}
		// Cleared before throwing, so each failure is reported once and a run without generic
		// callbacks returns at once.
		genericException=null;
		if ( cause != null ) {
			IloException ex = new CpxException(1006,"Exception in callback");
			ex.initCause(cause);
			throw ex;
		}
	}
	
	static final class ContextPointer {
		public final long ptr;
		
		public ContextPointer(long ptr) {
			this.ptr=ptr;
		}
	}
	// ----------------------------------------------------------------------
	// Callback switches
	// ----------------------------------------------------------------------

	synchronized void callbackAbort(ContextPointer context) throws IloException {
		CPXcallbackabort(context.ptr);
	}

	synchronized int callbackGetIntInfo(ContextPointer context, int which) throws IloException {
		// Native getters write their result into a one-element array that is then unwrapped.
		final int infoint[]={0};
		CALL(CPXcallbackgetinfoint (context.ptr, which, infoint));
		return infoint[0];
	}

	synchronized long callbackGetLongInfo(ContextPointer context, int which) throws IloException {
		final long infolong[]={0};
		CALL(CPXcallbackgetinfolong (context.ptr, which, infolong));
		return infolong[0];
	}

	synchronized double callbackGetDoubleInfo(ContextPointer context, int which) throws IloException {
		final double infodbl[]={0.};
		CALL(CPXcallbackgetinfodbl (context.ptr, which, infodbl));
		return infodbl[0];
	}

	synchronized void callbackPostHeuristicSolution(ContextPointer context, int cnt, int indices[], double values[], double objval, int py_strategy) throws IloException {
		CALL(CPXcallbackpostheursoln(context.ptr, cnt, indices, values, objval, py_strategy));
	}

	synchronized boolean callbackIsCandidatePoint(ContextPointer context) throws IloException {
		final int ispoint[]={0};
		CALL(CPXcallbackcandidateispoint (context.ptr, ispoint));
		return ispoint[0]!=0;
	}

	synchronized double[] callbackGetCandidatePoint(ContextPointer context, int begin, int end) throws IloException {
		// An inclusive range gives end - begin + 1 values, e.g. begin 2 and end 5 give 4. If end
		// is below begin, the array is empty.
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetcandidatepoint (context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetCandidateObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		// The empty range 0..-1 asks for no point values, only the objective.
		CALL(CPXcallbackgetcandidatepoint (context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized boolean callbackIsCandidateRay(ContextPointer context) throws IloException {
		final int isray[]={0};
		CALL(CPXcallbackcandidateisray (context.ptr, isray));
		return isray[0]!=0;
	}

	synchronized double[] callbackGetCandidateRay(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetcandidateray (context.ptr, ret, begin, end));
		return ret;
	}

	synchronized void callbackRejectCandidate(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[]) throws IloException {
		// With no constraints, null arrays are passed in place of whatever the caller supplied.
		if (cnt == 0)
			CALL(CPXcallbackrejectcandidate(context.ptr, 0, 0, null, null, null, null, null));
		else
			CALL(CPXcallbackrejectcandidate(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval));
	}

	synchronized void callbackRejectCandidateLocal(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[]) throws IloException {
		if (cnt == 0)
			CALL(CPXcallbackrejectcandidatelocal(context.ptr, 0, 0, null, null, null, null, null));
		else
			CALL(CPXcallbackrejectcandidatelocal(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval));
	}

	synchronized double[] callbackGetRelaxationPoint(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetrelaxationpoint (context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetRelaxationObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		CALL(CPXcallbackgetrelaxationpoint (context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized int callbackGetRelaxationStatus(ContextPointer context, long fullinfo) throws IloException {
		final int status[]={0};
		CALL(CPXcallbackgetrelaxationstatus (context.ptr, status, fullinfo));
		return status[0];
	}

	synchronized void callbackPruneNode(ContextPointer context) throws IloException {
		CALL(CPXcallbackprunenode (context.ptr));
	}

	synchronized void callbackExitCutLoop(ContextPointer context) throws IloException {
		CALL(CPXcallbackexitcutloop (context.ptr));
	}

	synchronized double[] callbackGetIncumbent(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetincumbent(context.ptr, ret, begin, end, null));
		return ret;
	}

	synchronized double callbackGetIncumbentObjective(ContextPointer context) throws IloException {
		final double obj[]={0.};
		CALL(CPXcallbackgetincumbent(context.ptr, null, 0, -1, obj));
		return obj[0];
	}

	synchronized double[] callbackGetLocalLB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetlocallb(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetLocalUB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetlocalub(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetGlobalLB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetgloballb(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized double[] callbackGetGlobalUB(ContextPointer context, int begin, int end) throws IloException {
		final double[] ret=new double[Math.max(0,1+end-begin)];
		CALL(CPXcallbackgetglobalub(context.ptr, ret, begin, end));
		return ret;
	}

	synchronized void callbackAddUserCuts(ContextPointer context, int cnt, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[], int purgeable[], int local[]) throws IloException {
		CALL(CPXcallbackaddusercuts(context.ptr, cnt, nzcnt, rhs, sense, matbeg, matind, matval, purgeable, local));
	}

	synchronized long callbackMakeBranch(ContextPointer context, int varcnt, int varind[], byte dir[], double bd[], int cuts, int nzcnt, double rhs[], byte sense[], int matbeg[], int matind[], double matval[], double objadj) throws IloException {
		// The sequence number of the new branch comes back through this one-element array.
		final long seqnumarray[]={0};
		CALL(CPXScallbackmakebranch(context.ptr, varcnt, varind, dir, bd, cuts, nzcnt, rhs, sense, matbeg, matind, matval, objadj,seqnumarray));
		return seqnumarray[0];
	}

	private IloModelingAssistance.Callback modelAsstCallback = null;

	void setModelAsstCallback(IloCplex cplex,IloModelingAssistance.Callback cb) {
		modelAsstCallback = cb;
	}

	/**
	 * Unlike the generic callback, exceptions from this callback are not caught here.
	 */
	private int invokeModelAsstCallback(int arg1, java.lang.String arg2)
	throws IloException {
		modelAsstCallback.invoke(arg1,arg2);
		return 0;
	}

	private void initModelAsst() throws IloException {
		if ( modelAsstCallback !=null )
			CALL(Cplex.setModelAsstCallback(_env, _lp,this));
	}

	void clearMultiObj() throws IloException {
		// The problem is reset and invalidated before the objectives change. The count is then cut
		// to one, and that objective is set to all zeros with weight 1.0 and priority 0.
		origProbType();
		invalidate();
		setNumObjs(1);
		int nc = getNcols();
		double newobj[] = new double[nc]; // zeros
		// The objective is written for every column in order, so index i maps to column i.
		int indices[] = new int[nc]; // identity mapping
		for (int i = 0; i < nc; ++i)
			indices[i] = i;
		CALL(CPXmultiobjsetobj(_env, _lp, 0, nc, indices, newobj, 0.0, 1.0, 0,
				0.0, 0.0, null));
		// If the problem still reports more than one objective, the reset did not take effect.
		if (isMultiObj())
			throw new CpxRuntimeException();
	}

	void setNumObjs(int nobjs) throws IloException {
		CALL(CPXsetnumobjs(_env, _lp, nobjs));
	}

	void setMultiObj(int objidx, CplexIndex coefvars[], double coefs[],
			double offset, double weight, int priority, double abstol,
			double reltol) throws IloException {
		origProbType();
		invalidate();
		int nc = getNcols();
		double newobj[] = new double[nc]; // zeros
		// Repeated variables add up; coefficients 2 and 3 on one variable give 5. Every index must
		// be below getNcols().
		for (int i = 0; i < coefvars.length; ++i)
			newobj[coefvars[i]._index] += coefs[i];
		int indices[] = new int[nc]; // identity mapping
		for (int i = 0; i < nc; ++i)
			indices[i] = i;
		CALL(CPXmultiobjsetobj(_env, _lp, objidx, nc, indices, newobj, offset,
				weight, priority, abstol, reltol, null));
	}

	int getMultiObjIntInfo(int objidx, int what) throws IloException {
		int res[] = new int[1];
		CALL(CPXmultiobjgetintinfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	long getMultiObjLongInfo(int objidx, int what) throws IloException {
		long res[] = new long[1];
		CALL(CPXmultiobjgetlonginfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	double getMultiObjNumInfo(int objidx, int what) throws IloException {
		double res[] = new double[1];
		CALL(CPXmultiobjgetdblinfo(_env, _lp, what, res, objidx));
		return res[0];
	}

	int getMultiObjNsolves() {
		final int res = CPXmultiobjgetnumsolves(_env, _lp);
		return res;
	}

	boolean isMultiObj() {
		final int res = CPXEismultiobj(_env, _lp);
		return res != 0;
	}

	int getNumPrios() {
		return CPXEgetnumprios (_env, _lp);
	}
}
