package ilog.concert;

/**
 * The interface for linear matrices. The <code>IloLPMatrix</code> enables the creation
 * and modification of a matrix of linear constraints: the bounds of the rows and
 * the coefficients of the variables in them.
 */

public interface IloLPMatrix extends IloConstraint
{
   /**
    * Returns the number of columns in this linear matrix.
    *
    * @return The number of columns in this linear matrix.
    */
   public int getNcols() throws IloException;

   /**
    * Returns the number of rows in this linear matrix.
    *
    * @return The number of rows in this linear matrix.
    */
   public int getNrows() throws IloException;

   /**
    * Returns the number of nonzero coefficients in this linear matrix.
    *
    * @return The number of nonzero coefficients in this linear matrix.
    */
   public int getNNZs() throws IloException;

   /**
    * Returns a subset of columns of the coefficient matrix of this matrix
    * constraint, starting at <code>first</code>.
    *
    * <p>
    * Coefficients for the columns are returned in <code>matval</code>.
    * <code>matind</code> contains the row indices of the coefficients, and
    * its dimensions match those of <code>matval</code>.
    * </p>
    */
   public void getCols(int first, int size, int[][] matind, double[][] matval)
      throws IloException;

   /**
    * Returns a subset of rows of the coefficient matrix of this matrix
    * constraint, starting at <code>first</code>.
    *
    * <p>
    * Lower bounds of the rows are put into <code>lb</code> and upper bounds
    * into <code>ub</code>.
    * </p>
    *
    * <p>
    * The coefficients of the rows are returned in <code>matval</code>.
    * <code>matind</code> contains the column indices of the coefficients,
    * and its dimensions match those of <code>matval</code>.
    * </p>
    */
   public void getRows(int first,
                       int size,
                       double[] lb,
                       double[] ub,
                       int[][] matind,
                       double[][] matval)
      throws IloException;
   
   /**
    * Returns the coefficient of the variable specified by <tt>colIdx</tt> in the constraint
    * specified by <tt>rowIdx</tt>.
    * @param rowIdx  The index of the row containing the coefficient.
    * @param colIdx  The index of the variable containing the coefficient.
    * @return The coefficient of the variable specified by <tt>colIdx</tt> in the constraint specified by <tt>rowIdx</tt>.
    */
   public double getNZ (int rowIdx, int colIdx )
       throws IloException;

   
   /**
    * Returns the index of <code>range</code>.
    *
    * @return The index value
    */
   public int getIndex(IloRange range)
      throws IloException;

   /**
    * Returns the range connected to row <code>idx</code>.
    *
    * @return The range connected to row <code>idx</code>.
    */
   public IloRange getRange(int idx)
      throws IloException;

   /**
    * Returns the range connected to every row of this linear matrix.
    *
    * @return   The range connected to every row of this linear matrix.
    */
   public IloRange[] getRanges()
      throws IloException;

   /**
    * Returns the index of the column connected to variable <code>var</code>.
    */
   public int getIndex(IloNumVar var)
      throws IloException;

   /**
    * Returns the variable associated with column <code>idx</code>.
    *
    * @return The variable associated with column <code>idx</code>.
    */
   public IloNumVar getNumVar(int idx)
      throws IloException;

   /**
    * Returns the variables in the matrix.
    *
    * @return The variables in the matrix.
    */
   public IloNumVar[] getNumVars()
      throws IloException;

   /**
    * Adds a row with bounds and linear terms.
    *
    * <p>
    * <code>lb</code> and <code>ub</code> correspond to the new row's lower and
    * upper bounds, respectively.
    * </p>
    *
    * <p>
    * <code>matid[i]</code> and <code>matval[i]</code> correspond to the
    * column index of the coefficient in the new row, and its value
    * respectively.
    * </p>
    *
    * @return The index of the row.
    */
   public int addRow(double lb, double ub, int[] matid, double[] matval)
      throws IloException;

   /**
    * Adds rows with bounds and linear terms.
    *
    * <p>
    * <code>lb</code> and <code>ub</code> correspond to the new rows' lower
    * and upper bounds, respectively. <code>matid[i][j]</code> and
    * <code>matval[i][j]</code> correspond to the column index of the
    * coefficient <i>j</i> in row <i>i</i>, and its value, respectively.
    * </p>
    *
    * @return The index of the first row.
    */
   public int addRows(double[] lb, double[] ub, int[][] matid, double[][] matval)
      throws IloException;

   /**
    * Adds range <code>range</code> to the matrix as a row.
    *
    * @return The index of the new row.
    */
   public int addRow(IloRange range)
      throws IloException;

   /**
    * Adds a set of ranges as rows to this linear matrix.
    *
    * @return The index of the first row.
    */
   public int addRows(IloRange[] ranges)
      throws IloException;

