package app.model;

/**
 * Mutable list entry for one file; selected and checked are separate flags with nothing here
 * keeping them in step.
 */
public class FileItem {
    public String name;
    public String path;
    public long size;
    public long timestamp;

    public String label;
    public String thumbnailUrl;

    public boolean selected;

    public boolean checked;
}
