/*
 * Serializable model holding a package-private list of questions, each with a string id, title and
 * answer status.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;
import java.util.List;

public class LectureRelModel extends BaseModel implements Serializable{

    public class Question {
        String id;
        String title;
        String userItemAnswerStatus;
    }

    List<Question> items;
}
