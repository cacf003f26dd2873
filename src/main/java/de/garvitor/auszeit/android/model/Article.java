/*
 * Maps an article to an ORMLite table and to JSON through Jackson. Each article links to one
 * Edition and to a lazily loaded set of Page rows. getPages and setPages copy between the ORMLite
 * foreign collection and plain lists, so callers get a detached snapshot, while getPagesCollection
 * hands out the stored collection itself.
 */
package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class Article implements Serializable {
    /**
     * Database key that ORMLite assigns on insert; it is separate from the JSON id.
     */
    @DatabaseField(generatedId=true) private int dbId;

    @JsonProperty
    @DatabaseField private String id;
    @JsonProperty
    @DatabaseField private String date;
    @JsonProperty
    @DatabaseField private String title;
    @JsonProperty
    @ForeignCollectionField (eager = false) private Collection<Page> pages;
    @DatabaseField(foreign = true, foreignAutoRefresh = true) private Edition edition;

    public int getDbId() { return dbId; }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getId() { return id; }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getTitle() { return title; }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a new list on each call. Any exception while iterating is printed and the pages
     * gathered so far are returned; a null collection, for example, yields an empty list.
     */
    public ArrayList<Page> getPages() {
        ArrayList<Page> _pages = new ArrayList<Page>();
        try {
            for (Page page : pages) {
                _pages.add(page);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return _pages;
    }

    public void setPages(ArrayList<Page> _pages) {
        Collection<Page> collection = new ArrayList<Page>();
        for (Page page : _pages) {
            collection.add(page);
        }
        this.pages = collection;
    }

    public Collection<Page> getPagesCollection() {
        return pages;
    }

    public Edition getEdition() { return edition; }

    public void setEdition(Edition edition) { this.edition = edition; }
}
