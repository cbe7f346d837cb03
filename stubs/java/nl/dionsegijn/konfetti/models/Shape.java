// Replacement for Konfetti's particle shapes: circles only.
package nl.dionsegijn.konfetti.models;

public enum Shape {
    CIRCLE
}
