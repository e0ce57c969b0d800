package ilog.cplex;

/**
 * Called by the engine when it deletes a node, with the data the callbacks attached to the node
 * (a CpxNode in a goal search, or a user object). The engine holds that data as an ordinary Java
 * reference, so deleting the node already lets it go and nothing is left to release here.
 */
public class CpxDeleteNodeCallbackFunction {

   public CpxDeleteNodeCallbackFunction() {}

   /**
    * The arguments are not read, and nothing is done.
    */
   public void callIt(long env, int wherefrom, Object cbhandle, long seqnum, Object handle) {
   }
}