   /**
    * Adds a set of ranges as rows to this linear matrix.
    *
    * @param ranges
    *       The array containing the ranges to be added
    *       to the matrix as rows.
    * @param first
    *       The start of a sub-array of <code>ranges</code>.
    * @param size
    *       The size of a sub-array of <code>ranges</code>.
    * @return The index of the first row.
    */
   public int addRows(IloRange[] ranges,
                      int first,
                      int size)
      throws IloException;

   /**
    * Removes a row from this linear matrix. <code>idx</code> is the index of
    * the row to be removed.
    */
   public void removeRow(int idx)
      throws IloException;

   /**
    * Removes from this linear matrix a set of consecutive rows.
    */
   public void removeRows(int first, int stop)
      throws IloException;

   /**
    * Removes rows from this linear matrix. <code>idx</code> lists the indices
    * of the rows to be removed.
    */
   public void removeRows(int[] idx)
      throws IloException;

   /**
    * Removes rows from this linear matrix. <code>size</code> specifies how
    * many rows are to be removed; <code>idx</code> lists the indices of the
    * rows to be removed; and <code>start</code> specifies where in
    * <code>idx</code> to start reading the list of indices.
    */
   public void removeRows(int[] idx, int start, int size)
      throws IloException;

   /**
    * Adds a column with a set of linear terms.
    *
    * <p>
    * <code>matid[i]</code> and <code>matval[i]</code> correspond to the
    * row index of an added coefficient, and its value respectively.
    * </p>
    *
    * @return The index of the new column.
    */
   public int addColumn(IloNumVar numvar, int[] matid, double[] matval)
      throws IloException;

   /**
    * Adds a column with no coefficients to this linear matrix.
    *
    * @return The index of the new column.
    */
   public int addColumn(IloNumVar numVar)
      throws IloException;

   /**
    * Adds a set of columns with a set of linear terms.
    *
    * <p>
    * <code>matid[i][j]</code> and <code>matval[i][j]</code> correspond to
    * the row index of linear term <i>j</i> in newly added variable <i>i</i>,
    * and its coefficient respectively.
    * </p>
    *
    * @return The index of the first column.
    */
   public int addCols(IloNumVar[] vars,
                      int[][] matid,
                      double[][] matval)
      throws IloException;

   /**
    * Adds a set of columns with no linear terms.
    *
    * @param vars
    *       The new variables, each added as a new column.
    * @return The index of the first column.
    */
   public int addCols(IloNumVar[] vars)
      throws IloException;

   /**
    * Adds columns to this linear matrix.
    *
    * @param vars
    *       The array containing the variables to be added
    *       as columns to the matrix.
    * @param first
    *       The start of a sub-array of <code>vars</code>.
    * @param size
    *       The size of a sub-array of <code>vars</code>.
    * @return The index of the first column added.
    */
   public int addCols(IloNumVar[] vars,
                      int first,
                      int size)
      throws IloException;

   /**
    * Removes a column from this linear matrix.
    *
    * @param idx The index of the column to be removed.
    */
   public void removeColumn(int idx)
      throws IloException;

   /**
    * Removes a set of consecutive columns from this linear matrix. 
    */
   public void removeCols(int first, int stop)
      throws IloException;

   /**
    * Removes a set of columns of this linear matrix. <code>idx</code> lists 
    * the indices of the columns to be removed.
    */
   public void removeCols(int[] idx)
      throws IloException;

   /**
    * Removes a set of columns of this linear matrix. <code>size</code> is
    * the number of columns to be removed. <code>idx</code> lists the indices of 
    * the columns to be removed. <code>start</code> specifies where in
    * <code>idx</code> to start reading the list of indices.
    */
   public void removeCols(int[] idx, int start, int size)
      throws IloException;

   /**
    * Clears this linear matrix.
    */
   public void clear()
      throws IloException;
   
   /**
    * Sets the coefficient of the variable specified by <tt>colIdx</tt> in the constraint specified
    * by <tt>rowIdx</tt>. The new coefficient is <tt>newval</tt>.
    * @param rowIdx The index of the row in which this nonzero coefficient is to be modified.
    * @param colIdx The index of the variable in which this nonzero coefficient is to be modified.
    * @param newval The new value of the coefficient.
    */
   public void setNZ (int rowIdx, int colIdx, double newval)
      throws IloException;
   
   /**
    * Sets several coefficients of the variables specified by the indices in <tt>colIdx</tt> and contained in constraints specified by 
    * the indices in <tt>rowIdx</tt>. The new coefficients reside in <tt>newVals</tt>.
    * @param rowIdx The array containing the indices of the rows in which the coefficients are to be modified.
    * @param colIdx The array containing the indices of the variables in which the coefficients are to be modified.
    * @param newVals The array containing the new values for particular coefficients.
    */
   public void setNZs (int[] rowIdx, int[] colIdx, double[] newVals)
      throws IloException;
}
