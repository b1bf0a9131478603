/*
 * Static helpers driven by Predicate. They filter a list into a new one, find the first keyed
 * array element whose key equals a value, and test a collection for null or empty.
 */
package jp.co.mirevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class CollectionUtils
{
    /**
     * Returns a new list in the original order without modifying the input; an empty input gives
     * an empty list.
     */
    static final List filter(List list, Predicate predicate)
    {
        ArrayList arraylist = new ArrayList();

        int size = list.size();
        for(int i = 0; i < size; i++)
        {
            Object obj = list.get(i);
            if(predicate.test(obj))
                arraylist.add(obj);
        }

        return arraylist;
    }

    /**
     * Returns the first match or null. A null array entry or an element with a null key throws,
     * because EqualsPredicate calls getKey().equals(obj).
     */
    static final Keyed findByKey(Keyed akeyed[], Object obj)
    {
        Predicate predicate = new EqualsPredicate(obj);

        int len = akeyed.length;
        Keyed found = null;
        for(int i = 0; i < len; i++)
        {
            Keyed keyed = akeyed[i];
            if(predicate.test(keyed))
            {
                found = keyed;
                break;
            }
        }

        return found;
    }

    /**
     * The default is returned only when nothing matches.
     */
    static final Keyed findByKeyOrDefault(Keyed akeyed[], Object obj, Keyed keyed)
    {
        Keyed found = findByKey(akeyed, obj);
        if(found != null)
            keyed = found;
        return keyed;
    }

    static final boolean isEmpty(Collection collection)
    {
        return collection == null || collection.size() == 0;
    }
}
