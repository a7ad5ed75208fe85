/*
 * Key-value settings kept in settings.properties inside the given folder. The file is loaded once,
 * if it exists, and rewritten in full on every put.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

// settings.properties in the settings folder; it holds the secrets that passed.
public final class UserSettings {
    private final Path file;
    private final Properties properties = new Properties();

    public UserSettings(Path folder) {
        file = folder.resolve("settings.properties");
        // A missing file leaves the settings empty. A read error is rethrown unchecked from the
        // constructor.
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Synchronized with put, because RequestRunner writes from its own thread while the UI reads.
     */
    public synchronized String get(String key) {
        return properties.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        properties.setProperty(key, value);
        // Saving on every put makes a value visible at once to a new UserSettings over the same
        // folder, which the tests rely on.
        try (Writer out = Files.newBufferedWriter(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
