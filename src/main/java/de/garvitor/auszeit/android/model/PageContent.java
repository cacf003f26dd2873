/*
 * Jackson maps the feed's fields by name and ORMLite stores each as a column of one row per page.
 * Fields a template does not use stay null. The body text is stored as a long string, so it is not
 * limited to the size of a default string column. The back reference to the owning page is not in
 * the JSON; it is set with setPage before the content is stored, so the row links to its page.
 */
package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The texts and image addresses of one page; each template uses only some of the fields.
 */
@DatabaseTable
public class PageContent implements Serializable {
    /**
     * Generated by the database on insert; not part of the feed.
     */
    @DatabaseField(generatedId=true) private int dbId;

    @JsonProperty @DatabaseField private String header;
    @JsonProperty @DatabaseField private String title;
    @JsonProperty @DatabaseField private String authorName;
    @JsonProperty @DatabaseField private String image;
    @JsonProperty @DatabaseField private String imageCredit;
    /**
     * LONG_STRING stores the body in a text column instead of the shorter default string column.
     */
    @JsonProperty @DatabaseField(dataType = DataType.LONG_STRING) private String text;
    @JsonProperty @DatabaseField private String quote;
    @JsonProperty @DatabaseField private String tweetAuthorName;
    @JsonProperty @DatabaseField private String tweetAuthorNick;
    @JsonProperty @DatabaseField private String tweetContent;
    @JsonProperty @DatabaseField private String tweetAuthorImage;
    @JsonProperty @DatabaseField private String tweetUrl;
    /**
     * Left out of the JSON, so only setPage fills it.
     */
    @JsonIgnore
    @DatabaseField(foreign = true) private Page page;

    public String getHeader() { return header; }

    public String getTitle() { return title; }

    public String getAuthorName() { return authorName; }

    public String getImage() { return image; }

    public String getImageCredit() { return imageCredit; }

    public String getText() { return text; }

    public String getQuote() { return quote; }

    public String getTweetAuthorName() { return tweetAuthorName; }

    public String getTweetAuthorNick() { return tweetAuthorNick; }

    public String getTweetContent() { return tweetContent; }

    public String getTweetAuthorImage() { return tweetAuthorImage; }

    public String getTweetUrl() { return tweetUrl; }

    public void setPage(Page page) { this.page = page; }
}
