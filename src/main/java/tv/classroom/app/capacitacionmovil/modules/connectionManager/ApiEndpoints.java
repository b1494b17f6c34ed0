/*
 * Declares the platform's REST calls as a Retrofit interface that is turned into HTTP requests
 * against the base URL built in ApiClient. Each method returns an unexecuted Call that the caller
 * must execute or enqueue. The paths have no leading slash, so they resolve beneath the base URL's
 * path. Path parameters fill the {…} placeholders, Query parameters are appended in declaration
 * order, and Body objects are serialized to JSON by the Gson converter. Several methods share a
 * path and differ only in verb, query set or body, so the method chosen decides what the server
 * does.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailBody;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Requirements;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SenceSession;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SendFirebaseTokenResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SigninData;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TermsResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Test;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestAnswers;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestAnswersResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestItem;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewDetailResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormDetails;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormSyllabus;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.SendScormProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.SendScormProgressResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SenceResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.TextResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;

public interface ApiEndpoints {

    /**
     * The per-call User-Agent header replaces OkHttp's default one; SigninData goes out as the
     * JSON body.
     */
    @POST("authentication")
    Call<UserModel> signin(
            @Body SigninData data,
            @Header("User-Agent") String userAgent
    );

    @GET("users/{userId}")
    Call<UserModel> getUser(@Path("userId") int userId);

    /**
     * Uses PUT on the same user resource that getUser reads.
     */
    @PUT("users/{userId}")
    Call<ChangeEmailResponse> changeEmail(
            @Path("userId") int userId,
            @Body ChangeEmailBody body
    );

    /**
     * Sends only the userId filter to degrees.
     */
    @GET("degrees")
    Call<List<DegreeModel>> getDegrees(
            @Query("userId") int userId
    );

    /**
     * Same degrees path but with more filters, and it still returns a list; for example (3, 7, 12)
     * requests degrees?instId=3&userId=7&degreeId=12.
     */
    @GET("degrees")
    Call<List<DegreeModel>> getDegreeDetails(
            @Query("instId") int instId,
            @Query("userId") int userId,
            @Query("degreeId") int degreeId
    ) ;

    @GET("campaigns")
    Call<List<CampaignModel>> getCampaigns(
            @Query("userId") int userId
    ) ;

    /**
     * Both this and getOnlineCourses hit courses; only the query set differs.
     */
    @GET("courses")
    Call<List<CourseModel>> getCourses(
            @Query("userId") int userId,
            @Query("instId") int instId
    );


    /**
     * autoEnroll is sent as a number; for example (3, 1, 7) becomes
     * courses?instId=3&autoEnroll=1&userId=7.
     */
    @GET("courses")
    Call<List<CourseModel>> getOnlineCourses(
            @Query("instId") int instId,
            @Query("autoEnroll") int autoEnroll,
            @Query("userId") int userId
    );

    /**
     * Single course: the id goes into the path and the user stays a query.
     */
    @GET("courses/{courseId}")
    Call<CourseModel> getCourseDetails(
            @Path("courseId") int courseId,
            @Query("userId") int userId
    );

    @GET("presentialCourses")
    Call<List<CourseModel>> getPresentialCourses(
            @Query("instId") int instId,
            @Query("userId") int userId
    );

    /**
     * Detail variant of presentialCourses, with the course id in the path and institution and user
     * as queries.
     */
    @GET("presentialCourses/{courseId}")
    Call<CourseModel> getPresentialCourse(
            @Path("courseId") int courseId,
            @Query("instId") int instId,
            @Query("userId") int userId
    );

    /**
     * POST with only query parameters and no body; the raw ResponseBody must be closed by whoever
     * reads it.
     */
    @POST("presentialCourses")
    Call<ResponseBody> registerPresentialCourse(
            @Query("courseId") int courseId,
            @Query("userId") int userId
    );

    /**
     * Enrolment mirrors registerPresentialCourse but targets the online courses resource.
     */
    @POST("courses")
    Call<ResponseBody> registerOnlineCourse(
            @Query("courseId") int courseId,
            @Query("userId") int userId
    );


    /**
     * Typed as Object, so Gson yields generic maps, lists and Double numbers that the caller must
     * cast.
     */
    @GET("conditionTerms")
    Call<Object> getTermsAndConditions(
            @Query("instId") int instId,
            @Query("userId") int userId,
            @Query("courseId") int courseId
    );

    /**
     * Term acceptance is sent entirely as query parameters; status is a plain int.
     */
    @POST("conditionTerms")
    Call<TermsResponse> setTermsAndConditions(
            @Query("instId") int instId,
            @Query("userId") int userId,
            @Query("courseId") int courseId,
            @Query("termId") int termId,
            @Query("status") int status
    );


    /**
     * Returned unparsed as a ResponseBody, which the caller must read and close.
     */
    @GET("sence")
    Call<ResponseBody> getSenceInfo(
            @Query("courseId") int courseId,
            @Query("userId") int userId
    );

    @POST("sence")
    Call<SenceResponse> registerSence(
            @Body SenceSession session,
            @Query("userId") int userId
    );

    /**
     * The Path name courseId, not the Java parameter name, fills the placeholder.
     */
    @GET("courses/{courseId}/syllabus")
    Call<List<SyllabusModel>> getSyllabus(
            @Path("courseId") int courseID,
            @Query("userId") int userId
    );

    @GET("lectures/{lectureId}")
    Call<LectureModel> getLecture(
            @Path("lectureId") int lectureId,
            @Query("userId") int userId
    );

    /**
     * Reads playback progress; the two PUT methods below share this path.
     */
    @GET("lectures/{lectureId}/progresses")
    Call<VideoPlaybackProgress> getVideoProgress(
            @Path("lectureId") int lectureId,
            @Query("userId") int userId
    );

    /**
     * The String body goes through the Gson converter, so it is sent as a quoted JSON string
     * rather than raw text.
     */
    @PUT("lectures/{lectureId}/progresses")
    Call<VideoPlaybackProgress> initAndGetVideoProgress(
            @Path("lectureId") int lectureId,
            @Query("userId") int userId,
            @Query("resource") String resource,
            @Query("action") String action,
            @Body String init
    );

    /**
     * Sends the full progress object back to the same path used by initAndGetVideoProgress, with
     * no resource or action queries.
     */
    @PUT("lectures/{lectureId}/progresses")
    Call<ResponseBody>  updateVideoProgress(@Path("lectureId") int lectureId,
                                            @Query("userId") int userId,
                                            @Body VideoPlaybackProgress body);




    @GET("texts")
    Call<TextResponse> getTextPdf(
            @Query("textId") int textId,
            @Query("userId") int userId
    );

    //TEST
    @GET("tests/{testId}")
    Call<Test> getTest(
            @Path("testId") int testId,
            @Query("userId") int userId
    );

    /**
     * Items of one test; the test itself comes from the GET on tests/{testId}.
     */
    @GET("tests/{testId}/items")
    Call<List<TestItem>> getTestItems(
            @Path("testId") int testId,
            @Query("userId") int userId
    );

    /**
     * JSON answers; sendAnswerFile posts to the same path as multipart.
     */
    @POST("tests/{testId}/answers")
    Call<TestAnswersResponse> sendAnswer(
            @Path("testId") int testId,
            @Query("userId") int userId,
            @Body TestAnswers answers
    );


    /**
     * The Part annotation carries no name because a MultipartBody.Part already holds its own form
     * field name.
     */
    @Multipart
    @POST("tests/{testId}/answers")
    Call<TestAnswersResponse> sendAnswerFile(
            @Path("testId") int testId,
            @Query("userId") int userId,
            @Part MultipartBody.Part file);

    /**
     * DELETE on the test resource, used as a reset; the body is parsed as a Boolean.
     */
    @DELETE("tests/{testId}")
    Call<Boolean> resetTest(
            @Path("testId") int testId,
            @Query("userId") int userId
    );

    @GET("test/{testId}/reviewDetails")
    Call<TestReviewDetailResponse> getReviewDetails(
            @Path("testId") int testId,
            @Query("userId") int userId
    );

    @GET("tests/{testId}/reviews")
    Call<TestReviewResponse> getTestReview(
            @Path("testId") int testId,
            @Query("userId") int userId
    );

    /**
     * The push token travels as a query parameter, not in a body.
     */
    @POST("tokenApp")
    Call<SendFirebaseTokenResponse> sendFirebaseToken(
            @Query("token") String token,
            @Query("userId") int userId
    );


    //SCORM
    @GET("scorms")
    Call<ScormDetails> getScormDetails (
            @Query("userId") int userId,
            @Query("scormId") int scormId
    );


    /**
     * A PUT with only an action query and no body, yet it returns progress data.
     */
    @PUT("scorms/{scormId}/progresses")
    Call<ScormProgress> getScormProgress (
            @Path("scormId") int scormId,
            @Query("userId") int userId,
            @Query("action") String action
    );

    /**
     * Same path as getScormProgress, but it carries a SendScormProgress body.
     */
    @PUT("scorms/{scormId}/progresses")
    Call<SendScormProgressResponse> sendScormProgress (
            @Path("scormId") int scormId,
            @Query("userId") int userId,
            @Body SendScormProgress body
    );

    /**
     * Query-based syllabus lookup by course; getRequirements uses the path form with the user id
     * instead.
     */
    @GET("syllabus")
    Call<ScormSyllabus> getScormSyllabusInfo (
            @Query("userId") int userId,
            @Query("courseId") int courseId
    );

    @GET("welcomePopUp")
    Call<Object> getWelcomePopup (
            @Query("instId") int instId,
            @Query("userId") int userId
    );

    /**
     * Here the user id sits in the path, while context, nodeId and lang are queries.
     */
    @GET("syllabus/{userId}")
    Call<Requirements> getRequirements(
            @Path("userId") int userId,
            @Query("context") String context,
            @Query("nodeId") int nodeId,
            @Query("lang") String lang
    );


}
