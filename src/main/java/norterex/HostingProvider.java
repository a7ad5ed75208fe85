/*
 * A hosting service with an id, a licence requirement and a factory for its stored configurations.
 */
package norterex;

public interface HostingProvider {
    String getId();

    boolean isProfessionalOnly();

    ProviderConfiguration createConfiguration(ConfigNode node, UserSettings settings);
}
