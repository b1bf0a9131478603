/*
 * Single-method test used by the filtering and lookup helpers in CollectionUtils.
 */
package jp.co.mirevel;

interface Predicate
{
	boolean test(Object obj);
}
