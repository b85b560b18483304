/*
 * Holds one layer's validated input values and parses them from a whitespace-separated input line.
 * A height of 0 marks the layer as infinite.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.exceptions.InvalidArgumentsException;

import java.util.StringTokenizer;

public class LayerDefinition {
    public final String name;
    public final double E, nu, height, spring;
    public final LayerBoundaryType lower;
    public final boolean isInfinite;
    
    public LayerDefinition(String name, double E, double nu, double height, LayerBoundaryType lower, double spring) throws InvalidArgumentsException {
        this.name = name;
        this.E = E;
        this.nu = nu;
        this.height = height;
        this.lower = lower;
        this.spring = spring;
        // Fields are set before the checks, but any failed check throws, so no invalid instance is
        // returned.
        this.isInfinite = this.height == 0;

        // Each check is negated, so NaN fails it too. nu must lie strictly between -1 and 1, and
        // spring is checked only for a slip boundary.
        if (!(nu > -1d && nu < 1d)) {
            throw new InvalidArgumentsException("Layer " + name + ": nu = " + nu + " is not admissible (allowable range is: -1.0 <= nu <= 1)");
        }
        if (!(E > 0d)) {
            throw new InvalidArgumentsException("Layer " + name + ": E = " + E + " is not admissible (E must be greater than 0)");
        }
        if (!(height >= 0d)) {
            throw new InvalidArgumentsException("Layer " + name + ": h = " + height + " is not admissible (h must be >= 0)");
        }
        if (this.lower == LayerBoundaryType.slip && !(this.spring >= 0d)) {
            throw new InvalidArgumentsException("Layer " + name + ": spring = " + spring + " (spring stiffness must be >= 0)");
        }
    }
    
    /**
     * Expects the tokens name, E, nu, h, flag and spring. Tokens beyond the sixth are ignored, and
     * a missing or unparsable token becomes an InvalidArgumentsException quoting the line.
     * Example: 'base 3000 0.35 0 0 0' gives an infinite stick layer.
     */
    static LayerDefinition createLayerFromInputLine(String line) throws InvalidArgumentsException {
        String name;
        double E, nu, h, spring;
        int lowerBoundaryFlag;
        LayerBoundaryType lower;
        try {
            StringTokenizer tok = new StringTokenizer(line);
            name = tok.nextToken();
            E = Double.parseDouble(tok.nextToken());
            nu = Double.parseDouble(tok.nextToken());
            h = Double.parseDouble(tok.nextToken());
            lowerBoundaryFlag = Integer.parseInt(tok.nextToken());
            spring = Double.parseDouble(tok.nextToken());
        } catch (Exception ex) {
            throw new InvalidArgumentsException("Layer: Wrong input format.\nLine: '" + line + "'\n(" + ex.getLocalizedMessage() + ")");
        }    

        
        if (lowerBoundaryFlag == 0) {
            lower = LayerBoundaryType.stick;
        } else if (lowerBoundaryFlag == 1) {
            lower = LayerBoundaryType.slip;
        } else {
            throw new InvalidArgumentsException("Layer Boundary Type has to be either 0 (stick) or 1 (slip).\nLine: '" + line + "'");
        }
        
        
        try {
            return new LayerDefinition(name, E, nu, h, lower, spring);
        } catch (InvalidArgumentsException ex) {
            throw new InvalidArgumentsException(ex.getLocalizedMessage() + "\nLine: '" + line + "'");
        }
    }
}
