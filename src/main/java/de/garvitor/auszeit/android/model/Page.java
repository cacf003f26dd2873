/*
 * Jackson fills template and data from the feed; ORMLite stores the content as a separate row and,
 * through foreignAutoRefresh, loads it again when the page is read. The article back reference is
 * not in the JSON and must be set with setArticle before storing.
 */
package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One page of an article: the template name chooses the layout, data holds its content.
 */
@DatabaseTable
public class Page implements Serializable {
    @DatabaseField(generatedId=true) private int dbId;

    @JsonProperty
    @DatabaseField private String template;
    @JsonProperty
    @DatabaseField(foreign = true, foreignAutoRefresh = true) private PageContent data;
    @JsonIgnore
    @DatabaseField(foreign = true) private Article article;

    public String getTemplate() { return template; }

    public PageContent getData() { return data; }

    public void setArticle(Article article) { this.article = article; }
}
