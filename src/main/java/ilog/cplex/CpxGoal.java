package ilog.cplex;

import ilog.concert.IloException;

/**
 * A goal of the library's own. Such goals work on the node directly: a node runs them as soon as
 * they reach the top of its goal stack, also while it makes a branch, whereas user goals wait
 * until the node's cuts have been applied (see CpxNode).
 */
abstract class CpxGoal extends IloCplex.Goal {
   CpxGoal() {}

   /**
    * Runs the goal at node and returns the goal to run next there, or null.
    */
   abstract IloCplex.Goal executeNode(IloCplex cplex, CpxNode node) throws IloException;

   /**
    * Runs the goal at the node it was last given.
    */
   public IloCplex.Goal execute(IloCplex cplex) throws IloException {
      // _node is the node most recently given to executeNode by the implementation, as in
      // CpxFailGoal.
      return executeNode(cplex, _node);
   }
}
