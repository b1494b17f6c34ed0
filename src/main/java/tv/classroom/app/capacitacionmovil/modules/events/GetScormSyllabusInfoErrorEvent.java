/*
 * Carries no data; its type alone marks a failed SCORM syllabus fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetScormSyllabusInfoErrorEvent {
}
