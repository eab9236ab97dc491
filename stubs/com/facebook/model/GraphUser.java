// Stand-in for the Facebook SDK: GraphUser, a Facebook user as the Graph API gives it (id, names
// and other properties such as "gender"). A run or test makes the users it signs in with.
package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A class here, while in the Facebook SDK GraphUser is an interface.
 */
public class GraphUser {
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public GraphUser(String id, String firstName, String lastName) {
        properties.put("id", id);
        properties.put("first_name", firstName);
        properties.put("last_name", lastName);
        properties.put("name", firstName + " " + lastName);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    public String getFirstName() {
        return (String) properties.get("first_name");
    }

    public String getLastName() {
        return (String) properties.get("last_name");
    }

    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public void setProperty(String propertyName, Object value) {
        properties.put(propertyName, value);
    }
}
