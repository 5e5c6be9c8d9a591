/*
 * Second-factor proof that carries one phone credential.
 */
package unnamed;

/** A second factor proved by a phone code. */
public final class PhoneFactorAssertion extends FactorAssertion {
    public final PhoneCredential credential;

    public PhoneFactorAssertion(PhoneCredential credential) {
        this.credential = credential;
    }
}
