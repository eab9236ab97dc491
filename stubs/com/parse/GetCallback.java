// Stand-in for the Parse SDK: GetCallback, told the result of a get or getFirst.
package com.parse;

public interface GetCallback<T extends ParseObject> {
    void done(T object, ParseException e);
}
