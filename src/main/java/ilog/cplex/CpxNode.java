package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;

import java.util.ArrayList;

class CpxNode {

    // Class for storing the goals. Each time a solve is called
    // this object point back to a goal created by the user
    protected static class GoalStack {
        GoalStack        _prev;
	IloCplex.Goal    _goal;

	GoalStack(IloCplex.Goal goal, GoalStack rest) {
	    _goal = goal;
	    _prev = rest;
	}
    }

    protected static class LimitStack {
        LimitStack              _prev;
        IloCplex.SearchLimit    _limit;

        LimitStack(IloCplex.SearchLimit limit, LimitStack rest) {
            _limit = limit;
            _prev = rest;
        }
    }

    // Classes for node evaluators
    // Class for storing temparals information
    // from an evaluator and evaluators of the node
    protected static class EvaluatorInfo {
        IloCplex.NodeEvaluator   _evaluator;
	double                   _evaluation;
	EvaluatorInfo            _next;

	EvaluatorInfo(IloCplex.NodeEvaluator 	  evaluator) {
	    _evaluator = evaluator;
	    // Double.MIN_VALUE is the smallest positive double, not the most negative one, so an
	    // unevaluated entry starts just above zero.
	    _evaluation= Double.MIN_VALUE;
	    _next = null;
	}
    }

    /**
     * A node records at most two child nodes; a third makeBranch call before prepareToBranch or
     * delNewNodes overflows _newNodes.
     */
    private static final int    MAX_NUM_NODES = 2;

    private GoalStack        _goalStack;
    private LimitStack       _limitStack;
    private EvaluatorInfo    _evaluators;
    private EvaluatorInfo    _nextEval;
    private boolean          _fathomed;
    private boolean          _fail;

    private ArrayList        _ranges;
    private ArrayList        _globalRanges;

    private double          _estimate;
    private CpxNode[]       _newNodes;
    private int		    _nNewNodes;
    private CpxNodeCallback	_ndCallback;
    private CpxBranchCallback	_brCallback;
    private CpxIncumbentCallback _incCallback;

    private int			_nSons;
    private int			_depth;
    private int			_lDepth; //left depth
    IloCplex            _cplex;

    IloCplex.NodeId    _nId;

    CpxNode(IloCplex cplex, double estimate) {
	_goalStack = null;
	_limitStack= null;
	_evaluators= null;
	_nextEval  = null;
	_fathomed = false;
	_fail      = false;
	_ranges = new ArrayList();//empty
	_globalRanges = new ArrayList(); //empty
	_estimate  = estimate;
	_newNodes = new CpxNode[MAX_NUM_NODES];
	_nNewNodes= 0;
	_ndCallback = null;
	_brCallback  = null;
	_incCallback = null;
	_nSons = 0;
	_cplex = cplex;
    }

    final IloCplex getCplex() { return _cplex; }

    void addGoalStack(IloCplex.Goal goal){
	if(goal == null)
	    return;
	// Clears the goal's node link before pushing it; a null goal is ignored.
	goal._node = null;
	_goalStack = new GoalStack(goal, _goalStack);
    }

    final IloCplex.Goal popGoalStack() {
	if(_goalStack == null)
	    return null;
	IloCplex.Goal res = _goalStack._goal;
        _goalStack = _goalStack._prev;
        return res;
    }


    final void addLimitStack(IloCplex.SearchLimit limit) {
        _limitStack = new LimitStack(limit, _limitStack);
    }

    /**
     * Stops at the first limit that is already violated or fails on this node, marks it violated
     * so later checks fail at once, and returns false.
     */
    final boolean checkLimits() {
        boolean res = true;
	LimitStack lim = _limitStack;
	while (lim != null) {
            IloCplex.SearchLimit limit = lim._limit;
            if (limit.isViolated() || limit.checkNode(this) ) {
                res = false;
                limit.setViolated();
                break;
            }
	    lim = lim._prev;
	}
	return res;
    }

    final void performBranch() throws IloException {
	// Runs plain CpxGoals off the top of the stack until the stack is empty, its top is null, or
	// its top is an or-goal or not a CpxGoal.
	while (_goalStack != null && _goalStack._goal != null && 
	       !(_goalStack._goal instanceof CpxOrGoal) && 
	       _goalStack._goal instanceof CpxGoal)
	    addGoalStack(popGoalStack().executeNode(_cplex, this));
    }

    final void addCut(IloConstraint rng) {
	_ranges.add(rng);
    }

    final void addCuts(IloConstraint [] ranges) {
	for(int i = 0; i < ranges.length; i++)
	    _ranges.add(ranges[i]);
    }

    final void addGlobalCut(IloConstraint rng) {
	_globalRanges.add(rng);
    }

    final void addGlobalCuts(IloConstraint [] ranges) {
	for(int i = 0; i < ranges.length; i++)
	    _globalRanges.add(ranges[i]);
    }

    final void prepareToBranch() {
	_newNodes  = new CpxNode[MAX_NUM_NODES];
	_nNewNodes = 0;
	_ranges    = new ArrayList();
	_globalRanges = new ArrayList();
    }

