/*
 * Ends the certificate-only path by running the continuation held by the
 * ConfigurationValidationTask two parents up.
 */
package norterex;

class ValidationStepDone extends Callback {
    final ValidationStep parent;

    ValidationStepDone(ValidationStep parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        parent.parent.continuation.run();
    }
}
