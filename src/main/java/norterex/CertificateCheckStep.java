/*
 * Runs the certificate check that follows a successful token check: when the certificate runner
 * reports success, this step passes it the certificate password from the editor and starts it,
 * with CertificateCheckDone handling the result.
 */
package norterex;

class CertificateCheckStep extends Callback {
    final TokenCheckDone parent;
    final RequestRunner validator;

    CertificateCheckStep(TokenCheckDone parent, RequestRunner validator) {
        this.parent = parent;
        this.validator = validator;
    }

    @Override
    public void onSuccess() {
        // parent.parent.parent is the ConfigurationValidationTask (TokenCheckDone, then
        // TokenCheckStep, then the task), and its owner is the editor. The field is non-null here
        // because TokenCheckDone creates this step only after checking it.
        validator.setPassword(parent.parent.parent.owner.certificatePasswordField.getValue());
        validator.start(parent.parent.parent.context, new CertificateCheckDone(this));
    }
}
