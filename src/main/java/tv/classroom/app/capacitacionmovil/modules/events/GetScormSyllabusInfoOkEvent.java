/*
 * Carries the fetched ScormSyllabus information in a final field, set once by the constructor.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormSyllabus;

public class GetScormSyllabusInfoOkEvent {
    public final ScormSyllabus scormSyllabus;

    public GetScormSyllabusInfoOkEvent(ScormSyllabus scormSyllabus) {
        this.scormSyllabus = scormSyllabus;
    }
}
