/*
 * Wraps a CplexI engine object, made locally or reached through a remote transport, behind the
 * public optimizer interface. Methods turn variables into column indices through CpxNumVar, ranges
 * into row indices through CpxRange, and enumeration-like keys into int codes before calling
 * CplexI, and turn returned codes back into keys. Nested classes supply those keys, ParameterSet,
 * the bases of goal-driven search, and the callback hierarchy that use() wraps in a per-kind Cpx
 * callback before registering it. The helpers at the end convert indices and pick results out of
 * whole-model arrays.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloRange;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The optimizer object. It is a modeler (see IloCplexModeler) whose models are extracted into the
 * engine problem held by its CplexI; every service below hands the job on to the CplexI method of
 * the same name.
 */
public class IloCplex extends IloCplexModeler {

  // ==========================================================================
  // Nested types
  // ==========================================================================

  // ------------------------------------------------------------ async handles

  /** A running or finished asynchronous optimization. */
  public static interface AsyncHandle {
    /** True once the optimization has finished. */
    boolean test() throws IloException;
    /** Asks the running optimization to stop. */
    void kill() throws IloException;
    /** Waits for the optimization to finish. */
    void join() throws IloException;
  }

  /**
   * The handle kinds below differ only in their join method, whose return type is that of the
   * matching synchronous call. It is boolean, as solve, populate, solveFixed, feasOpt and the
   * conflict refiners return, and int, as tuneParam returns.
   */
  public static interface SolveHandle extends AsyncHandle {
    boolean joinSolve() throws IloException;
  }

  public static interface PopulateHandle extends AsyncHandle {
    boolean joinPopulate() throws IloException;
  }

  public static interface SolveFixedHandle extends AsyncHandle {
    boolean joinSolveFixed() throws IloException;
  }

  public static interface TuneParamHandle extends AsyncHandle {
    int joinTuneParam() throws IloException;
  }

  public static interface FeasOptHandle extends AsyncHandle {
    boolean joinFeasOpt() throws IloException;
  }

  public static interface RefineConflictHandle extends AsyncHandle {
    boolean joinRefineConflict() throws IloException;
  }

  public static interface RefineMIPStartConflictHandle extends AsyncHandle {
    boolean joinRefineMIPStartConflict() throws IloException;
  }

  /** Receives the information messages of a remote object. */
  public static interface RemoteInfoHandler {
    void main(Class type, int id, Object info);
  }

  // ------------------------------------------------------------ enumerations

  /** Base of the enumeration-like classes below: an int code with a name. */
  static class CodeName {
    /**
     * _value is the int code this constant stands for, and getValue hands it to CplexI. equals and
     * hashCode look at nothing else, so the name serves only for printing.
     */
    final int _value;
    final String _name;
    CodeName(int value, String name) {
      _value = value;
      _name = name;
    }
    public int getValue() { return _value; }
    @Override
    public String toString() { return _name; }
    @Override
    public boolean equals(Object o) {
      // Equal only for the same concrete class and code. Status.Optimal and CplexStatus.Unbounded
      // both carry code 2 but differ because their classes differ, while two CplexStatus objects
      // of code 2 are equal.
      return o != null && o.getClass() == getClass() && ((CodeName)o)._value == _value;
    }
    @Override
    public int hashCode() { return _value; }
  }

  /** Optimization status as seen from the model. */
  public static class Status extends CodeName {
    Status(int v, String n) { super(v, n); }
    /**
     * These codes belong to Status itself and are not engine codes. getStatus of IloCplex maps
     * engine codes onto them; for example, both 102 and 128 go to Optimal.
     */
    public static final Status Unknown               = new Status(0, "Unknown");
    public static final Status Feasible              = new Status(1, "Feasible");
    public static final Status Optimal               = new Status(2, "Optimal");
    public static final Status Infeasible            = new Status(3, "Infeasible");
    public static final Status Unbounded             = new Status(4, "Unbounded");
    public static final Status InfeasibleOrUnbounded = new Status(5, "InfeasibleOrUnbounded");
    public static final Status Error                 = new Status(6, "Error");
  }

  /** Basis status of a column or row: codes as getColumnBasis/getRowBasis map them. */
  public static class BasisStatus {
    /**
     * _stat is the code that getColumnBasis and getRowBasis produce. BasisStatus does not extend
     * CodeName and has no equals of its own, so two instances compare by identity.
     */
    final int _stat;
    private final String _name;
    BasisStatus(int stat, String name) {
      _stat = stat;
      _name = name;
    }
    public int getValue() { return _stat; }
    @Override
    public String toString() { return _name; }
    public static final BasisStatus NotABasicStatus  = new BasisStatus(-1, "NotABasicStatus");
    public static final BasisStatus AtLower          = new BasisStatus(0, "AtLower");
    public static final BasisStatus Basic            = new BasisStatus(1, "Basic");
    public static final BasisStatus AtUpper          = new BasisStatus(2, "AtUpper");
    public static final BasisStatus FreeOrSuperbasic = new BasisStatus(3, "FreeOrSuperbasic");
  }

  /** Branching direction: Up raises the lower bound (code 1), Down lowers the upper bound (-1). */
  public static class BranchDirection extends CodeName {
    BranchDirection(int v, String n) { super(v, n); }
    public static final BranchDirection Global = new BranchDirection(0, "Global");
    public static final BranchDirection Up     = new BranchDirection(1, "Up");
    public static final BranchDirection Down   = new BranchDirection(-1, "Down");
    /**
     * Only the sign of v counts: -3 gives Down, 5 gives Up and 0 gives Global. getDirection and
     * getDirections of IloCplex use this to turn engine direction codes back into constants.
     */
    public static BranchDirection getDirection(int v) {
      if (v > 0) return Up;
      if (v < 0) return Down;
      return Global;
    }
  }

  /** Kind of branch the engine proposes at a node (branch callback). */
  public static class BranchType extends CodeName {
    /**
     * Any code is accepted. name gives the four known codes their names and any other code a
     * made-up one, so new BranchType(7) prints as BranchType7. Through CodeName.equals, new
     * BranchType(0) equals BranchOnVariable.
     */
    public BranchType(int v) { super(v, name(v)); }
    private static String name(int v) {
      switch (v) {
      case 0: return "BranchOnVariable";
      case 1: return "BranchOnSOS1";
      case 2: return "BranchOnSOS2";
      case 3: return "BranchOnAny";
      default: return "BranchType" + v;
      }
    }
    public static final BranchType BranchOnVariable = new BranchType(0);
    public static final BranchType BranchOnSOS1     = new BranchType(1);
    public static final BranchType BranchOnSOS2     = new BranchType(2);
    public static final BranchType BranchOnAny      = new BranchType(3);
  }

  /** Status of a constraint in a refined conflict. */
  public static class ConflictStatus extends CodeName {
    ConflictStatus(int v, String n) { super(v, n); }
    public static final ConflictStatus Excluded       = new ConflictStatus(-1, "Excluded");
    public static final ConflictStatus PossibleMember = new ConflictStatus(0, "PossibleMember");
    public static final ConflictStatus PossibleLB     = new ConflictStatus(1, "PossibleLB");
    public static final ConflictStatus PossibleUB     = new ConflictStatus(2, "PossibleUB");
    public static final ConflictStatus Member         = new ConflictStatus(3, "Member");
    public static final ConflictStatus LB             = new ConflictStatus(4, "LB");
    public static final ConflictStatus UB             = new ConflictStatus(5, "UB");
    /**
     * Declared after the constants so it is built from fields that already hold their objects.
     * Static fields initialize in textual order, so placed above them it would hold nulls.
     */
    private static final ConflictStatus[] _all = {
      Excluded, PossibleMember, PossibleLB, PossibleUB, Member, LB, UB };
    /**
     * A code outside the seven listed gets a fresh object named ConflictStatus plus the code, for
     * example ConflictStatus9. It is not cached, but it still equals any other instance of code 9
     * through CodeName.equals.
     */
    static ConflictStatus make(int v) {
      for (ConflictStatus s : _all)
        if (s._value == v) return s;
      return new ConflictStatus(v, "ConflictStatus" + v);
    }
  }

  /** Detailed engine status; the codes are the ones CplexI.setStatus and isSoln use. */
  public static class CplexStatus extends CodeName {
    /**
     * Every instance registers itself under its code, including the ones getStatus builds for
     * unknown codes, so a later lookup of such a code returns that same object. A second object
     * with an already registered code would replace the first in the map.
     */
    CplexStatus(int v, String n) { super(v, n); _all.put(v, this); }
    /**
     * Must stay above the constants. Static fields initialize in textual order, and each
     * constant's constructor puts itself into this map, which would still be null if it were
     * declared later.
     */
    private static final HashMap<Integer, CplexStatus> _all = new HashMap<>();
    public static final CplexStatus Unknown             = new CplexStatus(0, "Unknown");
    public static final CplexStatus Optimal             = new CplexStatus(1, "Optimal");
    public static final CplexStatus Unbounded           = new CplexStatus(2, "Unbounded");
    public static final CplexStatus Infeasible          = new CplexStatus(3, "Infeasible");
    public static final CplexStatus InfOrUnbd           = new CplexStatus(4, "InfOrUnbd");
    public static final CplexStatus OptimalInfeas       = new CplexStatus(5, "OptimalInfeas");
    public static final CplexStatus NumBest             = new CplexStatus(6, "NumBest");
    public static final CplexStatus AbortItLim          = new CplexStatus(10, "AbortItLim");
    public static final CplexStatus AbortTimeLim        = new CplexStatus(11, "AbortTimeLim");
    public static final CplexStatus AbortObjLim         = new CplexStatus(12, "AbortObjLim");
    public static final CplexStatus AbortUser           = new CplexStatus(13, "AbortUser");
    public static final CplexStatus FeasibleRelaxedSum  = new CplexStatus(14, "FeasibleRelaxedSum");
    public static final CplexStatus OptimalRelaxedSum   = new CplexStatus(15, "OptimalRelaxedSum");
    public static final CplexStatus FeasibleRelaxedInf  = new CplexStatus(16, "FeasibleRelaxedInf");
    public static final CplexStatus OptimalRelaxedInf   = new CplexStatus(17, "OptimalRelaxedInf");
    public static final CplexStatus FeasibleRelaxedQuad = new CplexStatus(18, "FeasibleRelaxedQuad");
    public static final CplexStatus OptimalRelaxedQuad  = new CplexStatus(19, "OptimalRelaxedQuad");
    public static final CplexStatus Feasible            = new CplexStatus(23, "Feasible");
    public static final CplexStatus AbortDetTimeLim     = new CplexStatus(25, "AbortDetTimeLim");
    public static final CplexStatus ConflictFeasible    = new CplexStatus(30, "ConflictFeasible");
    public static final CplexStatus ConflictMinimal     = new CplexStatus(31, "ConflictMinimal");
    public static final CplexStatus OptimalTol          = new CplexStatus(102, "OptimalTol");
    public static final CplexStatus SolLim              = new CplexStatus(104, "SolLim");
    public static final CplexStatus NodeLimFeas         = new CplexStatus(105, "NodeLimFeas");
    public static final CplexStatus NodeLimInfeas       = new CplexStatus(106, "NodeLimInfeas");
    public static final CplexStatus FailFeas            = new CplexStatus(109, "FailFeas");
    public static final CplexStatus FailInfeas          = new CplexStatus(110, "FailInfeas");
    public static final CplexStatus MemLimFeas          = new CplexStatus(111, "MemLimFeas");
    public static final CplexStatus MemLimInfeas        = new CplexStatus(112, "MemLimInfeas");
    public static final CplexStatus FailFeasNoTree      = new CplexStatus(116, "FailFeasNoTree");
    public static final CplexStatus FailInfeasNoTree    = new CplexStatus(117, "FailInfeasNoTree");
    /**
     * Codes 118 and 119 print with the same names as codes 2 and 4, yet they are different objects
     * and not equal to them. getStatus of IloCplex maps each pair to one Status.
     */
    public static final CplexStatus MIPUnbounded        = new CplexStatus(118, "Unbounded");
    public static final CplexStatus MIPInfOrUnbd        = new CplexStatus(119, "InfOrUnbd");
    public static final CplexStatus PopulateSolLim      = new CplexStatus(126, "PopulateSolLim");
    public static final CplexStatus OptimalPopulated    = new CplexStatus(128, "OptimalPopulated");
    public static final CplexStatus OptimalPopulatedTol = new CplexStatus(129, "OptimalPopulatedTol");
    public static CplexStatus getStatus(int v) {
      CplexStatus s;
      synchronized (_all) {
        s = _all.get(v);
      }
      // A code with no registered status gets a new one named CplexStatus plus the code, so 200
      // gives CplexStatus200, and the constructor then registers it.
      return s != null ? s : new CplexStatus(v, "CplexStatus" + v);
    }
  }

  /** How hard the engine works on a MIP start (codes of CplexI.getMIPStart). */
  public static class MIPStartEffort extends CodeName {
    MIPStartEffort(int v, String n) { super(v, n); }
    /**
     * Auto is the effort that the addMIPStart overloads without an effort argument pass.
     */
    public static final MIPStartEffort Auto       = new MIPStartEffort(0, "Auto");
    public static final MIPStartEffort CheckFeas  = new MIPStartEffort(1, "CheckFeas");
    public static final MIPStartEffort SolveFixed = new MIPStartEffort(2, "SolveFixed");
    public static final MIPStartEffort SolveMIP   = new MIPStartEffort(3, "SolveMIP");
    public static final MIPStartEffort Repair     = new MIPStartEffort(4, "Repair");
    public static final MIPStartEffort NoCheck    = new MIPStartEffort(5, "NoCheck");
  }

