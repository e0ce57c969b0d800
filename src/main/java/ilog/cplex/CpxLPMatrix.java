/*
 * Keeps a dense list of row ranges and a dense list of column variables, plus an identity map from
 * each column variable to its current position so lookups by variable need no scan. Rows and
 * columns enter through appendRow and appendCol, which grow their arrays, and leave through
 * dropRow and dropCol, which shift later entries down; dropCol also renumbers the map for every
 * shifted column. Adding a range first turns its unknown variables into columns, so row variables
 * can be translated to column indices in getCols and getRows. While the matrix is installed, added
 * rows are installed and added columns go to the solver's useVar; uninstalling takes the rows out
 * and keeps the columns.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

import java.util.Arrays;
import java.util.IdentityHashMap;

/**
 * Matrix of linear rows over a list of columns. Rows are ranges (_row[0.._nrows-1]) and columns
 * are variables (_col[0.._ncols-1]); every variable of a row is a column of the matrix. While the
 * matrix is extracted its rows are extracted too, and its columns have solver columns.
 */
class CpxLPMatrix extends CpxExtractable implements IloLPMatrix {
  private static final long serialVersionUID = 20010000L;

  CpxRange[] _row = new CpxRange[0];
  private int _nrows = 0;
  private CpxNumVar[] _col = new CpxNumVar[0];
  private int _ncols = 0;
  /**
   * Must mirror _col[0.._ncols-1] exactly; identity keys keep two distinct variable objects apart
   * even if they compare equal.
   */
  private IdentityHashMap<CpxNumVar, Integer> _colIndex = new IdentityHashMap<>();

  CpxLPMatrix(String name) {
    super(name);
  }

  // ------------------------------------------------------------------
  // extraction

  void installCon(CplexI cplexi) throws IloException {
    cplexi.checkCplexI(this);
    if (isInstalledExt())
      return;
    // The columns are registered with the solver before the matrix is marked installed and before
    // any row is installed; the early return above makes a second install a no-op.
    cplexi.useVars(_col, 0, _ncols, false);
    setCplexI(cplexi);
    for (int i = 0; i < _nrows; i++)
      _row[i].installCon(cplexi);
  }

  /**
   * The rows leave the solver; the columns stay.
   */
  void uninstallCon() throws IloException {
    if (!isInstalledExt())
      return;
    for (int i = 0; i < _nrows; i++)
      _row[i].uninstallCon();
    // Cleared after the rows, so isInstalledExt turns false only once every row is out.
    setCplexI(null);
  }

  void end() throws IloException {
    // The rows leave the solver before the base object is ended.
    uninstallCon();
    super.end();
  }

  void removeVars(CplexIndex index) throws IloException {
    for (int i = 0; i < _nrows; i++)
      _row[i].removeVars(index);
    // Rows are cleaned first; columns are then walked from the end so the shift in dropCol never
    // moves an unvisited column. A null index drops no column.
    for (int j = _ncols - 1; j >= 0; j--)
      if (index != null && _col[j].getVarIndex() == index)
        dropCol(j);
  }

  // ------------------------------------------------------------------
  // bookkeeping used when a model is read: the rows and columns are already in the solver

  void addRows(CpxRange[] r, int n) throws IloException {
    for (int i = 0; i < n; i++)
      appendRow(r[i]);
  }

  void addVars(CpxNumVar[] v, int n) throws IloException {
    for (int i = 0; i < n; i++)
      if (!_colIndex.containsKey(v[i]))
        appendCol(v[i]);
  }

  private void appendRow(CpxRange r) {
    if (_nrows == _row.length)
      _row = Arrays.copyOf(_row, Math.max(8, 2 * _nrows));
    _row[_nrows++] = r;
  }

  private void appendCol(CpxNumVar v) {
    if (_ncols == _col.length)
      _col = Arrays.copyOf(_col, Math.max(8, 2 * _ncols));
    _colIndex.put(v, _ncols);
    _col[_ncols++] = v;
  }

  private void dropRow(int i) {
    // Example: dropRow(1) with 4 rows moves rows 2 and 3 to 1 and 2 and nulls slot 3.
    System.arraycopy(_row, i + 1, _row, i, _nrows - i - 1);
    _row[--_nrows] = null;
  }

