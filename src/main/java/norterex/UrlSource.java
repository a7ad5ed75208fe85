package norterex;

/**
 * Supplies a HostUrl, for example the one a task copies.
 */
public interface UrlSource {
    HostUrl getUrl();
}
