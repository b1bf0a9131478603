/*
 * Chainable holder for the key and results that ResultPayload's constructor reads; the list is
 * kept by reference until then.
 */
package jp.co.mirevel;

import java.util.List;

final class ResultPayloadBuilder
{
    String key;
    List   results;

    final ResultPayloadBuilder setKey(String key)
    {
        this.key = key;
        return this;
    }

    final ResultPayloadBuilder setResults(List results)
    {
        this.results = results;
        return this;
    }
}