    final void setNodeCallback(CpxNodeCallback cb) {
	_ndCallback = cb;
    }

    final CpxNodeCallback getNodeCallback() {
	return _ndCallback;
    }

    /**
     * MIPstart is ignored.
     */
    final void setBranchCallback(CpxBranchCallback cb, long MIPstart) {
	_brCallback = cb;
    }

    final CpxBranchCallback getBranchCallback() {
	return _brCallback;
    }

    final void setIncumbentCallback(CpxIncumbentCallback ic) {
	_incCallback = ic;
    }

    final CpxIncumbentCallback getIncumbentCallback() {
	return _incCallback;
    }


    // Create a new node with the same attributes as the current one
    // but the goal passed as parameter
    final CpxNode makeBranch(IloCplex.Goal g, double estimate) throws IloException {
	CpxNode newNode = new CpxNode(_cplex, estimate);
	// The first child shares the parent's goals, limits and evaluators; later children get clones,
	// so siblings never share state the first child may change.
	copyGoalStack(newNode);
	copyLimitStack(newNode);
	copyEvaluators(newNode);
	synchronized(newNode) {
	    newNode._nextEval = newNode._evaluators;
	}
        // The callbacks are set only while performBranch runs the new node's goals, then cleared
        // so the stored child holds no callback.
        newNode._incCallback = _incCallback;
        newNode._brCallback = _brCallback;
        newNode._ndCallback = _ndCallback;
	newNode.addGoalStack(g);
	newNode.prepareToBranch();
	newNode.performBranch();
	newNode._incCallback = null;
	newNode._brCallback = null;
	newNode._ndCallback = null;
	newNode._depth = _depth + 1;
	// Only the first child adds to left depth; for a parent with depth 3 and left depth 2, the
	// first child gets (4, 3) and the second (4, 2).
	if(_nSons == 0) {
        	newNode._lDepth = _lDepth + 1;
	} else {
        	newNode._lDepth = _lDepth;
	}
	_nSons ++;
	_newNodes[_nNewNodes ++] = newNode;
	return newNode;
    }

    final boolean isFail() {
	return _fail;
    }

    final void setFail(boolean b) {
	_fail = b;
    }

    final int getLeftDepth(){ return _lDepth; }

    final int getRightDepth(){ return _depth - _lDepth; }

    final int getDepth(){ return _depth; }

    // Method to evaluate the current node.
    // It doesn't take the node from the tree
    final synchronized void evaluate(int where)  throws IloException {
	// Resumes at _nextEval, so evaluators already run are skipped; an evaluation of
	// Double.MAX_VALUE marks the node fathomed and ends the pass.
	while(_nextEval != null && !_fathomed) {
            if(! _nextEval._evaluator.isInit())
                _nextEval._evaluator.initNode(this);
	    _nextEval._evaluation = _nextEval._evaluator.evaluateNode(this, where);
	    if(_nextEval._evaluation == Double.MAX_VALUE) {
		_fathomed = true;
	    }
	    _nextEval = _nextEval._next;
	}
    }

    // This cpxnode is subsumed by the one passed as parameter
    final boolean subsume(CpxNode n ) {
	// With no other node or no evaluators here, the node counts as subsumed.
	if (n == null || _evaluators == null)
	    return true;
	boolean res = true;
	EvaluatorInfo myEv    = _evaluators;
	EvaluatorInfo otherEv = n._evaluators;
	// Compares evaluators pairwise only while their ids match; the first pair that rules one way
	// decides, and returns true if none decides.
	while(myEv != null && otherEv!= null && myEv._evaluator.getId() == otherEv._evaluator.getId()){
	    if (myEv._evaluator.callSubsume(otherEv._evaluation, myEv._evaluation)) {
		break;
	    } else if (myEv._evaluator.callSubsume(myEv._evaluation, otherEv._evaluation)) {
		res = false;
		break;
	    }
	    myEv    = myEv._next;
	    otherEv = otherEv._next;
	}
	return res;
    }

    final boolean isFathomed() { return _fathomed; }

    // Insert a new evaluator. If the first, the new evaluator became the first
    // if there are other evaluator the new becomes the next
    // outside this function.
    final void addEvaluator(IloCplex.NodeEvaluator eval) {
	if(_evaluators == null) {
	    _evaluators = new EvaluatorInfo(eval);
	    synchronized(this) {
		_nextEval = _evaluators;
	    }
	} else {
	    EvaluatorInfo newEval = _evaluators;
	    while(newEval._next != null)
		newEval = newEval._next;
	    newEval._next = new EvaluatorInfo(eval);
	    synchronized(this) {
		// Points _nextEval at the new evaluator only if every earlier one has run, so evaluate
		// picks it up next.
		if(_nextEval == null)
		    _nextEval = newEval._next;
	    }
	}
    }

