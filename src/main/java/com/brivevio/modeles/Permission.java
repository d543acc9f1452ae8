/*
 * Holds a permission as a string id with a display name, built by hand or from a query row through
 * getPermissionsfromRS.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Permission {
	private String id;
	private String name;

	/**
	 * Reads columns 1 and 2 by position, so the query must select the id first and then the name.
	 */
	public static Permission getPermissionsfromRS(ResultSet rs) throws SQLException {
			Permission permission=new Permission();
			permission.id=rs.getString(1);
			permission.name=rs.getString(2);
			return permission;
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

	public Permission(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	public Permission() {
		super();
	}
	

	
	
}