  private void dropCol(int j) {
    _colIndex.remove(_col[j]);
    System.arraycopy(_col, j + 1, _col, j, _ncols - j - 1);
    _col[--_ncols] = null;
    // Example: columns [a,b,c,d] and dropCol(1) give [a,c,d], with c now at 1 and d at 2 in the
    // map.
    for (int k = j; k < _ncols; k++)
      _colIndex.put(_col[k], k);
  }

  private void checkRow(int i) {
    if (i < 0 || i >= _nrows)
      throw new ArrayIndexOutOfBoundsException(i);
  }

  private void checkCol(int j) {
    if (j < 0 || j >= _ncols)
      throw new ArrayIndexOutOfBoundsException(j);
  }

  /**
   * The distinct entries of idx[start..start+size-1], highest first, so that removing them in
   * this order keeps the others valid.
   */
  private static int[] highestFirst(int[] idx, int start, int size) {
    // Example: idx {2,5,2,0} sorts to {0,2,2,5}; walking back and skipping repeats gives {5,2,0},
    // so no index is removed twice.
    int[] s = Arrays.copyOfRange(idx, start, start + size);
    Arrays.sort(s);
    int[] r = new int[s.length];
    int n = 0;
    for (int i = s.length - 1; i >= 0; i--)
      if (i == s.length - 1 || s[i] != s[i + 1])
        r[n++] = s[i];
    return Arrays.copyOf(r, n);
  }

  // ------------------------------------------------------------------
  // sizes and reading

  public int getNcols() throws IloException {
    return _ncols;
  }

  public int getNrows() throws IloException {
    return _nrows;
  }

  public int getNNZs() throws IloException {
    int nz = 0;
    // Counts stored linear terms, so a variable held in two terms of one row counts twice.
    for (int i = 0; i < _nrows; i++)
      nz += _row[i].getQLExpr()._lin._num;
    return nz;
  }

  public void getCols(int first, int size, int[][] matind, double[][] matval)
    throws IloException {
    // Two passes: the first counts entries per column in [first, first+size), the second fills
    // arrays of exactly that size. Row indices come out ascending in each column because rows are
    // scanned in order.
    int[] cnt = new int[size];
    CpxLinearExpr[] lin = new CpxLinearExpr[_nrows];
    for (int i = 0; i < _nrows; i++) {
      lin[i] = _row[i].getQLExpr()._lin;
      for (int k = 0; k < lin[i]._num; k++) {
        Integer j = _colIndex.get(lin[i]._var[k]);
        if (j != null && j >= first && j < first + size)
          cnt[j - first]++;
      }
    }
    for (int j = 0; j < size; j++) {
      matind[j] = new int[cnt[j]];
      matval[j] = new double[cnt[j]];
      // The counts are reset to serve as fill positions in the second pass.
      cnt[j] = 0;
    }
    for (int i = 0; i < _nrows; i++)
      for (int k = 0; k < lin[i]._num; k++) {
        Integer j = _colIndex.get(lin[i]._var[k]);
        if (j != null && j >= first && j < first + size) {
          int c = j - first;
          matind[c][cnt[c]] = i;
          matval[c][cnt[c]++] = lin[i]._val[k];
        }
      }
  }

  public void getRows(int first, int size, double[] lb, double[] ub,
                      int[][] matind, double[][] matval) throws IloException {
    // Each of lb, ub, matind and matval may be null to skip it; the index and value arrays are
    // built when either matrix output is asked for.
    for (int i = 0; i < size; i++) {
      CpxRange r = _row[first + i];
      if (lb != null)
        lb[i] = r.getLB();
      if (ub != null)
        ub[i] = r.getUB();
      if (matind != null || matval != null) {
        CpxLinearExpr lin = r.getQLExpr()._lin;
        int n = lin._num;
        int[] ind = new int[n];
        double[] val = new double[n];
        for (int k = 0; k < n; k++) {
          // Relies on every row variable being a column, which addRow(IloRange) arranges.
          ind[k] = _colIndex.get(lin._var[k]);
          val[k] = lin._val[k];
        }
        if (matind != null)
          matind[i] = ind;
        if (matval != null)
          matval[i] = val;
      }
    }
  }

