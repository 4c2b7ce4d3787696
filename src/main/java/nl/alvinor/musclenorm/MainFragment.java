/*
 * Builds the main screen's input form, muscle-group tiles and result graph, and gives the hosting
 * activity methods to update them. onCreateView inflates the layout, stores each widget in a
 * field, and picks labels from the activity's forceMetric and referenceValues strings.
 * changedSelection greys all five muscle-group tiles and then highlights one, displayValues writes
 * the rounded range and places two pointers by pixel margins, and changeKneeFlexion and
 * changeHeightInput hide or show parts of the form. Each of these methods uses fields set in
 * onCreateView, so they must only be called after the view exists, and each cast of getActivity()
 * requires a MainActivity host.
 */
package nl.alvinor.musclenorm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Contains the display content of the app
 * 
 */
public class MainFragment extends Fragment {

    /**
     * displayValues makes graph and valuesContainer visible; no method here hides them again.
     */
    private LinearLayout graph;
    private RelativeLayout valuesContainer;
    private TextView leftValue;
    private TextView rightValue;
    private TextView calculatedValue;
    private RelativeLayout calculatedPointer;
    private ImageView scorePointer;
    
    private TextView titleScore;
    
    /**
     * Public so code outside the fragment can read the entered values directly; these stay null
     * until onCreateView has run.
     */
    public EditText heightInput;
    public EditText ageInput;
    public EditText weightInput;
    public CheckedTextView sexInput;
    public EditText scoreInput;
    
    /**
     * Each muscle group has an image, a label and a dominance checkbox; changedSelection resets
     * all five sets and then highlights one.
     */
    private ImageView kneeExtension;
    private TextView kneeExtensionText;
    private CheckedTextView kneeExtensionDominant;
    
    private ImageView kneeFlexion;
    private TextView kneeFlexionText;
    private CheckedTextView kneeFlexionDominant;
    /**
     * Hidden or shown as a whole by changeKneeFlexion, which also covers the knee flexion tile
     * inside it.
     */
    private RelativeLayout kneeFlexionBlock;
    
    private ImageView elbowExtension;
    private TextView elbowExtensionText;
    private CheckedTextView elbowExtensionDominant;
    
    private ImageView elbowFlexion;
    private TextView elbowFlexionText;
    private CheckedTextView elbowFlexionDominant;
    
    private ImageView shoulderAbduction;
    private TextView shoulderAbductionText;
    private CheckedTextView shoulderAbductionDominant;
    
