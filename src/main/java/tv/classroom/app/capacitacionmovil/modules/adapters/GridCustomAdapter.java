/*
 * Subclasses CustomAdapter without adding or overriding any member, so it behaves exactly like its
 * parent.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

public class GridCustomAdapter extends CustomAdapter {
}
