/*
 * Declares an empty public class with no fields or methods.
 */
package com.zt.proverty;

public class project {
}
