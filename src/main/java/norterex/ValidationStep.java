/*
 * Certificate-only path: when the certificate runner reports success, this step supplies the
 * certificate password and starts the runner, with ValidationStepDone handling the result.
 */
package norterex;

class ValidationStep extends Callback {
    final ConfigurationValidationTask parent;
    final RequestRunner validator;

    ValidationStep(ConfigurationValidationTask parent, RequestRunner validator) {
        this.parent = parent;
        this.validator = validator;
    }

    @Override
    public void onSuccess() {
        // The field is non-empty here, because ConfigurationValidationTask enters this path only
        // after checking it.
        validator.setPassword(parent.owner.certificatePasswordField.getValue());
        validator.start(parent.context, new ValidationStepDone(this));
    }
}
