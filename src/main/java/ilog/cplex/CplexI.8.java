package ilog.cplex;
import ilog.concert.IloException;
import ilog.concert.IloRange;
import java.util.ArrayList;

public class CplexI
extends Cplex
{
	long    _env;
	long    _lp;
	int     _status;
	String  _error;

	private CpxCallback[]    _cb = new CpxCallback[23];

	/**
	 * Runs the solve under goal control when g is non-null. Any callbacks already held in slots
	 * 10, 11, 12, 13 and 15 are replaced by the goal callbacks for the run, then reattached
	 * afterwards even if the solve throws.
	 */
	public final void solve(IloCplex master, IloCplex.Goal g) throws IloException {
		final int maxT = CPXEgetmaxthreads(_env);
		int[] MIPnegriginal = {0};
		int[] LBHeurOriginal = {0};
		CpxCallback oldbc      = null;
		CpxCallback oldccback  = null;
		CpxCallback oldlcback  = null;
		CpxCallback oldNCB     = null;
		CpxCallback oldHCB     = null;
		flushNames();
		if (g != null) {
			// One cut list per possible thread, so addGlobalCuts only has to lock the list for its
			// own thread index.
			_globalCuts = new ArrayList[maxT];
			for(int t = 0; t < _globalCuts.length; t++)
				_globalCuts[t] = new ArrayList();
			// Fills both one-element arrays with values that finitGoals gets back in the finally
			// block.
			initGoals(MIPnegriginal, LBHeurOriginal);
			oldbc      = _cb[10];
			oldccback  = _cb[13];
			oldlcback  = _cb[15];
			oldNCB     = _cb[11];
			oldHCB     = _cb[12];
			master.use(new CpxGoalBranchCallback(this));
			master.use(new CpxGoalNodeCallback(this));
			master.use(new CpxGoalIncumbentCallback(this,getDoubleParam(1016)));
			master.use(new CpxGoalLazyConstraintCallback(this));
			master.use(new CpxGoalUserCutCallback(this));
			_rootNode = new CpxNode(master,1E20);
			_rootNode._nId = new IloCplex.NodeId(0L);
			_rootNode.addGoalStack(g);
		}

		try {
			_rootGoal = g;
			solve();
			_rootGoal = null;
		} finally {
			// Clear the slots and the native hooks before reattaching the earlier callbacks, so
			// none of the goal callbacks stays registered.
			if (g != null) {
				_globalCuts = null;
				_rootNode = null;
				_cb[10] = null;
				_cb[13] = null;
				_cb[15] = null;
				_cb[11] = null;
				_cb[12] = null;
				CPXsetbranchcallbackfunc(getEnv(), null, null);
				CPXsetincumbentcallbackfunc(getEnv(), null, null);
				CPXsetnodecallbackfunc(getEnv(), null, null);
				CPXsetusercutcallbackfunc(getEnv(), null, null);
				CPXsetlazyconstraintcallbackfunc(getEnv(), null, null);
				// if we had one before, connect it back
				if (oldbc      != null) setCallback(oldbc);
				if (oldccback  != null) setCallback(oldccback);
				if (oldlcback  != null) setCallback(oldlcback);
				if (oldNCB     != null) setCallback(oldNCB);
				if (oldHCB     != null) setCallback(oldHCB);
				finitGoals(MIPnegriginal[0],LBHeurOriginal[0]);
			}
		}
	}
	public final IloCplex.Goal failGoal() {
		return new CpxFailGoal();
	}
	final CpxNode getRootNode() { return _rootNode; }
	final void setRootNode(CpxNode rn) { _rootNode = rn; }
	private  ArrayList[] _globalCuts;    // Array of ArrayList of IloRange<s 
	// ==== Above are fields needed by goal stuff

	private  CpxNode         _rootNode;

	private  IloCplex.Goal    _rootGoal;
	/**
	 * mt must be below the thread count read when the goal solve started. Outside a goal solve
	 * _globalCuts is null, and this call fails.
	 */
	public final void addGlobalCuts(ArrayList g,int mt) {
		synchronized(_globalCuts[mt]) {
			_globalCuts[mt].addAll(g);
		}
	}

	/**
	 * Drains every thread's list under its own lock, so each cut is posted once. If addGlobalCut
	 * throws, that list is not cleared and keeps all its cuts.
	 */
	public final void postGlobalCuts(CpxGoalLazyConstraintCallback cb) throws IloException {
		for(int t = 0; t< _globalCuts.length; t++) { 
			synchronized(_globalCuts[t]) {
				for(int i=0;i<_globalCuts[t].size();i++)
					  cb.addGlobalCut((IloRange)_globalCuts[t].get(i));
				_globalCuts[t].clear();
			}
		}
	}
	public final void postGlobalCuts(CpxGoalUserCutCallback cb) throws IloException {
		for(int t=0; t<_globalCuts.length; t++) {
			synchronized(_globalCuts[t]) {
				for(int i=0; i<_globalCuts[t].size(); i++)
					cb.addGlobalCut((IloRange)_globalCuts[t].get(i));
				_globalCuts[t].clear();
			}
		}
	}

	public final boolean useDefaultSearch() { return !_usesEval; }
	public final void setDefaultSearch(boolean v) { _usesEval = !v; }
	
	private boolean _usesEval;

	/**
	 * Status 0 passes. 1002 becomes CplexEndedException, and any other status becomes a
	 * CpxException with the best message found.
	 */
	final void CALL(int status) throws IloException {
		if (status == 1002)
			throw new  IloCplex.CplexEndedException();
		else if (status != 0) {			
			String s = _getErrorMessage(status);
			// A message that is null or holds only spaces triggers one more lookup. If that lookup
			// throws, the exception still goes out with the earlier text, which may be null.
			if (s == null || s.replaceAll(" ", "").length()== 0) {
				try {
					byte[] buffer = new byte[1024];
					long r = Cplex.CPXgeterrorstring(getEnv(), status, buffer);
					if (r != 0)
						s = getString(buffer);
				}
				catch (Exception e) {
					// keep the message found so far
				}
			}
			throw new CpxException(status, s);
		}

	}
	private static class ErrorChannelFunction
	implements MsgFunction
	{
		/**
		 * Keeps the last error-channel text, which _getErrorMessage prefers until
		 * clearErrorMessage resets it.
		 */
		public void callIt(Object handle, byte[] msg) {
			String m = getString(msg);
			((CplexI)handle)._error = m;
		}
	}
	private static class WarnChannelFunction
	implements MsgFunction
	{
		public void callIt(Object handle,byte[] msg) {
			String m = getString(msg);
			((CplexI)handle).warning().print(m);
		}
	}
	private static class OutChannelFunction
	implements MsgFunction
	{
		public void callIt(Object handle, byte[] msg) {
			String m = getString(msg);
			((CplexI)handle).output().print(m);
		}
	}
	final void disableOutput() throws IloException {
		Cplex.CleanChannels(_env);
	}
	final void enableOutput() throws IloException {
		long[] errChan= new long [1];
		long[] warChan= new long [1];
		long[] outChan= new long [1];
		long[] logChan= new long [1];
		CALL(CPXgetchannels(_env,outChan,warChan,errChan,logChan));
		CALL(CPXaddfuncdest(_env,errChan[0],this,new ErrorChannelFunction()));
		CALL(CPXaddfuncdest(_env,warChan[0],this,new WarnChannelFunction()));
		// The log channel is routed to the same output stream as the results channel.
		CALL(CPXaddfuncdest(_env,outChan[0],this,new OutChannelFunction()));
		CALL(CPXaddfuncdest(_env,logChan[0],this,new OutChannelFunction()));
	}
	public final int getNNZs() {
		return CPXgetnumnz(_env, _lp);
	}

	public final int getNNZs(int[] rowSt) { 
		return CPXEgetnumrownz(_env, _lp, rowSt);
	}
	public final int getNintVars() {
		return CPXgetnumint(_env,_lp);
	}
	public final int getNbinVars() {
		return CPXgetnumbin(_env, _lp);
	}
	public final int getNsemiContVars() {
		return CPXgetnumsemicont(_env, _lp);
	}
	public final int getNsemiIntVars() {
		return CPXgetnumsemiint(_env, _lp);
	}
	public final long getNiterations() {
		// For a MIP only the MIP count is used. Otherwise sifting, then barrier, then simplex, and
		// the first positive count wins.
		if (isMIP())
			return CPXSgetmipitcnt(_env, _lp);
		long r = CPXSgetsiftitcnt(_env, _lp);
		if (r > 0)
			return r;
		r = CPXSgetbaritcnt(_env, _lp);
		if (r > 0)
			return r;
		return CPXSgetitcnt(_env, _lp);
	}
	public final long getNbarrierIterations() {
		return CPXSgetbaritcnt(_env,_lp);
	}
	public final long getNsiftingIterations() {
		return CPXSgetsiftitcnt(_env, _lp);
	}
	public final long getNsiftingPhaseOneIterations() {
		return CPXSgetsiftphase1cnt(_env, _lp);
	}
	public final long getNphaseOneIterations() {
		return CPXSgetphase1cnt(_env, _lp);
	}
	public final long getNcrossDExch() {
		return CPXSgetcrossdexchcnt(_env, _lp);
	}
	public final long getNcrossDPush() {
		return CPXSgetcrossdpushcnt(_env, _lp);
	}		
	public final long getNcrossPExch() {
		return CPXSgetcrosspexchcnt(_env, _lp);
	}		
	public final long getNcrossPPush() {
		return CPXSgetcrossppushcnt(_env, _lp);
	}
	public final int getNdualSuperbasics() {
		return CPXgetdsbcnt(_env,_lp);
	}
	public final int getNprimalSuperbasics() {
		return CPXgetpsbcnt(_env, _lp);
	}
	public final long getNnodes() {
		return CPXSgetnodecnt(_env,_lp);
	}
	public final long getNnodesLeft() {
		return CPXSgetnodeleftcnt(_env,_lp);
	}
	public final int getNcuts(int c) throws IloException {
		int[] v = new int[1];
		CALL(CPXgetnumcuts(_env, _lp, c, v));
		return v[0];
	}

	public final long getIncumbentNode()  {
		int probType = CPXgetprobtype(_env, _lp);
		// Only problem types 1, 7 and 11 are queried; any other type yields 0.
		if (probType == 1 ||
				probType == 7 ||
				probType == 11)
			return CPXgetnodeint(_env, _lp);
		else
			return 0L;
	}
	public final int getCplexStatus() {
		return _status;
	}

	public final int getCplexSubStatus()
	{
		int probType = CPXgetprobtype(_env, _lp);
		if (probType == 1 ||
				probType == 7 ||
				probType == 11)
			return CPXgetsubstat(_env, _lp);
		else
			return 0;
	}
	public final int getMethod() {
		int m = CPXgetmethod(_env,_lp);
		return m;
	}
	public final int getSubMethod(){
		int probType = CPXgetprobtype(_env, _lp);
		if (!(probType == 1 ||
				probType == 7 ||
				probType == 11))
			return -1;
		return CPXgetsubmethod(_env,_lp);
	}
	public final void setSense(int s) throws IloException {
		invalidate();
		CALL(CPXchgobjsen(_env, _lp, s));
	}

	final void _getParamType(int p,int[] xtype) throws IloException {
		CALL(CPXgetparamtype(_env,p,xtype));
	}
	public final void _setIntParam(int p,int v) throws IloException {
		CALL(CPXsetintparam(_env,p,v));
	}
	public final void _getIntParam(int p,int[] v) throws IloException {
		CALL(CPXgetintparam(_env,p,v));
	}
	public final void _minIntParam(int p,int[] v) throws IloException {
		CALL(CPXinfointparam(_env,p,null,v,null));
	}
	public final void _maxIntParam(int p,int[] v) throws IloException {
		CALL(CPXinfointparam(_env, p, null, null, v));
	}
	public final void _defIntParam(int p,int[] v) throws IloException {
		CALL(CPXinfointparam(_env, p, v, null, null));
	}
	public final void _setLongParam(int p,long v) throws IloException {
		CALL(CPXsetlongparam(_env,p,v));
	}
	public final void _getLongParam(int p,long[] v) throws IloException {
		CALL(CPXgetlongparam(_env,p,v));
	}
	public final void _minLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env, p, null, v, null));
	}
	public final void _maxLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env, p, null, null, v));
	}
	public final void _defLongParam(int p,long[] v) throws IloException {
		CALL(CPXinfolongparam(_env,p,v,null,null));
	}
	public final void _setDoubleParam(int p,double v) throws IloException {
		CALL(CPXsetdblparam(_env, p, v));
	}
	public final void _getDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXgetdblparam(_env, p, v));
	}
	public final void _minDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, null, v, null));
	}
	public final void _maxDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, null, null, v));
	}
	public final void _defDoubleParam(int p,double[] v) throws IloException {
		CALL(CPXinfodblparam(_env, p, v, null, null));
	}
	private final boolean isEncoded(int p) throws IloException {
		int[] v = { 0 };
		CALL(CPXEencodedstrparam(_env, p, v));
		return v[0] != 0;
	}
	/**
	 * Encoded parameters, and 1130, use getBytes; the rest use the OS default encoding.
	 * strParam2String must pick the same way when reading back.
	 */
	public final void _setStringParam(int p,String v) throws IloException {
		// parameter 1130 is always handled like an encoded string parameter
		if (p == 1130)
			CALL(CPXsetstrparam(_env, p, getBytes(v)));
		else if (isEncoded(p))
			CALL(CPXsetstrparam(_env, p, getBytes(v)));
		else
			CALL(CPXsetstrparam(_env, p, getBytesOSDefault(v)));
	}
	private final String strParam2String(int p, byte[] buffer)
	throws IloException
	{
		// parameter 1130 is always handled like an encoded string parameter
		if (p == 1130)
			return getString(buffer);
		else if (isEncoded(p))
			return getString(buffer);
		else
			return getStringOSDefault(buffer);
	}
	public final void _getStringParam(int p,String[] v) throws IloException {
		// The value is read into a fixed 512-byte buffer.
		byte[] buffer = new byte[512];
		CALL(CPXgetstrparam(_env, p, buffer));
		v[0] = strParam2String(p, buffer);
	}
	public final void _defStringParam(int p,String[] v) throws IloException {
		byte[] buffer = new byte[512];
		CALL(CPXinfostrparam(_env, p, buffer));
		v[0] = strParam2String(p, buffer);
	}
	public final void setDefaults() throws IloException {
		CALL(CPXsetdefaults(_env));
	}
	public final String getVersion() {
		 return getString(CPXversion(_env));
	}
	public final int getVersionNumber() throws IloException {
		int[] ver = new int[1];
		CALL(CPXversionnumber(_env, ver));
		return ver[0];
	}
	final String getErrorMessage(int status) {
		byte[] buffer = new byte[1024];
		CPXgeterrorstring(getEnv(), status, buffer);
		return getString(buffer);
	}
	final void readVMConfig(String f) throws IloException {
		byte[] str = getBytes(f);
		CALL(CPXreadcopyvmconfig(_env,str));
	}
	final void copyVMConfig(String cfg) throws IloException {
		CALL(CPXcopyvmconfig(_env, cfg));
	}
	final void delVMConfig() throws IloException {
		CALL(CPXdelvmconfig(_env));
	}
	final boolean hasVMConfig() throws IloException {
		int[] result = new int[1];
		CALL(CPXEhasvmconfig(_env, result));
		return result[0] != 0;
	}
	final String _getErrorMessage(int status) {
		if (_error != null)
			return _error;
		else
			return getErrorMessage(status);

	}
	final void clearErrorMessage() { _error = null; }
	final void _readModel(String name) throws IloException {
		flushNames();
		invalidate();
		byte[] str = getBytes(name);
		int status = CPXreadcopyprob(_env, _lp, str, null);
		CALL(status);
		// Normalize ranged rows: infinite ranges become 'L' or 'G' rows,
		// negative ranges are flipped.
		int rows = CPXgetnumrows(_env, _lp);
		byte[] sense = new byte[rows];
		CALL(CPXgetsense(_env, _lp, sense, 0, rows - 1));
		for (int i = 0; i < rows; i++) {
			// The first 'R' row starts a single pass over the rest of the rows. That pass leaves i
			// at rows, so the outer loop ends after it.
			if (sense[i] == 'R') {
				int[] Ind = new int[rows];
				double[] RangeVal = new double[rows];
				double[] rhs = new double[rows];
				byte[] LSense = { 'L' };
				byte[] GSense = { 'G' };
				int[] S = { 0 };
				CALL(CPXgetrngval(_env, _lp, RangeVal, 0, rows - 1));
				CALL(CPXgetrhs(_env, _lp, rhs, 0, rows - 1));
				int j = 0;
				for (; i < rows; i++) {
					if (sense[i] == 'R') {
						S[0] = i;
						// A range at or beyond 1E20 in either direction turns into a one-sided
						// row. A negative range is moved so that it starts at the new rhs.
						// Example: rhs 10, range -5 covers [5, 10], which becomes rhs 5, range 5.
						if (RangeVal[i] <= -1E20)
							CALL(CPXchgsense(_env, _lp, 1, S, LSense));
						else if (RangeVal[i] >= 1E20)
							CALL(CPXchgsense(_env, _lp, 1, S, GSense));
						else if (RangeVal[i] < 0) {
							// The results are packed into the front of the arrays. Since j never
							// exceeds i, no value at i or beyond is overwritten before it is read.
							Ind[j] = i;
							rhs[j] = (rhs[i] + RangeVal[i]);
							RangeVal[j] = -RangeVal[i];
							j++;
						}
					}
				}
				// All negative ranges are changed in two batched calls. Rows turned into 'L' or
				// 'G' were changed one at a time above.
				if (j > 0) {
					CALL(CPXchgrhs(_env, _lp, j, Ind, rhs));
					CALL(CPXchgrngval(_env, _lp, j, Ind, RangeVal));
				}
			}
		}
	}
	final void _writeModel(String name) throws IloException {
		flushNames();
		byte[] fileName = getBytes(name);
		CALL(CPXwriteprob(_env, _lp, fileName, null));
	}
	final void _clearModel() throws IloException {
		flushNames();
		invalidate();
		long[] nl = { _lp };
		CALL(CPXfreeprob(_env, nl));
		// The handle is zeroed before recreation so that it never holds the freed problem if
		// probName or the create fails.
		_lp = 0L;
		int[] status = new int[1];
		String name = probName();
		_lp = CPXcreateprob(_env, status, name);
		CALL(status[0]);
	}
	final double _getObjOffset() throws IloException {
		double[] os = { 0.0 };
		CALL(CPXgetobjoffset(_env, _lp, os));
		return os[0];
	}
	final int _getSense() {
		return CPXgetobjsen(_env, _lp);
	}
	final int _getNcols() {
		return CPXgetnumcols(_env, _lp);
	}
	final int _getNinds()
	{
		return CPXgetnumindconstrs(_env,_lp);
	}
	final int _getNLCs()
	{
		return CPXgetnumlazyconstraints(_env,_lp);
	}
	final int _getNUCs()
	{
		return CPXgetnumusercuts(_env,_lp);
	}
	final int _getNrows()
	{
		return CPXgetnumrows(_env,_lp);
	}
	final int _getNQCs() {
		return CPXgetnumqconstrs(_env, _lp);
	}
	final int _getNSOSs() {
		return CPXgetnumsos(_env, _lp);
	}
	private final void origProbType() throws IloException {
		int probType = CPXgetprobtype(_env, _lp);
		switch (probType) {
		case 3:
			_status = 0;
			CALL(CPXchgprobtype(_env, _lp, 1));
			break;
		case 5:
		case 7:
		case 8:
			{
				int[] f3 = new int[1];
				// The return code is ignored. If the read fails, f3 stays 0 and the type becomes 7
				// only when isMIP() holds.
				CPXgetintparam(_env, 1131, f3);
				_status = 0;
				// Parsed as isMIP() || (isQO() && f3[0] == 3).
				if (isMIP() || isQO() && f3[0] == 3)
					CALL(CPXchgprobtype(_env, _lp, 7));
				else
					CALL(CPXchgprobtype(_env, _lp, 5));
				break;
			}
		default:
			break;
		}
	}

	private final Object reloadPropertiesLock = new Object();

	private int reloadPropertiesDisabled   = 0;
	private int reloadPropertiesPending    = 0;
	private static final int
		CHECK_STILL_MIP_PENDING    =  1
		;
	/**
	 * Reference-counted suspension of property reloads, meant for try-with-resources. Creating one
	 * disables reloads, and the first close or finalize enables them again. Later calls do
	 * nothing.
	 */
	final class ReloadPropertyManager implements AutoCloseable {

		private boolean disposed = false;

		public ReloadPropertyManager() {
			disableReloadProperties();
		}

		private void dispose(boolean enable) {
			if (disposed) {
				return;
			}
			if (enable) {
				try {
					enableReloadProperties();
				} catch (IloException exn) {
					throw new CpxRuntimeException(exn);
				}
			}
			disposed = true;
		}

		@Override
		public void close() {
			dispose(true);
		}

		@Override
		protected void finalize() {
			dispose(true);
		}
	}

	ReloadPropertyManager newReloadPropertyManager() {
		return new ReloadPropertyManager();
	}

	static ReloadPropertyManager getNewReloadPropertyManager(CplexI cplex) {
		return cplex != null ?
			cplex.newReloadPropertyManager() :
			null;
	}

	/**
	 * Throws if reloads are not disabled. The last enable hands over the pending tasks and runs
	 * them after the lock is released, so checkStillMIP never runs while the lock is held.
	 */
	private final void enableReloadProperties() throws IloException {
		int newPending = 0;
		synchronized (reloadPropertiesLock) {
			if (reloadPropertiesDisabled == 0) {
				throw new CpxRuntimeException("enableReloadProperties()"
						+ " called with"
						+ " reloadPropertiesDisabled == 0");
			}
			--reloadPropertiesDisabled;

			if (reloadPropertiesDisabled == 0) {
				newPending = reloadPropertiesPending;
				reloadPropertiesPending = 0;
			}
		}
		if ( newPending != 0 &&
				(newPending & CHECK_STILL_MIP_PENDING) != 0) {
			checkStillMIP();
		}
	}

	private final void disableReloadProperties() {
		synchronized (reloadPropertiesLock) {
			++reloadPropertiesDisabled;
		}
	}

	/**
	 * While reloads are disabled, the task is recorded as pending and the caller must skip it.
	 */
	private final boolean reloadPropertiesEnabled(int tasksPending) {
		synchronized (reloadPropertiesLock) {
			if (reloadPropertiesDisabled == 0) {
				return true;
			}
			reloadPropertiesPending |= tasksPending;
			return false;
		}
	}

	/**
	 * Deferred if reloads are disabled. Otherwise, for types 1, 3, 7, 8 and 11, it changes the
	 * problem type only when no integer, binary, SOS, semi-continuous, semi-integer or kind 5–9
	 * general constraints remain.
	 */
	private final void checkStillMIP() throws IloException {
		if (!reloadPropertiesEnabled(CHECK_STILL_MIP_PENDING)) {
			return;
		}

		int PType = CPXgetprobtype(_env, _lp);
		if (PType == 3 || PType == 8 ||
				PType == 11 || PType == 7
				|| PType == 1
				) {
			if (CPXgetnumint(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumbin(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsos(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsemicont(_env, _lp) > 0) {
				return;
			}
			if (CPXgetnumsemiint(_env, _lp) > 0) {
				return;
			}
			for (int i = 5; i < 10; i++) {
				if (CPXEgetnumgconstrs(_env, _lp, i) > 0) {
					return;
				}
			}
			// no discrete parts left: switch to the matching continuous problem type
			if (PType == 11) {
				CALL(CPXchgprobtype(_env, _lp, 10));
			} else if (PType != 7 && PType != 8) {
				CALL(CPXchgprobtype(_env, _lp, 0));
			} else {
				CALL(CPXchgprobtype(_env, _lp, 5));
			}
		}
	}

}
