package ilog.cplex;

/*
 * Part of the engine stand-in (not the real engine): made once before the first environment
 * opens. Where a native engine would load its library, the stand-in loads the served solver
 * library ojAlgo that its optimizer runs on, so a missing library shows at once.
 */
class CplexInitializer {
   CplexInitializer() {
      try {
         Class.forName("org.ojalgo.optimisation.ExpressionsBasedModel", true,
                       CplexInitializer.class.getClassLoader());
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError("the solver library ojAlgo is not on the class path");
      }
   }
}
