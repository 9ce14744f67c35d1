// Stand-in for the RenderScript support library's Element (android.support.v8.renderscript.Element; not
// served): the cell type of an Allocation; here always one 32-bit ARGB pixel.
package android.support.v8.renderscript;

public class Element {

    Element() {
    }
}
