/*
 * Immutable phone verification details: the verification id and code, the phone number, the
 * temporary proof and the autoCreate flag, all stored as given without checks.
 */
package unnamed;

/** A phone verification. */
public final class PhoneCredential {
    public final String verificationId;
    public final String code;
    public final String phoneNumber;
    public final String temporaryProof;
    public final boolean autoCreate;

    public PhoneCredential(String verificationId, String code, String phoneNumber, String temporaryProof, boolean autoCreate) {
        this.verificationId = verificationId;
        this.code = code;
        this.phoneNumber = phoneNumber;
        this.temporaryProof = temporaryProof;
        this.autoCreate = autoCreate;
    }
}
