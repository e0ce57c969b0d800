package ilog.concert;

/**
 * The class <code>IloColumnArray</code> is used to add several columns
 * to a matrix in one large addition operation.
 */

public abstract class IloColumnArray {
    /** Called by the implementation of addCols */
    public abstract void install(IloNumVar[] vars) throws IloException;

    /** Returns the number of columns */
    public abstract int getSize();

    /**
     * This exception is thrown when two <code>IloColumnArray</code>s
     * do not have the same size.
     */
    public static class SizeMismatchException extends IloException {
        private static final long serialVersionUID = 1100L;
    }

    /**
     * Adds this <code>IloColumnArray</code> to the other. Both must
     * have the same size.
     */
    public IloColumnArray and(IloColumnArray other)
        throws SizeMismatchException
        { return new Link(this, other); }

    private static class Link extends IloColumnArray {
        IloColumnArray _c1;
        IloColumnArray _c2;

        /**
         * Sizes are checked once, at link time. Later changes in either side's size are not
         * re-checked.
         */
        Link(IloColumnArray c1, IloColumnArray c2)
            throws SizeMismatchException {
            if (c1.getSize() != c2.getSize())
                throw new SizeMismatchException();
            _c1 = c1;
            _c2 = c2;
        }
        /**
         * Both sides receive the same vars array, c1 first, so each side installs into the same
         * columns.
         */
        public void install(IloNumVar[] vars) throws IloException {
            _c1.install(vars);
            _c2.install(vars);
        }
        /**
         * Both sides had equal sizes when linked, so c1's size stands for the pair.
         */
        public int getSize() { return _c1.getSize(); }
    }
}
