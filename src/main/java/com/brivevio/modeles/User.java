/*
 * Holds a user account with its name, password, role, the hidden, removed and disabled flags, a
 * removal date and a list of permissions. It can be filled from a full database row, where columns
 * are read by position, or from a partial row, where columns are read by label.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User {

    private String id;
    private String name;
    private String password;
    private String role;
    private boolean hidden;
    private boolean removed;
    private boolean disabled;
    private Date removed_at;
    /**
     * Both constructors start this as an empty list, so it is only null if setPermissions is given
     * null; the getter returns the live list, not a copy.
     */
    private List<Permission> permissions;

    
    /**
     * Reads columns by position, so the query must select exactly this order: id, name, password,
     * role, hidden, removed, disabled, removal date. Reordering the SELECT silently swaps fields.
     * Permissions are left empty.
     */
    public static User getUsersfromRS(ResultSet rs) throws SQLException {
        User user = new User();
        user.id = rs.getString(1);
        user.name = rs.getString(2);
        user.password = rs.getString(3);
        user.role = rs.getString(4);
        user.hidden = rs.getBoolean(5);
        user.removed = rs.getBoolean(6);
        user.disabled = rs.getBoolean(7);
        user.removed_at = rs.getDate(8);
        return user;
    }

    /**
     * Always starts with an empty permission list; permissions must be added afterwards.
     */
    public User(String id, String name, String password, String role, boolean hidden, boolean removed, boolean disabled, Date removed_at) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.role = role;
        this.hidden = hidden;
        this.removed = removed;
        this.disabled = disabled;
        this.removed_at = removed_at;
        this.permissions = new ArrayList<Permission>();
    }

    public User() {
        this.permissions = new ArrayList<Permission>();
    }

    
    public List<Permission> getPermissions() {
        return permissions;
    }

    
    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

    
    public String getId() {
        return id;
    }

    
    public void setId(String id) {
        this.id = id;
    }

    
    public String getName() {
        return name;
    }

    
    public void setName(String name) {
        this.name = name;
    }

    
    public String getPassword() {
        return password;
    }

    
    public void setPassword(String password) {
        this.password = password;
    }

    
    public String getRole() {
        return role;
    }

    
    public void setRole(String role) {
        this.role = role;
    }

    
    public boolean isHidden() {
        return hidden;
    }

    
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    
    public boolean isRemoved() {
        return removed;
    }

    
    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    
    public boolean isDisabled() {
        return disabled;
    }

    
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    
    public Date getRemoved_at() {
        return removed_at;
    }

    
    public void setRemoved_at(Date removed_at) {
        this.removed_at = removed_at;
    }

    
    /**
     * Reads only the ID, NAME and ROLE columns by label. The password and removal date stay null
     * and all flags stay false, so the result is not a full account.
     */
    public static User getUser(ResultSet rs) throws SQLException {
        User user = new User();
        user.id = rs.getString("ID");
        user.name = rs.getString("NAME");
        user.role = rs.getString("ROLE");
        return user;
    }
    
    public String printTotal(){
        throw new UnsupportedOperationException("Not supported yet."); 
    }
}