  /** Kinds of solution quality measures (the keys CplexI._getQuality switches on). */
  public static class QualityType extends CodeName {
    QualityType(int v, String n) { super(v, n); }
    /**
     * getQuality of IloCplex passes getValue() of the chosen constant to CplexI along with a
     * solution index, -1 for the current solution. MIPInfoCallback.getQuality passes the code
     * alone.
     */
    public static final QualityType MaxPrimalInfeas         = new QualityType(1, "MaxPrimalInfeas");
    public static final QualityType MaxScaledPrimalInfeas   = new QualityType(2, "MaxScaledPrimalInfeas");
    public static final QualityType SumPrimalInfeas         = new QualityType(3, "SumPrimalInfeas");
    public static final QualityType SumScaledPrimalInfeas   = new QualityType(4, "SumScaledPrimalInfeas");
    public static final QualityType MaxDualInfeas           = new QualityType(5, "MaxDualInfeas");
    public static final QualityType MaxScaledDualInfeas     = new QualityType(6, "MaxScaledDualInfeas");
    public static final QualityType SumDualInfeas           = new QualityType(7, "SumDualInfeas");
    public static final QualityType SumScaledDualInfeas     = new QualityType(8, "SumScaledDualInfeas");
    public static final QualityType MaxIntInfeas            = new QualityType(9, "MaxIntInfeas");
    public static final QualityType SumIntInfeas            = new QualityType(10, "SumIntInfeas");
    public static final QualityType MaxPrimalResidual       = new QualityType(11, "MaxPrimalResidual");
    public static final QualityType MaxScaledPrimalResidual = new QualityType(12, "MaxScaledPrimalResidual");
    public static final QualityType SumPrimalResidual       = new QualityType(13, "SumPrimalResidual");
    public static final QualityType SumScaledPrimalResidual = new QualityType(14, "SumScaledPrimalResidual");
    public static final QualityType MaxDualResidual         = new QualityType(15, "MaxDualResidual");
    public static final QualityType MaxScaledDualResidual   = new QualityType(16, "MaxScaledDualResidual");
    public static final QualityType SumDualResidual         = new QualityType(17, "SumDualResidual");
    public static final QualityType SumScaledDualResidual   = new QualityType(18, "SumScaledDualResidual");
    public static final QualityType MaxCompSlack            = new QualityType(19, "MaxCompSlack");
    public static final QualityType SumCompSlack            = new QualityType(21, "SumCompSlack");
    public static final QualityType MaxX                    = new QualityType(23, "MaxX");
    public static final QualityType MaxScaledX              = new QualityType(24, "MaxScaledX");
    public static final QualityType MaxPi                   = new QualityType(25, "MaxPi");
    public static final QualityType MaxScaledPi             = new QualityType(26, "MaxScaledPi");
    public static final QualityType MaxSlack                = new QualityType(27, "MaxSlack");
    public static final QualityType MaxScaledSlack          = new QualityType(28, "MaxScaledSlack");
    public static final QualityType MaxRedCost              = new QualityType(29, "MaxRedCost");
    public static final QualityType MaxScaledRedCost        = new QualityType(30, "MaxScaledRedCost");
    public static final QualityType SumX                    = new QualityType(31, "SumX");
    public static final QualityType SumScaledX              = new QualityType(32, "SumScaledX");
    public static final QualityType SumPi                   = new QualityType(33, "SumPi");
    public static final QualityType SumScaledPi             = new QualityType(34, "SumScaledPi");
    public static final QualityType SumSlack                = new QualityType(35, "SumSlack");
    public static final QualityType SumScaledSlack          = new QualityType(36, "SumScaledSlack");
    public static final QualityType SumRedCost              = new QualityType(37, "SumRedCost");
    public static final QualityType SumScaledRedCost        = new QualityType(38, "SumScaledRedCost");
    public static final QualityType Kappa                   = new QualityType(39, "Kappa");
    public static final QualityType ObjGap                  = new QualityType(40, "ObjGap");
    public static final QualityType DualObj                 = new QualityType(41, "DualObj");
    public static final QualityType PrimalObj               = new QualityType(42, "PrimalObj");
    public static final QualityType MaxQCPrimalResidual     = new QualityType(43, "MaxQCPrimalResidual");
    public static final QualityType SumQCPrimalResidual     = new QualityType(44, "SumQCPrimalResidual");
    public static final QualityType MaxQCSlackInfeas        = new QualityType(45, "MaxQCSlackInfeas");
    public static final QualityType SumQCSlackInfeas        = new QualityType(46, "SumQCSlackInfeas");
    public static final QualityType MaxQCSlack              = new QualityType(47, "MaxQCSlack");
    public static final QualityType SumQCSlack              = new QualityType(48, "SumQCSlack");
    public static final QualityType MaxIndSlackInfeas       = new QualityType(49, "MaxIndSlackInfeas");
    public static final QualityType SumIndSlackInfeas       = new QualityType(50, "SumIndSlackInfeas");
    public static final QualityType ExactKappa              = new QualityType(51, "ExactKappa");
    public static final QualityType KappaStable             = new QualityType(52, "KappaStable");
    public static final QualityType KappaSuspicious         = new QualityType(53, "KappaSuspicious");
    public static final QualityType KappaUnstable           = new QualityType(54, "KappaUnstable");
    public static final QualityType KappaIllposed           = new QualityType(55, "KappaIllposed");
    public static final QualityType KappaMax                = new QualityType(56, "KappaMax");
    public static final QualityType KappaAttention          = new QualityType(57, "KappaAttention");
    public static final QualityType MaxPWLSlackInfeas       = new QualityType(58, "MaxPWLSlackInfeas");
    public static final QualityType SumPWLSlackInfeas       = new QualityType(59, "SumPWLSlackInfeas");
  }

  /** One solution quality measure and the constraint or variable where it occurs. */
  public static class Quality {
    /**
     * The fields are package-private and the constructor is empty, so the object is filled inside
     * this package by the CplexI call that getQuality returns from. rng and var may both stay
     * null.
     */
    IloRange rng;
    IloNumVar var;
    double value;
    Quality() {}
    public double getValue() { return value; }
    public IloRange getRange() { return rng; }
    public IloNumVar getNumVar() { return var; }
    @Override
    public String toString() {
      // The range is shown when both are set: value 0.5 with range r prints as 0.5 at r, followed
      // by r's own text. With neither set, only the value is printed.
      return "" + value + (rng != null ? " at " + rng : var != null ? " at " + var : "");
    }
  }

  /** Cut kinds counted by getNcuts (the codes of CpxMIPInfoCallback.getNcuts). */
  public static class CutType extends CodeName {
    CutType(int v, String n) { super(v, n); }
    /**
     * getNcuts of IloCplex and of MIPInfoCallback pass getValue() of one of these as the cut kind.
     */
    public static final CutType Cover     = new CutType(0, "Cover");
    public static final CutType GUBCover  = new CutType(1, "GUBCover");
    public static final CutType FlowCover = new CutType(2, "FlowCover");
    public static final CutType Clique    = new CutType(3, "Clique");
    public static final CutType Frac      = new CutType(4, "Frac");
    public static final CutType MIR       = new CutType(5, "MIR");
    public static final CutType FlowPath  = new CutType(6, "FlowPath");
    public static final CutType Disj      = new CutType(7, "Disj");
    public static final CutType ImplBd    = new CutType(8, "ImplBd");
    public static final CutType ZeroHalf  = new CutType(9, "ZeroHalf");
    public static final CutType MCF       = new CutType(10, "MCF");
  }

  /** Kind of a solution pool filter (the codes of CplexI.addDiversityFilter/addRangeFilter). */
  public static class FilterType extends CodeName {
    FilterType(int v, String n) { super(v, n); }
    /**
     * getFilterType of IloCplex returns Diversity for engine code 1 and Range for any other code,
     * so a code outside these two still reads as Range.
     */
    public static final FilterType Diversity = new FilterType(1, "Diversity");
    public static final FilterType Range     = new FilterType(2, "Range");
  }

  /** Keys of the per-objective information of a multi-objective solve. */
  public static class MultiObjIntInfo extends CodeName {
    MultiObjIntInfo(int v, String n) { super(v, n); }
    /**
     * The three info classes use separate constants on one run of codes. getMultiObjInfo picks the
     * typed CplexI getter by the argument's class and passes the subproblem index first, then the
     * code.
     */
    public static final MultiObjIntInfo Error = new MultiObjIntInfo(1, "Error");
  }

  public static class MultiObjLongInfo extends CodeName {
    MultiObjLongInfo(int v, String n) { super(v, n); }
    public static final MultiObjLongInfo BaseIterations = new MultiObjLongInfo(2, "BaseIterations");
    public static final MultiObjLongInfo Nodes          = new MultiObjLongInfo(3, "Nodes");
  }

  public static class MultiObjNumInfo extends CodeName {
    MultiObjNumInfo(int v, String n) { super(v, n); }
    public static final MultiObjNumInfo Time         = new MultiObjNumInfo(4, "Time");
    public static final MultiObjNumInfo DetTime      = new MultiObjNumInfo(5, "DetTime");
    public static final MultiObjNumInfo ObjValue     = new MultiObjNumInfo(6, "ObjValue");
    public static final MultiObjNumInfo BestObjValue = new MultiObjNumInfo(7, "BestObjValue");
  }

  /** Identifies a node of the branch and bound tree. */
  public static class NodeId {
    /**
     * _id is the engine's node identifier, and the NodeCallback queries that take a NodeId pass it
     * unchanged to their ById forms.
     */
    final long _id;
    public NodeId(long id) { _id = id; }
    public long getValue() { return _id; }
    @Override
    public boolean equals(Object o) {
      // Equal whenever the ids match, however each object was made, so a NodeId from
      // IncumbentCallback.getNodeId can be compared with one returned by makeBranch.
      return (o instanceof NodeId) && ((NodeId)o)._id == _id;
    }
    @Override
    public int hashCode() { return Long.hashCode(_id); }
    @Override
    public String toString() { return "Node" + _id; }
  }

  /** Handle of a solution pool filter; its index is the filter's position. */
  public static class FilterIndex extends CplexIndex {
    /**
     * The constructor is package-private, so user code gets handles only from the CplexI methods
     * behind addDiversityFilter, addRangeFilter, readFilters and getFilterIndex.
     */
    FilterIndex(int i) { super(i); }
  }

  // ------------------------------------------------------------ exceptions

  /** The engine environment of this object has ended (status 1002). */
  public static class CplexEndedException extends IloException {
    private static final long serialVersionUID = 1L;
    public CplexEndedException() { super("the optimizer object has been ended"); }
  }

  /** An extractable is already used by another optimizer object. */
  public static class MultipleUseException extends IloException {
    private static final long serialVersionUID = 1L;
    public MultipleUseException() { super("object is used by another optimizer"); }
  }

  /** A modeling object is not extracted to this optimizer object. */
  public static class UnknownObjectException extends IloException {
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so Java serialization does not store it and a deserialized exception answers null
     * from getObject. The message built in the constructor is then the only trace of the object.
     */
    private final transient Object _obj;
    public UnknownObjectException(Object obj) {
      super("Unknown object: " + obj);
      _obj = obj;
    }
    public Object getObject() { return _obj; }
  }

  // ------------------------------------------------------------ parameters

  /**
   * A parameter key: its id is the engine parameter number. Every key is registered so that
   * findParam can look it up by number; the kinds (BooleanParam ...) hold the keys, the groups
   * below (Read, Sifting ...) name them again by topic.
   */
  public static class Param {
    /**
     * Keyed by parameter number. A second registered key with the same number would replace the
     * first, and a key made with Param(int) is never put here.
     */
    private static final HashMap<Integer, Param> _all = new HashMap<>();
    private final int _id;
    /**
     * Used only by toString. Param has no equals, so keys compare by identity, while ParameterSet
     * matches them by number instead.
     */
    private final String _name;

    Param(int id, String name) {
      _id = id;
      _name = name;
      // Held under the map's own lock, the same one that findParam and allParams take, so
      // registration and lookups from different threads do not interleave.
      synchronized (_all) {
        _all.put(id, this);
      }
    }

    // a key that is not registered (a parameter number no kind names)
    Param(int id) {
      // Not registered, so findParam never returns such a key. ParameterSet._setParam builds these
      // for numbers that no kind names, so 4000 gets the name Param4000.
      _id = id;
      _name = "Param" + id;
    }

    /**
     * The engine parameter number, which every setParam, getParam, getDefault, getMin and getMax
     * of IloCplex passes to CplexI.
     */
    public int getValue() { return _id; }

    @Override
    public String toString() { return _name; }

    // initializes the kinds, which registers their keys
    static void loadAll() {
      // Reading one constant of each kind runs that class's static initializer, whose constructors
      // register all its keys; o only gives each read a place to go. Without this, findParam could
      // miss the keys of a kind that no code has touched yet.
      Object o;
      o = BooleanParam.PreInd;
      o = IntParam.AdvInd;
      o = LongParam.ItLim;
      o = DoubleParam.EpRHS;
      o = StringParam.WorkDir;
    }

    static Param findParam(int id) {
      // loadAll runs first so the answer does not depend on which kinds happen to be loaded. An
      // unregistered number gives null.
      loadAll();
      synchronized (_all) {
        return _all.get(id);
      }
    }

    static Param[] allParams() {
      // A snapshot in the HashMap's own order, not sorted by number; extractFrom sorts it before
      // use.
      loadAll();
      synchronized (_all) {
        return _all.values().toArray(new Param[0]);
      }
    }

    /**
     * The groups define no new keys. Read.DataCheck is the very object IntParam.DataCheck, so
     * setting either one sets parameter 3101, and ParameterSet keeps one entry for it.
     */
    public static class Read {
      public static final IntParam DataCheck = IntParam.DataCheck;
    }
    public static class Sifting {
      public static final IntParam Algorithm = IntParam.SiftAlg;
    }
    public static class Feasopt {
      public static final IntParam Mode = IntParam.FeasOptMode;
    }
  }

  public static class BooleanParam extends Param {
    /**
     * The two-argument constructor registers the key with Param. The one-argument one makes an
     * unregistered key named Param plus the number. Each kind below has the same pair.
     */
    BooleanParam(int id, String name) { super(id, name); }
    BooleanParam(int id) { super(id); }
    /**
     * Boolean parameters have no boolean default of their own here. getDefault and
     * ParameterSet.extractFrom read the int default and convert it with CplexI.intToBool.
     */
    public static final BooleanParam PreInd            = new BooleanParam(3001, "PreInd");
    public static final BooleanParam NumericalEmphasis = new BooleanParam(3002, "NumericalEmphasis");
    public static final BooleanParam MemoryEmphasis    = new BooleanParam(3003, "MemoryEmphasis");
  }

  public static class IntParam extends Param {
    IntParam(int id, String name) { super(id, name); }
    IntParam(int id) { super(id); }
    /**
     * The numbers are the engine's parameter ids. The Read, Sifting and Feasopt groups above point
     * at DataCheck, SiftAlg and FeasOptMode among them, and AdvInd is the key that loadAll reads
     * to load this class.
     */
    public static final IntParam AdvInd            = new IntParam(1001, "AdvInd");
    public static final IntParam Reduce            = new IntParam(1057, "Reduce");
    public static final IntParam RootAlg           = new IntParam(1062, "RootAlg");
    public static final IntParam QPMethod          = new IntParam(1063, "QPMethod");
    public static final IntParam Threads           = new IntParam(1067, "Threads");
    public static final IntParam OptimalityTarget  = new IntParam(1131, "OptimalityTarget");
    public static final IntParam Reformulations    = new IntParam(1167, "Reformulations");
    public static final IntParam StartAlg          = new IntParam(2025, "StartAlg");
    public static final IntParam MIPSearch         = new IntParam(2070, "MIPSearch");
    public static final IntParam DataCheck         = new IntParam(3101, "DataCheck");
    public static final IntParam SiftAlg           = new IntParam(3102, "SiftAlg");
    public static final IntParam ClockType         = new IntParam(3103, "ClockType");
    public static final IntParam RandomSeed        = new IntParam(3104, "RandomSeed");
    public static final IntParam SimDisplay        = new IntParam(3105, "SimDisplay");
    public static final IntParam MIPDisplay        = new IntParam(3106, "MIPDisplay");
    public static final IntParam FeasOptMode       = new IntParam(3107, "FeasOptMode");
    public static final IntParam ConflictAlg       = new IntParam(3108, "ConflictAlg");
    public static final IntParam ConflictDisplay   = new IntParam(3109, "ConflictDisplay");
    public static final IntParam TuningDisplay     = new IntParam(3110, "TuningDisplay");
    public static final IntParam TuningMeasure     = new IntParam(3111, "TuningMeasure");
    public static final IntParam TuningRepeat      = new IntParam(3112, "TuningRepeat");
    public static final IntParam SolnPoolCapacity  = new IntParam(3113, "SolnPoolCapacity");
    public static final IntParam SolnPoolIntensity = new IntParam(3114, "SolnPoolIntensity");
    public static final IntParam SolnPoolReplace   = new IntParam(3115, "SolnPoolReplace");
    public static final IntParam PopulateLim       = new IntParam(3116, "PopulateLim");
    public static final IntParam VarSel            = new IntParam(3117, "VarSel");
    public static final IntParam BrDir             = new IntParam(3118, "BrDir");
    public static final IntParam HeurFreq          = new IntParam(3119, "HeurFreq");
    public static final IntParam MultiObjDisplay   = new IntParam(3120, "MultiObjDisplay");
    public static final IntParam MIPEmphasis       = new IntParam(3121, "MIPEmphasis");
    public static final IntParam NodeSel           = new IntParam(3122, "NodeSel");
  }

  public static class LongParam extends Param {
    LongParam(int id, String name) { super(id, name); }
    LongParam(int id) { super(id); }
    /**
     * Long-valued keys, set and read through the long engine calls. ParameterSet stores them as
     * LongParameter with type code 4.
     */
    public static final LongParam ItLim     = new LongParam(3201, "ItLim");
    public static final LongParam NodeLim   = new LongParam(3202, "NodeLim");
    public static final LongParam IntSolLim = new LongParam(3203, "IntSolLim");
  }

