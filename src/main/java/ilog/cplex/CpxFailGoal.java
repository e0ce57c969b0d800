package ilog.cplex;

/**
 * Fails the node: the goals left on its stack are dropped and the node gets no children.
 */
class CpxFailGoal extends CpxGoal {
   CpxFailGoal() {}

   IloCplex.Goal executeNode(IloCplex cplex, CpxNode node) {
      _node = node;
      node.setFail(true);
      while (node.popGoalStack() != null)
         ;
      return null;
   }
}
