/*
 * Implements a growable buffer of doubles. It starts with 32 slots and doubles its capacity when
 * full, so the 33rd add grows it to 64. getArray returns the backing array, which may be longer
 * than getSize. copyOf returns null for a null input.
 */
package ilog.cplex;

import java.util.Arrays;

class DoubleArray {
  int _num = 0;
  double[] _array = new double[32];

  final void add(double v) {
    if (_num >= _array.length) {
      double[] narray = new double[2 * _array.length];
      System.arraycopy(_array, 0, narray, 0, _num);
      _array = narray;
    }
    _array[_num++] = v;
  }

  final double[] getArray() { return _array; }
  final int getSize() { return _num; } 
  
  static double[] copyOf(double[] original, int newLength) {
    return (original == null ? null :
            Arrays.copyOf(original, newLength));
  }

  static String toString(double a[]) {
    return Arrays.toString(a);
  }

}
