// Stand-in for the Parse SDK: SignUpCallback, told the end of a sign-up.
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
