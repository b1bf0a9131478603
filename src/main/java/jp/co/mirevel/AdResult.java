/*
 * Holds a raw list of items and a count in package-visible fields.
 */
package jp.co.mirevel;

import java.util.List;

final class AdResult
{
    List items;
    int  count;

    private AdResult()
    {
    }

}
