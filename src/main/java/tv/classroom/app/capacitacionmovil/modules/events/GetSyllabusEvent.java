/*
 * Carries the fetched list of syllabus entries. The final field fixes the list reference, not its
 * contents.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;

public class GetSyllabusEvent {
    public final List<SyllabusModel> syllabusList;

    public GetSyllabusEvent(List<SyllabusModel> syllabusList) {
        this.syllabusList = syllabusList;
    }
}
