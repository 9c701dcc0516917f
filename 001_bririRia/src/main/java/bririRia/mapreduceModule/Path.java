package bririRia.mapreduceModule;

/**
 * A file system path; other paths are joined to it by string concatenation.
 */
public class Path {

    private final String path;

    public Path(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
