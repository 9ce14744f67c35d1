/*
 * Declares an empty class with no fields or methods.
 */
package mobi.welrenex.android.Over.Service;

class UnusedPlaceholder {
}
