package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;

/**
 * Base of the single objective (CpxObjective) and the multi-criterion objective
 * (CpxMultiObjective).
 */
public abstract class CpxAbstractObjective extends CpxExtractable implements IloObjective {
  private static final long serialVersionUID = 20010000L;

  IloObjectiveSense _sense;

  CpxAbstractObjective(IloObjectiveSense sense, String name) {
    super(name);
    _sense = sense;
  }

  public IloObjectiveSense getSense() {
    return _sense;
  }

  /**
   * The sense is stored even when the objective is not extracted. When it is extracted, the solver
   * gets the sense's int value too.
   */
  public void setSense(IloObjectiveSense sense) throws IloException {
    _sense = sense;
    if (isInstalledExt())
      getCplexI().setSense(sense.getValue());
  }

  /**
   * The name also goes to the solver while the objective is extracted.
   */
  public void setName(String name) {
    super.setName(name);
    // While the objective is not extracted, the name stays only on this object.
    if (isInstalledExt())
      getCplexI().setObjName(name);
  }

  /**
   * Whether the objective has quadratic terms.
   */
  abstract boolean isQO();
}
