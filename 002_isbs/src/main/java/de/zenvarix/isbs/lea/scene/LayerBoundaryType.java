/*
 * Lower-boundary kinds of a layer; input flag 0 means stick, 1 slip.
 */
package de.zenvarix.isbs.lea.scene;

public enum LayerBoundaryType {
    stick, slip;
}
