// Stand-in for the Parse SDK: LogInCallback, told the end of a log-in.
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
