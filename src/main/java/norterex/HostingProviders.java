/*
 * Reads and records a server's fingerprint by server name.
 */
package norterex;

public interface HostingProviders {
    String getFingerprint(String server);

    void setFingerprint(String server, String fingerprint);
}
