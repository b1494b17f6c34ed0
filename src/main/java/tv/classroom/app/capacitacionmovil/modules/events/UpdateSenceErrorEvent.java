/*
 * Empty marker class with no fields; receivers can tell it apart only by its type.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class UpdateSenceErrorEvent {

}
