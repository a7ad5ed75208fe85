/*
 * First callback of the token path: when the configuration's request runner reports success, it
 * passes the token field's value as the password and starts the runner, with TokenCheckDone
 * handling the result.
 */
package norterex;

class TokenCheckStep extends Callback {
    final ConfigurationValidationTask parent;
    final RequestRunner validator;

    TokenCheckStep(ConfigurationValidationTask parent, RequestRunner validator) {
        this.parent = parent;
        this.validator = validator;
    }

    @Override
    public void onSuccess() {
        validator.setPassword(parent.owner.tokenField.getValue());
        validator.start(parent.context, new TokenCheckDone(this));
    }
}
