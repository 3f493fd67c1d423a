package com.umeng.socialize.media;

/** Stand-in for the Umeng share SDK's web-page media (a service not rebuilt here): the shared link and its card. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return url + " title=" + title + " description=" + description + " thumb=" + thumb;
    }
}
