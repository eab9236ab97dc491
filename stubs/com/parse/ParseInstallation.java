// Stand-in for the Parse SDK: ParseInstallation, this app install's object ("_Installation"
// class) with a random installation id made once per process.
package com.parse;

import java.util.UUID;

public class ParseInstallation extends ParseObject {
    private static ParseInstallation current;

    ParseInstallation() {
        super("_Installation");
    }

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (current == null) {
            current = new ParseInstallation();
            // Unlike the SDK's, this id is not kept across launches.
            current.put("installationId", UUID.randomUUID().toString());
        }
        return current;
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
