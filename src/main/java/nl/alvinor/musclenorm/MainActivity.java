/*
 * Gives a normal strength range for one movement and places the patient's score and the expected
 * mean on a graph drawn by MainFragment. With the Dutch reference set, calculate finds a
 * regression entry in valuesNL for the side and movement and builds a mean and prediction interval
 * from sex, age, weight and height. Otherwise it takes a fixed mean and limits from valuesUS for
 * sex, age decade, dominance and movement. The click handlers set selectedFormula and dominant,
 * which calculate later reads. forceMetric and referenceValues come from shared preferences in
 * onCreate and are read again when back leaves the settings screen.
 */
package nl.alvinor.musclenorm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.ejml.alg.dense.mult.MatrixVectorMult;
import org.ejml.data.DenseMatrix64F;
import org.ejml.simple.SimpleMatrix;

/**
 * The handlers reach the input screen by looking up the fragment tagged MainFragment, the tag
 * onCreate commits it under, so that tag and the casts must stay in step.
 */
public class MainActivity extends AppCompatActivity {

    //Ages
    static final int AGE2029 = 2;
    static final int AGE3039 = 3;
    static final int AGE4049 = 4;
    static final int AGE5059 = 5;

    //Formulas
    static final int KNEE_EXTENSION = 11;
    /**
     * The tens digit groups the joint (1 knee, 2 elbow, 3 shoulder) and the units digit the
     * movement. Zero is kept free, because selectedFormula uses 0 to mean that nothing is selected
     * yet.
     */
    static final int KNEE_FLEXION = 12;
    static final int ELBOW_EXTENSION = 21;
    static final int ELBOW_FLEXION = 22;
    static final int SHOULDER_ABDUCTION = 31;

    /**
     * Unit chosen in the preferences. calculate compares it with the pounds and kilograms strings;
     * any other value, including the newton default, leaves results unscaled.
     */
    String forceMetric;
    /**
     * Equal to the dutch string selects valuesNL, which makes height required. Any other value
     * selects valuesUS and skips height.
     */
    String referenceValues;
    /**
     * Toggled by switchDominant and reset to false by every select handler. The Dutch filter reads
     * it as the side, and the US filter reads it as dominance.
     */
    private boolean dominant;
    /**
     * Stays 0 until a select handler runs; calculate refuses to go on while it is 0.
     */
    int selectedFormula = 0;

    /**
     * The side flags and the dominance flags share the same boolean values. Because of this, the
     * single dominant field means right side with the Dutch values and dominant side with the US
     * values.
     */
    static boolean LEFT_SIDE = false;
    static boolean RIGHT_SIDE = true;
    static boolean DOMINANT = true;
    static boolean NONDOMINANT = false;
    /**
     * MALE matches the checked state of sexInput, as calculate maps it.
     */
    static int MALE = 1;
    static int FEMALE = 0;

