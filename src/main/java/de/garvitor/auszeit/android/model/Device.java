/*
 * Jackson serializes all six annotated fields into the registration body that APIController sends,
 * and ORMLite stores the same fields as columns. Only id and pushId can be read back.
 */
package de.garvitor.auszeit.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The device as it is registered with the server for push messages.
 */
@DatabaseTable
public class Device {
    /**
     * Primary key of the table and the last segment of the PUT path when a device is edited.
     */
    @JsonProperty @DatabaseField(id = true) private String id;
    /**
     * On a successful send this value is recorded as the registration the server holds.
     */
    @JsonProperty @DatabaseField private String pushId;
    @JsonProperty @DatabaseField private String appVersion;
    @JsonProperty @DatabaseField private String appName;
    @JsonProperty @DatabaseField private String osName;
    @JsonProperty @DatabaseField private String osVersion;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getPushId() { return pushId; }

    public void setPushId(String pushId) { this.pushId = pushId; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setOsName(String osName) { this.osName = osName; }

    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
}
