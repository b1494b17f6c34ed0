/*
 * Declares an empty class with no fields or methods and no superclass besides Object.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

public class BaseAdapter {
}
