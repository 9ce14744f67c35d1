package mobi.welrenex.android.Over.Data;

/**
 * Has no fields or methods, so it carries no state.
 */
public class EmptyDataClass {
}
