// Replacement for Konfetti's particle size: a diameter in dp (the mass is not used).
package nl.dionsegijn.konfetti.models;

public class Size {
    public final int sizeInDp;

    public Size(int sizeInDp, float mass) {
        this.sizeInDp = sizeInDp;
    }
}
