package ilog.concert;

import java.util.Iterator;

/**
 * A model is itself addable, so one model can be added inside another.
 */
public interface IloModel extends IloAddable {
    /**
     * Returns the object it was given, so a call can be chained or its result kept.
     */
    IloAddable add(IloAddable object) throws IloException;
    /**
     * Adds every element of the array and returns the array.
     */
    IloAddable[] add(IloAddable[] objects) throws IloException;
    /**
     * Adds only objects[start..start+num-1]; the bounds must lie inside objects.
     */
    IloAddable[] add(IloAddable[] objects, int start, int num)
        throws IloException;

    /**
     * Removes the object from this model and returns it.
     */
    IloAddable remove(IloAddable extractable) throws IloException;
    /**
     * Removes every element of the array from this model.
     */
    IloAddable[] remove(IloAddable[] extractable) throws IloException;
    /**
     * Removes only the num elements from start.
     */
    IloAddable[] remove(IloAddable[] extractable, int start, int num)
	 throws IloException;

    /**
     * Iterator has no type parameter, so callers must cast the elements.
     */
    Iterator iterator();
}
