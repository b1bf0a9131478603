/*
 * Keeps only candidates that report ready; any argument that is not an AdCandidate throws
 * ClassCastException.
 */
package jp.co.mirevel;

final class ReadyFilter
    implements Predicate
{
    @Override
    public final boolean test(Object obj) {
        return ((AdCandidate)obj).isReady();
    }
}
