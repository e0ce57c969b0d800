package ilog.cplex;

import ilog.concert.IloException;

// Subclass of CpxOptimizationCallback so that we
// pull out all of the program code for the specific case of
// Network callbacks

class CpxNetworkCallback extends CpxOptimizationCallback {
    CpxNetworkCallback(IloCplex.Callback cb) {
	super(cb);
    }

    @Override
    int getCBType() {
	// Must equal the type passed to getCallback in CpxNetCallbackFunction, or this callback is
	// never found.
	return CpxCallback.Type.Network;
    }

    final double getObjValue() throws IloException {
	return getDoubleInfo(1);
    }

    final double getInfeasibility() throws IloException {
	return getDoubleInfo(3);
    }

    final boolean isFeasible() throws IloException {
	return getIntInfo(5) == 1;
    }

    final long getNiterations() throws IloException {
	return getLongInfo(20);
    }

} // CpxNetworkCallback
