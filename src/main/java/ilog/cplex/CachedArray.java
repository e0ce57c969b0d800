package ilog.cplex;

/**
 * A double buffer that remembers which solution it holds: key -1 for the current solution, the
 * solution-pool index otherwise. invalidate makes the next isValid fail whatever the key.
 */
class CachedArray {
	private double[] _array = new double[0];
	private boolean  _valid = false;
	private int      _key   = -1;

	final void invalidate() { _valid = false; }

	final boolean isValid(int key) { return _valid && _key == key; }

	/**
	 * Makes the buffer n entries long; it is only reallocated when its length differs.
	 */
	final void resize(int n) {
		// A kept array still holds its old values. Resizing leaves _valid and _key as they are.
		if ( _array.length != n )
			_array = new double[n];
	}

	/**
	 * Nothing checks the contents; the buffer must already hold key's values.
	 */
	final void validate(int key) {
		_key   = key;
		_valid = true;
	}

	final double[] getArray() { return _array; }
}
