package ilog.concert;

/**
 * Defines locally changed properties of a variable.
 */
public interface IloConversion extends IloAddable {
    /**
     * Return the type of <code>var</code> that is defined locally
     * by this <code>IloConversion</code>.
     *
     * @param var A variable.
     * @return The type of <code>var</code> that is defined locally.
     */
    public IloNumVarType getType(IloNumVar var);
}
