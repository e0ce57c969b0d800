package ilog.cplex;

/**
 * Growable byte list, the sibling of IntArray and DoubleArray; the array from getArray may be
 * longer than getSize.
 */
class ByteArray {
	int    _num = 0;
	byte[] _array = new byte[32];

	final void add(byte v) {
		// When the array is full, its capacity doubles (32 becomes 64), and only the _num entries
		// in use are copied.
		if ( _num >= _array.length ) {
			byte[] newArray = new byte[2 * _array.length];
			System.arraycopy(_array,0,newArray,0,_num);
			_array = newArray;
		}
		_array[_num++] = v;
	}
	final byte[] getArray() { return _array; }
	final int    getSize()  { return _num; }
}