    // Function called when creating a new node.
    // It deep copies an evaluator if this node has already made sons
    // if not it makes an evaluator without any copy.
    final void copyEvaluators(CpxNode newNode) {
	EvaluatorInfo evInfo = _evaluators;
	while(evInfo != null) {
	    if( _nSons == 0)
	        newNode.addEvaluator(evInfo._evaluator);
	    else
	        newNode.addEvaluator(evInfo._evaluator.makeClone());
	    evInfo = evInfo._next;
	}
    }

    // Copies all the limits from this node to newNode
    // if there aren't any sons just copies the pointers
    // if not makes a deep copy
    final void copyLimitStack(CpxNode newNode) {
        LimitStack stack = _limitStack;
	while (stack != null) {
            if (_nSons == 0)
		newNode.addLimitStack(stack._limit);
	    else
		newNode.addLimitStack(stack._limit.makeClone());

	    stack = stack._prev;
        }
    }

    // Copies all the goals from this node to newNode
    // if there aren't any sons just copies the pointers
    // if not makes a deep copy
    final void copyGoalStack(CpxNode newNode) {
        GoalStack redGoal = _goalStack;
        if (redGoal != null) {
	    // With children already made, each goal is cloned and the stack order is kept; otherwise
	    // the whole stack is shared.
	    if(_nSons != 0) {
                GoalStack goal = new GoalStack(redGoal._goal.makeClone(), null);
                newNode._goalStack = goal;
                while(redGoal._prev != null) {
                    goal._prev = new GoalStack(redGoal._prev._goal.makeClone(), null);
                    goal = goal._prev;
                    redGoal = redGoal._prev;
                }
	    } else {
		newNode._goalStack = _goalStack;
            }
        }
    }

    // Method to solve a node.
    final void solve() throws IloException {
	//complete this node
	if(_goalStack != null) {
	    IloCplex.Goal g;
	    g = popGoalStack();
	    if(!(g instanceof CpxOrGoal)) {
		// Runs goals until an or-goal is reached, or a goal that is not a CpxGoal once cuts exist;
		// a null result ends the run.
		do {
		    addGoalStack(g.executeNode(_cplex, this));
		    g = popGoalStack();
		} while(g != null && (g instanceof CpxGoal || _ranges.size() == 0)
			 && !(g instanceof CpxOrGoal));
	    }
	    // Branches when cuts remain after the goals run out, or when the top goal is an or-goal or
	    // not a CpxGoal; any other goal is run once more.
	    if(g == null && _ranges.size() != 0 ||
	       (g!= null && !(g instanceof CpxGoal))) {//an Or goal was on the top of the stack
	       makeBranch(g, _estimate);
	    } else if(g != null) {
		addGoalStack(g.executeNode(_cplex, this));
	    }
	}
    }

    final int getNNewNodes() {
	return _nNewNodes;
    }

    final double getEstimate() {
	return _estimate;
    }

    final CpxNode[] getNewNodes() {
	return _newNodes;
    }

    /**
     * After this call _newNodes is null, so prepareToBranch must run before makeBranch adds
     * another child.
     */
    final void delNewNodes() {
	_nNewNodes = 0;
	_newNodes = null;
    }

    final ArrayList getCuts() {
	return _ranges;
    }

    final ArrayList getGlobalCuts() {
	return _globalRanges;
    }

    final boolean hasGoals() {
	return _goalStack != null;
    }

    final CpxNode duplicate() {
	CpxNode newNode = new CpxNode(_cplex, _estimate);
	try{
	  // force a deep copy of the goals
	  _nSons = 1;
	  copyGoalStack(newNode);
	} finally { _nSons = 0;}
	return newNode;
    }

    final double getValue(CpxNumExpr e) throws IloException{
	if(_incCallback != null) {
	    return _incCallback.getValue(e);
	} else {
	    // With no incumbent callback this reads through the branch callback; if neither is set
	    // this throws NullPointerException.
	    return _brCallback.getValue(e);
	}
    }

    /**
     * A cut fails only if its value lies more than tol outside a bound; bounds of plus or minus
     * Double.MAX_VALUE count as infinite and are not checked. Every cut must be a CpxRange.
     */
    final boolean checkFeasibility(double tol) throws IloException {
	for(int i = 0; i < _ranges.size(); i++) {
	    CpxRange rng = (CpxRange)_ranges.get(i);
	    CpxNumExpr e = rng.getCpxExpr();
	    double val = _incCallback.getValue(e);
	    if(rng.getLB() != -Double.MAX_VALUE && val <= rng.getLB() - tol)
		return false;
	    if(rng.getUB() !=  Double.MAX_VALUE && val >= rng.getUB() + tol)
		return false;
	}
	for(int i = 0; i < _globalRanges.size(); i++) {
	    CpxRange rng = (CpxRange)_globalRanges.get(i);
	    CpxNumExpr e = rng.getCpxExpr();
	    double val = _incCallback.getValue(e);
	    if(rng.getLB() != -Double.MAX_VALUE && val <= rng.getLB() - tol)
		return false;
	    if(rng.getUB() !=  Double.MAX_VALUE && val >= rng.getUB() + tol)
		return false;
	}
	return true;
    }
}
