package unnamed;

/**
 * A library that the About screen lists.
 */
public final class LibraryInfo {

    public final String name;
    public final String version;
    public final String url;

    public LibraryInfo(String name, String version, String url) {
        this.name = name;
        this.version = version;
        this.url = url;
    }
}
