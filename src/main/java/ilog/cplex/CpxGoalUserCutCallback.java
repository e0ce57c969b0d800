/*
 * User-cut callback whose main passes itself to its CplexI's postGlobalCuts; addGlobalCut adds a
 * range through add with flag 0.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloRange;

public class CpxGoalUserCutCallback extends IloCplex.UserCutCallback{
	CplexI _cplex;
	public CpxGoalUserCutCallback(CplexI c){
		_cplex = c;
	}
	void addGlobalCut(IloRange r) throws IloException{
		add(r, 0);
	}
	protected void main() throws IloException{
		_cplex.postGlobalCuts(this);
	}
}
