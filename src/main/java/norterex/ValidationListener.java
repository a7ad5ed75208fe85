/*
 * Called with the GitHubConfiguration that a validation accepted.
 */
package norterex;

public interface ValidationListener {
    void success(GitHubConfiguration configuration);
}