  public static class DoubleParam extends Param {
    DoubleParam(int id, String name) { super(id, name); }
    DoubleParam(int id) { super(id); }
    /**
     * EpRHS is the key that loadAll reads to load this class.
     */
    public static final DoubleParam EpRHS          = new DoubleParam(1016, "EpRHS");
    public static final DoubleParam EpOpt          = new DoubleParam(3301, "EpOpt");
    public static final DoubleParam EpGap          = new DoubleParam(3302, "EpGap");
    public static final DoubleParam EpAGap         = new DoubleParam(3303, "EpAGap");
    public static final DoubleParam EpInt          = new DoubleParam(3304, "EpInt");
    public static final DoubleParam CutLo          = new DoubleParam(3305, "CutLo");
    public static final DoubleParam CutUp          = new DoubleParam(3306, "CutUp");
    public static final DoubleParam TiLim          = new DoubleParam(3307, "TiLim");
    public static final DoubleParam DetTiLim       = new DoubleParam(3308, "DetTiLim");
    public static final DoubleParam ObjDif         = new DoubleParam(3309, "ObjDif");
    public static final DoubleParam SolnPoolGap    = new DoubleParam(3310, "SolnPoolGap");
    public static final DoubleParam SolnPoolAGap   = new DoubleParam(3311, "SolnPoolAGap");
    public static final DoubleParam TuningTiLim    = new DoubleParam(3312, "TuningTiLim");
    public static final DoubleParam TuningDetTiLim = new DoubleParam(3313, "TuningDetTiLim");
    public static final DoubleParam WorkMem        = new DoubleParam(3314, "WorkMem");
  }

  public static class StringParam extends Param {
    StringParam(int id, String name) { super(id, name); }
    StringParam(int id) { super(id); }
    /**
     * The only string key, and the one loadAll reads to load StringParam.
     */
    public static final StringParam WorkDir = new StringParam(3401, "WorkDir");
  }

  /**
   * A parameter with its value, as held by a ParameterSet. getType gives the kind: 0 int, 1
   * double, 2 boolean, 3 string, 4 long.
   */
  public static abstract class Parameter {
    abstract int getType();
    public abstract Param getParam();
  }

  public static class BooleanParameter extends Parameter {
    /**
     * Key and value are final, so a ParameterSet changes a value by storing a new Parameter object
     * under the number.
     */
    private final BooleanParam _key;
    private final boolean _value;
    BooleanParameter(BooleanParam key, boolean value) { _key = key; _value = value; }
    /**
     * 2 is the code that applyTo dispatches to setBoolParam.
     */
    int getType() { return 2; }
    public BooleanParam getKey() { return _key; }
    public Param getParam() { return _key; }
    public boolean getValue() { return _value; }
  }

  public static class IntParameter extends Parameter {
    private final IntParam _key;
    private final int _value;
    IntParameter(IntParam key, int value) { _key = key; _value = value; }
    int getType() { return 0; }
    public IntParam getKey() { return _key; }
    public Param getParam() { return _key; }
    public int getValue() { return _value; }
  }

  public static class LongParameter extends Parameter {
    private final LongParam _key;
    private final long _value;
    LongParameter(LongParam key, long value) { _key = key; _value = value; }
    int getType() { return 4; }
    public LongParam getKey() { return _key; }
    public Param getParam() { return _key; }
    public long getValue() { return _value; }
  }

  public static class DoubleParameter extends Parameter {
    private final DoubleParam _key;
    private final double _value;
    DoubleParameter(DoubleParam key, double value) { _key = key; _value = value; }
    int getType() { return 1; }
    public DoubleParam getKey() { return _key; }
    public Param getParam() { return _key; }
    public double getValue() { return _value; }
  }

  public static class StringParameter extends Parameter {
    private final StringParam _key;
    private final String _value;
    StringParameter(StringParam key, String value) { _key = key; _value = value; }
    int getType() { return 3; }
    public StringParam getKey() { return _key; }
    public Param getParam() { return _key; }
    public String getValue() { return _value; }
  }

  /** A set of parameter values, one per parameter, in the order they were first set. */
  public static class ParameterSet {
    /**
     * Keyed by parameter number, so a registered key and a key that _setParam made for the same
     * number share one entry. Putting a number again replaces its value but not its position,
     * since LinkedHashMap keeps insertion order for existing keys.
     */
    private final LinkedHashMap<Integer, Parameter> _params = new LinkedHashMap<>();

    /**
     * Each overload replaces whatever was stored for p's number, even a value of another kind.
     */
    public void setParam(BooleanParam p, boolean v) { _params.put(p.getValue(), new BooleanParameter(p, v)); }
    public void setParam(IntParam p, int v) { _params.put(p.getValue(), new IntParameter(p, v)); }
    public void setParam(LongParam p, long v) { _params.put(p.getValue(), new LongParameter(p, v)); }
    public void setParam(DoubleParam p, double v) { _params.put(p.getValue(), new DoubleParameter(p, v)); }
    public void setParam(StringParam p, String v) { _params.put(p.getValue(), new StringParameter(p, v)); }

    private Parameter lookup(Param p) throws IloException {
      // Looks up by number alone. The getters below then cast to their own kind, so the number
      // must have been stored with that kind, or the cast throws ClassCastException.
      Parameter q = _params.get(p.getValue());
      // A number that was never set raises IloException naming the key.
      if (q == null)
        throw new IloException("parameter " + p + " is not in the set");
      return q;
    }
    public boolean getParam(BooleanParam p) throws IloException { return ((BooleanParameter)lookup(p)).getValue(); }
    public int getParam(IntParam p) throws IloException { return ((IntParameter)lookup(p)).getValue(); }
    public long getParam(LongParam p) throws IloException { return ((LongParameter)lookup(p)).getValue(); }
    public double getParam(DoubleParam p) throws IloException { return ((DoubleParameter)lookup(p)).getValue(); }
    public String getParam(StringParam p) throws IloException { return ((StringParameter)lookup(p)).getValue(); }

    public int size() { return _params.size(); }
    /**
     * Yields the Parameter objects in the set's order; getType and getParam give each one's kind
     * and key.
     */
    public Iterator iterator() { return _params.values().iterator(); }

    /**
     * Stores the value v for parameter number id; the kind of v says the kind of parameter. A
     * number no kind names gets a key of its own.
     */
    void _setParam(int id, Object v) {
      // Example: id 3101 with an Integer finds IntParam.DataCheck and stores under it. Id 3101
      // with a Double finds that same key, sees it is not a DoubleParam, and makes new
      // DoubleParam(3101), which then takes the single entry for 3101.
      Param p = Param.findParam(id);
      // Values that are not Boolean, Integer, Long or Double reach the last branch and are cast to
      // String. null is stored as a null string, and any other type throws ClassCastException.
      if (v instanceof Boolean)
        setParam(p instanceof BooleanParam ? (BooleanParam)p : new BooleanParam(id), ((Boolean)v).booleanValue());
      else if (v instanceof Integer)
        setParam(p instanceof IntParam ? (IntParam)p : new IntParam(id), ((Integer)v).intValue());
      else if (v instanceof Long)
        setParam(p instanceof LongParam ? (LongParam)p : new LongParam(id), ((Long)v).longValue());
      else if (v instanceof Double)
        setParam(p instanceof DoubleParam ? (DoubleParam)p : new DoubleParam(id), ((Double)v).doubleValue());
      else
        setParam(p instanceof StringParam ? (StringParam)p : new StringParam(id), (String)v);
    }

    /** Records every known parameter whose current value differs from its default. */
    void extractFrom(CplexI cpx) throws IloException {
      // Cleared first, so the set ends up holding exactly the differences from default and nothing
      // left from earlier contents.
      _params.clear();
      Param[] all = Param.allParams();
      // Sorted by number so the set's order is ascending: EpRHS (1016) comes before ItLim (3201).
      java.util.Arrays.sort(all, (a, b) -> Integer.compare(a.getValue(), b.getValue()));
      for (Param p : all) {
        int id = p.getValue();
        if (p instanceof BooleanParam) {
          boolean v = cpx.getBoolParam(id);
          // A boolean current value is compared with the int default turned into a boolean by
          // intToBool, as getDefault does.
          if (v != CplexI.intToBool(cpx.defIntParam(id)))
            setParam((BooleanParam)p, v);
        } else if (p instanceof IntParam) {
          int v = cpx.getIntParam(id);
          if (v != cpx.defIntParam(id))
            setParam((IntParam)p, v);
        } else if (p instanceof LongParam) {
          long v = cpx.getLongParam(id);
          if (v != cpx.defLongParam(id))
            setParam((LongParam)p, v);
        } else if (p instanceof DoubleParam) {
          double v = cpx.getDoubleParam(id);
          if (v != cpx.defDoubleParam(id))
            setParam((DoubleParam)p, v);
        } else if (p instanceof StringParam) {
          String v = cpx.getStringParam(id);
          String d = cpx.defStringParam(id);
          // Null-aware comparison. A null current value and a null default count as equal, null
          // against a non-null default is a difference, and otherwise String.equals decides.
          if (v == null ? d != null : !v.equals(d))
            setParam((StringParam)p, v);
        }
      }
    }

    /** Resets all parameters to their defaults, then sets the ones in this set. */
    void applyTo(CplexI cpx) throws IloException {
      // Defaults come first, so any parameter absent from the set ends at its default and the
      // engine matches the set exactly. The set's values are then applied in the set's order.
      cpx.setDefaults();
      for (Parameter p : _params.values()) {
        int id = p.getParam().getValue();
        // Dispatches on the type code of the Parameter subclass. The five classes above return 0
        // to 4, so the default branch only skips a subclass with some other code.
        switch (p.getType()) {
        case 0: cpx.setIntParam(id, ((IntParameter)p).getValue()); break;
        case 1: cpx.setDoubleParam(id, ((DoubleParameter)p).getValue()); break;
        case 2: cpx.setBoolParam(id, ((BooleanParameter)p).getValue()); break;
        case 3: cpx.setStringParam(id, ((StringParameter)p).getValue()); break;
        case 4: cpx.setLongParam(id, ((LongParameter)p).getValue()); break;
        default: break;
        }
      }
    }
  }

  // ------------------------------------------------------------ goals

  /**
   * A goal of the goal-driven search. execute is called at a node and returns the goal to run
   * next there (null when this goal is done). While it runs, the methods below describe that node.
   */
  public static abstract class Goal implements Cloneable {
    /**
     * Set by executeNode just before execute runs. The protected queries below read it, so they
     * describe the node only while execute is running.
     */
    CpxNode _node;

    public abstract Goal execute(IloCplex cplex) throws IloException;

    /**
     * Package entry point: it records the node, then runs the user's execute. The goals made by
     * IloCplex's factory methods override it and do not call execute.
     */
    Goal executeNode(IloCplex cplex, CpxNode node) throws IloException {
      _node = node;
      return execute(cplex);
    }

    /** A copy for a sibling node; this one is a shallow copy. */
    public Goal makeClone() {
      // Goal implements Cloneable, so Object.clone copies every field by reference, _node
      // included. The catch branch returns this object itself.
      try {
        return (Goal) clone();
      } catch (CloneNotSupportedException e) {
        return this;
      }
    }

    /** Value of the expression at the node's solution. */
    protected double getValue(IloNumExpr e) throws IloException {
      // The cast requires a CpxNumExpr, and the node computes the value.
      return _node.getValue((CpxNumExpr) e);
    }

    /** True when the node's solution needs no further branching. */
    protected boolean isIntegerFeasible() throws IloException {
      // This query and the next three go through the branch callback that the node holds.
      return _node.getBranchCallback().isIntegerFeasible();
    }
    protected boolean hasIncumbent() throws IloException { return _node.getBranchCallback().hasIncumbent(); }
    protected double getIncumbentObjValue() throws IloException {
      return _node.getBranchCallback().getIncumbentObjValue();
    }
    protected double getBestObjValue() throws IloException { return _node.getBranchCallback().getBestObjValue(); }
    /**
     * Returns the node's _nId object itself, not a copy.
     */
    protected NodeId getNodeId() { return _node._nId; }
    protected int getDepth() { return _node.getDepth(); }
  }

  // The goals made by the factory methods of IloCplex. They work on the node itself, so the
  // node runs them at once (see CpxNode).

  /** Runs the first goal, then the second, at the same node. */
  private static final class AndGoal extends CpxGoal {
    private final Goal _first;
    private final Goal _second;
    AndGoal(Goal first, Goal second) { _first = first; _second = second; }
    /**
     * second goes onto the node's goal stack before first is returned as the next goal to run.
     */
    Goal executeNode(IloCplex cplex, CpxNode node) {
      node.addGoalStack(_second);
      return _first;
    }
  }

  /** Adds a constraint to the node's subtree (local) or to the whole search (global). */
  private static final class CutGoal extends CpxGoal {
    private final IloConstraint _cut;
    private final boolean _global;
    CutGoal(IloConstraint cut, boolean global) { _cut = cut; _global = global; }
    Goal executeNode(IloCplex cplex, CpxNode node) {
      // _global picks addGlobalCut over addCut. Returning null marks this goal as finished, with
      // nothing to run next.
      if (_global)
        node.addGlobalCut(_cut);
      else
        node.addCut(_cut);
      return null;
    }
  }

  /** Lets the evaluator choose the nodes of the goal's subtree. */
  private static final class EvalGoal extends CpxGoal {
    private final Goal _goal;
    private final NodeEvaluator _eval;
    EvalGoal(Goal goal, NodeEvaluator eval) { _goal = goal; _eval = eval; }
    Goal executeNode(IloCplex cplex, CpxNode node) {
      // Switches the engine object off its default search. It stays off until set again, and
      // solve(Goal) sets it on at the start of each goal solve.
      cplex._cplexi.setDefaultSearch(false);
      // The evaluator goes to the node before the wrapped goal is returned to run.
      node.addEvaluator(_eval);
      return _goal;
    }
  }

  /** Bounds the search of the goal's subtree by the limit. */
  private static final class LimitGoal extends CpxGoal {
    private final Goal _goal;
    private final SearchLimit _limit;
    LimitGoal(Goal goal, SearchLimit limit) { _goal = goal; _limit = limit; }
    Goal executeNode(IloCplex cplex, CpxNode node) {
      // The limit goes onto the node's limit stack before the wrapped goal is returned to run.
      node.addLimitStack(_limit);
      return _goal;
    }
  }

  /**
   * Evaluates nodes for the goal-driven search: evaluate gives the value of the node, and of two
   * nodes the search takes the one whose value subsumes the other's (by default the smaller).
   */
  public static abstract class NodeEvaluator implements Cloneable {
    /**
     * False until initNode has called init; isInit reports it so init can run once, before the
     * first evaluation. A clone copies the flag as it stands.
     */
    private boolean _init = false;
    /**
     * One object per evaluator made with new. makeClone copies the reference, so all clones answer
     * the same getId.
     */
    private Object _id = new Object();
    /**
     * The node handle passed to evaluateNode. The protected getters hand it to the node callback,
     * so each query concerns the node under evaluation rather than a fixed one.
     */
    private long _where;
    CpxNode _node;

    /**
     * Called with _node and _where already set; its result is the value that subsume compares.
     */
    protected abstract double evaluate() throws IloException;

    /** Called once, before the first evaluation. */
    protected void init() throws IloException {}

    /** True when a node with evaluation a is to be taken before one with evaluation b. */
    protected boolean subsume(double a, double b) { return a < b; }

    public NodeEvaluator makeClone() {
      try {
        return (NodeEvaluator) clone();
      } catch (CloneNotSupportedException e) {
        return this;
      }
    }

    private CpxNodeCallback nc() { return _node.getNodeCallback(); }
    /**
     * Each getter needs _node and _where, which evaluateNode sets before calling evaluate.
     */
    protected double getObjValue() throws IloException { return nc().getObjValue(_where); }
    protected double getEstimatedObjValue() throws IloException { return nc().getEstimatedObjValue(_where); }
    protected int getDepth() throws IloException { return nc().getDepth(_where); }
    protected double getInfeasibilitySum() throws IloException { return nc().getInfeasibilitySum(_where); }
    protected int getNinfeasibilities() throws IloException { return nc().getNinfeasibilities(_where); }
    protected IloNumVar getBranchVar() throws IloException { return nc().getBranchVar(_where); }

    boolean isInit() { return _init; }

    void initNode(CpxNode node) throws IloException {
      _node = node;
      // _node is set before init runs, and _init only after init returns, so an init that throws
      // leaves the evaluator marked as not initialized.
      init();
      _init = true;
    }

