// Stand-in for the Parse SDK: ConfigCallback, told the end of a config fetch.
package com.parse;

public interface ConfigCallback {
    void done(ParseConfig config, ParseException e);
}
