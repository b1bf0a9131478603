/*
 * Matches a Keyed object whose key equals the stored value, using the element's key as the
 * receiver of equals.
 */
package jp.co.mirevel;

final class EqualsPredicate
    implements Predicate
{
    @Override
    public final boolean test(Object obj)
    {
        return ((Keyed)obj).getKey().equals(key);
    }

    EqualsPredicate(Object obj)
    {
        key = obj;
    }

    private final Object key;
}
