/*
 * Plain holder pairing a role's string id with its display name; the no-argument constructor
 * leaves both null until the setters fill them.
 */
package com.brivevio.modeles;

public class Role {
    private String id;
    private String name;

    public Role(String id, String name){
        this.id = id;
        this.name = name;
    }

    public Role(){}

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
}
