/*
 * Integer codes for the three node roles: master, slave and user.
 */
package bririRia.nodeModule;

/**
 * Node module constants
 * 
 */
public interface Constants {
    public static final int MASTER = 0;
    public static final int SLAVE = 1;
    public static final int USER = 2;
}
