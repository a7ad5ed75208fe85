/*
 * Base for provider stores. The constructor opens the given file through the StorageFactory and
 * keeps the resulting ConfigurationStore.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

public abstract class ProviderStore {
    protected final ConfigurationStore store;

    protected ProviderStore(Path file, StorageFactory storageFactory, String legacyName, Set listeners) {
        store = storageFactory.open(file);
    }
}
