/*
 * Stand-in: the support library's activity base class under its shrunk name, which no registry
 * serves. Here it is the plain framework Activity, with no members of its own.
 */
package android.support.v7.a;

public class d extends android.app.Activity {
}
