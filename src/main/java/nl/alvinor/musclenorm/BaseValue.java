package nl.alvinor.musclenorm;

import org.ejml.simple.SimpleMatrix;

/**
 * Contains the values needed to calculate predicted values from base parameters
 *
 */
public class BaseValue {

    private SimpleMatrix xtXinv;
    private SimpleMatrix betahat;
    private double sigmasqhat;
    private double tqt;
    private int muscleGroup;
    private boolean rightSide;

    /**
     * Constructor
     * 
     * @param rightSide
     * @param muscleGroup
     * @param xtXinv
     * @param betahat
     * @param sigmasqhat
     * @param tqt
     */
    public BaseValue(boolean rightSide, int muscleGroup, double[][] xtXinv, double[] betahat,
        double sigmasqhat, double tqt) {
        // The array is read as a matrix row by row, so every row must have the same length.
        this.xtXinv = new SimpleMatrix(xtXinv);
        // The coefficients are stored as a single row of five values, read in array order.
        this.betahat = new SimpleMatrix(1, 5, true, betahat);
        this.sigmasqhat = sigmasqhat;
        this.tqt = tqt;
        this.muscleGroup = muscleGroup;
        this.rightSide = rightSide;
    }

    /**
     * Return muscleGroup
     * 
     * @return
     */
    public int getMuscleGroup() {
        return muscleGroup;
    }

    /**
     * Return rightSide
     * 
     * @return
     */
    public boolean isRightSide() {
        return rightSide;
    }

    /**
     * Return sigmasqhat
     * 
     * @return
     */
    public double getSigmasqhat() {
        return sigmasqhat;
    }

    /**
     * Return tqt
     * 
     * @return
     */
    public double getTqt() {
        return tqt;
    }

    /**
     * Return xtXinv
     * 
     * @return
     */
    public SimpleMatrix getXtXinv() {
        // The held matrix itself is returned, so a caller that changes it also changes this base
        // value.
        return xtXinv;
    }

    /**
     * Return betahat
     * 
     * @return
     */
    public SimpleMatrix getBetahat() {
        // The held row vector itself is returned; changes made by a caller are kept here.
        return betahat;
    }

}
