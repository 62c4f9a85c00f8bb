/*
 * Lock data for a theme; OneSuitsTheme.copy duplicates only its four non-final fields.
 */
package cn.garmevio.suits;

public class LockObject {
    public final int lockType = 1;
    public final int lockValue = 2;

    public int lockState = 0;
    public String lockKey = "";
    public String lockText = "";
    public String lockImage = "";
}
