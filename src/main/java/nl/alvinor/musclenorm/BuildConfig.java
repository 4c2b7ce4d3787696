package nl.alvinor.musclenorm;

/**
 * Default BuildConfig class
 * 
 */
public final class BuildConfig {
    
    public static final boolean DEBUG = false;
    
}
