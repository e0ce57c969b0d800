package ilog.cplex;

import ilog.concert.IloException;

/**
 * Branches: the node gets one child per subgoal, each child going on with its subgoal (none when
 * it is null) and then with the goals that remained on the node's stack. A node has at most two
 * children, so an or of more goals is a chain of CpxOrGoals.
 */
class CpxOrGoal extends CpxGoal {
   IloCplex.Goal _left;
   IloCplex.Goal _right;

   CpxOrGoal(IloCplex.Goal left, IloCplex.Goal right) {
      _left = left;
      _right = right;
   }

   IloCplex.Goal executeNode(IloCplex cplex, CpxNode node) throws IloException {
      _node = node;
      // Both children get the node's own estimate; the branch for _left is made first.
      node.makeBranch(_left, node.getEstimate());
      node.makeBranch(_right, node.getEstimate());
      return null;
   }

   /**
    * The copy for a sibling node gets copies of the subgoals as well.
    */
   public IloCplex.Goal makeClone() {
      CpxOrGoal g = (CpxOrGoal) super.makeClone();
      // A null subgoal stays null in the clone, so that child again gets no subgoal of its own.
      g._left = (_left == null) ? null : _left.makeClone();
      g._right = (_right == null) ? null : _right.makeClone();
      return g;
   }
}
