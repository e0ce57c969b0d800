package ilog.cplex;

class TmpIndex extends CplexIndex {
	private static final long serialVersionUID = 2001_0000L;

	CplexIndex _orig;
	
	TmpIndex(int num) { 
		super(num); 
		_orig = null;
	}
	
	/**
	 * Swaps in this index and saves the variable's own; uninstall restores it, so each install
	 * needs a matching uninstall on the same object.
	 */
	void install(CpxNumVar v) {
		_orig = v._varIndex;
		v._varIndex = this;
	}	
	void uninstall(CpxNumVar v) {
		v._varIndex = _orig;
		_orig = null;
	}	
	
	void install(CpxRange r) {
		_orig = r.getIndex();
		r.overwriteIndex(this);
	}
	
	void uninstall(CpxRange r) {
		r.overwriteIndex(_orig);
		_orig = null;
	}
}
