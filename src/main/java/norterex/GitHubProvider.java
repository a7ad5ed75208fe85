/*
 * Registers GitHub as a hosting provider that needs no professional licence, building its
 * configurations from stored nodes.
 */
package norterex;

public class GitHubProvider implements HostingProvider {
    @Override
    public String getId() {
        return "github";
    }

    @Override
    public boolean isProfessionalOnly() {
        return false;
    }

    @Override
    public ProviderConfiguration createConfiguration(ConfigNode node, UserSettings settings) {
        return new GitHubConfiguration(settings, node);
    }
}