    /**
     * Ten entries, one for each side of five movements, and calculate uses the first match. Each
     * entry carries a 5x5 matrix, a five-value coefficient vector and two scalars, which calculate
     * reads back through getXtXinv, getBetahat, getSigmasqhat and getTqt. Their positions line up
     * with xVector: intercept, sex, age, weight, height.
     */
    private static List<BaseValue> valuesNL = new ArrayList<>();
    static {
        //Left
        valuesNL.add(new BaseValue(LEFT_SIDE, ELBOW_FLEXION,
                new double[][]{{1.28786317, 0.07309825, -0.00140831, 0.00107464, -0.00762699},
                        {0.07309825, 0.01518533, -0.00004522, -0.00009267, -0.00041164},
                        {-0.00140831, -0.00004522, 0.00002074, -0.00000367, 0.00000486},
                        {0.00107464, -0.00009267, -0.00000367, 0.00002019, -0.00001351},
                        {-0.00762699, -0.00041164, 0.00000486, -0.00001351, 0.00004902}
                        }, //XTXinv
                new double[]{12.15297, 60.90427, -0.6798497, 0.9738329, 0.7547567},
                1936.80,
                1.965333
        ));

        //Right
        valuesNL.add(new BaseValue(RIGHT_SIDE, ELBOW_FLEXION,
                new double[][]{{1.30218612, 0.07449719, -0.00146734, 0.00107484, -0.00769727},
                        {0.07449719, 0.01532197, -0.00005098, -0.00009265, -0.00041850},
                        {-0.00146734, -0.00005098, 0.00002098, -0.00000367, 0.00000515},
                        {0.00107484, -0.00009265, -0.00000367, 0.00002019, -0.00001351},
                        {-0.00769727, -0.00041850, 0.00000515, -0.00001351, 0.00004937}
                        }, //XTXinv
                new double[]{24.05480, 59.76939, -0.8403174, 0.9904767, 0.7828963},
                2425.396,
                1.965346
        ));

        //Left - same as right elbow flexion
        valuesNL.add(new BaseValue(LEFT_SIDE, ELBOW_EXTENSION,
                new double[][]{{1.30218612, 0.07449719, -0.00146734, 0.00107484, -0.00769727},
                        {0.07449719, 0.01532197, -0.00005098, -0.00009265, -0.00041850},
                        {-0.00146734, -0.00005098, 0.00002098, -0.00000367, 0.00000515},
                        {0.00107484, -0.00009265, -0.00000367, 0.00002019, -0.00001351},
                        {-0.00769727, -0.00041850, 0.00000515, -0.00001351, 0.00004937}
                        }, //XTXinv
                new double[]{1.752418, 37.89100, -0.4338448, 1.008176, 0.4221256},
                1299.050,
                1.965346
        ));

        //Right - same as right elbow flexion
        valuesNL.add(new BaseValue(RIGHT_SIDE, ELBOW_EXTENSION,
                new double[][]{{1.30218612, 0.07449719, -0.00146734, 0.00107484, -0.00769727},
                        {0.07449719, 0.01532197, -0.00005098, -0.00009265, -0.00041850},
                        {-0.00146734, -0.00005098, 0.00002098, -0.00000367, 0.00000515},
                        {0.00107484, -0.00009265, -0.00000367, 0.00002019, -0.00001351},
                        {-0.00769727, -0.00041850, 0.00000515, -0.00001351, 0.00004937}
                        }, //XTXinv
                new double[]{69.70355, 42.03978, -0.4426767, 1.144131, -0.0120065},
                1033.360,
                1.965346
        ));

        //Left
        valuesNL.add(new BaseValue(LEFT_SIDE, KNEE_FLEXION,
                new double[][]{{1.30138888, 0.07486951, -0.00145992, 0.00107946, -0.00769788},
                        {0.07486951, 0.01539707, -0.00005122, -0.00009329, -0.00042034},
                        {-0.00145992, -0.00005122, 0.00002125, -0.00000377, 0.00000508},
                        {0.00107946, -0.00009329, -0.00000377, 0.00002034, -0.00001357},
                        {-0.00769788, -0.00042034, 0.00000508, -0.00001357, 0.00004942}
                        }, //XTXinv
                new double[]{70.14273, 43.44541, -0.5856465, 1.356466, 0.2366361},
                3260.145,
                1.965370
        ));

        //Right
        valuesNL.add(new BaseValue(RIGHT_SIDE, KNEE_FLEXION,
                new double[][]{{1.30559634, 0.07568164, -0.00146054, 0.00106439, -0.00771835},
                        {0.07568164, 0.01555520, -0.00005139, -0.00009595, -0.00042438},
                        {-0.00146054, -0.00005139, 0.00002125, -0.00000378, 0.00000509},
                        {0.00106439, -0.00009595, -0.00000378, 0.00002044, -0.00001352},
                        {-0.00771835, -0.00042438, 0.00000509, -0.00001352, 0.00004952}
                        }, //XTXinv
                new double[]{38.95173, 44.01454, -0.9382053, 1.320780, 0.5725377},
                3285.442,
                1.965395
        ));

        //Left
        valuesNL.add(new BaseValue(LEFT_SIDE, KNEE_EXTENSION,
                new double[][]{{1.30019789, 0.07467168, -0.00147185, 0.00108243, -0.00768927},
                        {0.07467168, 0.01537195, -0.00005440, -0.00009308, -0.00041852},
                        {-0.00147185, -0.00005440, 0.00002132, -0.00000370, 0.00000511},
                        {0.00108243, -0.00009308, -0.00000370, 0.00002034, -0.00001361},
                        {-0.00768927, -0.00041852, 0.00000511, -0.00001361, 0.00004938}
                        }, //XTXinv
                new double[]{-183.6160, 42.52062, -1.150200, 2.052517, 1.986093},
                7484.539,
                1.965370
        ));

        //Right
        valuesNL.add(new BaseValue(RIGHT_SIDE, KNEE_EXTENSION,
                new double[][]{{1.30438478, 0.07548031, -0.00147260, 0.00106742, -0.00770961},
                        {0.07548031, 0.01552951, -0.00005460, -0.00009573, -0.00042253},
                        {-0.00147260, -0.00005460, 0.00002132, -0.00000371, 0.00000512},
                        {0.00106742, -0.00009573, -0.00000371, 0.00002044, -0.00001355},
                        {-0.00770961, -0.00042253, 0.00000512, -0.00001355, 0.00004948}
                        }, //XTXinv
                new double[]{-234.5592, 41.56664, -0.7259609, 2.102357, 2.236290},
                10048.52,
                1.965395
        ));

        //Left
        valuesNL.add(new BaseValue(LEFT_SIDE, SHOULDER_ABDUCTION,
                new double[][]{{2.36781238, 0.13448465, -0.00301835, 0.00210058, -0.01392143},
                        {0.13448465, 0.02853021, -0.00013537, -0.00004298, -0.00079958},
                        {-0.00301835, -0.00013537, 0.00004672, -0.00000706, 0.00000916},
                        {0.00210058, -0.00004298, -0.00000706, 0.00003198, -0.00002380},
                        {-0.01392143, -0.00079958, 0.00000916, -0.00002380, 0.00008906}
                        }, //XTXinv
                new double[]{-28.04235, 44.96850, -0.09426995, 0.5814681, 0.6524943},
                1456.807,
                1.970956
        ));

        //Right
        valuesNL.add(new BaseValue(RIGHT_SIDE, SHOULDER_ABDUCTION,
                new double[][]{{2.35446067, 0.13389805, -0.00300357, 0.00204878, -0.01382549},
                        {0.13389805, 0.02859556, -0.00013274, -0.00004264, -0.00079694},
                        {-0.00300357, -0.00013274, 0.00004690, -0.00000688, 0.00000896},
                        {0.00204878, -0.00004264, -0.00000688, 0.00003188, -0.00002349},
                        {-0.01382549, -0.00079694, 0.00000896, -0.00002349, 0.00008842}
                        }, //XTXinv
                new double[]{-10.80483, 39.03671, -0.1522801, 0.8800961, 0.4481292},
                1276.598,
                1.971059
        ));
    }

