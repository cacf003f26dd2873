package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of the edition map: an article id and the time stamp of its last change.
 */
@DatabaseTable
public class MapEntry {
    /**
     * Local row key, separate from the article id in id.
     */
    @DatabaseField(generatedId=true) private int dbId;

    @JsonProperty @DatabaseField private String id;
    @JsonProperty @DatabaseField private String ts;
    /**
     * The link to the owning map is stored in the database only and kept out of JSON.
     */
    @JsonIgnore
    @DatabaseField(foreign = true) private Map map;

    public String getId() { return id; }

    public String getTs() { return ts; }
}
