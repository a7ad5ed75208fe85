/*
 * Runs after the certificate runner the editor kept in pendingValidator finishes. It copies that
 * runner's result into the certificate runner of the configuration being validated, then continues
 * with the queued validation.
 */
package norterex;

class PostValidationCallback extends Callback {
    final GitHubConfigurationEditor owner;
    final GitHubConfiguration configuration;
    final Runnable continuation;

    PostValidationCallback(GitHubConfigurationEditor owner, GitHubConfiguration configuration, Runnable continuation) {
        this.owner = owner;
        this.configuration = configuration;
        this.continuation = continuation;
    }

    @Override
    public void onSuccess() {
        // pendingValidator is read when this callback fires, so it must still be set at that
        // point.
        configuration.getCertificateRunner().setPassword(owner.pendingValidator.getResult());
        continuation.run();
    }
}
