/*
 * Checks the hosting-provider registry against files in a temporary directory: the instance-id
 * file, licence gating of providers, one-time migration of old flat YAML keys, fingerprints, and
 * saving configurations. Each test gets its registry from registry(), which registers GitHub under
 * a non-professional licence and then creates a registry over the same directory. Because of this,
 * a registry made later reads what an earlier one wrote to hosting-providers.yml.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {
    /**
     * JUnit injects a new empty directory for each test, so YAML written by one test never reaches
     * another.
     */
    @TempDir
    Path dir;

    HostingProviderRegistry registry() {
        HostingProviderRegistry.registerProviders(new LicenseInfo(false), new GitHubProvider());
        return HostingProviderRegistry.create(dir, ConfigurationStore::new, new UserSettings(dir), new HashSet());
    }

    @Test
    void instanceIdIsWrittenOnceThenReused() throws Exception {
        Path file = dir.resolve("instance-id");
        HostingProviderRegistry.initInstanceId(file);
        String id = Files.readString(file);
        assertEquals(36, id.length());
        // A second call must leave the file unchanged, so an existing id is kept rather than
        // regenerated.
        HostingProviderRegistry.initInstanceId(file);
        assertEquals(id, Files.readString(file));
    }

    @Test
    void professionalOnlyProvidersNeedAProfessionalLicence() {
        HostingProvider proOnly = new GitHubProvider() {
            public boolean isProfessionalOnly() {
                return true;
            }
        };
        HostingProviderRegistry.registerProviders(new LicenseInfo(false), proOnly);
        assertFalse(HostingProviderRegistry.getAvailableProviders().contains(proOnly));
        // No provider is passed here, yet the earlier pro-only provider becomes available, so only
        // the licence changes between calls.
        HostingProviderRegistry.registerProviders(new LicenseInfo(true));
        assertTrue(HostingProviderRegistry.getAvailableProviders().contains(proOnly));
        assertEquals("github", HostingProviderRegistry.findProvider("github").getId());
        // An unknown id throws instead of returning null.
        assertThrows(NoSuchProviderException.class, () -> HostingProviderRegistry.findProvider("nope"));
    }

    @Test
    void oldFlatKeysBecomeTheTwoListsOnce() throws Exception {
        // In the old layout, server "b" is listed without a value, and "ids-github" names id 2
        // with no "github-2" entry.
        Files.writeString(dir.resolve("hosting-providers.yml"), "fingerprintMapping: [a, b]\nfingerprintMapping.a: AA\n"
                + "ids-github: [1, 2]\ngithub-1: {ssh: true, hostUrl: 'https://ghe.example.com'}\n");
        // The second registry reads the file the first one migrated, which shows the migration
        // runs once without duplicating entries.
        registry();
        HostingProviderRegistry registry = registry();
        assertEquals("AA", registry.getFingerprint("a"));
        assertNull(registry.getFingerprint("b"));
        List all = registry.getAllConfigurations();
        // Id 2 has no data, so it yields no configuration.
        assertEquals(1, all.size());
        assertEquals("https://ghe.example.com", ((GitHubConfiguration) all.get(0)).getHostUrl().toString());
        String yaml = Files.readString(dir.resolve("hosting-providers.yml"));
        assertFalse(yaml.contains("ids-github") || yaml.contains("fingerprintMapping"), yaml);
    }

    @Test
    void fingerprintsAreOnePerServerAndKept() {
        // Each call makes a new registry, so the second value replaces the first for server "s"
        // and is still there for a third instance.
        registry().setFingerprint("s", "1");
        registry().setFingerprint("s", "2");
        assertEquals("2", registry().getFingerprint("s"));
        assertNull(registry().getFingerprint("other"));
    }

    @Test
    void configurationsAreSavedAndFiltered() throws Exception {
        Files.writeString(dir.resolve("hosting-providers.yml"), "providers: [{providerId: other}, {providerId: github, ssh: true}]\n");
        HostingProviderRegistry registry = registry();
        assertEquals(1, registry.getConfigurationsFor("github").size());
        // Filtering goes by providerId: the "other" entry never shows up under any provider asked
        // for here.
        assertTrue(registry.getConfigurationsFor("other").isEmpty());
        GitHubConfiguration added = new GitHubConfiguration(registry.getSettings());
        registry.saveConfiguration(added);
        // saveConfiguration writes at once, since a new registry already counts both entries.
        assertEquals(2, registry().getAllConfigurations().size());
        registry.saveAll();
        assertTrue(Files.readString(dir.resolve("hosting-providers.yml")).contains("oauth: false"));
        added.setSsh(true);
        // Saving a list replaces all stored configurations, including the "other" entry, so one
        // remains.
        registry.saveConfigurations(List.of(added));
        List all = registry().getAllConfigurations();
        assertEquals(1, all.size());
        assertTrue(((GitHubConfiguration) all.get(0)).isSsh());
    }
}
