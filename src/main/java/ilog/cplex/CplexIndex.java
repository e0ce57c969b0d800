package ilog.cplex;

import java.io.Serializable;

/**
 * Position of an object in one of the solver's index lists (columns, rows, quadratic
 * constraints, SOS, general constraints). The lists renumber _index in place when entries before
 * it are deleted, so holders keep a valid position without being told.
 */
class CplexIndex implements Serializable {
  private static final long serialVersionUID = 20010000L;

  /**
   * This field is package-visible so the index lists can renumber it in place.
   */
  int _index;

  CplexIndex(int index) {
    _index = index;
  }

  int getIndex() {
    return _index;
  }

  /**
   * Same value as getIndex; used where the index is passed on as a plain number.
   */
  int getValue() {
    return _index;
  }

  void setIndex(int index) {
    _index = index;
  }

  public String toString() {
    // Prints the plain decimal index, for example "7".
    return "" + _index;
  }
}