    /**
     * Stores the node and the int where, widened to long, before evaluate, so the getters inside
     * evaluate see this node.
     */
    double evaluateNode(CpxNode node, int where) throws IloException {
      _node = node;
      _where = where;
      return evaluate();
    }

    // clones share the id, so their evaluations are compared
    Object getId() { return _id; }

    /**
     * Opens the protected subsume to the package. With the default, callSubsume(3.0, 5.0) is true,
     * so the node evaluated at 3.0 is taken first.
     */
    boolean callSubsume(double a, double b) { return subsume(a, b); }
  }

  /** Limits the goal-driven search in a subtree: check says whether the limit is reached. */
  public static abstract class SearchLimit implements Cloneable {
    /**
     * Set by setViolated and not reset in this class; clones copy it as it stands.
     */
    private boolean _violated = false;
    CpxNode _node;

    protected abstract boolean check();

    public SearchLimit makeClone() {
      try {
        return (SearchLimit) clone();
      } catch (CloneNotSupportedException e) {
        return this;
      }
    }

    /**
     * Reads _node, so it is meaningful only inside check, after checkNode has stored the node.
     */
    protected int getDepth() { return _node.getDepth(); }

    boolean isViolated() { return _violated; }
    void setViolated() { _violated = true; }
    /**
     * Stores the node before check, so getDepth inside check reports this node's depth.
     */
    boolean checkNode(CpxNode node) {
      _node = node;
      return check();
    }
  }

  // ------------------------------------------------------------ aborter

  /** Stops the optimizations of the objects that use it. */
  public static class Aborter extends CplexI.AborterI {
  }

  // ------------------------------------------------------------ callbacks

  /**
   * A callback: main is called by the engine at the places the kind of callback says. The
   * protected methods query and control the optimization through the per-thread object cb that
   * use() wraps around this callback.
   */
  public static abstract class Callback implements Cloneable {
    /**
     * Set by IloCplex.use to the wrapper built for this callback and null before that, which
     * remove() checks. A makeClone copy shares the same reference.
     */
    CpxCallback cb;

    protected abstract void main() throws IloException;

    /** The copy used by another thread; this one is a shallow copy. */
    public Callback makeClone() {
      try {
        return (Callback) clone();
      } catch (CloneNotSupportedException e) {
        return this;
      }
    }

    /**
     * This query and all those below go through cb, so they need a callback installed by use();
     * before that, cb is null.
     */
    protected IloCplex getModel() { return cb.getCplex(); }
    protected void abort() { cb.abort(); }
    protected double getCplexTime() throws IloException { return cb.getCplexTime(); }
    protected double getDetTime() throws IloException { return cb.getDetTime(); }
    protected double getStartTime() throws IloException { return cb.getStartTime(); }
    protected double getStartDetTime() throws IloException { return cb.getStartDetTime(); }
    protected double getEndTime() throws IloException { return cb.getEndTime(); }
    protected double getEndDetTime() throws IloException { return cb.getEndDetTime(); }

    /** The function of a generic callback, called in the contexts it was registered for. */
    public static interface Function {
      void invoke(Context context) throws IloException;
    }

    /** What a generic callback can see and do in the context it is called in. */
    public static abstract class Context {

      /** Context ids (bits of the context mask). */
      public static class Id {
        /**
         * Each id is one bit, so a mask for setGenericCallback is their OR: ThreadUp | Candidate
         * gives 0x22. getId returns one id, which inThreadUp and the other tests compare for exact
         * equality.
         */
        public static final long ThreadUp       = 0x0002L;
        public static final long ThreadDown     = 0x0004L;
        public static final long LocalProgress  = 0x0008L;
        public static final long GlobalProgress = 0x0010L;
        public static final long Candidate      = 0x0020L;
        public static final long Relaxation     = 0x0040L;
      }

      /** Information items; the id is the engine's info number. */
      public static class Info {
        /**
         * cpxid is package-visible for Context implementations in this package. toString shows
         * only the name, and Info has no equals, so items compare by identity.
         */
        final int cpxid;
        private final String _name;
        Info(int id, String name) { cpxid = id; _name = name; }
        @Override
        public String toString() { return _name; }
        public static final Info ThreadId        = new Info(1, "ThreadId");
        public static final Info NodeCount       = new Info(2, "NodeCount");
        public static final Info IterationCount  = new Info(3, "IterationCount");
        public static final Info BestSolution    = new Info(4, "BestSolution");
        public static final Info BestBound       = new Info(5, "BestBound");
        public static final Info Threads         = new Info(6, "Threads");
        public static final Info Feasible        = new Info(7, "Feasible");
        public static final Info Time            = new Info(8, "Time");
        public static final Info DetTime         = new Info(9, "DetTime");
        public static final Info NodeUID         = new Info(10, "NodeUID");
        public static final Info NodeDepth       = new Info(11, "NodeDepth");
        public static final Info CandidateSource = new Info(12, "CandidateSource");
        public static final Info RestartCount    = new Info(13, "RestartCount");
        public static final Info AfterCutLoop    = new Info(14, "AfterCutLoop");
        public static final Info NodesLeft       = new Info(15, "NodesLeft");
      }

      /** How the engine treats a solution posted by postHeuristicSolution. */
      public static class SolutionStrategy {
        final int cpxid;
        private final String _name;
        SolutionStrategy(int id, String name) { cpxid = id; _name = name; }
        @Override
        public String toString() { return _name; }
        public static final SolutionStrategy NoCheck       = new SolutionStrategy(0, "NoCheck");
        public static final SolutionStrategy CheckFeasible = new SolutionStrategy(1, "CheckFeasible");
        public static final SolutionStrategy Propagate     = new SolutionStrategy(2, "Propagate");
        public static final SolutionStrategy Solve         = new SolutionStrategy(3, "Solve");
      }

      protected Context() {}

      public abstract long getId();
      public abstract IloCplex getCplex();
      /**
       * Each test is an exact comparison with one id, so at most one of them is true for a given
       * context.
       */
      public boolean inThreadUp()       { return getId() == Id.ThreadUp; }
      public boolean inThreadDown()     { return getId() == Id.ThreadDown; }
      public boolean inLocalProgress()  { return getId() == Id.LocalProgress; }
      public boolean inGlobalProgress() { return getId() == Id.GlobalProgress; }
      public boolean inCandidate()      { return getId() == Id.Candidate; }
      public boolean inRelaxation()     { return getId() == Id.Relaxation; }

      public abstract void abort() throws IloException;
      public abstract int getIntInfo(Info what) throws IloException;
      public abstract long getLongInfo(Info what) throws IloException;
      public abstract double getDoubleInfo(Info what) throws IloException;

      public abstract void postHeuristicSolution(IloNumVar[] vars, double[] vals, int start, int len,
                                                 double obj, SolutionStrategy strat) throws IloException;
      public void postHeuristicSolution(IloNumVar[] vars, double[] vals, double obj,
                                        SolutionStrategy strat) throws IloException {
        // Posts values for all of vars, from position 0.
        postHeuristicSolution(vars, vals, 0, vars.length, obj, strat);
      }

      public abstract boolean isCandidatePoint() throws IloException;
      public abstract double[] getCandidatePoint(IloNumVar[] vars, int start, int len) throws IloException;
      public double[] getCandidatePoint(IloNumVar[] vars) throws IloException {
        return getCandidatePoint(vars, 0, vars.length);
      }
      public double getCandidatePoint(IloNumVar var) throws IloException {
        // A single variable goes through the ranged form as a one-element array, and element 0 of
        // the result is returned. The same pattern serves getRelaxationPoint, getIncumbent and the
        // local and global bound getters below.
        return getCandidatePoint(new IloNumVar[] { var }, 0, 1)[0];
      }
      public abstract boolean isCandidateRay() throws IloException;
      public abstract IloLinearNumExpr getCandidateRay() throws IloException;
      public abstract double getCandidateValue(IloNumExpr expr) throws IloException;
      public abstract double getCandidateObjective() throws IloException;
      public abstract void rejectCandidate(IloRange[] cuts) throws IloException;
      public abstract void rejectCandidateLocal(IloRange[] cuts) throws IloException;
      /**
       * The cast chooses the IloRange[] overload; a bare null would match both that and
       * rejectCandidate(IloRange).
       */
      public void rejectCandidate() throws IloException { rejectCandidate((IloRange[]) null); }
      public void rejectCandidate(IloRange cut) throws IloException {
        rejectCandidate(new IloRange[] { cut });
      }

      public abstract double[] getRelaxationPoint(IloNumVar[] vars, int start, int len) throws IloException;
      public double[] getRelaxationPoint(IloNumVar[] vars) throws IloException {
        return getRelaxationPoint(vars, 0, vars.length);
      }
      public double getRelaxationPoint(IloNumVar var) throws IloException {
        return getRelaxationPoint(new IloNumVar[] { var }, 0, 1)[0];
      }
      public abstract double getRelaxationValue(IloNumExpr expr) throws IloException;
      public abstract double getRelaxationObjective() throws IloException;
      public abstract CplexStatus getRelaxationStatus(long flags) throws IloException;
      public abstract void pruneCurrentNode() throws IloException;
      public abstract long makeBranch(IloNumVar[] vars, double[] bounds, BranchDirection[] dirs,
                                      IloRange[] cons, double nodeEstimate) throws IloException;
      public long makeBranch(IloNumVar var, double bound, BranchDirection dir,
                             double nodeEstimate) throws IloException {
        // A single-variable branch is passed as one-element arrays with no constraints (null).
        return makeBranch(new IloNumVar[] { var }, new double[] { bound },
                          new BranchDirection[] { dir }, null, nodeEstimate);
      }
      public abstract void exitCutLoop() throws IloException;

      public abstract double[] getIncumbent(IloNumVar[] vars, int start, int len) throws IloException;
      public double[] getIncumbent(IloNumVar[] vars) throws IloException {
        return getIncumbent(vars, 0, vars.length);
      }
      public double getIncumbent(IloNumVar var) throws IloException {
        return getIncumbent(new IloNumVar[] { var }, 0, 1)[0];
      }
      public abstract double getIncumbentValue(IloNumExpr expr) throws IloException;
      public abstract double getIncumbentObjective() throws IloException;

      public abstract double[] getLocalLB(IloNumVar[] vars, int start, int len) throws IloException;
      public abstract double[] getLocalUB(IloNumVar[] vars, int start, int len) throws IloException;
      public abstract double[] getGlobalLB(IloNumVar[] vars, int start, int len) throws IloException;
      public abstract double[] getGlobalUB(IloNumVar[] vars, int start, int len) throws IloException;
      public double getLocalLB(IloNumVar var) throws IloException {
        return getLocalLB(new IloNumVar[] { var }, 0, 1)[0];
      }
      public double getLocalUB(IloNumVar var) throws IloException {
        return getLocalUB(new IloNumVar[] { var }, 0, 1)[0];
      }
      public double getGlobalLB(IloNumVar var) throws IloException {
        return getGlobalLB(new IloNumVar[] { var }, 0, 1)[0];
      }
      public double getGlobalUB(IloNumVar var) throws IloException {
        return getGlobalUB(new IloNumVar[] { var }, 0, 1)[0];
      }

      public abstract void addUserCuts(IloRange[] cuts, int[] cutManagement, boolean[] local) throws IloException;
      public void addUserCut(IloRange cut, int cutManagement, boolean local) throws IloException {
        // A single cut becomes three parallel one-element arrays for addUserCuts.
        addUserCuts(new IloRange[] { cut }, new int[] { cutManagement }, new boolean[] { local });
      }
    }
  }

  /** A callback with the model's sizes (base of the optimization callbacks). */
  public static abstract class OptimizationCallback extends Callback {
    /**
     * The casts rely on use() having wrapped this callback in a CpxOptimizationCallback kind.
     */
    protected int getNcols() throws IloException { return ((CpxOptimizationCallback) cb).getNcols(); }
    protected int getNrows() throws IloException { return ((CpxOptimizationCallback) cb).getNrows(); }
  }

  /** Called by the continuous optimizers (all of simplex, barrier and crossover). */
  public static abstract class ContinuousCallback extends OptimizationCallback {
    /**
     * Simplex and Barrier override this. use() passes the result to CpxLPCallback, so one wrapper
     * class serves all three continuous kinds.
     */
    int lpType() { return CpxCallback.Type.Continuous; }
    private CpxLPCallback lp() { return (CpxLPCallback) cb; }
    protected double getObjValue() throws IloException { return lp().getObjValue(); }
    protected double getDualObjValue() throws IloException { return lp().getDualObjValue(); }
    protected double getInfeasibility() throws IloException { return lp().getInfeasibility(); }
    protected double getDualInfeasibility() throws IloException { return lp().getDualInfeasibility(); }
    protected boolean isFeasible() throws IloException { return lp().isFeasible(); }
    protected boolean isDualFeasible() throws IloException { return lp().isDualFeasible(); }
    protected long getNiterations() throws IloException { return lp().getNiterations(); }
  }

  /** Called by the simplex optimizers. */
  public static abstract class SimplexCallback extends ContinuousCallback {
    int lpType() { return CpxCallback.Type.Simplex; }
  }

  /** Called by the barrier optimizer. */
  public static abstract class BarrierCallback extends ContinuousCallback {
    int lpType() { return CpxCallback.Type.Barrier; }
  }

  /** Called during crossover. */
  public static abstract class CrossoverCallback extends OptimizationCallback {
    /**
     * Also answered by CpxLPCallback, which use() builds with the Crossover type for this kind.
     */
    private CpxLPCallback lp() { return (CpxLPCallback) cb; }
    protected long getNprimalPushes() throws IloException { return lp().getNprimalPushes(); }
    protected long getNprimalExchanges() throws IloException { return lp().getNprimalExchanges(); }
    protected long getNdualPushes() throws IloException { return lp().getNdualPushes(); }
    protected long getNdualExchanges() throws IloException { return lp().getNdualExchanges(); }
    protected int getNsuperbasics() throws IloException { return lp().getNsuperbasics(); }
  }

  /** Called by the network optimizer. */
  public static abstract class NetworkCallback extends OptimizationCallback {
    private CpxNetworkCallback net() { return (CpxNetworkCallback) cb; }
    protected double getObjValue() throws IloException { return net().getObjValue(); }
    protected double getInfeasibility() throws IloException { return net().getInfeasibility(); }
    protected boolean isFeasible() throws IloException { return net().isFeasible(); }
    protected long getNiterations() throws IloException { return net().getNiterations(); }
  }

  /** Called during tuning. */
  public static abstract class TuningCallback extends Callback {
    protected double getProgress() throws IloException { return ((CpxTuningCallback) cb).getProgress(); }
  }

  /** Reports the progress of a MIP optimization (it cannot change it). */
  public static abstract class MIPInfoCallback extends OptimizationCallback {
    private CpxMIPInfoCallback mi() { return (CpxMIPInfoCallback) cb; }
    protected int getMyThreadNum() throws IloException { return mi().getMyThreadNum(); }
    protected boolean hasIncumbent() throws IloException { return mi().hasIncumbent(); }
    protected double getBestObjValue() throws IloException { return mi().getBestObjValue(); }
    protected double getMIPRelativeGap() throws IloException { return mi().getMIPRelativeGap(); }
    protected double getCutoff() throws IloException { return mi().getCutoff(); }
    protected double getIncumbentObjValue() throws IloException { return mi().getIncumbentObjValue(); }
    protected double getIncumbentValue(IloNumVar var) throws IloException {
      // The engine is asked by column index, read through CpxNumVar.getVarIndexValue.
      return mi().getIncumbentValue(((CpxNumVar) var).getVarIndexValue());
    }
    protected double[] getIncumbentValues(IloNumVar[] vars) throws IloException {
      double[] val = new double[vars.length];
      // An empty array skips the engine call and gives an empty result. Otherwise val[i] gets the
      // value of vars[i].
      if (vars.length > 0)
        mi().getIncumbentValues(val, var2ind(vars, 0, vars.length));
      return val;
    }
    protected double getIncumbentValue(IloNumExpr expr) throws IloException {
      // The expression is evaluated over the whole incumbent vector from getIncumbentX, by the
      // same EvalVisitor path as IloCplex.getValue(IloNumExpr).
      return evaluate(expr, mi().getIncumbentX());
    }
    protected int getNcuts(CutType which) throws IloException { return mi().getNcuts(which.getValue()); }
    protected long getNnodes() throws IloException { return mi().getNnodes(); }
    protected long getNremainingNodes() throws IloException { return mi().getNremainingNodes(); }
    protected long getNiterations() throws IloException { return mi().getNiterations(); }
    protected double getQuality(QualityType which) throws IloException { return mi().getQuality(which.getValue()); }
  }

