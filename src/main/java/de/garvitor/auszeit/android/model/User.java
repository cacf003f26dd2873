/*
 * ORMLite row with a generated key; getUserData returns a new User when none is stored, and
 * resetPassword tells it apart by comparing the username with "".
 */
package de.garvitor.auszeit.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The stored account; an empty user has empty strings, never nulls.
 */
@DatabaseTable
public class User {
    @DatabaseField(generatedId=true) private int dbId;
    @DatabaseField private String username = "";
    @DatabaseField private String password = "";

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }
}
