/*
 * Maps install status to integer codes, NOT_INSTALLED 0 and INSTALLED 1, returned as both the
 * Keyed key and the value.
 */
package jp.co.mirevel;

enum InstallState implements Keyed
{
    NOT_INSTALLED(0), INSTALLED(1);

    private final Integer value;

    private InstallState(Integer value)
    {
        this.value = value;
    }

    @Override
    public final Object getKey()
    {
        return value;
    }

    public final Integer getValue()
    {
        return value;
    }
}
