/*
 * Carries one fetched LectureModel in a final field to whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;

public class GetLectureEvent {
    public final LectureModel lectureModel;

    public GetLectureEvent(LectureModel lectureModel) {
        this.lectureModel = lectureModel;
    }
}
