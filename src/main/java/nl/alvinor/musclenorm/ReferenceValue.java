package nl.alvinor.musclenorm;

/**
 * Contains the reference values for the prediction models
 * 
 */
public class ReferenceValue {

    /**
     * Fields are set only in the constructor and there are no setters, so values do not change
     * after construction.
     */
    private double mean;
    /**
     * The limits are stored as passed; no ordering between lower limit, mean and upper limit is
     * enforced here.
     */
    private double lowerPredictionLimit;
    private double upperPredictionLimit;
    private int ageGroup;
    private int muscleGroup;
    private int sex;
    private boolean dominant;

    /**
     * Constructor
     * 
     * @param sex
     * @param ageGroup
     * @param dominant
     * @param muscleGroup
     * @param mean
     * @param lowerPredictionLimit
     * @param upperPredictionLimit
     */
    public ReferenceValue(int sex, int ageGroup, boolean dominant, int muscleGroup, double mean,
        double lowerPredictionLimit, double upperPredictionLimit) {
        // The parameter order is sex, ageGroup, dominant, muscleGroup, while ReferenceValueFilter
        // takes sex, dominant, ageGroup, muscleGroup. Keep the two apart when building either.
        this.mean = mean;
        this.lowerPredictionLimit = lowerPredictionLimit;
        this.upperPredictionLimit = upperPredictionLimit;
        this.ageGroup = ageGroup;
        this.muscleGroup = muscleGroup;
        this.sex = sex;
        this.dominant = dominant;
    }

    /**
     * Return mean
     * 
     * @return
     */
    public double getMean() {
        return mean;
    }

    /**
     * Return lowerPredictionLimit
     * 
     * @return
     */
    public double getLowerPredictionLimit() {
        return lowerPredictionLimit;
    }

    /**
     * Return upperPredictionLimit
     * 
     * @return
     */
    public double getUpperPredictionLimit() {
        return upperPredictionLimit;
    }

    /**
     * Return ageGroup
     * 
     * @return
     */
    public int getAgeGroup() {
        return ageGroup;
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
     * Return sex
     * 
     * @return
     */
    public int getSex() {
        return sex;
    }

    /**
     * Return dominant
     * 
     * @return
     */
    public boolean isDominant() {
        return dominant;
    }

}
