// Stand-in for the Parse SDK: DeleteCallback, told the end of a delete.
package com.parse;

public interface DeleteCallback {
    void done(ParseException e);
}
