/*
 * Opens the ConfigurationStore kept in a given file.
 */
package norterex;

import java.nio.file.Path;

public interface StorageFactory {
    ConfigurationStore open(Path file);
}
