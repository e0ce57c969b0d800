package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

import java.util.ArrayList;

/**
 * Branch callback of a goal search. At each node it runs the node's goals (its CpxNode, kept as
 * the engine node's data; the root has none and uses the root CpxNode) and turns their outcome
 * into the node's children. All branching of a goal search happens here, so every child carries
 * its CpxNode.
 */
public class CpxGoalBranchCallback extends IloCplex.BranchCallback {
   CplexI _cplex;

   public CpxGoalBranchCallback(CplexI c) {
      _cplex = c;
   }

   /** The engine's code of a call for a node whose problem has no solution. */
   static final int NO_SOLUTION = 113;

   protected void main() throws IloException {
      CpxBranchCallback bcb = (CpxBranchCallback) cb;
      // Returns null at the root, which carries no CpxNode.
      CpxNode node = (CpxNode) bcb.getObjectNodeInfo(210, 0L);
      if (node == null)
         node = _cplex.getRootNode();
      if (node == null)
         return;
      // From here on the engine makes no children of its own: a node left without children is
      // pruned.
      bcb.prune();
      // A node without a solution gets no children, so prune stands and the node is dropped.
      if (bcb.getWherefrom() == NO_SOLUTION)
         return;
      node.setBranchCallback(bcb, 0L);
      try {
         // If the node has failed, is fathomed or is past a limit, it gets no children and stays
         // pruned.
         if (node.isFail() || node.isFathomed() || !node.checkLimits())
            return;
         node.prepareToBranch();
         node.solve();
         if (node.isFail())
            return;
         // The list is copied so that adding the children's cuts leaves the node's own list
         // unchanged.
         ArrayList global = new ArrayList(node.getGlobalCuts());
         int nkids = node.getNNewNodes();
         CpxNode[] kids = node.getNewNodes();
         for (int i = 0; i < nkids; i++)
            global.addAll(kids[i].getGlobalCuts());
         if (global.size() > 0)
            _cplex.addGlobalCuts(global, bcb.getMyThreadNum());

         if (nkids > 0) {
            // The cuts of the node go into every child, followed by the child's own.
            ArrayList cuts = node.getCuts();
            for (int i = 0; i < nkids; i++) {
               CpxNode kid = kids[i];
               // A failed child is never handed to the engine.
               if (kid.isFail())
                  continue;
               ArrayList kidCuts = kid.getCuts();
               // For example, 2 cuts of the node and 1 of the child give 3 rows, with the node's
               // cuts first.
               IloRange[] rows = new IloRange[cuts.size() + kidCuts.size()];
               int k = 0;
               for (int j = 0; j < cuts.size(); j++)
                  rows[k++] = (IloRange) cuts.get(j);
               for (int j = 0; j < kidCuts.size(); j++)
                  rows[k++] = (IloRange) kidCuts.get(j);
               kid._nId = bcb.makeBranch(rows, kid.getEstimate(), kid);
            }
         } else if (bcb.isIntegerFeasible()) {
            // The goals are done and the node's solution is integral: a child without further
            // constraints has it checked once more, now as a candidate for the incumbent.
            CpxNode kid = node.makeBranch(null, node.getEstimate());
            kid._nId = bcb.makeBranch(new IloRange[0], kid.getEstimate(), kid);
         } else {
            // The goals are done: branch as the engine proposes, each child with a node of its
            // own that keeps the limits and evaluators.
            int nbr = bcb.getNbranches();
            for (int i = 0; i < nbr; i++) {
               // If two new nodes are left from the previous child, they are dropped and the node
               // is prepared again before the next child is made.
               if (node.getNNewNodes() == 2) {
                  node.delNewNodes();
                  node.prepareToBranch();
               }
               CpxNode kid = node.makeBranch(null, bcb._nodeest[i]);
               kid._nId = bcb.makeBranch(i, kid);
            }
         }
      } finally {
         // This cleanup runs even when a goal throws, so the node keeps no new nodes and no
         // callback from this call.
         if (node.getNewNodes() != null)
            node.delNewNodes();
         node.setBranchCallback(null, 0L);
      }
   }
}
