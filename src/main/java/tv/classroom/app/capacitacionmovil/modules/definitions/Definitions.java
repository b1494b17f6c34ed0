/*
 * Shared constants: request and bundle keys, path segments and a flag name, plus two enums that
 * pair each constant with an integer code read through getValue. Both enums hold the code in a
 * mutable field. A range check guards that field in the constructor and in setValue.
 */
package tv.classroom.app.capacitacionmovil.modules.definitions;

public class Definitions {
    //Common Definitions class
    public static String KEY = "key";

    public static String EMAIL_KEY = "email";
    public static String PASSWORD_KEY = "password";
    public static String COMPANY_KEY = "company";
    public static String COURSE_ID_KEY = "idCourse";
    public static String LECTURE_ID_KEY = "idLecture";
    public static String DEGREE_ID_KEY = "idDegree";
    public static String COURSES_PATH = "courses";
    public static String SYLLABUS_PATH = "syllabus";
    public static String DEGREES_PATH = "degrees";
    public static String LECTURES_PATH = "lectures";
    public static String SHOULD_UPDATE_DATA = "SHOULD_UPDATE_DATA";

    public static String SECRET_KEY = "YOUR_SECRET_KEY";

    public enum typeVideoProvider {
        noVideoProvider(0),
        youtubeVideoProvider(1),
        ctvVideoProvider(6);

        private int _value = 0;

        typeVideoProvider(int Value) {
            // Codes outside 0 to 6 fall back to 1. For example, ctvVideoProvider passes 6 through
            // unchanged, while setValue(9) would store 1.
            if (Value >= 0 && Value <= 6) {
                this._value = Value;
            } else {
                this._value = 1;
            }
        }

        /**
         * Each enum constant is a single shared instance, so a setValue call changes the code that
         * every holder of that constant reads afterwards.
         */
        public void setValue(int Value) {
            if (Value >= 0 && Value <= 6) {
                this._value = Value;
            } else {
                this._value = 1;
            }
        }

        public int getValue() {
            return this._value;
        }
    }

    public enum typeRequestData {
        noRequest(0),
        registerRequest(2),
        recoverPasswordRequest(3),
        degreesRequest(4),
        coursesRequest(5),
        syllabusRequest(6),
        testRequest(7),
        testItemsRequest(8),
        lectureRequest(9),
        requestSyncroData(10),
        updateSyncroData(11),
        sendAnswerRequest(12),
        answerReviewRequest (13),
        answerReviewDetailRequest  (14);

        private int _value = 0;

        typeRequestData(int Value) {
            // Same rule with an upper bound of 14. Every declared code (0, then 2 through 14) fits
            // the range and is kept as given.
            if (Value >= 0 && Value <= 14) {
                this._value = Value;
            } else {
                this._value = 1;
            }
        }

        public void setValue(int Value) {
            if (Value >= 0 && Value <= 14) {
                this._value = Value;
            } else {
                this._value = 1;
            }
        }

        public int getValue() {
            return this._value;
        }
    }
}
