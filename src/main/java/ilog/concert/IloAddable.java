package ilog.concert;

/**
 * The <code>IloAddable</code> interface represents all objects declared in the modeler
 * and, therefore, <code>IloAddable</code> is a "common ancestor" interface for all
 * API objects that can be added to a model or its subcomponents.
 */

public interface IloAddable extends IloCopyable {
    /**
     * Returns the name of this object.
     *
     * @return The name of this object.
     */
    public String getName();

    /**
     * Sets the name of this object to eName.
     *
     * @param eName
     *            The new name for this object.
     */
    public void setName(String eName);
}
