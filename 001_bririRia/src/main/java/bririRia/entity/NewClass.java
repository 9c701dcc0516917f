/*
 * Declares an empty public class with no fields or methods.
 */
package bririRia.entity;

public class NewClass {}
