package norterex;

/**
 * Accepts a HostUrl as the repository URL.
 */
public interface UrlTarget {
    void setRepositoryUrl(HostUrl url);
}
