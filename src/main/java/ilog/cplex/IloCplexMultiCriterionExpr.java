package ilog.cplex;

import ilog.concert.IloMultiCriterionExpr;
import ilog.concert.IloNumExpr;

/**
 * This interface describes the methods available to an object that
 *  serves as a multiobjective expression to IloCplex.
 */
public interface IloCplexMultiCriterionExpr extends IloMultiCriterionExpr {
    
    /**
     * Returns the criteria.
     *
     * <p> A multiobjective expression (IloCplexMultiCriterionExpr) consists of 
     * one or more individual objectives.  The criteria accessed by this 
     * function are the expressions used in the objectives.
     * 
     * @return The criteria.
     */
    public IloNumExpr[] getCriteria();


    /** 
     * Returns the weights of the criteria.
     * 
     * @return The weights.
     */
    public double[] getWeights();


    /** 
     * Returns the priorities of the criteria.
     * 
     * @return The priorities.
     */
    public int[] getPriorities();


    /** 
     * Returns the absolute tolerances of the criteria.
     * 
     * @return The absolute tolerances.
     */
    public double[] getAbsTols();
    

    /** 
     * Returns the relative tolerances of the criteria.
     * 
     * @return The relative tolerances.
     */
    public double[] getRelTols();


    /**
     * Returns the name assigned to the multiobjective expression.
     *
     * @return The multiobjective expression name.
     */
    public String getName();
}
