package ilog.concert;

/**
 * The base class for all Concert Technology exceptions.
 */
public class IloException extends Exception {
  /**
   * A fixed serialVersionUID keeps serialized exceptions readable after compatible changes to the
   * class.
   */
  private static final long serialVersionUID = 8997563921712197706L;

  /** Creates an <code>IloException</code> with the specified message. */
  public IloException(String string) { super(string); }
  /** Creates an <code>IloException</code> without message. */
  public IloException() { super(); }
  /** Creates an <code>IloException</code> with the given cause. */
  public IloException(Throwable cause) {super(cause);}
  /** Creates an <code>IloException</code> with the specified message and cause. */
  public IloException(String str, Throwable cause) {super(str, cause);}
}
