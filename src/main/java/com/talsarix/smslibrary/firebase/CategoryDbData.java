package com.talsarix.smslibrary.firebase;

/**
 * A category as read from the remote tree (messages/categories/...), mapped by field name.
 */
public class CategoryDbData {
    public int catid;
    public String name;
    public String description;
}
