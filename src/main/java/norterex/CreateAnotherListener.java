/*
 * Consumer of a yes or no answer that runs its runnable only on yes; no does nothing.
 */
package norterex;

import java.util.function.Consumer;

class CreateAnotherListener implements Consumer<Boolean> {
    final GitHubConfigurationEditor owner;
    final Runnable runnable;

    CreateAnotherListener(GitHubConfigurationEditor owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public void accept(Boolean create) {
        // The Boolean is unboxed here, so a null answer throws a NullPointerException.
        if (create) {
            runnable.run();
        }
    }
}