  /** Reports progress during probing. */
  public static abstract class ProbingInfoCallback extends MIPInfoCallback {
    protected int getPhase() throws IloException { return ((CpxProbingInfoCallback) cb).getPhase(); }
    protected double getProgress() throws IloException { return ((CpxProbingInfoCallback) cb).getProgress(); }
  }

  /** Called regularly during a MIP optimization. */
  public static abstract class MIPCallback extends MIPInfoCallback {
    private CpxMIPCallback mc() { return (CpxMIPCallback) cb; }
    protected int getUserThreads() throws IloException { return mc().getUserThreads(); }
    protected double getObjCoef(IloNumVar var) throws IloException {
      return mc().getObjCoef(((CpxNumVar) var).getVarIndexValue());
    }
    protected double[] getObjCoefs(IloNumVar[] vars) throws IloException {
      double[] coefs = new double[vars.length];
      // As in getIncumbentValues, an empty array makes no engine call, and coefs[i] belongs to
      // vars[i].
      if (vars.length > 0)
        mc().getObjCoefs(coefs, var2ind(vars, 0, vars.length));
      return coefs;
    }
    protected long getCurrentNodeDepth() throws IloException { return mc().getCurrentNodeDepth(); }
  }

  /** Called during probing. */
  public static abstract class ProbingCallback extends MIPCallback {
    protected int getPhase() throws IloException { return ((CpxProbingCallback) cb).getPhase(); }
    protected double getProgress() throws IloException { return ((CpxProbingCallback) cb).getProgress(); }
  }

  /** Chooses the next node to process. */
  public static abstract class NodeCallback extends MIPCallback {
    private CpxNodeCallback nc() { return (CpxNodeCallback) cb; }
    /**
     * Each query comes in two forms: by the long node number, and by a NodeId whose _id goes to
     * the ById form. getNodeNumber turns an id into a number.
     */
    protected long getNodeId(long node) throws IloException { return nc().getNodeId(node); }
    protected double getObjValue(long node) throws IloException { return nc().getObjValue(node); }
    protected double getEstimatedObjValue(long node) throws IloException { return nc().getEstimatedObjValue(node); }
    protected int getDepth(long node) throws IloException { return nc().getDepth(node); }
    protected double getInfeasibilitySum(long node) throws IloException { return nc().getInfeasibilitySum(node); }
    protected int getNinfeasibilities(long node) throws IloException { return nc().getNinfeasibilities(node); }
    protected IloNumVar getBranchVar(long node) throws IloException { return nc().getBranchVar(node); }
    protected Object getNodeData(long node) throws IloException { return nc().getNodeData(node); }
    protected Object setNodeData(long node, Object data) throws IloException { return nc().setNodeData(node, data); }
    protected void selectNode(long node) throws IloException { nc().selectNode(node); }
    protected long getNodeNumber(NodeId id) throws IloException { return nc().getNodeNumber(id._id); }
    protected double getObjValue(NodeId id) throws IloException { return nc().getObjValueById(id._id); }
    protected double getEstimatedObjValue(NodeId id) throws IloException { return nc().getEstimatedObjValueById(id._id); }
    protected int getDepth(NodeId id) throws IloException { return nc().getDepthById(id._id); }
    protected double getInfeasibilitySum(NodeId id) throws IloException { return nc().getInfeasibilitySumById(id._id); }
    protected int getNinfeasibilities(NodeId id) throws IloException { return nc().getNinfeasibilitiesById(id._id); }
    protected IloNumVar getBranchVar(NodeId id) throws IloException { return nc().getBranchVarById(id._id); }
    protected Object getNodeData(NodeId id) throws IloException { return nc().getNodeDataById(id._id); }
    protected void selectNode(NodeId id) throws IloException { nc().selectNodeById(id._id); }
  }

  /** Called when a new incumbent is found; reject refuses it. */
  public static abstract class IncumbentCallback extends MIPCallback {
    private CpxIncumbentCallback ic() { return (CpxIncumbentCallback) cb; }
    protected double getObjValue() throws IloException { return ic().getObjValue(); }
    /**
     * Values come from the wrapper's getX, for one variable or for the range
     * vars[start..start+num).
     */
    protected double getValue(IloNumVar var) throws IloException { return ic().getX(var); }
    protected double[] getValues(IloNumVar[] vars) throws IloException { return ic().getX(vars, 0, vars.length); }
    protected double[] getValues(IloNumVar[] vars, int start, int num) throws IloException { return ic().getX(vars, start, num); }
    protected double getValue(IloNumExpr expr) throws IloException { return ic().getValue((CpxNumExpr) expr); }
    protected Object getNodeData() throws IloException { return ic().getNodeData(); }
    protected void setNodeData(Object data) throws IloException { ic().setNodeData(data); }
    /**
     * The engine's long id is wrapped in a new NodeId, which equals any other with the same id.
     */
    protected NodeId getNodeId() throws IloException { return new NodeId(ic().getNodeId()); }
    protected void reject() { ic().reject(); }
  }

  /** Base of the callbacks that control the search at a node. */
  public static abstract class ControlCallback extends MIPCallback {
    private CpxControlCallback cc() { return (CpxControlCallback) cb; }
    protected double getValue(IloNumExpr expr) throws IloException { return cc().getValue((CpxNumExpr) expr); }
  }

  /** Called when the engine branches: inspect its branches or make your own. */
  public static abstract class BranchCallback extends ControlCallback {
    private CpxBranchCallback bc() { return (CpxBranchCallback) cb; }
    protected BranchType getBranchType() throws IloException { return bc().getBranchType(); }
    protected int getNbranches() throws IloException { return bc().getNbranches(); }
    protected double[] getBranches(IloNumVar[][] vars, double[][] bounds,
                                   BranchDirection[][] dirs) throws IloException {
      return bc().getBranches(vars, bounds, dirs);
    }
    protected double[] getBranches(IloRange[][] branches) throws IloException {
      return bc().getBranches(branches);
    }
    protected boolean isIntegerFeasible() throws IloException { return bc().isIntegerFeasible(); }
    protected NodeId makeBranch(int branch, Object data) throws IloException {
      return bc().makeBranch(branch, data);
    }
    /**
     * The overloads without a data argument pass null for it.
     */
    protected NodeId makeBranch(int branch) throws IloException { return bc().makeBranch(branch, null); }
    protected NodeId makeBranch(IloNumVar[] vars, double[] bounds, BranchDirection[] dirs,
                                double objestimate, Object data) throws IloException {
      return bc().makeBranch(vars, bounds, dirs, objestimate, data);
    }
    protected NodeId makeBranch(IloNumVar[] vars, double[] bounds, BranchDirection[] dirs,
                                double objestimate) throws IloException {
      return bc().makeBranch(vars, bounds, dirs, objestimate, null);
    }
    protected NodeId makeBranch(IloNumVar var, double bound, BranchDirection dir,
                                double objestimate, Object data) throws IloException {
      return bc().makeBranch(var, bound, dir, objestimate, data);
    }
    protected NodeId makeBranch(IloNumVar var, double bound, BranchDirection dir,
                                double objestimate) throws IloException {
      return bc().makeBranch(var, bound, dir, objestimate, null);
    }
    protected NodeId makeBranch(IloRange cut, double objestimate, Object data) throws IloException {
      return bc().makeBranch(cut, objestimate, data);
    }
    protected NodeId makeBranch(IloRange cut, double objestimate) throws IloException {
      return bc().makeBranch(cut, objestimate, null);
    }
    protected NodeId makeBranch(IloRange[] cuts, double objestimate, Object data) throws IloException {
      return bc().makeBranch(cuts, objestimate, data);
    }
    protected NodeId makeBranch(IloRange[] cuts, double objestimate) throws IloException {
      return bc().makeBranch(cuts, objestimate, null);
    }
    protected void prune() throws IloException { bc().prune(); }
  }

  /** Base of the heuristic and solve callbacks: they work on the node problem. */
  public static abstract class HSCallback extends ControlCallback {
    private CpxHSCallback hs() { return (CpxHSCallback) cb; }
    protected boolean isPfeas() throws IloException { return hs().isPfeas(); }
    protected boolean isDfeas() throws IloException { return hs().isDfeas(); }
    /**
     * The wrapper's int status goes through CplexStatus.getStatus, so an unknown code still yields
     * a named object.
     */
    protected CplexStatus getCplexStatus() throws IloException { return CplexStatus.getStatus(hs().getCplexStatus()); }
    /** Solves the node problem with the given method (1 primal, 3 network, 4 barrier, else dual). */
    protected boolean solve(int method) throws IloException {
      // Solves the node problem first, then reports its primal feasibility as the result.
      hs().solveAlg(method);
      return hs().isPfeas();
    }
    /**
     * Passes method 2, which the rule above treats as dual.
     */
    protected boolean solve() throws IloException { return solve(2); }
  }

  /** Called at a node to try heuristics: set bounds of the node problem or post a solution. */
  public static abstract class HeuristicCallback extends HSCallback {
    private CpxHeuristicCallback hc() { return (CpxHeuristicCallback) cb; }
    protected void setBounds(IloNumVar var, double lb, double ub) throws IloException { hc().setBounds(var, lb, ub); }
    protected void setBounds(IloNumVar[] vars, double[] lb, double[] ub) throws IloException {
      // The array forms cover vars from position 0 unless start and num are given.
      hc().setBounds(vars, lb, ub, 0, vars.length);
    }
    protected void setBounds(IloNumVar[] vars, double[] lb, double[] ub, int start, int num) throws IloException {
      hc().setBounds(vars, lb, ub, start, num);
    }
    protected void setSolution(IloNumVar[] vars, double[] vals) throws IloException {
      // Without obj, the wrapper is called without an objective value; the overload with obj
      // passes it along.
      hc().setSolution(vars, vals, 0, vars.length);
    }
    protected void setSolution(IloNumVar[] vars, double[] vals, double obj) throws IloException {
      hc().setSolution(vars, vals, 0, vars.length, obj);
    }
    protected void setSolution(IloNumVar[] vars, double[] vals, int start, int num) throws IloException {
      hc().setSolution(vars, vals, start, num);
    }
  }

  /** Called to solve the node problem: set a start, solve it, and use its solution. */
  public static abstract class SolveCallback extends HSCallback {
    private CpxSolveCallback sc() { return (CpxSolveCallback) cb; }
    protected void setStart(double[] x, IloNumVar[] vars, double[] pi, IloRange[] rngs) throws IloException {
      // A null vars or rngs array counts as length 0, so a start may give only primal values or
      // only duals.
      sc().setStart(x, vars, 0, vars != null ? vars.length : 0, pi, rngs, 0, rngs != null ? rngs.length : 0);
    }
    protected void useSolution() throws IloException { sc().useSolution(); }
  }

  /** Base of the lazy constraint and user cut callbacks: both add cuts at the nodes. */
  static abstract class CutCallback extends ControlCallback {
    private CpxCutCallback cut() { return (CpxCutCallback) cb; }
    /**
     * Uses cut management mode 0 and returns the cut it was given, as add(cut, mode) does.
     */
    protected IloRange add(IloRange cut) throws IloException { return add(cut, 0); }
    /** Adds a cut; cutmanagement is the engine's purge mode for it. */
    protected IloRange add(IloRange cut, int cutmanagement) throws IloException {
      cut().add(cut, cutmanagement);
      return cut;
    }
    /** Adds a cut that holds only in the subtree of the current node. */
    protected IloRange addLocal(IloRange cut) throws IloException {
      cut().addLocal(cut);
      return cut;
    }
  }

  /** Checks candidate solutions and adds lazy constraints they violate. */
  public static abstract class LazyConstraintCallback extends CutCallback {
  }

  /** Adds user cuts at the nodes. */
  public static abstract class UserCutCallback extends CutCallback {
  }

  // ==========================================================================
  // Construction and end
  // ==========================================================================

  /** Creates an optimizer object with a local engine environment. */
  public IloCplex() throws IloException {
    super();
    // The engine object is created only after the modeler's constructor has run, then linked back
    // to this optimizer so it can reach it.
    _cplexi = new CplexI();
    _cplexi.setIloCplex(this);
  }

  /**
   * Creates a remote optimizer object: the engine is reached through the given transport with
   * its arguments. Only such objects run asynchronous optimizations.
   */
  public IloCplex(String transport, String[] transportargs) throws IloException {
    super();
    // true selects the remote kind of engine object, built with the transport name and its
    // arguments.
    _cplexi = new CplexI(true, transport, transportargs);
    _cplexi.setIloCplex(this);
  }

  /** Frees the engine problem and environment of this object. */
  public void end() {
    // Only asks the engine object to finish; this method touches no modeler state.
    _cplexi.callFinit();
  }

  // ==========================================================================
  // Output, version
  // ==========================================================================

  public PrintStream output() { return _cplexi.output(); }
  public PrintStream warning() { return _cplexi.warning(); }
  /** Sends the engine's output to s (null discards it). */
  public void setOut(OutputStream s) { _cplexi.setOut(s); }
  /** Sends the engine's warnings to s (null discards them). */
  public void setWarning(OutputStream s) { _cplexi.setWarning(s); }
  public String getVersion() { return _cplexi.getVersion(); }
  public int getVersionNumber() throws IloException { return _cplexi.getVersionNumber(); }
  public double getCplexTime() throws IloException { return _cplexi.getCplexTime(); }
  public double getDetTime() throws IloException { return _cplexi.getDetTime(); }
  public int getNumCores() throws IloException { return _cplexi.getNumCores(); }

  // ==========================================================================
  // Model in the engine
  // ==========================================================================

  /** Removes every modeling object from this optimizer and starts an empty model. */
  public void clearModel() throws IloException {
    clearModelObjects();
    // Modeling objects are cleared from the modeler first, then the engine model is cleared.
    _cplexi.clearModel();
  }
  public void exportModel(String name) throws IloException { _cplexi.exportModel(name, this); }
  /** Replaces the model by the one read from the file. */
  public void importModel(String name) throws IloException { CplexI.importModel(name, this); }
  public void deleteNames() throws IloException { _cplexi.deleteNames(); }
  public boolean isMIP() { return _cplexi.isMIP(); }
  public boolean isQO() { return _cplexi.isQO(); }
  public boolean isQC() { return _cplexi.isQC(); }
  public int getNcols() { return _cplexi.getNcols(); }
  public int getNrows() { return _cplexi.getNrows(); }
  public int getNQCs() { return _cplexi.getNQCs(); }
  public int getNSOSs() { return _cplexi.getNSOSs(); }
  /** General constraints of one category: 6 indicators, 7 abs and piecewise linear, 8 min, 9 max. */
  public int getNGCs(int gccat) { return _cplexi.getNGCs(gccat); }
  public int getNNZs() { return _cplexi.getNNZs(); }
  public int getNintVars() { return _cplexi.getNintVars(); }
  public int getNbinVars() { return _cplexi.getNbinVars(); }
  public int getNsemiContVars() { return _cplexi.getNsemiContVars(); }
  public int getNsemiIntVars() { return _cplexi.getNsemiIntVars(); }
  /** Marks the variables that presolve must not remove. */
  public void protectVariables(IloNumVar[] vars) throws IloException {
    // Covers the whole array; the ranged overload below selects vars[start..start+num).
    _cplexi.protectVariables(vars, 0, vars.length);
  }
  public void protectVariables(IloNumVar[] vars, int start, int num) throws IloException {
    _cplexi.protectVariables(vars, start, num);
  }
  /** Bound tightening of a presolve without solving; null outputs are skipped. */
  public void basicPresolve(IloNumVar[] vars, double[] redlb, double[] redub,
                            IloRange[] rngs, boolean[] redundant) throws IloException {
    _cplexi.basicPresolve(vars, redlb, redub, rngs, redundant);
  }

