package ilog.cplex;

import ilog.concert.IloException;

/**
 * Node callback of a goal search. Once node evaluators are in use it picks the next node: the
 * remaining nodes are evaluated (each node keeps its evaluations) and the first node that no other
 * subsumes is taken; a node that an evaluator fathoms is taken at once, so that the branch
 * callback drops it.
 */
public class CpxGoalNodeCallback extends IloCplex.NodeCallback {
   CplexI _cplex;

   public CpxGoalNodeCallback(CplexI c) {
      _cplex = c;
   }

   protected void main() throws IloException {
      // With the default search, no node is selected here.
      if (_cplex.useDefaultSearch())
         return;
      CpxNodeCallback ncb = (CpxNodeCallback) cb;
      long n = ncb.getNremainingNodes();
      CpxNode best = null;
      // -1 means no node has been chosen. If no remaining node has data, nothing is selected.
      long bestNum = -1;
      for (long i = 0; i < n; i++) {
         CpxNode node = (CpxNode) ncb.getNodeData(i);
         if (node == null)
            continue;
         node.setNodeCallback(ncb);
         try {
            node.evaluate((int) i);
         } finally {
            node.setNodeCallback(null);
         }
         if (node.isFathomed()) {
            ncb.selectNode(i);
            return;
         }
         // A later node replaces best unless it subsumes best. For example, with A then B where B
         // subsumes A, A is kept.
         if (best == null || !node.subsume(best)) {
            best = node;
            bestNum = i;
         }
      }
      if (bestNum >= 0)
         ncb.selectNode(bestNum);
   }
}
