/*
 * Moves a provider's settings between a setup form and its configuration, checks them, and
 * validates before loading with completion callbacks.
 */
package norterex;

public interface HostingProviderSetup {
    void validateThenLoad(ProviderConfiguration configuration, CallbackContext callbackContext, Runnable whenFinished);

    void loadConfigurationFrom(ProviderConfiguration configuration);

    void saveConfigurationTo(ProviderConfiguration configuration);

    void validateConfigurationOf(ProviderConfiguration configuration) throws ConfigurationException;
}
