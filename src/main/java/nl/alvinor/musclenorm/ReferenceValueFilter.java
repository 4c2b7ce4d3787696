package nl.alvinor.musclenorm;

import com.google.common.base.Predicate;

/**
 * Filter object to search through the collection of ReferenceValues
 *
 */
public final class ReferenceValueFilter implements Predicate<ReferenceValue> {

    private int ageGroup;
    private int muscleGroup;
    private int sex;
    private boolean dominant;

    /**
     * Constructor
     * 
     * @param sex
     * @param dominant
     * @param ageGroup
     * @param muscleGroup
     */
    public ReferenceValueFilter(int sex, boolean dominant, int ageGroup, int muscleGroup) {
        // The argument order differs from the ReferenceValue constructor: here dominant comes
        // before ageGroup.
        this.ageGroup = ageGroup;
        this.muscleGroup = muscleGroup;
        this.sex = sex;
        this.dominant = dominant;
    }

    /**
     * Override of the Predicate interface method
     */
    @Override
    public boolean apply(ReferenceValue input) {
        // All four keys must match exactly; if several reference values share them, every one
        // passes.
        return input.getAgeGroup() == ageGroup && input.getMuscleGroup() == muscleGroup && input.getSex() == sex
            && input.isDominant() == dominant;
    }

}
