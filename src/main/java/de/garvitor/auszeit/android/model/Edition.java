/*
 * Stores an edition as an ORMLite row that owns its articles through a lazily loaded foreign
 * collection, matched by the foreign edition field in Article. getArticles and setArticles copy
 * between that collection and plain lists, while getArticlesCollection returns the stored one.
 */
package de.garvitor.auszeit.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class Edition implements Serializable {
    @DatabaseField(generatedId=true) private int dbId;
    @ForeignCollectionField (eager = false) private Collection<Article> articles;
    @DatabaseField private String t1;
    @DatabaseField private String t2;
    @DatabaseField private String t3;

    public int getDbId() { return dbId; }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    /**
     * Builds a fresh list on each call. Without a try block, a null articles field throws
     * NullPointerException here, unlike Article.getPages.
     */
    public ArrayList<Article> getArticles() {
        ArrayList<Article> _articles = new ArrayList<Article>();
        for (Article article : articles) {
            _articles.add(article);
        }
        return _articles;
    }

    /**
     * Replaces the ORMLite collection with a plain copy, so later changes to the passed list do
     * not reach this edition.
     */
    public void setArticles(ArrayList<Article> _articles) {
        Collection<Article> collection = new ArrayList<Article>();
        for (Article article : _articles) {
            collection.add(article);
        }
        this.articles = collection;
    }

    public Collection<Article> getArticlesCollection() { return articles; }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getT3() {
        return t3;
    }

    public void setT3(String t3) {
        this.t3 = t3;
    }
}
