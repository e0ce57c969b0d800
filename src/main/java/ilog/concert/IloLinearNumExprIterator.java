package ilog.concert;

import java.util.Iterator;

/**
 * The interface for iterators over a linear expression.
 *
 * <p>
 * Each element of the iterator is a mapping from a variable to a double coefficient.
 * </p>
 *
 * @see IloLinearNumExpr#linearIterator() Linear Iterators.
 */
public interface IloLinearNumExprIterator extends Iterator   
{
    /**
     * Returns the next variable. This method has the same effect as
     * <code>next()</code>, but avoids a cast of the result.
     * 
     * @return The next variable.
     */
    public IloNumVar nextNumVar();

    /**
     * Sets the variable of the current element of the linear expression
     * to <code>var</code>.
     * 
     * @param var
     *            The new variable
     */
    public void setNumVar(IloNumVar var);

    /**
     * Returns the value associated with the current element
     * of the iterator (this element being the last one delivered by
     * <code>next()</code>).
     * 
     * @return The value associated with the current element.
     */
    public double getValue();

    /**
     * Sets the new value associated with the current element.
     * 
     * @param value
     *            The new value.
     */
    public void setValue(double value);
}