  // ==========================================================================
  // Solving
  // ==========================================================================

  public boolean solve() throws IloException { return _cplexi.solve(); }

  /** Solves a multi-objective model with one parameter set per priority level. */
  public boolean solve(ParameterSet[] paramsets) throws IloException { return _cplexi.solve(paramsets); }

  /** Solves under the control of goal (goal-driven branch and bound). */
  public boolean solve(Goal goal) throws IloException {
    // Each goal solve starts with the default search; a node evaluator of the goal changes it.
    _cplexi.setDefaultSearch(true);
    // The answer is primal feasibility, read after the goal solve returns.
    _cplexi.solve(this, goal);
    return _cplexi.isPfeas();
  }

  /** With async true, starts the solve and returns at once (remote objects only). */
  public SolveHandle solve(boolean async) throws IloException { return _cplexi.solve(async); }

  /** Solves the continuous problem of the incumbent with its integer variables fixed. */
  public boolean solveFixed() throws IloException {
    // -1 selects the incumbent rather than a pool member.
    return solveFixed(-1);
  }

  /** As solveFixed(), for the solution with the given index in the solution pool. */
  public boolean solveFixed(int soln) throws IloException {
    _cplexi.solveFixed(soln);
    // As with solve(Goal), the answer is primal feasibility, read after the engine call returns.
    return _cplexi.isPfeas();
  }

  public SolveFixedHandle solveFixed(int soln, boolean async) throws IloException {
    return _cplexi.solveFixed(soln, async);
  }

  /** Fills the solution pool. */
  public boolean populate() throws IloException {
    _cplexi.populate();
    // The answer is primal feasibility after populating, read the same way as for solveFixed.
    return _cplexi.isPfeas();
  }

  public PopulateHandle populate(boolean async) throws IloException { return _cplexi.populate(async); }

  /** Status of the last optimization, derived from the engine status. */
  public Status getStatus() {
    // Maps the engine status onto the coarse Status. For example, 102 (OptimalTol) gives Optimal,
    // 118 gives Unbounded and 119 gives InfeasibleOrUnbounded.
    int s = _cplexi.getCplexStatus();
    switch (s) {
    case 0:
      return Status.Unknown;
    case 1:
    case 102:
    case 128:
    case 129:
      return Status.Optimal;
    case 2:
    case 118:
      return Status.Unbounded;
    case 3:
      return Status.Infeasible;
    case 4:
    case 119:
      return Status.InfeasibleOrUnbounded;
    default:
      // Any other code, for example 11 (AbortTimeLim), gives Feasible when the engine reports a
      // primal feasible solution and Unknown otherwise.
      return _cplexi.isPfeas() ? Status.Feasible : Status.Unknown;
    }
  }

  /**
   * Unknown engine codes come back as new named objects from CplexStatus.getStatus, for example
   * CplexStatus200.
   */
  public CplexStatus getCplexStatus() { return CplexStatus.getStatus(_cplexi.getCplexStatus()); }
  public CplexStatus getCplexSubStatus() { return CplexStatus.getStatus(_cplexi.getCplexSubStatus()); }
  public boolean isPrimalFeasible() { return _cplexi.isPfeas(); }
  public boolean isDualFeasible() { return _cplexi.isDfeas(); }
  /** Algorithm used by the last optimization. */
  public int getMethod() { return _cplexi.getMethod(); }
  /** Algorithm used for the last node problem of a MIP (-1 for other problems). */
  public int getSubMethod() { return _cplexi.getSubMethod(); }

  public long getNiterations() { return _cplexi.getNiterations(); }
  public long getNbarrierIterations() { return _cplexi.getNbarrierIterations(); }
  public long getNsiftingIterations() { return _cplexi.getNsiftingIterations(); }
  public long getNsiftingPhaseOneIterations() { return _cplexi.getNsiftingPhaseOneIterations(); }
  public long getNphaseOneIterations() { return _cplexi.getNphaseOneIterations(); }
  public long getNcrossDExch() { return _cplexi.getNcrossDExch(); }
  public long getNcrossDPush() { return _cplexi.getNcrossDPush(); }
  public long getNcrossPExch() { return _cplexi.getNcrossPExch(); }
  public long getNcrossPPush() { return _cplexi.getNcrossPPush(); }
  public int getNdualSuperbasics() { return _cplexi.getNdualSuperbasics(); }
  public int getNprimalSuperbasics() { return _cplexi.getNprimalSuperbasics(); }
  public long getNnodes() { return _cplexi.getNnodes(); }
  public long getNnodesLeft() { return _cplexi.getNnodesLeft(); }
  public long getIncumbentNode() { return _cplexi.getIncumbentNode(); }
  public int getNcuts(CutType which) throws IloException { return _cplexi.getNcuts(which.getValue()); }

  // ==========================================================================
  // Solution
  // ==========================================================================

  public double getObjValue() throws IloException { return _cplexi.getObjValue(); }
  /** Objective value of the solution pool member soln. */
  public double getObjValue(int soln) throws IloException { return _cplexi.getObjValue(soln); }
  public double getBestObjValue() throws IloException { return _cplexi.getBestObjValue(); }
  public double getMIPRelativeGap() throws IloException { return _cplexi.getMIPRelativeGap(); }
  public double getCutoff() throws IloException { return _cplexi.getCutoff(); }

  public double getValue(IloNumVar var) throws IloException {
    int i = ((CpxNumVar) var).getVarIndexValue();
    // The cast requires a CpxNumVar; this asks for the one-column range i..i and takes its only
    // element.
    return _cplexi.getX(i, i)[0];
  }

  public double[] getValues(IloNumVar[] vars) throws IloException {
    return getValues(vars, 0, vars.length);
  }

  public double[] getValues(IloNumVar[] vars, int start, int num) throws IloException {
    // Fetches the whole solution from column 0 to getNcols()-1 and picks the entries of
    // vars[start..start+num); element i of the result belongs to vars[start+i]. The cost grows
    // with the number of columns, not with num.
    return pick(_cplexi.getX(0, _cplexi.getNcols() - 1), var2ind(vars, start, num));
  }

  /** Value of var in the solution pool member soln. */
  public double getValue(IloNumVar var, int soln) throws IloException {
    // A single pool value is read through the array form with a one-element array.
    return _cplexi.getValues(new IloNumVar[] { var }, 0, 1, soln)[0];
  }

  public double[] getValues(IloNumVar[] vars, int soln) throws IloException {
    return _cplexi.getValues(vars, 0, vars.length, soln);
  }

  public double[] getValues(IloNumVar[] vars, int start, int num, int soln) throws IloException {
    return _cplexi.getValues(vars, start, num, soln);
  }

  /** Value of an expression at the current solution. */
  public double getValue(IloNumExpr expr) throws IloException {
    // Evaluates the expression over the full current solution vector, one entry per column.
    return evaluate(expr, _cplexi.getX(0, _cplexi.getNcols() - 1));
  }

  public double getValue(IloNumExpr expr, int soln) throws IloException {
    double[] x = new double[_cplexi.getNcols()];
    // x has one slot per column and is filled with the values of solution soln before evaluation.
    _cplexi.getValuesForExpr(x, soln);
    return evaluate(expr, x);
  }

  public double getDual(IloRange rng) throws IloException {
    int i = ((CpxRange) rng).getIndexValue();
    // Uses the row index from CpxRange.getIndexValue and asks for the one-row range i..i.
    return _cplexi.getPi(i, i)[0];
  }

  public double[] getDuals(IloRange[] rngs) throws IloException {
    return getDuals(rngs, 0, rngs.length);
  }

  public double[] getDuals(IloRange[] rngs, int start, int num) throws IloException {
    // As in getValues, all duals of rows 0..getNrows()-1 are read, then picked by the row indices
    // of rngs[start..start+num).
    return pick(_cplexi.getPi(0, _cplexi.getNrows() - 1), rowIndices(rngs, start, num));
  }

  /** Dual slack of a quadratic constraint (as an expression in the variables). */
  public IloLinearNumExpr getQCDSlack(IloRange rng) throws IloException {
    return _cplexi.getQCDSlack(((CpxRange) rng).getIndexValue());
  }

  public double getReducedCost(IloNumVar var) throws IloException {
    // The one-column range i..i, as in getValue(var).
    int i = ((CpxNumVar) var).getVarIndexValue();
    return _cplexi.getReducedCosts(i, i)[0];
  }

  public double[] getReducedCosts(IloNumVar[] vars) throws IloException {
    return getReducedCosts(vars, 0, vars.length);
  }

  public double[] getReducedCosts(IloNumVar[] vars, int start, int num) throws IloException {
    // The same whole-array read and pick as in getValues.
    return pick(_cplexi.getReducedCosts(0, _cplexi.getNcols() - 1), var2ind(vars, start, num));
  }

  /** Slack of a linear or quadratic constraint (right-hand side minus activity). */
  public double getSlack(IloRange rng) throws IloException { return getSlack(rng, -1); }

  public double getSlack(IloRange rng, int soln) throws IloException {
    CpxRange r = (CpxRange) rng;
    int i = r.getIndexValue();
    // isQC decides the source: a quadratic constraint's slack comes from getQCSlack, a linear
    // row's from the one-row getSlacks range. soln -1 stands for the current solution.
    if (r.isQC())
      return _cplexi.getQCSlack(i, soln);
    return _cplexi.getSlacks(i, i, soln)[0];
  }

  public double[] getSlacks(IloRange[] rngs) throws IloException { return getSlacks(rngs, 0, rngs.length, -1); }

  public double[] getSlacks(IloRange[] rngs, int soln) throws IloException {
    return getSlacks(rngs, 0, rngs.length, soln);
  }

  /**
   * The overloads without a soln argument pass -1 for the current solution.
   */
  public double[] getSlacks(IloRange[] rngs, int start, int num) throws IloException {
    return getSlacks(rngs, start, num, -1);
  }

  public double[] getSlacks(IloRange[] rngs, int start, int num, int soln) throws IloException {
    double[] val = new double[num];
    // Goes range by range through getSlack, so linear and quadratic constraints may be mixed;
    // val[i] belongs to rngs[start+i].
    for (int i = 0; i < num; i++)
      val[i] = getSlack(rngs[start + i], soln);
    return val;
  }

  /** Activity (row value) of a linear constraint. */
  public double getAX(IloRange rng) throws IloException {
    int i = ((CpxRange) rng).getIndexValue();
    return _cplexi.getAX(i, i)[0];
  }

  public double[] getAX(IloRange[] rngs) throws IloException { return getAX(rngs, 0, rngs.length); }

  public double[] getAX(IloRange[] rngs, int start, int num) throws IloException {
    // Reads all row activities and picks the requested rows, as getDuals does.
    return pick(_cplexi.getAX(0, _cplexi.getNrows() - 1), rowIndices(rngs, start, num));
  }

  /** Infeasibility of a constraint (or of a variable bound, SOS, indicator ...) at the solution. */
  public double getInfeasibility(IloConstraint con) throws IloException {
    // A single constraint goes through the array form, and element 0 is returned.
    return _cplexi.getInfeasibilities(new IloConstraint[] { con }, 0, 1)[0];
  }

  public double[] getInfeasibilities(IloConstraint[] cons) throws IloException {
    return _cplexi.getInfeasibilities(cons, 0, cons.length);
  }

  public double[] getInfeasibilities(IloConstraint[] cons, int start, int num) throws IloException {
    return _cplexi.getInfeasibilities(cons, start, num);
  }

  /** A quality measure of the current solution (-1) or of a pool solution. */
  public Quality getQuality(QualityType which) throws IloException { return getQuality(which, -1); }
  public Quality getQuality(QualityType which, int soln) throws IloException {
    return _cplexi.getQuality(which.getValue(), soln);
  }

  // ==========================================================================
  // Basis, starts, sensitivity, rays
  // ==========================================================================

  public BasisStatus getBasisStatus(IloNumVar var) throws IloException {
    // Passes the CplexIndex object from getVarIndex rather than its int value.
    return _cplexi.getColumnBasis(((CpxNumVar) var).getVarIndex());
  }

  public BasisStatus[] getBasisStatuses(IloNumVar[] vars) throws IloException {
    // toIndices fills slots 0..length-1 here because start is 0.
    return _cplexi.getColumnBasis(toIndices(vars, 0, vars.length), 0, vars.length);
  }

  public BasisStatus getBasisStatus(IloConstraint rng) throws IloException {
    // The constraint must be a CpxRange for the cast. It is passed as a one-element array, and
    // element 0 of the answer is returned.
    return _cplexi.getRowBasis(new CpxRange[] { (CpxRange) rng }, 0, 1)[0];
  }

  public BasisStatus[] getBasisStatuses(IloConstraint[] rngs) throws IloException {
    // toRanges with start 0 gives an array whose slot i holds rngs[i].
    return _cplexi.getRowBasis(toRanges(rngs, 0, rngs.length), 0, rngs.length);
  }

  /** Sets a starting basis: statuses of the given columns and rows (others are kept). */
  public void setBasisStatuses(IloNumVar[] vars, BasisStatus[] cstat,
                               IloRange[] rngs, BasisStatus[] rstat) throws IloException {
    // Row handles come from CpxRange.getIndex, one per range in rngs order; the column handles
    // come from toIndices over all of vars.
    CplexIndex[] icon = new CplexIndex[rngs.length];
    for (int i = 0; i < icon.length; i++)
      icon[i] = ((CpxRange) rngs[i]).getIndex();
    _cplexi.setBasis(toIndices(vars, 0, vars.length), cstat, 0, vars.length,
                     icon, rstat, 0, rngs.length);
  }

  /** With fb set, deleted rows are first pivoted into the basis and deleted columns out of it. */
  public void setFixBasis(boolean fb) { _cplexi.setFixBasis(fb); }

  /**
   * Sets a starting point for the continuous optimizers: primal values x and reduced costs dj of
   * vars, slacks and duals pi of rngs (null arrays are not used).
   */
  public void setStart(double[] x, double[] dj, IloNumVar[] vars,
                       double[] slack, double[] pi, IloRange[] rngs) throws IloException {
    // A null vars or rngs counts as length 0; the value arrays are passed as given.
    _cplexi.setStart(x, dj, vars, 0, vars != null ? vars.length : 0,
                     slack, pi, rngs, 0, rngs != null ? rngs.length : 0);
  }

  /** Range of each objective coefficient over which the basis stays optimal. */
  public void getObjSA(double[] lower, double[] upper, IloNumVar[] vars) throws IloException {
    getObjSA(lower, upper, vars, 0, vars.length);
  }

  public void getObjSA(double[] lower, double[] upper, IloNumVar[] vars, int start, int num) throws IloException {
    // toIndices keeps the offset: its array has start+num slots, with the handles at
    // start..start+num-1, and the same start and num go to CplexI.
    _cplexi.getObjSA(lower, upper, toIndices(vars, start, num), start, num);
  }

  /** Ranges of the variable bounds over which the basis stays optimal. */
  public void getBoundSA(double[] lblower, double[] lbupper, double[] ublower, double[] ubupper,
                         IloNumVar[] vars) throws IloException {
    getBoundSA(lblower, lbupper, ublower, ubupper, vars, 0, vars.length);
  }

  public void getBoundSA(double[] lblower, double[] lbupper, double[] ublower, double[] ubupper,
                         IloNumVar[] vars, int start, int num) throws IloException {
    // The handle array has the same offset layout as in getObjSA.
    _cplexi.getBoundSA(lblower, lbupper, ublower, ubupper, toIndices(vars, start, num), start, num);
  }

  /** Range of each right-hand side over which the basis stays optimal. */
  public void getRHSSA(double[] lower, double[] upper, IloRange[] rngs) throws IloException {
    getRHSSA(lower, upper, rngs, 0, rngs.length);
  }

  public void getRHSSA(double[] lower, double[] upper, IloRange[] rngs, int start, int num) throws IloException {
    // toRanges keeps the offset the same way, so slot start holds rngs[start].
    _cplexi.getRHSSA(lower, upper, toRanges(rngs, start, num), start, num);
  }

