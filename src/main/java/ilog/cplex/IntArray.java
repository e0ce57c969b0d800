/*
 * Growable list of ints that starts with 32 slots and doubles its capacity when full.
 */
package ilog.cplex;

class IntArray {
	int	  _num = 0;
	int[] _array = new int[32];
	
	
	final void  add(int v) {
		if ( _num >= _array.length ) {
			int[] newArray = new int[2 * _array.length];
			System.arraycopy(_array,0,newArray,0,_num);
			_array = newArray;
		}
		_array[_num++] = v;
	}
	/**
	 * Returns the backing array, which can be longer than getSize(); only the first getSize()
	 * entries are set.
	 */
	final int[] getArray() { return _array; }
	final int	getSize()  { return _num; }
	static int[] copyOf(int[] original, int newLength){
		if (original == null)
			return(null);
		else
			return( java.util.Arrays.copyOf(original, newLength));
	}
	static String toString(int[] original){
		return( java.util.Arrays.toString(original) );
	}
	
}
