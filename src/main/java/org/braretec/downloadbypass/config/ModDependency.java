/*
 * Plain holder that Gson fills by field name from one object of the config array; fields absent
 * from the JSON stay null, or false for required.
 */
package org.braretec.downloadbypass.config;

/** One external mod listed in downloadbypass.json; Gson fills the fields. */
public class ModDependency {
    private String name;
    private String version;
    private String reason;
    private String slug;
    private Integer fileId;
    /**
     * Boxed so that an absent size is null; Downloadbypass then has no fallback length for
     * progress.
     */
    private Long sizeBytes;
    private boolean required;
    private String url;
    /**
     * Null means the downloaded jar is not hash-checked.
     */
    private String sha256;

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getReason() {
        return reason;
    }

    public String getSlug() {
        return slug;
    }

    public Integer getFileId() {
        return fileId;
    }

    public Long getSizeBytes() {
        return sizeBytes;
    }

    public boolean isRequired() {
        return required;
    }

    public String getUrl() {
        return url;
    }

    public String getSha256() {
        return sha256;
    }
}
