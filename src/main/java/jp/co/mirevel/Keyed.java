/*
 * Exposes a key so that elements can be matched by EqualsPredicate and the CollectionUtils
 * lookups.
 */
package jp.co.mirevel;

interface Keyed
{
	Object getKey();
}