    /**
     * 64 rows: two sexes, four age decades, dominant and non-dominant, and four movements. Knee
     * flexion has no rows here. The mean and both limits are stored as given, so calculate does no
     * arithmetic on them beyond unit scaling.
     */
    private static List<ReferenceValue> valuesUS = new ArrayList<>();
    static {
        valuesUS.add(new ReferenceValue(MALE, AGE2029, DOMINANT, ELBOW_FLEXION, 285.0, 191.31, 378.69)); //Mean 285.0
        valuesUS.add(new ReferenceValue(MALE, AGE2029, NONDOMINANT, ELBOW_FLEXION, 278.5, 203.63, 353.37)); //Mean 278.5
        valuesUS.add(new ReferenceValue(MALE, AGE2029, DOMINANT, ELBOW_EXTENSION, 243.1, 144.91, 341.29)); //Mean 243.1
        valuesUS.add(new ReferenceValue(MALE, AGE2029, NONDOMINANT, ELBOW_EXTENSION, 244.5, 167.08, 321.92)); //Mean 244.5
        valuesUS.add(new ReferenceValue(MALE, AGE2029, DOMINANT, KNEE_EXTENSION, 575.2, 394.3, 756.1)); //Mean 575.2
        valuesUS.add(new ReferenceValue(MALE, AGE2029, NONDOMINANT, KNEE_EXTENSION, 578.6, 392.99, 764.21)); //Mean 578.6
        valuesUS.add(new ReferenceValue(MALE, AGE2029, DOMINANT, SHOULDER_ABDUCTION, 258.4, 138.84, 377.96)); //Mean 258.4
        valuesUS.add(new ReferenceValue(MALE, AGE2029, NONDOMINANT, SHOULDER_ABDUCTION, 246.3, 160.26, 332.34)); //Mean 246.3

        // Female rows carry FEMALE, 0, which calculate picks when sexInput is not checked.
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, DOMINANT, ELBOW_FLEXION, 154.9, 114.33, 195.47)); //Mean 154.9
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, NONDOMINANT, ELBOW_FLEXION, 152.6, 109.87, 195.33)); //Mean 152.6
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, DOMINANT, ELBOW_EXTENSION, 116.2, 76.61, 155.79)); //Mean 116.2
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, NONDOMINANT, ELBOW_EXTENSION, 115.2, 71.1, 159.3)); //Mean 115.2
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, DOMINANT, KNEE_EXTENSION, 467.3, 293.26, 641.34)); //Mean 467.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, NONDOMINANT, KNEE_EXTENSION, 465.7, 274.21, 657.19)); //Mean 465.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, DOMINANT, SHOULDER_ABDUCTION, 135.3, 78.85, 191.75)); //Mean 135.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE2029, NONDOMINANT, SHOULDER_ABDUCTION, 153.2, 111.65, 194.75)); //Mean 153.2

        valuesUS.add(new ReferenceValue(MALE, AGE3039, DOMINANT, ELBOW_FLEXION, 268.5, 174.81, 362.19)); //Mean 268.5
        valuesUS.add(new ReferenceValue(MALE, AGE3039, NONDOMINANT, ELBOW_FLEXION, 281.2, 206.33, 356.07)); //Mean 281.2
        valuesUS.add(new ReferenceValue(MALE, AGE3039, DOMINANT, ELBOW_EXTENSION, 214.3, 114.73, 313.87)); //Mean 214.3
        valuesUS.add(new ReferenceValue(MALE, AGE3039, NONDOMINANT, ELBOW_EXTENSION, 231.1, 97.82, 364.38)); //Mean 231.1
        valuesUS.add(new ReferenceValue(MALE, AGE3039, DOMINANT, KNEE_EXTENSION, 572.9, 422.96, 722.84)); //Mean 572.9
        valuesUS.add(new ReferenceValue(MALE, AGE3039, NONDOMINANT, KNEE_EXTENSION, 572.5, 410.21, 734.79)); //Mean 572.5
        valuesUS.add(new ReferenceValue(MALE, AGE3039, DOMINANT, SHOULDER_ABDUCTION, 249.2, 131.21, 367.19)); //Mean 249.2
        valuesUS.add(new ReferenceValue(MALE, AGE3039, NONDOMINANT, SHOULDER_ABDUCTION, 237.2, 100.79, 373.61)); //Mean 237.2

        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, DOMINANT, ELBOW_FLEXION, 163.8, 108.73, 218.87)); //Mean 163.8
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, NONDOMINANT, ELBOW_FLEXION, 160.8, 98.47, 223.13)); //Mean 160.8
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, DOMINANT, ELBOW_EXTENSION, 116.7, 55.55, 177.85)); //Mean 116.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, NONDOMINANT, ELBOW_EXTENSION, 118.7, 52.45, 184.95)); //Mean 118.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, DOMINANT, KNEE_EXTENSION, 408.3, 155.86, 660.74)); //Mean 408.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, NONDOMINANT, KNEE_EXTENSION, 410.8, 170.51, 651.09)); //Mean 410.8
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, DOMINANT, SHOULDER_ABDUCTION, 138.5, 89.11, 187.89)); //Mean 138.5
        valuesUS.add(new ReferenceValue(FEMALE, AGE3039, NONDOMINANT, SHOULDER_ABDUCTION, 135.5, 79.84, 191.16)); //Mean 135.5

        valuesUS.add(new ReferenceValue(MALE, AGE4049, DOMINANT, ELBOW_FLEXION, 268.5, 202.65, 334.35)); //Mean 268.5
        valuesUS.add(new ReferenceValue(MALE, AGE4049, NONDOMINANT, ELBOW_FLEXION, 269.8, 211.59, 328.01)); //Mean 269.8
        valuesUS.add(new ReferenceValue(MALE, AGE4049, DOMINANT, ELBOW_EXTENSION, 209.9, 144.44, 275.36)); //Mean 209.9
        valuesUS.add(new ReferenceValue(MALE, AGE4049, NONDOMINANT, ELBOW_EXTENSION, 214.4, 142.47, 286.33)); //Mean 214.4
        valuesUS.add(new ReferenceValue(MALE, AGE4049, DOMINANT, KNEE_EXTENSION, 583.0, 438.55, 727.45)); //Mean 583.0
        valuesUS.add(new ReferenceValue(MALE, AGE4049, NONDOMINANT, KNEE_EXTENSION, 588.9, 446.8, 731.0)); //Mean 588.9
        valuesUS.add(new ReferenceValue(MALE, AGE4049, DOMINANT, SHOULDER_ABDUCTION, 245.5, 172.0, 319.0)); //Mean 245.5
        valuesUS.add(new ReferenceValue(MALE, AGE4049, NONDOMINANT, SHOULDER_ABDUCTION, 244.9, 160.43, 329.37)); //Mean 244.9

        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, DOMINANT, ELBOW_FLEXION, 151.3, 108.77, 193.83)); //Mean 151.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, NONDOMINANT, ELBOW_FLEXION, 156.9, 107.31, 206.49)); //Mean 156.9
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, DOMINANT, ELBOW_EXTENSION, 109.7, 66.97, 152.43)); //Mean 109.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, NONDOMINANT, ELBOW_EXTENSION, 112.3, 60.16, 164.44)); //Mean 112.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, DOMINANT, KNEE_EXTENSION, 380.6, 211.06, 550.14)); //Mean 380.6
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, NONDOMINANT, KNEE_EXTENSION, 362.7, 245.1, 480.3)); //Mean 362.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, DOMINANT, SHOULDER_ABDUCTION, 139.0, 74.13, 203.87)); //Mean 139.0
        valuesUS.add(new ReferenceValue(FEMALE, AGE4049, NONDOMINANT, SHOULDER_ABDUCTION, 129.1, 77.75, 180.45)); //Mean 129.1

        valuesUS.add(new ReferenceValue(MALE, AGE5059, DOMINANT, ELBOW_FLEXION, 286.9, 211.44, 362.36)); //Mean 286.9
        valuesUS.add(new ReferenceValue(MALE, AGE5059, NONDOMINANT, ELBOW_FLEXION, 268.2, 170.99, 365.41)); //Mean 268.2
        valuesUS.add(new ReferenceValue(MALE, AGE5059, DOMINANT, ELBOW_EXTENSION, 196.9, 123.99, 269.81)); //Mean 196.9
        valuesUS.add(new ReferenceValue(MALE, AGE5059, NONDOMINANT, ELBOW_EXTENSION, 186.1, 110.64, 261.56)); //Mean 186.1
        valuesUS.add(new ReferenceValue(MALE, AGE5059, DOMINANT, KNEE_EXTENSION, 470.9, 290.0, 651.8)); //Mean 470.9
        valuesUS.add(new ReferenceValue(MALE, AGE5059, NONDOMINANT, KNEE_EXTENSION, 467.7, 265.63, 669.77)); //Mean 467.7
        valuesUS.add(new ReferenceValue(MALE, AGE5059, DOMINANT, SHOULDER_ABDUCTION, 240.4, 127.51, 353.29)); //Mean 240.4
        valuesUS.add(new ReferenceValue(MALE, AGE5059, NONDOMINANT, SHOULDER_ABDUCTION, 222.5, 129.4, 315.6)); //Mean 222.5

        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, DOMINANT, ELBOW_FLEXION, 155.3, 105.71, 204.89)); //Mean 155.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, NONDOMINANT, ELBOW_FLEXION, 156.3, 112.4, 200.2)); //Mean 156.3
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, DOMINANT, ELBOW_EXTENSION, 112.2, 74.76, 149.64)); //Mean 112.2
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, NONDOMINANT, ELBOW_EXTENSION, 106.7, 65.93, 147.47)); //Mean 106.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, DOMINANT, KNEE_EXTENSION, 334.7, 186.13, 483.27)); //Mean 334.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, NONDOMINANT, KNEE_EXTENSION, 318.7, 176.41, 460.99)); //Mean 318.7
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, DOMINANT, SHOULDER_ABDUCTION, 137.2, 88.79, 185.61)); //Mean 137.2
        valuesUS.add(new ReferenceValue(FEMALE, AGE5059, NONDOMINANT, SHOULDER_ABDUCTION, 134.9, 76.3, 193.5)); //Mean 134.9
    }

    /**
     * The analytics session opens here and closes in onStop, so each session covers one visible
     * period of the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are read before setContentView, so forceMetric and referenceValues are
        // set before any handler can use them.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        forceMetric = prefs.getString("pref_force_metric", getResources().getString(R.string.newton));
        referenceValues = prefs.getString("pref_reference_values", getResources().getString(R.string.dutch));
        setContentView(R.layout.activity);

        // Runs after the reads above, so on the very first launch the getString fallbacks (newton,
        // dutch) supply the values. With false as the last argument, defaults already applied once
        // are not applied again.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState == null) {
            // MainFragment becomes the first back stack entry. onCreateOptionsMenu and
            // onBackPressed both take a count of 1 to mean the main screen is showing.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new MainFragment(), "MainFragment")
                    .addToBackStack("MainFragment")
                    .commit();
        }
        // commit only schedules the transaction. Running it now lets findFragmentByTag in the
        // handlers find MainFragment at once.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Kept so that onOptionsItemSelected can clear the menu and onBackPressed can inflate it
     * again.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Settings shown again after a recreation keep the menu cleared; onBackPressed fills it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    /**
     * Every menu item leads to settings; the item itself is never checked. Pushing
     * SettingsFragment raises the back stack count to 2.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment(), "SettingsFragment")
                .addToBackStack("SettingsFragment")
                .commit();
        if (menu != null) {
            // Clearing the menu stops settings from being pushed a second time while the settings
            // screen is showing.
            menu.clear();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // At a count of 1 only MainFragment is on the stack, and popping it would leave the
        // container empty, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        }
        else {
            getSupportFragmentManager().popBackStack();
            getMenuInflater().inflate(R.menu.main, menu);
            // Settings may have changed either preference, so both are read again before the next
            // calculate.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            forceMetric = prefs.getString("pref_force_metric", getResources().getString(R.string.newton));
            referenceValues = prefs.getString("pref_reference_values", getResources().getString(R.string.dutch));
            // Runs the pop now, so the MainFragment found below is attached, also after a
            // recreation.
            getSupportFragmentManager().executePendingTransactions();
            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
            // Passes true when the US values are chosen, which is the set with no knee flexion
            // rows.
            mainFragment.changeKneeFlexion(!referenceValues.equals(getResources().getString(R.string.dutch)));
        }
    }

    public void switchSex(View v) {

        // The label is set to the state the view is about to take: becoming checked means male.
        // calculate reads checked as MALE.
        if (!((CheckedTextView) v).isChecked()) {
            ((CheckedTextView) v).setText(getResources().getString(R.string.male));
        } else {
            ((CheckedTextView) v).setText(getResources().getString(R.string.female));
        }

        ((CheckedTextView) v).setChecked(!((CheckedTextView) v).isChecked());
    }

    public void switchDominant(View v) {

        // The field is flipped before the view is updated, so the colour and label follow the new
        // value. The label shows Right or Left only with the Dutch values, where dominant means
        // the side. With the US values only the colour changes.
        dominant = !dominant;

        if (dominant) {
            ((CheckedTextView) v).setTextColor(getResources().getColor(R.color.red));
            if (referenceValues.equals(getResources().getString(R.string.dutch))) {
                ((CheckedTextView) v).setText(getResources().getString(R.string.right));
            }
        } else {
            ((CheckedTextView) v).setTextColor(getResources().getColor(R.color.disabled_grey));
            if (referenceValues.equals(getResources().getString(R.string.dutch))) {
                ((CheckedTextView) v).setText(getResources().getString(R.string.left));
            }
        }

        ((CheckedTextView) v).setChecked(!((CheckedTextView) v).isChecked());
    }

    /**
     * Each select handler stores its formula code and resets dominant to false. It then tells the
     * fragment through changedSelection.
     */
    public void selectKneeExtension(View v) {
        selectedFormula = KNEE_EXTENSION;
        dominant = false;
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        mainFragment.changedSelection(selectedFormula);
    }
    public void selectKneeFlexion(View v) {
        selectedFormula = KNEE_FLEXION;
        dominant = false;
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        mainFragment.changedSelection(selectedFormula);
    }
    public void selectElbowExtension(View v) {
        selectedFormula = ELBOW_EXTENSION;
        dominant = false;
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        mainFragment.changedSelection(selectedFormula);
    }
    public void selectElbowFlexion(View v) {
        selectedFormula = ELBOW_FLEXION;
        dominant = false;
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        mainFragment.changedSelection(selectedFormula);
    }
    public void selectShoulderAbduction(View v) {
        selectedFormula = SHOULDER_ABDUCTION;
        dominant = false;
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        mainFragment.changedSelection(selectedFormula);
    }

    /**
     * Checks run in a fixed order: a selection exists, then no required field is empty, then each
     * field parses as an integer, then each value lies in range. The first failure shows its toast
     * and returns. Height is checked only with the Dutch values.
     */
    public void calculate(View v) {

        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");

        if (selectedFormula == 0) {
            Toast.makeText(this, getResources().getString(R.string.empty_selection), Toast.LENGTH_LONG).show();
            return;
        }

        // Empty fields are checked before parsing, so an empty field gets its own message rather
        // than the invalid one.
        if (mainFragment.ageInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.empty_age), Toast.LENGTH_LONG).show();
            return;
        }

        if (mainFragment.weightInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.empty_weight), Toast.LENGTH_LONG).show();
            return;
        }

        if (referenceValues.equals(getResources().getString(R.string.dutch))) {
            if (mainFragment.heightInput.getText().toString().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.empty_height), Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (mainFragment.scoreInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.empty_score), Toast.LENGTH_LONG).show();
            return;
        }

        // These parses only validate and their results are dropped; the values are parsed again
        // below. Any text that is not a whole number fails here, for example "72.5" or "abc".
        try {
            Integer.parseInt(mainFragment.ageInput.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.invalid_age), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Integer.parseInt(mainFragment.weightInput.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.invalid_weight), Toast.LENGTH_LONG).show();
            return;
        }

        if (referenceValues.equals(getResources().getString(R.string.dutch))) {
            try {
                Integer.parseInt(mainFragment.heightInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.invalid_height), Toast.LENGTH_LONG).show();
                return;
            }
        }

        try {
            Integer.parseInt(mainFragment.scoreInput.getText().toString());
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.invalid_score), Toast.LENGTH_LONG).show();
            return;
        }

        int age = Integer.parseInt(mainFragment.ageInput.getText().toString());
        int weight = Integer.parseInt(mainFragment.weightInput.getText().toString());
        // With the US values height is never entered. 80 is the lowest value the range check
        // accepts, so this starting value lets that check pass, and the US lookup does not use
        // height.
        int height = 80;
        if (referenceValues.equals(getResources().getString(R.string.dutch))) {
            height = Integer.parseInt(mainFragment.heightInput.getText().toString());
        }
        // The score is parsed as an integer but held as a double so that the clamping below can
        // move it to a fractional graph limit.
        double score = Integer.parseInt(mainFragment.scoreInput.getText().toString());
        int sex = mainFragment.sexInput.isChecked() ? MALE : FEMALE;


        // The range 20 to 59 matches exactly the four decade codes that age / 10 can produce, 2 to
        // 5.
        if (age < 20 || age > 59) {
            Toast.makeText(this, getResources().getString(R.string.invalid_age), Toast.LENGTH_LONG).show();
            return;
        }

        if (weight < 20 || weight > 400) {
            Toast.makeText(this, getResources().getString(R.string.invalid_weight), Toast.LENGTH_LONG).show();
            return;
        }

        if (height < 80 || height > 250) {
            Toast.makeText(this, getResources().getString(R.string.invalid_height), Toast.LENGTH_LONG).show();
            return;
        }

        // A score of 0 is accepted; only negative scores are refused.
        if (score < 0) {
            Toast.makeText(this, getResources().getString(R.string.invalid_score), Toast.LENGTH_LONG).show();
            return;
        }

        double predictionLimitMin;
        double mean;
        double predictionLimitMax;

        if (referenceValues.equals(getResources().getString(R.string.dutch))) {
            // Filters on side (the dominant field) and movement, and takes the first match.
            BaseValue baseValue = Lists.newArrayList(Collections2.filter(valuesNL, new BaseValueFilter(dominant, selectedFormula))).get(0);

            // Builds the row vector [1, sex, age, weight, height]. The leading 1 pairs with the
            // intercept, and sex enters as 1 or 0, so the sex coefficient counts only for male.
            SimpleMatrix xVector = new SimpleMatrix(1, 5, true, 1.0, sex, age, weight, height);
            SimpleMatrix xtxInv = baseValue.getXtXinv();
            // Computes the scalar x·(XtXinv·x). MatrixVectorMult first fills the 5x1 xtxInvX, then
            // the dot with the transposed x gives a single number. The interval widens as this
            // grows.
            DenseMatrix64F xtxInvX = new DenseMatrix64F(5, 1);
            MatrixVectorMult.mult(xtxInv.getMatrix(), xVector.transpose().getMatrix(), xtxInvX);
            // Example half width: with dotResult 0.01, sigmasqhat 1000 and tqt 2, the result is 2
            // × sqrt(1000 × 1.01), which is about 63.6.
            double dotResult = xVector.transpose().dot(new SimpleMatrix(xtxInvX));

            // half width of the prediction interval
            double conf = baseValue.getTqt() * Math.sqrt(baseValue.getSigmasqhat() * (1 + dotResult));

            // The mean is the dot of x with the coefficients. For left elbow flexion with male,
            // age 30, weight 80 and height 180: 12.153 + 60.904 − 20.395 + 77.907 + 135.856 ≈
            // 266.4.
            mean = xVector.transpose().dot(baseValue.getBetahat());

            predictionLimitMin = mean - conf;
            predictionLimitMax = mean + conf;
        }
        else {
            // Integer division maps the age to its decade code, so 34 gives 3 (AGE3039) and 59
            // gives 5 (AGE5059). The filter also matches sex, dominance and movement.
            ReferenceValue referenceValue = Lists.newArrayList(Collections2.filter(valuesUS, new ReferenceValueFilter(sex, dominant, age / 10, selectedFormula))).get(0);
            predictionLimitMin = referenceValue.getLowerPredictionLimit();
            mean = referenceValue.getMean();
            predictionLimitMax = referenceValue.getUpperPredictionLimit();
        }

        // All three values are scaled by the same factor, so the interval keeps its shape.
        // forceMetric can equal at most one of the two strings, so at most one scaling applies.
        if (forceMetric.equals(getResources().getString(R.string.pounds))) {
            mean *= 0.224808943;
            predictionLimitMin *= 0.224808943;
            predictionLimitMax *= 0.224808943;
        }

        if (forceMetric.equals(getResources().getString(R.string.kilograms))) {
            mean *= 0.101971621;
            predictionLimitMin *= 0.101971621;
            predictionLimitMax *= 0.101971621;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The dimension is in pixels, and dividing by density turns it into dp. The rest of the
        // graph arithmetic works in dp.
        float graphEndMargin = getResources().getDimension(R.dimen.right_graph_start) / displayMetrics.density;

        // Gives the force value per dp across the normal band, which spans graphEndMargin minus 74
        // dp. For example, with graphEndMargin 274 the band is 200 dp, and limits 100 to 300 give
        // 1.0 per dp.
        double pixelsToNormValue = (predictionLimitMax - predictionLimitMin) / (graphEndMargin - 74.0F); //(predictionLimitMax - predictionLimitMin) is the area of normal values covered by the X pixels

        //our graph shows 60 pixels of abnormal values on left and right hand side
        double graphMax = predictionLimitMax + 60 * pixelsToNormValue;
        // With the example above, graphMin is 40 and graphMax is 360.
        double graphMin = predictionLimitMin - 60 * pixelsToNormValue;

        // Out-of-range scores are moved 5 value units inside the graph so the marker stays
        // visible. In the example, a score of 20 becomes 45. The 5 is in force units, not dp.
        if (score < graphMin) {
            score = graphMin + 5;
        }

        if (score > graphMax) {
            score = graphMax - 5;
        }

        // Distance of the score from the graph's left edge in dp. In the example, a score of 200
        // gives (200 − 40) / 1 = 160.
        int offsetInDp = (int) Math.round((score - graphMin) / pixelsToNormValue); //Returns the closest integer to the argument, with ties rounding to positive infinity.

        //add 10 pixels for the markers size
        int marginIndicatorInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetInDp + 10, displayMetrics);

        // Same mapping for the mean, but without the 10 dp marker adjustment.
        offsetInDp = (int) Math.round((mean - graphMin) / pixelsToNormValue); //Returns the closest integer to the argument, with ties rounding to positive infinity.
        int valueIndicatorInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetInDp, displayMetrics);

        // Hands over the limits and mean in the chosen unit, along with the two pixel offsets for
        // the markers.
        mainFragment.displayValues(predictionLimitMin, mean, predictionLimitMax, marginIndicatorInPixels, valueIndicatorInPixels);

        // Logged only at the end, so any early return from a failed check logs nothing.
        FlurryAgent.logEvent("Successful calculation");
    }
}
