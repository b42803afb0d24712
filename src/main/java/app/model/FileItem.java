package app.model;

/**
 * Mutable list entry for one file or folder.
 */
public class FileItem {
    public String name;
    public String path;
    /** The size as display text; sizeBytes holds the number. */
    public String size;
    public long sizeBytes;
    public long lastModified;
    /** The lower-case extension with its dot, or "1" for a folder. */
    public String extension;

    public String label;
    public String thumbnailUrl;

    public boolean selected;

    public boolean isFolder;

    public boolean dimmed;
}