    /**
     * changeHeightInput always sets these two to the same visibility.
     */
    private RelativeLayout heightBlock;
    private View heightSeparator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.main, container, false);
        
        this.valuesContainer = (RelativeLayout) view.findViewById(R.id.values_container);
        this.graph = (LinearLayout) view.findViewById(R.id.graph_layout);

        leftValue = (TextView) view.findViewById(R.id.left_value);
        rightValue = (TextView) view.findViewById(R.id.right_value);

        calculatedValue = (TextView) view.findViewById(R.id.calculated_value);
        calculatedPointer = (RelativeLayout) view.findViewById(R.id.calculated_pointer);
        scorePointer = (ImageView) view.findViewById(R.id.score_pointer);
        
        titleScore = (TextView) view.findViewById(R.id.title_score);
        // Newton is the default title; the two checks below replace it only when forceMetric
        // equals the pounds or kilograms string, so any other value keeps Newton.
        titleScore.setText(this.getResources().getString(R.string.score_newton));
        
        if (((MainActivity) getActivity()).forceMetric.equals(getResources().getString(R.string.pounds))) {
            titleScore.setText(this.getResources().getString(R.string.score_pounds));
            
        }
        if (((MainActivity) getActivity()).forceMetric.equals(getResources().getString(R.string.kilograms))) {
            titleScore.setText(this.getResources().getString(R.string.score_kilograms));
            
        }

        heightInput = (EditText) view.findViewById(R.id.height_input);
        ageInput = (EditText) view.findViewById(R.id.age_input);
        weightInput = (EditText) view.findViewById(R.id.weight_input);
        sexInput = (CheckedTextView) view.findViewById(R.id.sex_input);
        scoreInput = (EditText) view.findViewById(R.id.score_input);
        
        // Label for all five dominance checkboxes; with the Dutch reference values it reads left
        // instead.
        String dominant = this.getResources().getString(R.string.dominant);
        
        if (((MainActivity) getActivity()).referenceValues.equals(getResources().getString(R.string.dutch))) {
            dominant = this.getResources().getString(R.string.left);
        }
        
        kneeExtension = (ImageView) view.findViewById(R.id.knee_extension);
        kneeExtensionText = (TextView) view.findViewById(R.id.knee_extension_text);
        kneeExtensionDominant = (CheckedTextView) view.findViewById(R.id.knee_extension_dominant);
        kneeExtensionDominant.setText(dominant);
        
        kneeFlexion = (ImageView) view.findViewById(R.id.knee_flexion);
        kneeFlexionText = (TextView) view.findViewById(R.id.knee_flexion_text);
        kneeFlexionDominant = (CheckedTextView) view.findViewById(R.id.knee_flexion_dominant);
        kneeFlexionDominant.setText(dominant);
        
        elbowExtension = (ImageView) view.findViewById(R.id.elbow_extension);
        elbowExtensionText = (TextView) view.findViewById(R.id.elbow_extension_text);
        elbowExtensionDominant = (CheckedTextView) view.findViewById(R.id.elbow_extension_dominant);
        elbowExtensionDominant.setText(dominant);
        
        elbowFlexion = (ImageView) view.findViewById(R.id.elbow_flexion);
        elbowFlexionText = (TextView) view.findViewById(R.id.elbow_flexion_text);
        elbowFlexionDominant = (CheckedTextView) view.findViewById(R.id.elbow_flexion_dominant);
        elbowFlexionDominant.setText(dominant);
        
        shoulderAbduction = (ImageView) view.findViewById(R.id.shoulder_abduction);
        shoulderAbductionText = (TextView) view.findViewById(R.id.shoulder_abduction_text);
        shoulderAbductionDominant = (CheckedTextView) view.findViewById(R.id.shoulder_abduction_dominant);
        shoulderAbductionDominant.setText(dominant);
        
        heightBlock = (RelativeLayout) view.findViewById(R.id.height_block);
        heightSeparator = view.findViewById(R.id.height_separator);
        kneeFlexionBlock = (RelativeLayout) view.findViewById(R.id.knee_flexion_block);
        
        // With the Dutch reference values isGone is false and both the height input and the knee
        // flexion block are shown; with any other set both are hidden.
        changeHeightInput(!((MainActivity)this.getActivity()).referenceValues.equals(this.getResources().getString(R.string.dutch)));
        // Because changeKneeFlexion also clears a knee flexion selection, every recreation of this
        // view does that too.
        changeKneeFlexion(!((MainActivity)this.getActivity()).referenceValues.equals(this.getResources().getString(R.string.dutch)));
        
        return view;
    }

    /**
     * Change highlights when changing muscle group
     * 
     * @param selectedFormula
     */
    public void changedSelection(int selectedFormula) {
        // Set images
        kneeExtension.setImageDrawable(this.getResources().getDrawable(R.drawable.knee_extension));
        // Every group is reset first, so only the group chosen below stays highlighted whatever
        // was selected before.
        kneeExtensionText.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        kneeExtensionDominant.setVisibility(View.INVISIBLE);
        kneeFlexion.setImageDrawable(this.getResources().getDrawable(R.drawable.knee_flexion));
        kneeFlexionText.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        kneeFlexionDominant.setVisibility(View.INVISIBLE);
        elbowExtension.setImageDrawable(this.getResources().getDrawable(R.drawable.elbow_extension));
        elbowExtensionText.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        elbowExtensionDominant.setVisibility(View.INVISIBLE);
        elbowFlexion.setImageDrawable(this.getResources().getDrawable(R.drawable.elbow_flexion));
        elbowFlexionText.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        elbowFlexionDominant.setVisibility(View.INVISIBLE);
        shoulderAbduction.setImageDrawable(this.getResources().getDrawable(R.drawable.shoulder_abduction));
        shoulderAbductionText.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        shoulderAbductionDominant.setVisibility(View.INVISIBLE);
        // Set the one active image
        switch (selectedFormula) {
            // Any other code, including 0, highlights shoulder abduction.
            case MainActivity.KNEE_EXTENSION:
                // The active group gets its active drawable and a red label, and its dominance
                // checkbox is reset and made visible.
                kneeExtension.setImageDrawable(this.getResources().getDrawable(R.drawable.knee_extension_active));
                kneeExtensionText.setTextColor(this.getResources().getColor(R.color.red));
                this.resetDominant(kneeExtensionDominant);
                break;
            case MainActivity.KNEE_FLEXION:
                kneeFlexion.setImageDrawable(this.getResources().getDrawable(R.drawable.knee_flexion_active));
                kneeFlexionText.setTextColor(this.getResources().getColor(R.color.red));
                this.resetDominant(kneeFlexionDominant);
                break;
            case MainActivity.ELBOW_EXTENSION:
                elbowExtension.setImageDrawable(this.getResources().getDrawable(R.drawable.elbow_extension_active));
                elbowExtensionText.setTextColor(this.getResources().getColor(R.color.red));
                this.resetDominant(elbowExtensionDominant);
                break;
            case MainActivity.ELBOW_FLEXION:
                elbowFlexion.setImageDrawable(this.getResources().getDrawable(R.drawable.elbow_flexion_active));
                elbowFlexionText.setTextColor(this.getResources().getColor(R.color.red));
                this.resetDominant(elbowFlexionDominant);
                break;
            default:
                shoulderAbduction.setImageDrawable(this.getResources().getDrawable(R.drawable.shoulder_abduction_active));
                shoulderAbductionText.setTextColor(this.getResources().getColor(R.color.red));
                this.resetDominant(shoulderAbductionDominant);
                break;
        }
    }
    
    /**
     * Reset the checked text for the dominance checkbox
     * 
     * @param v
     */
    private void resetDominant(CheckedTextView v) {
        // The checkbox is always left grey, unchecked and visible; its text is only rewritten to
        // left under the Dutch reference values, otherwise it keeps the text set in onCreateView.
        boolean isDutch = ((MainActivity)this.getActivity()).referenceValues.equals(this.getResources().getString(R.string.dutch));
        v.setTextColor(this.getResources().getColor(R.color.disabled_grey));
        if (isDutch) {
            v.setText(this.getResources().getString(R.string.left));
        }
        v.setChecked(false);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Display and position all values on graph
     * 
     * @param lowerRange
     * @param calculatedValue
     * @param upperRange
     */
    public void displayValues(double lowerRange, double calculatedValue, double upperRange, int pointerMargin, int graphMargin) {
        // Both containers are shown on every call, so a first result also reveals the graph.
        this.valuesContainer.setVisibility(View.VISIBLE);
        this.graph.setVisibility(View.VISIBLE);
        // Set the strings
        this.leftValue.setText("" + (int) Math.round(lowerRange));
        this.rightValue.setText("" + (int) Math.round(upperRange));
        this.calculatedValue.setText("" + (int) Math.round(calculatedValue));
        // Set the layout parameters
        RelativeLayout.LayoutParams scorePointerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // pointerMargin positions scorePointer, while graphMargin below positions
        // calculatedPointer.
        scorePointerParams.setMargins(pointerMargin, 0, 0, 0);
        scorePointer.setLayoutParams(scorePointerParams);

        RelativeLayout.LayoutParams calculatedPointerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        calculatedPointerParams.setMargins(graphMargin, 0, 0, 0);
        calculatedPointer.setLayoutParams(calculatedPointerParams);
    }
    
    /**
     * Change visibility for the knee flexion
     * 
     * @param isGone
     */
    public void changeKneeFlexion(boolean isGone) {
        // A selected knee flexion is cleared to 0 whenever this runs, even when the block is being
        // shown. 0 then falls through to shoulder abduction in changedSelection.
        if (((MainActivity)this.getActivity()).selectedFormula == MainActivity.KNEE_FLEXION) {
            ((MainActivity)this.getActivity()).selectedFormula = 0;
        }
        // GONE removes the block from layout entirely, so the rows below move up instead of
        // leaving a gap as INVISIBLE would.
        if (isGone) {
            kneeFlexionBlock.setVisibility(View.GONE);
        } else {
            kneeFlexionBlock.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Change visibility of the height input
     * 
     * @param isGone
     */
    public void changeHeightInput(boolean isGone) {
        // The separator follows the block so that no stray divider remains when the height row is
        // removed.
        if (isGone) {
            heightBlock.setVisibility(View.GONE);
            heightSeparator.setVisibility(View.GONE);
        } else {
            heightBlock.setVisibility(View.VISIBLE);
            heightSeparator.setVisibility(View.VISIBLE);
        }
    }

}
