/*
 * Holds the program's version string as a single public constant.
 */
package bririRia;

public class Version 
{
    public static final String VERSION_NUMBER = "1.0";
}