  /** Ranges of the lower and upper sides of the constraints over which the basis stays optimal. */
  public void getRangeSA(double[] lblower, double[] lbupper, double[] ublower, double[] ubupper,
                         IloRange[] rngs) throws IloException {
    getRangeSA(lblower, lbupper, ublower, ubupper, rngs, 0, rngs.length);
  }

  public void getRangeSA(double[] lblower, double[] lbupper, double[] ublower, double[] ubupper,
                         IloRange[] rngs, int start, int num) throws IloException {
    _cplexi.getRangeSA(lblower, lbupper, ublower, ubupper, toRanges(rngs, start, num), start, num);
  }

  /** An unbounded direction of an unbounded problem. */
  public IloLinearNumExpr getRay() throws IloException { return _cplexi.getRay(); }

  /** The variable or constraint where the unboundedness or infeasibility was found. */
  public IloCopyable getDiverging() throws IloException { return _cplexi.getDiverging(); }

  /**
   * A certificate of infeasibility: fills cons with the constraints and y with their multipliers
   * and returns the proof's value.
   */
  public double dualFarkas(IloConstraint[] cons, double[] y) throws IloException {
    return _cplexi.dualFarkas(cons, y);
  }

  /** A direction showing that the quadratic objective is not convex. */
  public void qpIndefCertificate(IloNumVar[] vars, double[] x) throws IloException {
    _cplexi.qpIndefCertificate(vars, x);
  }

  // ==========================================================================
  // Parameters
  // ==========================================================================

  public void setParam(BooleanParam p, boolean v) throws IloException { _cplexi.setBoolParam(p.getValue(), v); }
  /**
   * Every setter passes the key's parameter number, and the kind of key chooses the typed engine
   * setter.
   */
  public void setParam(IntParam p, int v) throws IloException { _cplexi.setIntParam(p.getValue(), v); }
  public void setParam(LongParam p, long v) throws IloException { _cplexi.setLongParam(p.getValue(), v); }
  public void setParam(DoubleParam p, double v) throws IloException { _cplexi.setDoubleParam(p.getValue(), v); }
  public void setParam(StringParam p, String v) throws IloException { _cplexi.setStringParam(p.getValue(), v); }

  public boolean getParam(BooleanParam p) throws IloException { return _cplexi.getBoolParam(p.getValue()); }
  public int getParam(IntParam p) throws IloException { return _cplexi.getIntParam(p.getValue()); }
  public long getParam(LongParam p) throws IloException { return _cplexi.getLongParam(p.getValue()); }
  public double getParam(DoubleParam p) throws IloException { return _cplexi.getDoubleParam(p.getValue()); }
  public String getParam(StringParam p) throws IloException { return _cplexi.getStringParam(p.getValue()); }

  public boolean getDefault(BooleanParam p) throws IloException {
    // Boolean defaults are read as int defaults and converted by CplexI.intToBool.
    return CplexI.intToBool(_cplexi.defIntParam(p.getValue()));
  }
  public int getDefault(IntParam p) throws IloException { return _cplexi.defIntParam(p.getValue()); }
  public long getDefault(LongParam p) throws IloException { return _cplexi.defLongParam(p.getValue()); }
  public double getDefault(DoubleParam p) throws IloException { return _cplexi.defDoubleParam(p.getValue()); }
  public String getDefault(StringParam p) throws IloException { return _cplexi.defStringParam(p.getValue()); }

  /**
   * Bounds exist for int, long and double parameters only; boolean and string keys have no getMin
   * or getMax.
   */
  public int getMin(IntParam p) throws IloException { return _cplexi.minIntParam(p.getValue()); }
  public long getMin(LongParam p) throws IloException { return _cplexi.minLongParam(p.getValue()); }
  public double getMin(DoubleParam p) throws IloException { return _cplexi.minDoubleParam(p.getValue()); }
  public int getMax(IntParam p) throws IloException { return _cplexi.maxIntParam(p.getValue()); }
  public long getMax(LongParam p) throws IloException { return _cplexi.maxLongParam(p.getValue()); }
  public double getMax(DoubleParam p) throws IloException { return _cplexi.maxDoubleParam(p.getValue()); }

  /** Sets every parameter back to its default. */
  public void setDefaults() throws IloException { _cplexi.setDefaults(); }

  /** The parameters whose values differ from their defaults. */
  public ParameterSet getParameterSet() throws IloException { return _cplexi.getParameterSet(); }
  /** Sets every parameter to its default, then to the values of the set. */
  public void setParameterSet(ParameterSet set) throws IloException { _cplexi.setParameterSet(set); }
  /**
   * A new empty set, with no link to this optimizer until it is passed to setParameterSet.
   */
  public ParameterSet createParameterSet() { return new ParameterSet(); }
  public void writeParameterSet(ParameterSet set, String name) throws IloException {
    _cplexi.writeParameterSet(set, name);
  }
  public ParameterSet readParameterSet(String name) throws IloException { return _cplexi.readParameterSet(name); }
  public void writeParam(String name) throws IloException { _cplexi.writeParam(name); }
  public void readParam(String name) throws IloException { _cplexi.readParam(name); }

  /** Tunes the parameters for the model; the parameters of fixed keep their values. */
  public int tuneParam() throws IloException { return _cplexi.tuneParam((ParameterSet) null); }
  /**
   * The no-argument tuneParam above casts null to ParameterSet to pick this engine overload with
   * no fixed parameters.
   */
  public int tuneParam(ParameterSet fixed) throws IloException { return _cplexi.tuneParam(fixed); }
  public TuneParamHandle tuneParam(ParameterSet fixed, boolean async) throws IloException {
    return _cplexi.tuneParam(fixed, async);
  }
  /** Tunes the parameters for the models in the given files. */
  public int tuneParam(String[] files) throws IloException { return _cplexi.tuneParam(files, null); }
  public int tuneParam(String[] files, ParameterSet fixed) throws IloException {
    return _cplexi.tuneParam(files, fixed);
  }

  // ==========================================================================
  // MIP starts, priorities
  // ==========================================================================

  public int addMIPStart(IloNumVar[] vars, double[] vals) throws IloException {
    // Effort Auto and no name. The next three overloads fill in whichever of the two is missing
    // and cover all of vars from position 0.
    return _cplexi.addMIPStart(vars, vals, 0, vars.length, MIPStartEffort.Auto, null);
  }
  public int addMIPStart(IloNumVar[] vars, double[] vals, MIPStartEffort effort) throws IloException {
    return _cplexi.addMIPStart(vars, vals, 0, vars.length, effort, null);
  }
  public int addMIPStart(IloNumVar[] vars, double[] vals, String name) throws IloException {
    return _cplexi.addMIPStart(vars, vals, 0, vars.length, MIPStartEffort.Auto, name);
  }
  public int addMIPStart(IloNumVar[] vars, double[] vals, MIPStartEffort effort, String name) throws IloException {
    return _cplexi.addMIPStart(vars, vals, 0, vars.length, effort, name);
  }
  public int addMIPStart(IloNumVar[] vars, double[] vals, int start, int num,
                         MIPStartEffort effort, String name) throws IloException {
    return _cplexi.addMIPStart(vars, vals, start, num, effort, name);
  }
  public void changeMIPStart(int which, IloNumVar[] vars, double[] vals) throws IloException {
    // Without an effort argument, no effort is passed to CplexI; the overload with effort passes
    // it.
    _cplexi.changeMIPStart(which, vars, vals, 0, vars.length);
  }
  public void changeMIPStart(int which, IloNumVar[] vars, double[] vals, MIPStartEffort effort) throws IloException {
    _cplexi.changeMIPStart(which, vars, vals, 0, vars.length, effort);
  }
  public void changeMIPStart(int which, IloNumVar[] vars, double[] vals, int start, int num) throws IloException {
    _cplexi.changeMIPStart(which, vars, vals, start, num);
  }
  /**
   * One start: first = which, num = 1.
   */
  public void deleteMIPStarts(int which) throws IloException { _cplexi.deleteMIPStarts(which, 1); }
  public void deleteMIPStarts(int first, int num) throws IloException { _cplexi.deleteMIPStarts(first, num); }
  public int getNMIPStarts() throws IloException { return _cplexi.getNMIPStarts(); }
  public String getMIPStartName(int which) throws IloException { return _cplexi.getMIPStartName(which); }
  public int getMIPStartIndex(String name) throws IloException { return _cplexi.getMIPStartIndex(name); }
  /**
   * Reads MIP start which: vals[i] gets the value of vars[i] and isset[i] (when not null) whether
   * the start sets it. Returns the start's effort level.
   */
  public MIPStartEffort getMIPStart(int which, IloNumVar[] vars, double[] vals, boolean[] isset) throws IloException {
    // A null vars passes null indices; otherwise it passes the handles of all of vars, in order.
    return _cplexi.getMIPStart(which, vars != null ? toIndices(vars, 0, vars.length) : null, vals, isset);
  }
  public IloNumVar[] getMIPStartVars(int which) throws IloException { return _cplexi.getMIPStartVars(which); }
  public double[] getMIPStartValues(int which) throws IloException { return _cplexi.getMIPStartValues(which); }
  public void readMIPStart(String name) throws IloException { _cplexi.readMIPStart(name); }
  public void readMIPStarts(String name) throws IloException { _cplexi.readMIPStarts(name); }
  public void writeMIPStart(String name, int which) throws IloException { _cplexi.writeMIPStarts(name, which, 1); }
  public void writeMIPStarts(String name) throws IloException {
    // All starts, 0 to getNMIPStarts()-1; writeMIPStart above writes one start, which with count
    // 1.
    _cplexi.writeMIPStarts(name, 0, _cplexi.getNMIPStarts());
  }
  public void writeMIPStarts(String name, int first, int num) throws IloException {
    _cplexi.writeMIPStarts(name, first, num);
  }

  public void setPriority(IloNumVar var, int prio) throws IloException {
    // knownIndex raises UnknownObjectException for a variable with no column handle instead of
    // passing null on.
    _cplexi.setPriority(knownIndex(var), prio);
  }
  public void setPriorities(IloNumVar[] vars, int[] prio) throws IloException { setPriorities(vars, prio, 0, vars.length); }
  public void setPriorities(IloNumVar[] vars, int[] prio, int start, int num) throws IloException {
    // prio and the handles are passed with the same start and num.
    _cplexi.setPriorities(knownIndices(vars, start, num), prio, start, num);
  }
  public void setDirection(IloNumVar var, BranchDirection dir) throws IloException {
    _cplexi.setDirection(knownIndex(var), dir.getValue());
  }
  public void setDirections(IloNumVar[] vars, BranchDirection[] dirs) throws IloException { setDirections(vars, dirs, 0, vars.length); }
  public void setDirections(IloNumVar[] vars, BranchDirection[] dirs, int start, int num)
    throws IloException {
    // d mirrors the input's layout: it has start+num slots, filled from start, so d[i] matches
    // dirs[i] and the handle in slot i.
    int[] d = new int[start + num];
    for (int i = start; i < start + num; i++)
      d[i] = dirs[i].getValue();
    // knownIndices raises UnknownObjectException before any direction is set if a variable has no
    // column handle.
    _cplexi.setDirections(knownIndices(vars, start, num), d, start, num);
  }
  public int getPriority(IloNumVar var) throws IloException {
    return _cplexi.getPriority(knownIndex(var));
  }
  public int[] getPriorities(IloNumVar[] vars) throws IloException { return getPriorities(vars, 0, vars.length); }
  public int[] getPriorities(IloNumVar[] vars, int start, int num) throws IloException {
    int[] prio = new int[num];
    _cplexi.getPriorities(prio, knownIndices(vars, start, num), start, num);
    return prio;
  }
  public BranchDirection getDirection(IloNumVar var) throws IloException {
    // The engine's int direction goes back through BranchDirection.getDirection, so only its sign
    // matters.
    return BranchDirection.getDirection(_cplexi.getDirection(knownIndex(var)));
  }
  public BranchDirection[] getDirections(IloNumVar[] vars) throws IloException { return getDirections(vars, 0, vars.length); }
  public BranchDirection[] getDirections(IloNumVar[] vars, int start, int num)
    throws IloException {
    // d has num slots; each entry the engine call leaves there is turned into a constant by its
    // sign.
    int[] d = new int[num];
    _cplexi.getDirections(d, knownIndices(vars, start, num), start, num);
    BranchDirection[] res = new BranchDirection[num];
    for (int i = 0; i < num; i++)
      res[i] = BranchDirection.getDirection(d[i]);
    return res;
  }
  public void readOrder(String name) throws IloException { _cplexi.readOrder(name); }
  public void writeOrder(String name) throws IloException { _cplexi.writeOrder(name); }

  // ==========================================================================
  // Lazy constraints and user cuts
  // ==========================================================================

  public IloRange addLazyConstraint(IloRange cut) throws IloException {
    // Lazy constraints use kind 1 and user cuts kind 0, both here and in delCuts below. Each add
    // method returns its argument.
    _cplexi.addCuts(new IloRange[] { cut }, 0, 1, 1);
    return cut;
  }
  public IloRange[] addLazyConstraints(IloRange[] cuts) throws IloException {
    _cplexi.addCuts(cuts, 0, cuts.length, 1);
    return cuts;
  }
  public IloRange[] addLazyConstraints(IloRange[] cuts, int start, int num) throws IloException {
    _cplexi.addCuts(cuts, start, num, 1);
    return cuts;
  }
  public IloRange addUserCut(IloRange cut) throws IloException {
    _cplexi.addCuts(new IloRange[] { cut }, 0, 1, 0);
    return cut;
  }
  public IloRange[] addUserCuts(IloRange[] cuts) throws IloException {
    _cplexi.addCuts(cuts, 0, cuts.length, 0);
    return cuts;
  }
  public IloRange[] addUserCuts(IloRange[] cuts, int start, int num) throws IloException {
    _cplexi.addCuts(cuts, start, num, 0);
    return cuts;
  }
  public void clearLazyConstraints() throws IloException { _cplexi.delCuts(1); }
  public void clearUserCuts() throws IloException { _cplexi.delCuts(0); }

  // ==========================================================================
  // Solution pool
  // ==========================================================================

  public int getSolnPoolNsolns() { return _cplexi.getSolnPoolNsolns(); }
  public int getSolnPoolNreplaced() { return _cplexi.getSolnPoolNreplaced(); }
  public double getSolnPoolMeanObjValue() throws IloException { return _cplexi.getSolnPoolMeanObjValue(); }
  public void delSolnPoolSolns(int first, int num) throws IloException { _cplexi.delSolnPoolSolns(first, num); }
  /**
   * One solution: first = which, num = 1.
   */
  public void delSolnPoolSoln(int which) throws IloException { _cplexi.delSolnPoolSolns(which, 1); }
  /** Writes the incumbent (-1) or a pool solution to a file. */
  public void writeSolution(String name) throws IloException { _cplexi.writeSolution(name, -1); }
  public void writeSolution(String name, int soln) throws IloException { _cplexi.writeSolution(name, soln); }
  public void writeSolutions(String name) throws IloException { _cplexi.writeSolutions(name); }

