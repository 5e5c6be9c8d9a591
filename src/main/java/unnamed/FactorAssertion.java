package unnamed;

/** Proof of a second factor. */
public abstract class FactorAssertion {
}
