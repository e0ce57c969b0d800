package ilog.concert;

import java.util.Iterator;

/**
 * The interface for logical <i>and</i> constraints.
 */

public interface IloAnd extends IloConstraint {
    /**
     * Adds the <code>IloConstraint</code> <code>eCtr</code> to this <code>IloAnd</code>.
     */
    public IloConstraint add(IloConstraint eCtr) throws IloException;

    /**
     * Adds an array of <code>IloConstraint</code>s to this <code>IloAnd</code>.
     */
    public IloConstraint[] add(IloConstraint[] eCtrArray)
        throws IloException;

    /**
     * Adds a part of an array of <code>IloConstraint</code>s to this <code>IloAnd</code>.
     */
    public IloConstraint[] add(
        IloConstraint[] eCtrArray,
        int nBegin,
        int nLength)
        throws IloException;

    /**
     * Removes the <code>IloConstraint</code> <code>eCtr</code> from this <code>IloAnd</code>.
     */
    public IloConstraint remove(IloConstraint eCtr) throws IloException;

    /**
     * Removes an array of <code>IloConstraint</code>s from this <code>IloAnd</code>.
     */
    public IloConstraint[] remove(IloConstraint[] eCtrArray)
        throws IloException;

    /**
     * Removes a part of an array of <code>IloConstraint</code>s from this <code>IloAnd</code>.
     */
    public IloConstraint[] remove(
        IloConstraint[] eCtrArray,
        int nBegin,
        int nLength)
        throws IloException;

    /**
     * Returns an iterator over the elements in this IloAnd expression. 
     * @return An iterator over the elements in this IloAnd expression. 
     */
    public Iterator iterator();
}
