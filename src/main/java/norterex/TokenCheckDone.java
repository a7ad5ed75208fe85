/*
 * Runs after the token check succeeds and decides whether a certificate check follows. With no
 * certificate password field, or an empty one, the validation continuation runs at once; otherwise
 * the configuration's certificate runner runs with CertificateCheckStep.
 */
package norterex;

class TokenCheckDone extends Callback {
    final TokenCheckStep parent;

    TokenCheckDone(TokenCheckStep parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        if (parent.parent.owner.certificatePasswordField == null) {
            parent.parent.continuation.run();
            return;
        }

        // If the panel was disposed while the token check ran, the chain stops here, and the
        // continuation is never run.
        if (parent.parent.owner.certificatePasswordField.getWidget().isDisposed()) {
            return; // Disposed in between, can't continue
        }

        if (parent.parent.owner.certificatePasswordField.isEmpty()) {
            parent.parent.continuation.run();
            return;
        }

        RequestRunner runner = parent.parent.configuration.getCertificateRunner();
        runner.run(parent.parent.context, new CertificateCheckStep(this, runner));
    }
}
