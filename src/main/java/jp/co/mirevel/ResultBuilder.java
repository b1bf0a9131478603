/*
 * Collects result fields through static setters. Each setter takes the builder, assigns one field
 * and returns the same builder, so calls can be nested. The fields are package-visible and are
 * read directly.
 */
package jp.co.mirevel;

import java.util.List;

final class ResultBuilder
{
	List items;
    int kind;
    int flags;
    long timestamp;
    int level;

    private ResultBuilder() {}

    /**
     * The byte argument is ignored; this constructor only delegates to the private one so that
     * package code can create an instance.
     */
    ResultBuilder(byte marker)
    {
        this();
    }

    static ResultBuilder setKind(ResultBuilder builder, int kind)
    {
        builder.kind = kind;
        return builder;
    }

    static ResultBuilder setTimestamp(ResultBuilder builder, long timestamp)
    {
        builder.timestamp = timestamp;
        return builder;
    }

    static ResultBuilder setItems(ResultBuilder builder, List items)
    {
        builder.items = items;
        return builder;
    }

    static ResultBuilder setFlags(ResultBuilder builder, int flags)
    {
        builder.flags = flags;
        return builder;
    }

    static ResultBuilder setLevel(ResultBuilder builder, int level)
    {
        builder.level = level;
        return builder;
    }
}
