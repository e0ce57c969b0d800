package ilog.cplex;

import ilog.concert.IloException;

/**
 * A class (namespace) that holds the identifiers of the modeling
 * assistance items.
 */
public final class IloModelingAssistance {
	/**
	 * A callback that CPLEX can invoke to report a modeling
	 * assistance item.
	 */
	public interface Callback {
		/**
		 * Method that is called to report a modeling assistance item.
		 *
		 * @param id       The index for the assistance item described by this message.
		 * @param message  A message for this assistance item.
		 * @exception ilog.concert.IloException if an error happens.
		 */
		void invoke(int id, String message) throws IloException;
	}

	/**
	 * Threshold for large values in the objective .
	 */
	public static final int OBJ_LARGE_NUM = 1001;
	/**
	 * Threshold for small values in the objective.
	 */
	public static final int OBJ_SMALL_NUM = 1002;
	/**
	 * Threshold for large lower bounds values.
	 */
	public static final int LB_LARGE_NUM  = 1003;
	/**
	 * Threshold for small lower bounds values.
	 */
	public static final int LB_SMALL_NUM  = 1004;
	/**
	 * Threshold for large upper bounds values.
	 */
	public static final int UB_LARGE_NUM  = 1005;
	/**
	 * Threshold for small upper bounds values.
	 */
	public static final int UB_SMALL_NUM  = 1006;
	/**
	 * Threshold for large values in the rhs.
	 */
	public static final int RHS_LARGE_NUM = 1007;
	/**
	 * Threshold for small values in the rhs.
	 */
	public static final int RHS_SMALL_NUM = 1008;
	/**
	 * Threshold for large coefficients in the matrix.
	 */
	public static final int NZ_LARGE_NUM  = 1009;
	/**
	 * Threshold for small coefficients in the matrix.
	 */
	public static final int NZ_SMALL_NUM  = 1010;

	/**
	 * Threshold for large coefficients in the quadratic objective matrix.
	 */
	public static final int QOBJ_LARGE_NUM  = 1011;
	/**
	 * Threshold for small coefficients in the quadratic objective matrix.
	 */
	public static final int QOBJ_SMALL_NUM  = 1012;

	/**
	 * Threshold for large rhs coefficients in quadratic constraints.
	 */
	public static final int QC_RHS_LARGE_NUM = 1013;
	/**
	 * Threshold for small rhs coefficients in quadratic constraints.
	 */
	public static final int QC_RHS_SMALL_NUM = 1014;
	/**
	 * Threshold for large linear coefficients in quadratic constraints.
	 */
	public static final int QC_LINNZ_LARGE_NUM = 1015;
	/**
	 * Threshold for small linear coefficients in quadratic constraints.
	 */
	public static final int QC_LINNZ_SMALL_NUM = 1016;
	/**
	 * Threshold for large quadratic coefficients in quadratic constraints.
	 */
	public static final int QC_QNZ_LARGE_NUM = 1017;
	/**
	 * Threshold for small quadratic coefficients in quadratic constraints.
	 */
	public static final int QC_QNZ_SMALL_NUM = 1018;

	/**
	 * Threshold for large coefficients in indicator constraints.
	 */
	public static final int IND_NZ_LARGE_NUM = 1019;
	/**
	 * Threshold for small coefficients in indicator constraints.
	 */
	public static final int IND_NZ_SMALL_NUM = 1020;
	/**
	 * Threshold for large rhs values in indicator constraints.
	 */
	public static final int IND_RHS_LARGE_NUM = 1021;
	/**
	 * Threshold for small rhs values in indicator constraints.
	 */
	public static final int IND_RHS_SMALL_NUM = 1022;


	/**
	 * Threshold for large rhs values in linear constraints.
	 */
	public static final int LC_RHS_LARGE_NUM = 1025;
	/**
	 * Threshold for small rhs values in linear constraints.
	 */
	public static final int LC_RHS_SMALL_NUM = 1026;
	/**
	 * Threshold for large coefficients in linear constraints.
	 */
	public static final int LC_NZ_LARGE_NUM = 1023;
	/**
	 * Threshold for small coefficients in linear constraints.
	 */
	public static final int LC_NZ_SMALL_NUM = 1024;

	/**
	 * Threshold for large rhs values in user cuts.
	 */
	public static final int UC_RHS_LARGE_NUM = 1029;
	/**
	 * Threshold for small rhs values in user cuts.
	 */
	public static final int UC_RHS_SMALL_NUM = 1030;
	/**
	 * Threshold for large coefficients in user cuts.
	 */
	public static final int UC_NZ_LARGE_NUM = 1027;
	/**
	 * Threshold for small coefficients in user cuts.
	 */
	public static final int UC_NZ_SMALL_NUM = 1028;