  public double getNZ(int rowIdx, int colIdx) throws IloException {
    checkRow(rowIdx);
    checkCol(colIdx);
    return _row[rowIdx].getLinearCoef(_col[colIdx]);
  }

  public int getIndex(IloRange range) throws IloException {
    // Ranges are matched by identity; -1 when the range is not a row.
    for (int i = 0; i < _nrows; i++)
      if (_row[i] == range)
        return i;
    return -1;
  }

  public IloRange getRange(int idx) throws IloException {
    checkRow(idx);
    return _row[idx];
  }

  public IloRange[] getRanges() throws IloException {
    // A new array of exactly _nrows entries, so changing it leaves the matrix alone.
    return Arrays.copyOf(_row, _nrows, IloRange[].class);
  }

  public int getIndex(IloNumVar var) throws IloException {
    Integer j = _colIndex.get(var);
    return (j == null) ? -1 : j;
  }

  public IloNumVar getNumVar(int idx) throws IloException {
    checkCol(idx);
    return _col[idx];
  }

  public IloNumVar[] getNumVars() throws IloException {
    return Arrays.copyOf(_col, _ncols, IloNumVar[].class);
  }

  // ------------------------------------------------------------------
  // rows

  public int addRow(double lb, double ub, int[] matid, double[] matval) throws IloException {
    // A null matid gives an empty row. addCoef merges repeated indices: matid {0,0} with matval
    // {1,2} gives 3 times column 0.
    int n = (matid == null) ? 0 : matid.length;
    CpxLinearNumExpr e = new CpxLinearNumExpr();
    for (int k = 0; k < n; k++) {
      checkCol(matid[k]);
      e.addCoef(_col[matid[k]], matval[k]);
    }
    // Goes through addRow(IloRange), which installs the new range when the matrix is installed.
    return addRow(new CpxRange(null, lb, e, ub, null));
  }

  public int addRows(double[] lb, double[] ub, int[][] matid, double[][] matval)
    throws IloException {
    // Returns the index of the first new row; the row count comes from lb.length.
    int first = _nrows;
    for (int i = 0; i < lb.length; i++)
      addRow(lb[i], ub[i], matid == null ? null : matid[i], matval == null ? null : matval[i]);
    return first;
  }

  /**
   * The variables of the range that are not columns yet become columns. Only linear ranges fit.
   */
  public int addRow(IloRange range) throws IloException {
    CpxRange r = (CpxRange) range;
    CpxQLExpr e = r.getQLExpr();
    // Quadratic terms are rejected before the matrix changes.
    if (e._quad.getNum() > 0)
      throw new UnsupportedExpressionException(range);
    for (int k = 0; k < e._lin._num; k++)
      if (!_colIndex.containsKey(e._lin._var[k]))
        addColumn(e._lin._var[k]);
    // The range is installed before it is appended, so a failing install keeps it out of the row
    // list.
    if (isInstalledExt())
      r.installCon(getCplexI());
    appendRow(r);
    return _nrows - 1;
  }

  public int addRows(IloRange[] ranges) throws IloException {
    return addRows(ranges, 0, ranges.length);
  }

  public int addRows(IloRange[] ranges, int first, int size) throws IloException {
    int start = _nrows;
    for (int i = first; i < first + size; i++)
      addRow(ranges[i]);
    return start;
  }

  public void removeRow(int idx) throws IloException {
    checkRow(idx);
    CpxRange r = _row[idx];
    // The row leaves the solver before it leaves the list.
    if (isInstalledExt())
      r.uninstallCon();
    dropRow(idx);
  }

  /**
   * Removes the rows from first up to stop, stop left out.
   */
  public void removeRows(int first, int stop) throws IloException {
    // Removing from the top keeps lower indices valid: first 2, stop 5 removes 4, 3, 2.
    for (int i = stop - 1; i >= first; i--)
      removeRow(i);
  }

  public void removeRows(int[] idx) throws IloException {
    removeRows(idx, 0, idx.length);
  }

  public void removeRows(int[] idx, int start, int size) throws IloException {
    for (int i : highestFirst(idx, start, size))
      removeRow(i);
  }

  // ------------------------------------------------------------------
  // columns

