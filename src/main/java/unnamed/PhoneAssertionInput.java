/*
 * Immutable pair of the verification id and the code the user entered, neither checked here.
 */
package unnamed;

/** The caller's phone verification id and code. */
public final class PhoneAssertionInput {
    public final String verificationId;
    public final String code;

    public PhoneAssertionInput(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
