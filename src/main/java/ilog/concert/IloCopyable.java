package ilog.concert;

/**
 * This interface is implemented by all Concert Technology types that
 * can be copied through an <code>IloCopyManager</code>.
 */
public interface IloCopyable{

  /**
   * Returns a copy of this object, using <code>manager</code> to copy
   * the objects it refers to.
   */
  public IloCopyable makeCopy(IloCopyManager manager) throws IloException;

  /**
   * Tests whether this object contains the kind of term checked by
   * <code>exception</code>.
   *
   * @param exception
   *            The check to throw if such a term is found.
   * @exception IloCopyManager.Check
   *            if this object contains the checked term.
   */
  public void needCopy(IloCopyManager.Check exception) throws IloCopyManager.Check;
}
