/*
 * Holds three text fields and a lazily loaded collection of MapEntry rows. ORMLite persists the
 * object, and Jackson reads or writes the annotated fields. getMaps and setMaps copy between the
 * collection and plain lists, while getMapsCollection exposes the stored collection itself.
 */
package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class Map {
    @DatabaseField(generatedId=true) private int dbId;

    @JsonProperty @DatabaseField private String t1;
    @JsonProperty @DatabaseField private String t2;
    @JsonProperty @DatabaseField private String t3;
    /**
     * With eager=false, ORMLite fills this with a lazy collection that queries the database when
     * iterated; on an object built by hand it stays null until setMaps runs.
     */
    @JsonProperty @ForeignCollectionField (eager = false) private Collection<MapEntry> map;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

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

    /**
     * The loop has no null guard, so this throws NullPointerException when map was never loaded or
     * set.
     */
    public ArrayList<MapEntry> getMaps() {
        ArrayList<MapEntry> _maps = new ArrayList<MapEntry>();
        for (MapEntry mapEntry : map) {
            _maps.add(mapEntry);
        }
        return _maps;
    }

    public void setMaps(ArrayList<MapEntry> _maps) {
        Collection<MapEntry> collection = new ArrayList<MapEntry>();
        for (MapEntry mapEntry : _maps) {
            collection.add(mapEntry);
        }
        this.map = collection;
    }

    public Collection<MapEntry> getMapsCollection() { return map; }
}