  public int addColumn(IloNumVar numvar, int[] matid, double[] matval) throws IloException {
    CpxNumVar v = (CpxNumVar) numvar;
    // A variable can be a column only once.
    if (_colIndex.containsKey(v))
      throw new NumVarAlreadyInLPMatrixException(numvar);
    // The solver gets the variable before it becomes a column.
    if (isInstalledExt())
      getCplexI().useVar(v, false);
    appendCol(v);
    int n = (matid == null) ? 0 : matid.length;
    for (int k = 0; k < n; k++) {
      checkRow(matid[k]);
      CpxRange r = _row[matid[k]];
      // Adds to the present coefficient, so matid {1,1} with matval {2,3} adds 5 to row 1.
      r.setLinearCoef(v, r.getLinearCoef(v) + matval[k]);
    }
    return _ncols - 1;
  }

  public int addColumn(IloNumVar numVar) throws IloException {
    return addColumn(numVar, null, null);
  }

  public int addCols(IloNumVar[] vars, int[][] matid, double[][] matval) throws IloException {
    int first = _ncols;
    for (int i = 0; i < vars.length; i++)
      addColumn(vars[i], matid == null ? null : matid[i], matval == null ? null : matval[i]);
    return first;
  }

  public int addCols(IloNumVar[] vars) throws IloException {
    return addCols(vars, 0, vars.length);
  }

  public int addCols(IloNumVar[] vars, int first, int size) throws IloException {
    int start = _ncols;
    // Each variable goes through addColumn, so one already present throws and the variables before
    // it stay added.
    for (int i = first; i < first + size; i++)
      addColumn(vars[i]);
    return start;
  }

  /**
   * The variable leaves the matrix with its coefficients; the variable itself stays.
   */
  public void removeColumn(int idx) throws IloException {
    checkCol(idx);
    CpxNumVar v = _col[idx];
    // Only rows with a nonzero coefficient for the variable are rewritten; then the column is
    // dropped.
    for (int i = 0; i < _nrows; i++)
      if (_row[i].getLinearCoef(v) != 0.0)
        _row[i].setLinearCoef(v, 0.0);
    dropCol(idx);
  }

  /**
   * Removes the columns from first up to stop, stop left out.
   */
  public void removeCols(int first, int stop) throws IloException {
    for (int j = stop - 1; j >= first; j--)
      removeColumn(j);
  }

  public void removeCols(int[] idx) throws IloException {
    removeCols(idx, 0, idx.length);
  }

  public void removeCols(int[] idx, int start, int size) throws IloException {
    for (int j : highestFirst(idx, start, size))
      removeColumn(j);
  }

  public void clear() throws IloException {
    // Rows are removed first, so they leave the solver while installed; columns are then dropped
    // from the end, which needs no shifting.
    removeRows(0, _nrows);
    while (_ncols > 0)
      dropCol(_ncols - 1);
  }

  public void setNZ(int rowIdx, int colIdx, double newval) throws IloException {
    checkRow(rowIdx);
    checkCol(colIdx);
    _row[rowIdx].setLinearCoef(_col[colIdx], newval);
  }

  public void setNZs(int[] rowIdx, int[] colIdx, double[] newVals) throws IloException {
    // Parallel arrays; the count comes from rowIdx.length.
    for (int k = 0; k < rowIdx.length; k++)
      setNZ(rowIdx[k], colIdx[k], newVals[k]);
  }

  // ------------------------------------------------------------------

  public IloCopyable makeCopy(IloCopyManager m) throws IloException {
    // Copied columns are added first so they keep their order and indices; each copied row then
    // goes through addRow, which adds any variable not yet a column.
    IloLPMatrix c = ((IloMPModeler) m.getModeler()).LPMatrix(getName());
    IloNumVar[] v = new IloNumVar[_ncols];
    for (int j = 0; j < _ncols; j++)
      v[j] = (IloNumVar) m.getCopy(_col[j]);
    c.addCols(v);
    for (int i = 0; i < _nrows; i++)
      c.addRow((IloRange) m.getCopy(_row[i]));
    return c;
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    b.append("IloLPMatrix ");
    // The name and its space are left out when there is no name.
    if (getName() != null)
      b.append(getName()).append(' ');
    b.append("{\n");
    for (int i = 0; i < _nrows; i++)
      b.append(' ').append(_row[i]).append('\n');
    b.append('}');
    return b.toString();
  }
}