  public FilterIndex addDiversityFilter(double lower, double upper, IloNumVar[] vars,
                                        double[] weights, double[] refvals) throws IloException {
    return _cplexi.addDiversityFilter(lower, upper, vars, weights, refvals, null);
  }
  public FilterIndex addDiversityFilter(double lower, double upper, IloNumVar[] vars,
                                        double[] weights, double[] refvals, String name) throws IloException {
    return _cplexi.addDiversityFilter(lower, upper, vars, weights, refvals, name);
  }
  public FilterIndex addRangeFilter(double lower, double upper, IloNumVar[] vars,
                                    double[] weights) throws IloException {
    return _cplexi.addRangeFilter(lower, upper, vars, weights, null);
  }
  public FilterIndex addRangeFilter(double lower, double upper, IloNumVar[] vars,
                                    double[] weights, String name) throws IloException {
    return _cplexi.addRangeFilter(lower, upper, vars, weights, name);
  }
  public void delFilter(FilterIndex filter) throws IloException { _cplexi.delFilter(filter); }
  public void delFilters() throws IloException { _cplexi.delFilters(); }
  public FilterIndex getFilterIndex(String name) throws IloException { return _cplexi.getFilterIndex(name); }
  public int getNfilters() { return _cplexi.getNfilters(); }
  public double getFilterLowerBound(FilterIndex filter) { return _cplexi.getFilterLowerBound(filter); }
  public double getFilterUpperBound(FilterIndex filter) { return _cplexi.getFilterUpperBound(filter); }
  public FilterType getFilterType(FilterIndex filter) {
    return _cplexi.getFilterType(filter) == 1 ? FilterType.Diversity : FilterType.Range;
  }
  public IloNumVar[] getFilterVars(FilterIndex filter) { return _cplexi.getFilterVars(filter); }
  public double[] getFilterWeights(FilterIndex filter) { return _cplexi.getFilterWeights(filter); }
  public double[] getFilterRefVals(FilterIndex filter) { return _cplexi.getFilterRefVals(filter); }
  public FilterIndex[] readFilters(String name) throws IloException { return _cplexi.readFilters(name); }
  public void writeFilters(String name) throws IloException { _cplexi.writeFilters(name); }

  // ==========================================================================
  // Infeasibility: FeasOpt and conflicts
  // ==========================================================================

  /**
   * Finds a minimal relaxation of the given constraints (weighted by prefs) that makes the model
   * feasible, and solves the relaxed model.
   */
  public boolean feasOpt(IloConstraint[] cons, double[] prefs) throws IloException {
    return _cplexi.feasOpt(cons, prefs);
  }
  public FeasOptHandle feasOpt(IloConstraint[] cons, double[] prefs, boolean async) throws IloException {
    return _cplexi.feasOpt(cons, prefs, async);
  }
  /** As above with separate preferences for relaxing lower and upper sides and bounds. */
  public boolean feasOpt(IloRange[] rngs, double[] rnglb, double[] rngub,
                         IloNumVar[] vars, double[] varlb, double[] varub) throws IloException {
    return _cplexi.feasOpt(rngs, rnglb, rngub, vars, varlb, varub);
  }
  public FeasOptHandle feasOpt(IloRange[] rngs, double[] rnglb, double[] rngub,
                               IloNumVar[] vars, double[] varlb, double[] varub,
                               boolean async) throws IloException {
    return _cplexi.feasOpt(rngs, rnglb, rngub, vars, varlb, varub, async);
  }
  public boolean feasOpt(IloRange[] rngs, double[] rnglb, double[] rngub) throws IloException {
    // Only the constraint ranges may be relaxed; the variable arrays are null.
    return _cplexi.feasOpt(rngs, rnglb, rngub, null, null, null);
  }
  public boolean feasOpt(IloNumVar[] vars, double[] varlb, double[] varub) throws IloException {
    // Only the variable bounds may be relaxed; the range arrays are null.
    return _cplexi.feasOpt(null, null, null, vars, varlb, varub);
  }

  /** Refines a conflict among the given constraints (preferences prefs, 0 keeps one out). */
  public boolean refineConflict(IloConstraint[] cons, double[] prefs) throws IloException {
    return _cplexi.refineConflict(cons, prefs);
  }
  public boolean refineConflict(IloConstraint[] cons, double[] prefs, int start, int num) throws IloException {
    return _cplexi.refineConflict(cons, prefs, start, num);
  }
  public RefineConflictHandle refineConflict(IloConstraint[] cons, double[] prefs, boolean async) throws IloException {
    return _cplexi.refineConflict(cons, prefs, async);
  }
  public RefineConflictHandle refineConflict(IloConstraint[] cons, double[] prefs, int start, int num,
                                             boolean async) throws IloException {
    return _cplexi.refineConflict(cons, prefs, start, num, async);
  }
  /** Refines a conflict that makes MIP start mipstart infeasible. */
  public boolean refineMIPStartConflict(int mipstart, IloConstraint[] cons, double[] prefs) throws IloException {
    // Covers all of cons from position 0.
    return _cplexi.refineMIPStartConflict(mipstart, cons, prefs, 0, cons.length);
  }
  public boolean refineMIPStartConflict(int mipstart, IloConstraint[] cons, double[] prefs,
                                        int start, int num) throws IloException {
    return _cplexi.refineMIPStartConflict(mipstart, cons, prefs, start, num);
  }
  public RefineMIPStartConflictHandle refineMIPStartConflict(int mipstart, IloConstraint[] cons, double[] prefs,
                                                             int start, int num, boolean async) throws IloException {
    return _cplexi.refineMIPStartConflict(mipstart, cons, prefs, start, num, async);
  }
  public ConflictStatus getConflict(IloConstraint con) throws IloException {
    return _cplexi.getConflict(new IloConstraint[] { con }, 0, 1)[0];
  }
  public ConflictStatus[] getConflict(IloConstraint[] cons) throws IloException {
    return _cplexi.getConflict(cons, 0, cons.length);
  }
  public ConflictStatus[] getConflict(IloConstraint[] cons, int start, int num) throws IloException {
    return _cplexi.getConflict(cons, start, num);
  }
  public void writeConflict(String name) throws IloException { _cplexi.writeConflict(name); }

  // ==========================================================================
  // Files
  // ==========================================================================

  public void readBasis(String name) throws IloException { _cplexi.readBasis(name); }
  public void writeBasis(String name) throws IloException { _cplexi.writeBasis(name); }
  public void readStartInfo(String name) throws IloException { _cplexi.readStartInfo(name); }

  // ==========================================================================
  // Multiple objectives
  // ==========================================================================

  public int getMultiObjNsolves() { return _cplexi.getMultiObjNsolves(); }
  public int getMultiObjInfo(MultiObjIntInfo what, int subprob) throws IloException {
    // Note the argument order: CplexI takes the subproblem index first, then the info code.
    return _cplexi.getMultiObjIntInfo(subprob, what.getValue());
  }
  public long getMultiObjInfo(MultiObjLongInfo what, int subprob) throws IloException {
    return _cplexi.getMultiObjLongInfo(subprob, what.getValue());
  }
  public double getMultiObjInfo(MultiObjNumInfo what, int subprob) throws IloException {
    return _cplexi.getMultiObjNumInfo(subprob, what.getValue());
  }

  // ==========================================================================
  // Callbacks, goals, aborter
  // ==========================================================================

  /**
   * Installs a callback: it is wrapped in the per-thread object of its kind and registered with
   * the engine (replacing a callback of the same kind).
   */
  public void use(Callback cb) throws IloException {
    CpxCallback cpx;
    // Order matters, because subclasses are tested before their bases. A ProbingCallback is also a
    // MIPCallback and a MIPInfoCallback and would otherwise get the wrong wrapper. The
    // ControlCallback test comes after the branch, heuristic, solve and cut kinds, so it rejects
    // any other control callback. LazyConstraintCallback and UserCutCallback both fall into the
    // CutCallback case.
    if (cb instanceof BranchCallback)
      cpx = new CpxBranchCallback(cb);
    else if (cb instanceof HeuristicCallback)
      cpx = new CpxHeuristicCallback(cb);
    else if (cb instanceof SolveCallback)
      cpx = new CpxSolveCallback(cb);
    else if (cb instanceof CutCallback)
      cpx = new CpxCutCallback(cb);
    else if (cb instanceof NodeCallback)
      cpx = new CpxNodeCallback(cb);
    else if (cb instanceof IncumbentCallback)
      cpx = new CpxIncumbentCallback(cb);
    else if (cb instanceof ProbingCallback)
      cpx = new CpxProbingCallback(cb);
    else if (cb instanceof ControlCallback)
      throw new IloException("unsupported kind of callback: " + cb.getClass().getName());
    else if (cb instanceof MIPCallback)
      cpx = new CpxMIPCallback(cb);
    else if (cb instanceof ProbingInfoCallback)
      cpx = new CpxProbingInfoCallback(cb);
    else if (cb instanceof MIPInfoCallback)
      cpx = new CpxMIPInfoCallback(cb);
    else if (cb instanceof ContinuousCallback)
      cpx = new CpxLPCallback(cb, ((ContinuousCallback) cb).lpType());
    else if (cb instanceof CrossoverCallback)
      cpx = new CpxLPCallback(cb, CpxCallback.Type.Crossover);
    else if (cb instanceof NetworkCallback)
      cpx = new CpxNetworkCallback(cb);
    else if (cb instanceof TuningCallback)
      cpx = new CpxTuningCallback(cb);
    else
      throw new IloException("unsupported kind of callback: " + cb.getClass().getName());
    // The wrapper learns its optimizer, and the user callback gets its cb so its protected queries
    // work. Only then is the wrapper registered with the engine object.
    cpx.setCplex(this);
    cb.cb = cpx;
    _cplexi.setCallback(cpx);
  }

  /** Uninstalls a callback installed with use(). */
  public void remove(Callback cb) throws IloException {
    // A callback that never went through use() has a null cb and is ignored.
    if (cb.cb != null)
      _cplexi.removeCallback(cb.cb);
  }

  /** Uninstalls all callbacks installed with use(). */
  public void clearCallbacks() { _cplexi.clearCallbacks(); }

  /**
   * Installs a generic callback, called in the contexts whose ids are set in contextMask (see
   * Callback.Context.Id); a mask of 0 or a null function removes it.
   */
  public void setGenericCallback(Callback.Function cb, long contextMask) {
    _cplexi.setGenericCallback(this, cb, contextMask);
  }

  /** Installs the callback that reports modeling assistance messages (null removes it). */
  public void setModelAsstCallback(IloModelingAssistance.Callback cb) {
    _cplexi.setModelAsstCallback(this, cb);
  }

  /** A goal that fails: the node where it runs is pruned. */
  public Goal failGoal() { return _cplexi.failGoal(); }

  /** A goal that branches: one child node goes on with goal1, the other with goal2. */
  public Goal or(Goal goal1, Goal goal2) { return new CpxOrGoal(goal1, goal2); }
  /** A goal that runs goal1, then goal2. */
  public Goal and(Goal goal1, Goal goal2) { return new AndGoal(goal1, goal2); }
  /** A goal that adds the constraint to the current node and its subtree. */
  public Goal constraintGoal(IloConstraint con) { return new CutGoal(con, false); }
  /** A goal that adds the constraint to the whole search. */
  public Goal globalCutGoal(IloConstraint con) { return new CutGoal(con, true); }
  /**
   * eq, ge and le come from the modeler, and the constraint becomes a local constraintGoal, not a
   * global cut.
   */
  public Goal eqGoal(IloNumExpr expr, double v) throws IloException { return constraintGoal(eq(expr, v)); }
  public Goal geGoal(IloNumExpr expr, double v) throws IloException { return constraintGoal(ge(expr, v)); }
  public Goal leGoal(IloNumExpr expr, double v) throws IloException { return constraintGoal(le(expr, v)); }
  /** A goal that runs goal with the evaluator choosing the nodes of its subtree. */
  public Goal apply(Goal goal, NodeEvaluator eval) { return new EvalGoal(goal, eval); }
  /** A goal that runs goal with its subtree bounded by limit. */
  public Goal limitSearch(Goal goal, SearchLimit limit) { return new LimitGoal(goal, limit); }

  public void use(Aborter abort) throws IloException { _cplexi.use(abort); }
  public void remove(Aborter abort) throws IloException { _cplexi.remove(abort); }
  public Aborter getAborter() { return (Aborter) _cplexi.getAborter(); }

  // ==========================================================================
  // Remote objects and distributed MIP
  // ==========================================================================

  /** Sets the handler of a remote object's information messages; returns the previous one. */
  public RemoteInfoHandler setRemoteInfoHandler(RemoteInfoHandler handler) throws IloException {
    return _cplexi.setRemoteInfoHandler(handler);
  }
  public RemoteInfoHandler getRemoteInfoHandler() { return _cplexi.getRemoteInfoHandler(); }
  public RemoteInfoHandler removeRemoteInfoHandler() throws IloException { return _cplexi.removeRemoteInfoHandler(); }
  /** Calls a user function of the remote worker. */
  public int userfunction(int id, int infoint, byte[] array, int length, int[] idx, byte[] code) throws IloException {
    return _cplexi.userfunction(id, infoint, array, length, idx, code);
  }
  public int transportctrl(int what, int[] info) throws IloException { return _cplexi.transportctrl(what, info); }
  public int transportctrl(int what, long[] info) throws IloException { return _cplexi.transportctrl(what, info); }
  public int transportctrl(int what, double[] info) throws IloException { return _cplexi.transportctrl(what, info); }

  /** Reads the configuration of the virtual machines for distributed MIP. */
  public void readVMConfig(String name) throws IloException { _cplexi.readVMConfig(name); }
  public void copyVMConfig(String config) throws IloException { _cplexi.copyVMConfig(config); }
  public void delVMConfig() throws IloException { _cplexi.delVMConfig(); }
  public boolean hasVMConfig() throws IloException { return _cplexi.hasVMConfig(); }

  // ==========================================================================
  // Helpers
  // ==========================================================================

  /** Column indices of vars[start..start+len). */
  static int[] var2ind(IloNumVar[] vars, int start, int len) throws IloException {
    // Compact, unlike toIndices: ind[i] is the column index of vars[start+i]. For example, start 2
    // and len 2 put the columns of vars[2] and vars[3] in slots 0 and 1.
    int[] ind = new int[len];
    for (int i = 0; i < len; i++)
      ind[i] = ((CpxNumVar) vars[start + i]).getVarIndexValue();
    return ind;
  }

  /** Row indices of rngs[start..start+num). */
  private static int[] rowIndices(IloRange[] rngs, int start, int num) {
    // Compact, as in var2ind: ind[i] is the row index of rngs[start+i], from
    // CpxRange.getIndexValue.
    int[] ind = new int[num];
    for (int i = 0; i < num; i++)
      ind[i] = ((CpxRange) rngs[start + i]).getIndexValue();
    return ind;
  }

  /** all[ind[i]] for each i. */
  private static double[] pick(double[] all, int[] ind) {
    // Example: all {5, 6, 7} and ind {2, 0} give {7, 5}; each index must lie within all.
    double[] val = new double[ind.length];
    for (int i = 0; i < ind.length; i++)
      val[i] = all[ind[i]];
    return val;
  }

  private static CpxRange[] toRanges(IloConstraint[] rngs, int start, int num) {
    // Keeps the caller's offset: start+num slots with rngs[i] at slot i, so slots below start stay
    // null. Callers pass the same start and num on to CplexI.
    CpxRange[] r = new CpxRange[start + num];
    for (int i = start; i < start + num; i++)
      r[i] = (CpxRange) rngs[i];
    return r;
  }

  private static CplexIndex[] toIndices(IloNumVar[] vars, int start, int num) {
    // Same offset layout as toRanges, holding CplexIndex handles from getVarIndex; a variable
    // without a handle leaves null in its slot.
    CplexIndex[] r = new CplexIndex[start + num];
    for (int i = start; i < start + num; i++)
      r[i] = ((CpxNumVar) vars[i]).getVarIndex();
    return r;
  }

  /** As toIndices; a variable that is not in the model raises UnknownObjectException. */
  private static CplexIndex[] knownIndices(IloNumVar[] vars, int start, int num)
    throws IloException {
    CplexIndex[] r = toIndices(vars, start, num);
    // Only slots start..start+num-1 are checked, the only ones toIndices fills. The first null
    // raises the exception for that variable.
    for (int i = start; i < start + num; i++)
      if (r[i] == null)
        throw new UnknownObjectException(vars[i]);
    return r;
  }

  /** The index of var; a variable that is not in the model raises UnknownObjectException. */
  private static CplexIndex knownIndex(IloNumVar var) throws IloException {
    // Goes through the array form with start 0, so the single handle is in slot 0.
    return knownIndices(new IloNumVar[] {var}, 0, 1)[0];
  }

  private static double evaluate(IloNumExpr expr, double[] x) throws IloException {
    // EvalVisitor is given the value vector x indexed by column; accept walks the expression, and
    // getValue returns the result.
    EvalVisitor v = new EvalVisitor(x);
    ((CpxNumExpr) expr).accept(v);
    return v.getValue();
  }
}
