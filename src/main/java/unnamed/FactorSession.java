package unnamed;

/** A second-factor session, passed on as it is. */
public final class FactorSession {
}
