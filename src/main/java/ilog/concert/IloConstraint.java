package ilog.concert;

/**
 * The interface for constraints in Concert Technology <code>IloModeler</code>
 * subclasses.
 */
public interface IloConstraint extends IloIntExpr, IloAddable {

}
