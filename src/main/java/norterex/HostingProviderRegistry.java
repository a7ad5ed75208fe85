/*
 * Keeps the registered hosting providers, the stored provider configurations and the server
 * fingerprints. Providers and the license live in static fields filled by registerProviders, which
 * must run before getAvailableProviders and before any instance is built, since the constructor
 * and createConfiguration iterate over the providers. Each instance wraps a settings store holding
 * two lists: "providers", with one node per configuration tagged with providerId, and
 * "fingerprint", with server and fingerprint pairs. The constructor moves entries stored under
 * other keys into these lists, and configurations are rebuilt from their nodes by the matching
 * provider's createConfiguration.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviderRegistry extends ProviderStore implements HostingProviders {
    private static final Logger log = Loggers.getLogger("norterex.hostingprovider");
    private static final List providers = new ArrayList();
    private static LicenseInfo license;
    /**
     * Stays "0" until initInstanceId sets it, and a read failure leaves the previous value in
     * place.
     */
    private static String instanceId = "0";
    private final UserSettings settings;
    private final ConfigurationList providersStore;
    private final ConfigurationList fingerprintStore;

    /**
     * When the file is a regular file, its full text becomes the id. Otherwise a random UUID is
     * generated and written as UTF-8; a failed write is only logged, so the id then exists in
     * memory for this run only.
     */
    public static void initInstanceId(Path file) {
        if (Files.isRegularFile(file)) {
            try {
                instanceId = Files.readString(file);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        } else {
            instanceId = UUID.randomUUID().toString();
            try (OutputStream out = Files.newOutputStream(file)) {
                out.write(instanceId.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * The license is replaced by the latest call, while the given providers are added to the
     * shared static list.
     */
    public static void registerProviders(LicenseInfo license, @NotNull HostingProvider... providers) {
        HostingProviderRegistry.license = license;
        CollectionUtils.addAll(HostingProviderRegistry.providers, Arrays.asList(providers));
    }

    public static HostingProviderRegistry create(@NotNull Path folder, StorageFactory storageFactory,
                                                 @NotNull UserSettings settings, @NotNull Set listeners) {
        return new HostingProviderRegistry(folder.resolve("hosting-providers.yml"), storageFactory, settings, listeners);
    }

    /**
     * Needs registerProviders to have set the license first. Professional-only providers are left
     * out unless the license is professional, and each call returns a new list.
     */
    public static List getAvailableProviders() {
        List providers = new ArrayList();
        boolean isPro = license.isProfessional();

        for (HostingProvider each : (List<HostingProvider>) HostingProviderRegistry.providers) {
            if (isPro || !each.isProfessionalOnly()) {
                providers.add(each);
            }
        }

        return providers;
    }

    @NotNull
    public static HostingProvider findProvider(@NotNull String providerId) {
        for (HostingProvider each : (List<HostingProvider>) providers) {
            if (each.getId().equals(providerId)) {
                return each;
            }
        }

        throw new NoSuchProviderException();
    }

    private HostingProviderRegistry(Path file, StorageFactory storageFactory, UserSettings settings, Set listeners) {
        super(file, storageFactory, "hostingProviders.xml", listeners);
        this.settings = settings;
        providersStore = store.getList("providers");
        fingerprintStore = store.getList("fingerprint");
        // The moves run inside one store update. Each source key is removed as it is read, so on a
        // later construction the keys are absent and nothing is moved again.
        store.update(() -> {
            ConfigValue fingerprintMapping = store.getValue("fingerprintMapping");
            // fingerprintMapping holds a list of server ids, and each fingerprintMapping.<id>
            // holds that server's fingerprint. Every id that has a fingerprint becomes a node with
            // server set to the id and fingerprint set to the value.
            if (fingerprintMapping != null) {
                store.remove("fingerprintMapping");

                for (String id : (List<String>) ConfigValues.asStrings(fingerprintMapping)) {
                    String path = "fingerprintMapping." + id;
                    String fingerprint = store.getString(path, null);
                    store.remove(path);

                    if (fingerprint != null) {
                        ConfigNode node = fingerprintStore.addNew();
                        node.put("server", id);
                        node.put("fingerprint", fingerprint);
                    }
                }
            }

            // For each registered provider, ids-<providerId> lists ids, and each <providerId>-<id>
            // node is copied into the providers list with providerId added. For example, provider
            // github with ids [a] moves node github-a. Keys of providers that are not registered
            // are left untouched.
            for (HostingProvider each : (List<HostingProvider>) providers) {
                String providerId = each.getId();
                String idsPathPrefix = "ids-" + providerId;

                List ids = ConfigValues.get(idsPathPrefix, new ArrayList(), store);
                store.remove(idsPathPrefix);

                for (String id : (List<String>) ids) {
                    String dataPathPrefix = providerId + "-" + id;
                    ConfigNode node = store.getNode(dataPathPrefix);
                    store.remove(dataPathPrefix);

                    if (node != null) {
                        ConfigNode providerNode = providersStore.addNew();
                        providerNode.put("providerId", providerId);
                        providerNode.putAll(node.asMap());
                    }
                }
            }

            return null;
        });
    }

    @Override
    @Nullable
    public String getFingerprint(@NotNull String server) {
        // Returns the fingerprint of the first node for the server, or null when no node exists.
        return (String) fingerprintStore.query(() -> {
            ConfigNode node = fingerprintStore.findFirst("server", server);
            return node != null ? node.get("fingerprint", null) : null;
        });
    }

    @Override
    public void setFingerprint(@NotNull String server, @NotNull String fingerprint) {
        // findOrCreate keeps one node per server, so a second call replaces the fingerprint
        // instead of adding a node.
        fingerprintStore.update(() -> {
            ConfigNode node = fingerprintStore.findOrCreate("server", server);
            node.put("fingerprint", fingerprint);
            return null;
        });
    }

    public UserSettings getSettings() {
        return settings;
    }

    @NotNull
    public List getAllConfigurations() {
        // A null provider id tells getConfigurationsFor to apply no filter.
        return getConfigurationsFor(null);
    }

    @NotNull
    public List getConfigurationsFor(@Nullable String providerId) {
        // Nodes of other providers map to null, and createConfiguration also yields null when no
        // registered provider matches the stored id.
        return providersStore.mapEntries(node -> {
            String storedProviderId = node.get("providerId", null);
            if (providerId != null && !providerId.equals(storedProviderId)) {
                return null;
            }

            return createConfiguration(node, storedProviderId);
        });
    }

    /**
     * Each configuration writes into a node from the factory, and replaceAll then leaves the list
     * holding exactly these nodes in the collection's order, so configurations missing from the
     * collection are dropped.
     */
    public void saveConfigurations(@NotNull Collection configurations) {
        providersStore.update(() -> {
            List nodes = new ArrayList();

            for (ProviderConfiguration each : (Collection<ProviderConfiguration>) configurations) {
                ConfigNode node = each.store(() -> providersStore.addNew());
                node.put("providerId", each.getProviderId());
                nodes.add(node);
            }

            providersStore.replaceAll(nodes);
            return null;
        });
    }

    /**
     * Unlike saveConfigurations, this stores a single configuration and leaves the other nodes in
     * place.
     */
    public void saveConfiguration(ProviderConfiguration configuration) {
        ConfigNode node = configuration.store(() -> providersStore.addNew());
        node.put("providerId", configuration.getProviderId());
    }

    public void saveAll() {
        // Each configuration is freshly rebuilt from its node and then asked to save itself.
        for (ProviderConfiguration each : (List<ProviderConfiguration>) getAllConfigurations()) {
            each.save();
        }
    }

    @Nullable
    private ProviderConfiguration createConfiguration(ConfigNode node, @Nullable String providerId) {
        for (HostingProvider each : (List<HostingProvider>) providers) {
            if (each.getId().equals(providerId)) {
                return each.createConfiguration(node, settings);
            }
        }

        return null;
    }
}
