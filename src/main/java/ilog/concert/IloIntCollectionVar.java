package ilog.concert;

/**
 * The interface from which the integer collection variable classes derive. 
 * A collection variable is a variable whose possible values form a
 * collection.
 */

public interface IloIntCollectionVar extends IloCopyable {}
