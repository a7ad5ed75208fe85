/*
 * Starts the asynchronous credential check for a GitHub configuration and chooses which chain of
 * callbacks it enters. A non-empty token goes through TokenCheckStep and TokenCheckDone, which may
 * go on to the certificate check. Without a token, only the certificate password is checked,
 * through ValidationStep and ValidationStepDone. The callbacks reach owner, configuration, context
 * and the continuation through their parent field.
 */
package norterex;

class ConfigurationValidationTask implements Runnable {
    final GitHubConfigurationEditor owner;
    final GitHubConfiguration configuration;
    final CallbackContext context;
    final Runnable continuation;

    ConfigurationValidationTask(GitHubConfigurationEditor owner, Runnable continuation, GitHubConfiguration configuration, CallbackContext callbackContext) {
        this.owner = owner;
        this.continuation = continuation;
        this.configuration = configuration;
        this.context = callbackContext;
    }

    @Override
    public void run() {
        if (!owner.tokenField.isEmpty()) {
            RequestRunner runner = configuration.getRequestRunner();
            runner.run(context, new TokenCheckStep(this, runner));
        } else {
            // With neither a token nor a certificate password there is nothing to verify, so the
            // continuation runs at once. The field is null when the enterprise section was never
            // built.
            if (owner.certificatePasswordField == null || owner.certificatePasswordField.isEmpty()) {
                continuation.run();
                return;
            }

            RequestRunner runner = configuration.getCertificateRunner();
            runner.run(context, new ValidationStep(this, runner));
        }
    }
}
