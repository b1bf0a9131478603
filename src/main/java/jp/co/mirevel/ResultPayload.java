/*
 * Immutable key and list of result items built from a ResultPayloadBuilder; toJson writes the key
 * plus a results array holding each item's own JSON.
 */
package jp.co.mirevel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ResultPayload
{
    private final String key;
    private final List   results;

    ResultPayload(ResultPayloadBuilder builder)
    {
        this.key = builder.key;
        // A null list becomes empty, so toJson then writes an empty results array.
        if (builder.results == null)
        {
            this.results = Collections.unmodifiableList(Collections.emptyList());
        }
        else
        {
            // The builder's list is copied, so later changes to it do not reach this payload.
            this.results = Collections.unmodifiableList(new CopyOnWriteArrayList(builder.results));
        }
    }

    final JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("key", key);

        JSONArray arr = new JSONArray();
        for (ResultItem r : (List<ResultItem>) results)
        {
            arr.put(r.toJson());
        }
        json.put("results", arr);

        return json;
    }
}
