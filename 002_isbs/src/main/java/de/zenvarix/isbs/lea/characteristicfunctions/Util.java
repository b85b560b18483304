package de.zenvarix.isbs.lea.characteristicfunctions;

import de.zenvarix.isbs.lea.scene.Layer;

/**
 * Static helpers shared by the layer equations; the class cannot be instantiated.
 */
public final class Util {
    private Util() {
    }
    
    /**
     * Kept below the double overflow of Math.exp (about 709), so exp(±680) stays finite.
     */
    public static final double MAX_EXPONENT = 680d;
    
    /**
     * The upper limit for m is chosen so that, at every depth inside the thickest finite layer,
     * |m*(z - topZ - h/2)/R| <= MAX_EXPONENT. Example: R = 0.15, h = 0.3 gives 1360*0.15/0.3 =
     * 680, which yields 679.
     */
    static double getMaxAbscissa(Layer[] layers, double loadRadius) {
        if (layers == null || layers.length == 0) {
            throw new IllegalArgumentException("layers must not be null or empty");
        }
        
        double maxHeight = -1;
        for (Layer L : layers) {
            // Infinite layers are skipped. If every layer is infinite, maxHeight stays -1 and the
            // check below throws.
            if (!L.isInfinite() && L.getHeight() > maxHeight) maxHeight = L.getHeight();
        }
        if (maxHeight <= 0) throw new IllegalArgumentException("layers must contain at least one layer with finite height");
        
        double max_M = Util.MAX_EXPONENT*2 * loadRadius / maxHeight;
        // round down to an integer, slightly below max_M
        return Math.floor(max_M - 0.01);
    }
    
    /**
     * The exponent is measured from the layer's mid-height, so both exp(+) and exp(-) terms stay
     * within the MAX_EXPONENT bound inside the layer.
     */
    public static double expo(double m, double z, double topZ, double height, double loadRadius) {
        double exponent = m*(z - topZ - 0.5*height)/loadRadius;
        // anything less than about -745 shows in the result as exact zero, so we don't need to protect against
        // this here
        return Math.exp(exponent);
    }

}