	/**
	 * Threshold for first kappa suspicious.
	 */
	public static final int KAPPA_SUSPICIOUS = 1033;
	/**
	 * Threshold for first kappa unstable.
	 */
	public static final int KAPPA_UNSTABLE   = 1034;
	/**
	 * Threshold for first kappa ill posed.
	 */
	public static final int KAPPA_ILLPOSED   = 1035;

	/**
	 * Threshold for single precision feasibility tolerance.
	 */
	public static final int SINGLE_PRECISION   = 1036;
	/**
	 * Threshold for first abstol small relative to objective offset.
	 */
	public static final int EPGAP_OBJOFFSET = 1037;
	/**
	 * Threshold for first relative gap large.
	 */
	public static final int EPGAP_LARGE = 1038;

	/**
	 * Threshold for first symmetry breaking inequality.
	 */
	public static final int SYMMETRY_BREAKING_INEQ = 1039;
	/**
	 * Threshold for first problem using bigm values suited for indicator constraints
	 */ 
	public static final int BIGM_TO_IND = 1041;
	/**
	 * Threshold for first problem with bigm coefficients.
	 */
	public static final int BIGM_COEF = 1040;
	/**
	 * Threshold for first problem larger bigm values vs. variables bounds.
	 */
	public static final int BIGM_VARBOUND = 1042;
	/**
	 * Threshold for first problem with the feasibility tolerance.
	 */
	public static final int FEAS_TOL    = 1043;
	/**
	 * Threshold for first problem with the optimality tolerance.
	 */
	public static final int OPT_TOL     = 1044;
	/**
	 * Threshold for first problem with the cancellation tolerance.
	 */
	public static final int CANCEL_TOL  = 1045;
	/**
	 * Threshold for first problem with fraction scaling.
	 */
	public static final int FRACTION_SCALING  = 1047;
	/**
	 * Threshold for first problem with the quadratic optimality tolerance.
	 */
	public static final int QOPT_TOL = 1046;
	/**
	 * Threshold for first problem with wide range of values in a constraint's row.
	 */
	public static final int WIDE_COEFF_RANGE    = 1048;
	/**
	 * Problem with coefficients in one row of common coefficient patterns.
	 */
	public static final int SAMECOEFF_ROW          = 1049;
	/**
	 * Problem with coefficients in one column of common coefficient patterns.
	 */
	public static final int SAMECOEFF_COL          = 1050;
	/**
	 * Problem with indicator constraints with the same pattern of coefficients.
	 */
	public static final int SAMECOEFF_IND          = 1051;
	/**
	 * Problem with quad terms with same coefficients as linear terms.
	 */
	public static final int SAMECOEFF_QLIN         = 1052;
	/**
	 * Problem with quad terms with same coefficients as other quad terms.
	 */
	public static final int SAMECOEFF_QUAD         = 1053;
	/**
	 * Problem with two lazy constraints with the same pattern of coefficients.
	 */
	public static final int SAMECOEFF_LAZY         = 1054;
	/**
	 * Problem with two user cuts with the same pattern of coefficients.
	 */
	public static final int SAMECOEFF_UCUT         = 1055;
	/**
	 * Problem with rhs with same values as other rhs's.
	 */
	public static final int SAMECOEFF_RHS          = 1056;
	/**
	 * Problem with objective with same values as other objectives.
	 */
	public static final int SAMECOEFF_OBJ          = 1057;

	/**
	 * Threshold for large numbers used in objectives for
	 * multi-objective problems
	 */
	public static final int MULTIOBJ_LARGE_NUM     = 1058;

	/**
	 * Threshold for small numbers used in objectives for
	 * multi-objective problems
	 */
	public static final int MULTIOBJ_SMALL_NUM     = 1059;

	/**
	 * Threshold for the optimality tolerances in a
	 * multi-objective problem.
	 */
	public static final int MULTIOBJ_OPT_TOL       = 1060;

	/**
	 * The same coefficient pattern appears in multiple
	 * objectives of a multi-objective problem.
	 */
	public static final int SAMECOEFF_MULTIOBJ     = 1061;

	/**
	 * Coefficients of a multi-objective problem.
	 */
	public static final int MULTIOBJ_COEFFS        = 1062;

	/**
	 * A multi-objective problem combines minimization
	 * and maximization goals.
	 */
	public static final int MULTIOBJ_MIX           = 1063;

	/**
	 * Warning for slopes in PWL constraints with absolute
	 * value larger than given threshold.
	 */
	public static final int PWL_SLOPE_LARGE_NUM    = 1064;

	/**
	 * Warning for slopes in PWL constraints with absolute
	 * value smaller than given threshold.
	 */
	public static final int PWL_SLOPE_SMALL_NUM    = 1065;


	/**
	 * Holds only constants, so instances are never created.
	 */
	private IloModelingAssistance() {}
};
