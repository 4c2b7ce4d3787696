package nl.alvinor.musclenorm;

import com.google.common.base.Predicate;

/**
 * Filter object to search through the collection of BaseValues
 * 
 */
public final class BaseValueFilter implements Predicate<BaseValue> {

    private int muscleGroup;
    private boolean rightSide;

    /**
     * Constructor
     * 
     * @param rightSide
     * @param muscleGroup
     */
    public BaseValueFilter(boolean rightSide, int muscleGroup) {
        this.muscleGroup = muscleGroup;
        this.rightSide = rightSide;
    }

    /**
     * Override of the Predicate interface
     */
    @Override
    public boolean apply(BaseValue input) {
        // An entry matches only when both the side and the muscle group are equal; neither field
        // alone selects it.
        return input.isRightSide() == rightSide && input.getMuscleGroup() == muscleGroup;
    }

}
