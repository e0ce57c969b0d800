package ilog.concert;

/**
 * The interface for integer-valued variables.
 */
public interface IloIntVar extends IloIntExpr, IloNumVar, IloIntCollectionVar {
    /**
     * Returns the lower bound for this integer variable.
     *
     * @return The lower bound for this integer variable.  
     */
    public int getMin() throws IloException;

    /**
     * Returns the upper bound for this integer variable.
     *
     * @return The upper bound for this integer variable.  
     */
    public int getMax() throws IloException;

    /**
     * Sets the lower bound for this integer variable.
     *
     * @param eMin The lower bound for this integer variable.
     */
    public void setMin(int eMin) throws IloException;

    /**
     * Sets the upper bound for this integer variable.
     *
     * @param eMax The upper bound for this integer variable.
     */
    public void setMax(int eMax) throws IloException;
}
