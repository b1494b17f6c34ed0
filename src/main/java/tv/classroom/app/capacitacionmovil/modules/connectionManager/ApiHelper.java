/*
 * Sends the app's REST requests and reports each outcome to the rest of the app through EventBus
 * rather than by return value. Each public static method gets the user id, and often the
 * institution id, from DataManager's current user. It then builds a call on a fresh ApiEndpoints
 * object from ApiClient and usually enqueues it. The callback posts either an Ok event carrying
 * the parsed body or an Error event, so subscribers must be registered before the call is made.
 * Shared state sits outside this class: DataManager holds the current user and the restart-test
 * flag, and ApiKeyHelper holds the hash key that changeEmail replaces. signin passes its result to
 * DataManager.login, and most other methods need a current user to exist.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailBody;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailErrorResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Requirements;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SenceLoginSession;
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
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.WelcomePopupResponse;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.enums.RequirementType;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormDetails;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormSyllabus;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.SendScormProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.SendScormProgressResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CampaignModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureSynchroDataModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SenceResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.TextResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.events.FileUploadAnswerErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.FileUploadAnswerOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCampaignsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCampaignsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCourseDetailsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCourseDetailsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCoursesEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetDegreesEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetLectureErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetLectureEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetRequirementsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetRequirementsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormDetailsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormDetailsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormProgressErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormProgressOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormSyllabusInfoErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormSyllabusInfoOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetSyllabusErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetSyllabusEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTermsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestItemsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestItemsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewDetailErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewDetailOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTextHtmlErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTextHtmlOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetUserErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetUserOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoProgressErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoProgressOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoclassQuestionsOk;
import tv.classroom.app.capacitacionmovil.modules.events.PostTestAnswerErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PostTestAnswerOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PresentialCourseClosed;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.ResetTestErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.ResetTestOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceInfoErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceInfoEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceSessionErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceSessionOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SigninErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SigninOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateEmailErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateEmailOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.WelcomePopupOkEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

/**
 * Holds only static methods, so nothing is instantiated. Outcomes reach callers as EventBus
 * events. The one exception is getTextPdfSynced, which returns its result. The fire-and-forget
 * senders (updateVideoProgress, sendTermsAnswer, sendScormProgress, sendFirebaseToken) post no
 * event and only log.
 */
public class ApiHelper {

    private static final String TAG = "ApiHelper";

    /**
     * Asks the ApiClient's Retrofit instance to create an ApiEndpoints implementation on every
     * call. All requests therefore share whatever base URL, converter and interceptors ApiClient
     * sets up.
     */
    private static ApiEndpoints getEndpoint() {
        return ApiClient.getClient().create(ApiEndpoints.class);
    }

    /**
     * Signs in with the given email, password and key, and sends the WebView user-agent string
     * along with the request. On an HTTP success it passes the returned UserModel to
     * DataManager.login before posting SigninOkEvent, so subscribers see a logged-in state. Both
     * an HTTP error and a network failure post SigninErrorEvent.
     */
    public static void signin(Context context, String email, String password, String key, String company) {
        try {
            JSONObject jsonPOST = new JSONObject();
            jsonPOST.put("email", email);
            jsonPOST.put("company", company);
            SigninData signinData = new SigninData(email, password, key);

            // Android requires a WebView to be built on the UI thread, so signin has to be called
            // from the main thread. The WebView is made only to read the device's default
            // user-agent string.
            WebSettings webSettings = new WebView(context).getSettings();
            final String ua = webSettings.getUserAgentString();

            Log.d("DEBUG", "email: " + email + "\nua: " + ua);
            getEndpoint().signin(signinData, ua).enqueue(new Callback<UserModel>() {
                @Override
                public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                    if (response.isSuccessful()) {
                        // Login has to happen before the event is posted, because screens that
                        // react to SigninOkEvent go on to call methods that read DataManager's
                        // current user.
                        DataManager.currentDataManager().login(response.body());
                        EventBus.getDefault().post(new SigninOkEvent());
                    } else {
                        showErrorMessage(response.errorBody());
                        EventBus.getDefault().post(new SigninErrorEvent());
                    }
                }

                @Override
                public void onFailure(Call<UserModel> call, Throwable t) {
                    t.printStackTrace();
                    EventBus.getDefault().post(new SigninErrorEvent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the raw error body under TAG when one is present. Read errors are dropped.
     * ResponseBody.string() consumes the stream, so a caller cannot read the error body again
     * after passing it here.
     */
    private static void showErrorMessage(ResponseBody errorBody) {
        if (errorBody != null) {
            try {
                Log.e(TAG, errorBody.string());
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Fetches the test items for every "test" entry in the synchronization data, one blocking
     * request after another on a new background thread. It then posts a single
     * GetVideoclassQuestionsOk event that holds all the lists it collected.
     */
    public static void getVideoclassQuestions(final List<LectureSynchroDataModel> syncData) {
        // A plain thread is needed because call.execute() blocks, and Android forbids network
        // access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetVideoclassQuestionsOk event = new GetVideoclassQuestionsOk();
                // With a null list the loop is skipped, and an event with no items is still
                // posted, so subscribers always get exactly one answer.
                if (syncData != null) {
                    int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
                    for (LectureSynchroDataModel model : syncData) {
                        // Only entries whose type is exactly "test" are fetched. Any other type is
                        // skipped, and a null type would throw here.
                        if (!model.getType().equals("test")) {
                            continue;
                        }
                        Call<List<TestItem>> call = getEndpoint().getTestItems(model.getTid(), idUser);
                        try {
                            // A failed request or an IOException for one test only leaves that
                            // test out. The loop goes on with the remaining entries.
                            Response<List<TestItem>> response = call.execute();
                            if (response.isSuccessful()) {
                                // Results are stored by the entry's getTime() value, which lets
                                // the player look up the questions for the moment in the video
                                // where they should appear.
                                event.testItems.put(model.getTime(), response.body());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This post happens on the background thread, so subscribers that touch views must
                // ask EventBus for main-thread delivery.
                EventBus.getDefault().post(event);
            }
        }).start();
    }

    /**
     * Loads the items of one test for the current user and posts them as GetTestItemsEvent. An
     * HTTP error or a network failure posts GetTestItemsErrorEvent.
     */
    public static void getTestItems(int testId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getTestItems(testId, idUser).enqueue(new Callback<List<TestItem>>() {
            @Override
            public void onResponse(Call<List<TestItem>> call, Response<List<TestItem>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetTestItemsEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetTestItemsErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<TestItem>> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getTestItems onFailure: " + message);
                EventBus.getDefault().post(new GetTestItemsErrorEvent());
            }
        });
    }

    /**
     * Requests the review summary of a test through the getTestReview endpoint. It posts
     * GetTestReviewOkEvent with the body, or GetTestReviewErrorEvent on an HTTP error or a network
     * failure.
     */
    public static void getQuestionReview(int testId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getTestReview(testId, idUser).enqueue(new Callback<TestReviewResponse>() {
            @Override
            public void onResponse(Call<TestReviewResponse> call, Response<TestReviewResponse> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetTestReviewOkEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetTestReviewErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TestReviewResponse> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getQuestionReview onFailure: " + message);
                EventBus.getDefault().post(new GetTestReviewErrorEvent());
            }
        });
    }

    /**
     * Submits the user's answers to one test item. The outcome is posted as PostTestAnswerOkEvent,
     * carrying the server's TestAnswersResponse, or as PostTestAnswerErrorEvent.
     */
    public static void sendTestAnswers(final TestAnswers answers) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();

        // The item id for the URL comes from the answers object itself, and the same object is
        // sent as the request body, so getItemId() must already be set when this is called.
        getEndpoint().sendAnswer(answers.getItemId(), idUser, answers).enqueue(new Callback<TestAnswersResponse>() {
            @Override
            public void onResponse(Call<TestAnswersResponse> call, Response<TestAnswersResponse> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new PostTestAnswerOkEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new PostTestAnswerErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TestAnswersResponse> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "sendTestAnswers onFailure: " + message);
                EventBus.getDefault().post(new PostTestAnswerErrorEvent());
            }
        });
    }


    /**
     * The upload uses the form field "userItemData" and always sends the file name
     * "userItemData.pdf", whatever the real file is called. The media type is looked up from the
     * path's extension, and none is sent when the extension is unknown.
     */
    public static void sendTestAnswersFile(int id, int itemId, File file) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        // getFileExtensionFromUrl takes the extension from the absolute path; for example, a path
        // ending in ".pdf" gives "pdf", which the map turns into "application/pdf".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));

        MultipartBody.Part body = MultipartBody.Part
                .createFormData("userItemData",
                        "userItemData.pdf",
                        RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType),
                                file));

        // The request URL is built from itemId and the current user's id only. The outcome is
        // reported solely through FileUploadAnswerOkEvent or FileUploadAnswerErrorEvent, with no
        // response data attached.
        getEndpoint().sendAnswerFile(itemId, idUser, body).enqueue(new Callback<TestAnswersResponse>() {
            @Override
            public void onResponse(Call<TestAnswersResponse> call, Response<TestAnswersResponse> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "sendTestAnswersFile successful");
                    EventBus.getDefault().post(new FileUploadAnswerOkEvent());
                } else {
                    Log.d(TAG, "sendTestAnswersFile not successful");
                    EventBus.getDefault().post(new FileUploadAnswerErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TestAnswersResponse> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "sendTestAnswersFile onFailure: " + message);
                EventBus.getDefault().post(new FileUploadAnswerErrorEvent());
            }
        });
    }



    /**
     * Loads a test's definition and posts GetTestOkEvent with it. GetTestErrorEvent is posted only
     * from onFailure, that is, when the network call itself fails. An HTTP error status is only
     * logged through showErrorMessage.
     */
    public static void getTest(int testId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getTest(testId, idUser).enqueue(new Callback<Test>() {
            @Override
            public void onResponse(Call<Test> call, Response<Test> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetTestOkEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Test> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getTest onFailure: " + message);
                EventBus.getDefault().post(new GetTestErrorEvent());
            }
        });
    }

    /**
     * Loads the detailed review of a test and posts GetTestReviewDetailOkEvent, or
     * GetTestReviewDetailErrorEvent on an HTTP error or a network failure.
     */
    public static void getTestReviewDetail(int testId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getReviewDetails(testId, idUser).enqueue(new Callback<TestReviewDetailResponse>() {
            @Override
            public void onResponse(Call<TestReviewDetailResponse> call, Response<TestReviewDetailResponse> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetTestReviewDetailOkEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetTestReviewDetailErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TestReviewDetailResponse> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getTestReviewDetail() onFailure: " + message);
                EventBus.getDefault().post(new GetTestReviewDetailErrorEvent());
            }
        });
    }

    /**
     * Asks the server for a lecture's saved playback position. The request carries the fixed
     * arguments "lectures", "initPlayback" and an empty string, as the endpoint expects.
     * GetVideoProgressOkEvent is posted on success. GetVideoProgressErrorEvent is posted only on a
     * network failure; an HTTP error status is only logged.
     */
    public static void getVideoProgress(int lectureId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().initAndGetVideoProgress(lectureId, idUser, "lectures", "initPlayback", "")
                .enqueue(new Callback<VideoPlaybackProgress>() {
                    @Override
                    public void onResponse(Call<VideoPlaybackProgress> call, Response<VideoPlaybackProgress> response) {
                        if (response.isSuccessful()) {
                            EventBus.getDefault().post(new GetVideoProgressOkEvent(response.body()));
                        } else {
                            showErrorMessage(response.errorBody());
                            Log.d("DEBUG", "ERROR VIDEO PROGRESS API");
                        }
                    }

                    @Override
                    public void onFailure(Call<VideoPlaybackProgress> call, Throwable t) {
                        t.printStackTrace();
                        EventBus.getDefault().post(new GetVideoProgressErrorEvent());
                        Log.d("DEBUG", "ERROR VIDEO PROGRESS API");
                    }
                });
    }

    /**
     * Saves video progress first to local storage and then to the server. The server call is
     * skipped when no user is signed in, but the local save still happens. No event is posted, so
     * callers never learn whether the upload worked.
     */
    public static void updateVideoProgress(Context context, final int id, VideoPlaybackProgress progress) {
        Log.d("DEBUG", "updating video, lecture id: " + id);
        // The lecture id is written into the progress object before the local save, so AppUtils
        // can store the record under that lecture.
        progress.setLectureId(id);
        // This runs before the user check and before the empty lists are replaced, so the local
        // copy is written even while signed out.
        AppUtils.upsertVideoProgressData(context, progress);
        // Empty concept and test lists are replaced by null before the upload. These calls require
        // getSynchroData() and both lists to be non-null, or they throw.
        if (progress.getSynchroData().getConcepts().size() == 0) {
            progress.getSynchroData().setConcepts(null);
        }
        if (progress.getSynchroData().getTests().size() == 0) {
            progress.getSynchroData().setTests(null);
        }

        // Unlike most methods here, this one checks for a missing user, because progress can be
        // saved after the session has ended.
        UserModel user = DataManager.currentDataManager().getCurrentUser();
        if (user == null) {
            return;
        }
        final int idUser = user.getIdUser();

        getEndpoint().updateVideoProgress(id, idUser, progress)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                        } else {
                            showErrorMessage(response.errorBody());
                            Log.d("DEBUG", "ERROR UPDATE VIDEO PROGRESS API");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("DEBUG", "ERROR UPDATE VIDEO PROGRESS API");
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Loads a single lecture for the current user and posts GetLectureEvent with it, or
     * GetLectureErrorEvent on an HTTP error or a network failure.
     */
    public static void getLecture(int lectureId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getLecture(lectureId, idUser).enqueue(new Callback<LectureModel>() {
            @Override
            public void onResponse(Call<LectureModel> call, Response<LectureModel> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetLectureEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetLectureErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<LectureModel> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getLecture() onFailure: " + message);
                EventBus.getDefault().post(new GetLectureErrorEvent());
            }
        });
    }

    /**
     * Loads the user's degrees. Before posting GetDegreesEvent it updates DataManager's app-wide
     * show-restart-test flag from that list.
     */
    public static void getDegrees() {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getDegrees(idUser).enqueue(new Callback<List<DegreeModel>>() {
            @Override
            public void onResponse(Call<List<DegreeModel>> call, Response<List<DegreeModel>> response) {
                if (response.isSuccessful()) {

                    // Only the first degree decides the flag. For example, [A with reset true, B
                    // with reset false] sets true, and an empty list sets false. A null body would
                    // throw here.
                    if (response.body().size() > 0) {
                        DataManager.currentDataManager().setShowRestartTest(response.body().get(0).resetTestInAllCourses());
                    } else {
                        showErrorMessage(response.errorBody());
                        DataManager.currentDataManager().setShowRestartTest(false);
                    }

                    // The event carries the list exactly as received, so the order and the empty
                    // case are left to the subscriber.
                    EventBus.getDefault().post(new GetDegreesEvent(response.body()));
                } else {
                    EventBus.getDefault().post(new GetDegreesErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<DegreeModel>> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getDegrees() onFailure: " + message);
                EventBus.getDefault().post(new GetDegreesErrorEvent());
            }
        });
    }

    /**
     * Loads the user's courses for the user's institution. It sets the show-restart-test flag the
     * same way getDegrees does, from the first course only, or false for an empty list, and then
     * posts GetCoursesEvent.
     */
    public static void getCourses() {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();

        getEndpoint().getCourses(idUser, institutionId).enqueue(new Callback<List<CourseModel>>() {
            @Override
            public void onResponse(Call<List<CourseModel>> call, Response<List<CourseModel>> response) {
                if (response.isSuccessful()) {

                    if (response.body().size() > 0) {
                        DataManager.currentDataManager().setShowRestartTest(response.body().get(0).resetTestInAllCourses());
                    } else {
                        showErrorMessage(response.errorBody());
                        DataManager.currentDataManager().setShowRestartTest(false);
                    }

                    EventBus.getDefault().post(new GetCoursesEvent(response.body()));
                } else {
                    EventBus.getDefault().post(new GetCoursesErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<CourseModel>> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getCourses() onFailure: " + message);
                EventBus.getDefault().post(new GetCoursesErrorEvent());
            }
        });
    }

    /**
     * Loads a course's syllabus entries for the current user and posts GetSyllabusEvent, or
     * GetSyllabusErrorEvent on an HTTP error or a network failure.
     */
    public static void getSyllabus(int courseId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getSyllabus(courseId, idUser).enqueue(new Callback<List<SyllabusModel>>() {
            @Override
            public void onResponse(Call<List<SyllabusModel>> call, Response<List<SyllabusModel>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetSyllabusEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetSyllabusErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<SyllabusModel>> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getSyllabus() onFailure: " + message);
                EventBus.getDefault().post(new GetSyllabusErrorEvent());
            }
        });
    }

    /**
     * Loads one course's details and posts GetCourseDetailsOkEvent, or GetCourseDetailsErrorEvent
     * on an HTTP error or a network failure.
     */
    public static void getCourseDetails(int id) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getCourseDetails(id, idUser).enqueue(new Callback<CourseModel>() {
            @Override
            public void onResponse(Call<CourseModel> call, Response<CourseModel> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new GetCourseDetailsOkEvent(response.body()));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetCourseDetailsErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<CourseModel> call, Throwable t) {
                String message = t.getMessage();
                Log.d(TAG, "getCourseDetails() onFailure: " + message);
                EventBus.getDefault().post(new GetCourseDetailsErrorEvent());
            }
        });
    }

    /**
     * Asks for the requirements of a given kind of item and id. The type is sent as its toString()
     * value, and the device's language is sent too. The type is echoed back in
     * GetRequirementsEvent, so a subscriber can tell which request the answer belongs to.
     */
    public static void getRequirements(RequirementType type, int id) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        // getLanguage() returns only the language code; for example, a device set to Spanish
        // (Chile) sends "es", not "es_CL".
        String lang = Locale.getDefault().getLanguage();
        getEndpoint().getRequirements(idUser, type.toString(), id, lang).enqueue(new Callback<Requirements>() {
            @Override
            public void onResponse(Call<Requirements> call, Response<Requirements> response) {
                // A 2xx reply still counts as a failure when the body's succeeded() is false. In
                // that case errorBody() is null, so showErrorMessage logs nothing and only the
                // error event is posted.
                if (response.isSuccessful() && response.body().succeeded()) {
                    EventBus.getDefault().post(new GetRequirementsEvent(response.body(), type));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetRequirementsErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<Requirements> call, Throwable t) {
                Log.e(TAG, "getRequirements() onFailure with type: " + type + ", value: " + id);
                t.printStackTrace();
                EventBus.getDefault().post(new GetRequirementsErrorEvent());
            }
        });
    }

    /**
     * Changes the signed-in user's email. The old address is taken from DataManager's current user
     * and the new one from the argument, and both are sent together in ChangeEmailBody.
     */
    public static void changeEmail(String newEmail) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        String oldEmail = DataManager.currentDataManager().getCurrentUser().getEmail();
        ChangeEmailBody body = new ChangeEmailBody(oldEmail, newEmail);

        getEndpoint().changeEmail(idUser, body).enqueue(new Callback<ChangeEmailResponse>() {
            @Override
            public void onResponse(Call<ChangeEmailResponse> call, Response<ChangeEmailResponse> response) {
                // Only status 200 counts as success. Any other 2xx status falls through to the
                // error branch, and since it is not 400, no event is posted at all.
                if (response.isSuccessful() && response.code() == 200) {
                    Log.d("DEBUG", "changeEmail OK!!");
                    // The server answers with a new API hash key, which has to be stored at once,
                    // before anything else reacts to the changed email.
                    ApiKeyHelper.currentManager().setAPIHashKey(response.body().apihashkey);
                    // The boolean in the event is true only when the new email is exactly "#".
                    // Subscribers use it to tell that special request apart from a normal address
                    // change.
                    EventBus.getDefault().post(new UpdateEmailOkEvent(newEmail.equals("#")));
                } else {
                    Log.d("DEBUG", "changeEmail response not successful");
                    // Only a 400 status produces an event from this branch. Other error statuses
                    // are just logged.
                    if (response.code() == 400) {
                        try {
                            // The error body is read here directly instead of through
                            // showErrorMessage, because string() can be read only once and its
                            // JSON is needed for the message.
                            String errorJson = response.errorBody().string();
                            ChangeEmailErrorResponse error = (new Gson()).fromJson(errorJson, ChangeEmailErrorResponse.class);
                            EventBus.getDefault().post(new UpdateEmailErrorEvent(error.msg));
                        } catch (Exception e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(new UpdateEmailErrorEvent());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChangeEmailResponse> call, Throwable t) {
                Log.e("DEBUG", "changeEmail() ERROR");
                t.printStackTrace();
                EventBus.getDefault().post(new UpdateEmailErrorEvent());
            }
        });
    }

    /**
     * Fetches the current user again from the server. The DataManager copy is replaced before
     * GetUserOkEvent is posted, so subscribers read the fresh data.
     */
    public static void getUserCurrentUser() {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getUser(idUser).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                if (response.isSuccessful()) {
                    DataManager.currentDataManager().setCurrentUser(response.body());
                    EventBus.getDefault().post(new GetUserOkEvent());
                    Log.d("DEBUG", "changeEmail OK!!");
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetUserErrorEvent());
                    Log.d("DEBUG", "getUserCurrentUser() response not successful");
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                EventBus.getDefault().post(new GetUserErrorEvent());
                Log.e("DEBUG", "getUserCurrentUser() ERROR");
                t.printStackTrace();
            }
        });
    }

    /**
     * Asks the server to reset a test for the current user. The Boolean result is only logged;
     * ResetTestOkEvent is posted for any 2xx reply, whatever that value is.
     */
    public static void resetTest(int testId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().resetTest(testId, idUser).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "resetTest() Ok, result: " + response.body());
                    EventBus.getDefault().post(new ResetTestOkEvent());
                } else {
                    Log.e("DEBUG", "resetTest() ERROR");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new ResetTestErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.e("DEBUG", "resetTest() ERROR");
                t.printStackTrace();
                EventBus.getDefault().post(new ResetTestErrorEvent());
            }
        });
    }

    /**
     * Sends a SENCE session built from the course id and status. When isCancel is true the request
     * still goes out, but neither the Ok nor the Error event is posted. This lets a cancel be
     * reported to the server without triggering the success or error handling in the UI.
     */
    public static void loginSence(int courseId, int status, final boolean isCancel) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        SenceSession session = new SenceSession(courseId, status);
        getEndpoint().registerSence(session, idUser).enqueue(new Callback<SenceResponse>() {
            @Override
            public void onResponse(Call<SenceResponse> call, Response<SenceResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "loginSence response: " + response.body());
                    if (!isCancel) {
                        EventBus.getDefault().post(new SenceSessionOkEvent(true, response.body()));
                    }
                } else {
                    Log.d("DEBUG", "loginSence response not successful");
                    showErrorMessage(response.errorBody());
                    if (!isCancel) {
                        EventBus.getDefault().post(new SenceSessionErrorEvent());
                    }
                }
            }

            @Override
            public void onFailure(Call<SenceResponse> call, Throwable t) {
                Log.d("DEBUG", "loginSence response onFailure");
                t.printStackTrace();
                if (!isCancel) {
                    EventBus.getDefault().post(new SenceSessionErrorEvent());
                }
            }
        });
    }

    /**
     * Fetches SENCE info as a raw body, because the server may answer either with a session object
     * or with a bare boolean. Each shape is posted through its own SenceInfoEvent constructor.
     */
    public static void getSenceInfo(int idCourse) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getSenceInfo(idCourse, idUser).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Log.d("devuser", "its ok! :)");
                    Gson gson = new Gson();
                    // the body can be read only once, so keep it for the boolean fallback
                    String json = null;
                    try {
                        json = response.body().string();
                        // First the JSON is parsed as a SenceLoginSession. If the JSON is a bare
                        // true or false, Gson cannot map it onto an object and throws, which leads
                        // to the boolean attempt below.
                        SenceLoginSession session = gson.fromJson(json, SenceLoginSession.class);
                        EventBus.getDefault().post(new SenceInfoEvent(session));

                    } catch (Exception e) {
                        try {

                            // The boolean result tells the listener whether to open the QR
                            // scanner. If this second parse also fails, no event is posted at all.
                            Boolean openQRScanner = gson.fromJson(json, Boolean.class);
                            EventBus.getDefault().post(new SenceInfoEvent(openQRScanner));
                        } catch (Exception e1) {
                        }
                    }
                } else {
                    EventBus.getDefault().post(new SenceInfoErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new SenceInfoErrorEvent());
            }
        });
    }

    /**
     * Fetches a text item and pulls a document URL out of its HTML content. The URL is taken from
     * an iframe's src attribute or, failing that, from a data attribute, and is posted as
     * TextResponseOkEvent. Content with neither posts TextResponseErrorEvent.
     */
    public static void getTextPdf(final int textId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getTextPdf(textId, idUser).enqueue(new Callback<TextResponse>() {
            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                if (response.isSuccessful()) {
                    String url = response.body().getContent();
                    String finalUrl;

                    int from, to;
                    Log.d("DEBUG", "TEST response url: " + url);
                    // For example, for the content <iframe src="doc.pdf"> the text src=" starts at
                    // index 8, so from = 8 + 5 = 13. The next quote is at 20, so substring(13, 20)
                    // gives "doc.pdf". Only the first src=" anywhere in the content is used.
                    if (url.contains("<iframe")) {
                        from = url.indexOf("src=\"") + "src=\"".length();
                        to = url.indexOf("\"", from);
                    } else if (url.contains("data=\"")) {
                        from = url.indexOf("data=\"") + "data=\"".length();
                        to = url.indexOf("\"", from);
                    } else {
                        // not supported
                        EventBus.getDefault().post(new TextResponseErrorEvent());
                        return;
                    }
                    // The method assumes the attribute has a closing quote. If indexOf finds none,
                    // `to` is -1 and substring throws inside the callback.
                    finalUrl = url.substring(from, to);
                    EventBus.getDefault().post(new TextResponseOkEvent(finalUrl));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new TextResponseErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new TextResponseErrorEvent());
            }
        });
    }

    /**
     * Uses the same getTextPdf endpoint as getTextPdf, but passes the HTML content on unchanged,
     * so a WebView can render it instead of opening a document.
     */
    public static void getTextHtml(final int textId) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getTextPdf(textId, idUser).enqueue(new Callback<TextResponse>() {
            @Override
            public void onResponse(Call<TextResponse> call, Response<TextResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String htmlContent = response.body().getContent();
                    EventBus.getDefault().post(new GetTextHtmlOkEvent(htmlContent));
                } else {
                    EventBus.getDefault().post(new GetTextHtmlErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<TextResponse> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new GetTextHtmlErrorEvent());
            }
        });
    }

    /**
     * This is a blocking version of getTextPdf. It uses execute(), so it must not run on the
     * Android main thread. It returns null on a null body, on content with neither an iframe nor a
     * data attribute, or on an IOException.
     */
    public static String getTextPdfSynced(final int textId) {
        String finalUrl = null;
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();

        // The URL extraction matches getTextPdf step for step, so any change to the parsing must
        // be made in both places.
        Call<TextResponse> call = getEndpoint().getTextPdf(textId, idUser);
        try {
            // With an HTTP error status Retrofit's body() is null, so that case returns null like
            // the others. The error body is not logged.
            TextResponse response = call.execute().body();
            if (response == null) {
                return null;
            }
            String url = response.getContent();
            int from, to;
            if (url.contains("<iframe")) {
                from = url.indexOf("src=\"") + "src=\"".length();
                to = url.indexOf("\"", from);
            } else if (url.contains("data=\"")) {
                from = url.indexOf("data=\"") + "data=\"".length();
                to = url.indexOf("\"", from);
            } else {
                // not supported
                return null;
            }
            finalUrl = url.substring(from, to);
            Log.d("DEBUG", "TEST response url: " + finalUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return finalUrl;
    }

    /**
     * Loads the user's campaigns and posts them in reverse of the server's order. A 2xx reply with
     * no body posts an empty list rather than an error.
     */
    public static void getCampaigns() {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getCampaigns(idUser).enqueue(new Callback<List<CampaignModel>>() {
            @Override
            public void onResponse(Call<List<CampaignModel>> call, Response<List<CampaignModel>> response) {
                if (response.isSuccessful()) {
                    List<CampaignModel> campaigns;
                    if (response.body() == null) {
                        campaigns = new ArrayList<>();
                    } else {
                        campaigns = response.body();
                    }
                    // The reversal works in place on the list that is then posted; for example, a
                    // server order of [A, B, C] reaches subscribers as [C, B, A].
                    Collections.reverse(campaigns);
                    EventBus.getDefault().post(new GetCampaignsEvent(campaigns));
                } else {
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetCampaignsErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<CampaignModel>> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new GetCampaignsErrorEvent());
            }
        });
    }

    /**
     * Loads the institution's online course catalogue. It posts the same GetCoursesEvent as
     * getCourses, so a subscriber cannot tell from the event which call produced it. Unlike
     * getCourses, this call leaves the show-restart-test flag alone, and a network failure posts
     * no event.
     */
    public static void getOnlineCourses() {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getOnlineCourses(institutionId, 1, idUser).enqueue(new Callback<List<CourseModel>>() {
            @Override
            public void onResponse(Call<List<CourseModel>> call, Response<List<CourseModel>> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getOnlineCourses response: " + response.body());
                    EventBus.getDefault().post(new GetCoursesEvent(response.body()));
                } else {
                    Log.d("DEBUG", "getOnlineCourses response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetCoursesErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<CourseModel>> call, Throwable t) {
                Log.d("DEBUG", "getOnlineCourses response onFailure");
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the institution's in-person courses, drops the closed ones, and posts what is left as
     * GetCoursesEvent. As with getOnlineCourses, a network failure is only logged.
     */
    public static void getPresentialCourses() {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getPresentialCourses(institutionId, idUser).enqueue(new Callback<List<CourseModel>>() {
            @Override
            public void onResponse(Call<List<CourseModel>> call, Response<List<CourseModel>> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getPresentialCourses response: " + response.body());
                    List<CourseModel> courses = new ArrayList<>();
                    List<CourseModel> body = response.body();
                    // The loop needs a non-null body; a 2xx reply without one would throw here.
                    // For example, with three courses of which one is closed, two are posted.
                    for (CourseModel course : body) {
                        if (!course.isClosed()) {
                            courses.add(course);
                        }
                    }
                    EventBus.getDefault().post(new GetCoursesEvent(courses));
                } else {
                    Log.d("DEBUG", "getPresentialCourses response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetCoursesErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<CourseModel>> call, Throwable t) {
                Log.d("DEBUG", "getPresentialCourses response onFailure");
                t.printStackTrace();
            }
        });
    }

    /**
     * Enrolls the current user in an online course in a single request. The outcome is posted as
     * RegisterCourseOkEvent or RegisterCourseErrorEvent.
     */
    public static void registerOnlineCourse(int id) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().registerOnlineCourse(id ,idUser).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "registerOnlineCourse response: " + response.body());
                    EventBus.getDefault().post(new RegisterCourseOkEvent());
                } else {
                    Log.d("DEBUG", "registerOnlineCourse response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new RegisterCourseErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("DEBUG", "registerOnlineCourse response onFailure");
                t.printStackTrace();
                EventBus.getDefault().post(new RegisterCourseErrorEvent());
            }
        });
    }

    /**
     * Enrolls in an in-person course in two steps. It first fetches the course to check whether it
     * has closed in the meantime, and only then sends the registration. The second step, and so
     * the Ok event, happens only for a course that is not closed.
     */
    public static void registerPresentialCourse(int id) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        getEndpoint().getPresentialCourse(id ,institutionId ,idUser).enqueue(new Callback<CourseModel>() {
            @Override
            public void onResponse(Call<CourseModel> call, Response<CourseModel> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getPresentialCourse response: " + response.body());
                    // A closed course posts PresentialCourseClosed and stops here. A null body
                    // counts as not closed, and the registration goes ahead.
                    if (response.body() != null && response.body().isClosed()) {
                        EventBus.getDefault().post(new PresentialCourseClosed());
                    } else {
                        callRegisterPresentialCourse(id);
                    }
                } else {
                    Log.d("DEBUG", "getPresentialCourse response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new RegisterCourseErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<CourseModel> call, Throwable t) {
                Log.d("DEBUG", "getPresentialCourse response onFailure");
                t.printStackTrace();
                EventBus.getDefault().post(new RegisterCourseErrorEvent());
            }
        });

    }

    /**
     * Second step of registerPresentialCourse; it is only called after the course was found open.
     * It posts RegisterCourseOkEvent on a 2xx reply, and RegisterCourseErrorEvent on an error
     * status or a network failure.
     */
    private static void callRegisterPresentialCourse(int id) {
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().registerPresentialCourse(id, idUser).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "registerPresentialCourse response: " + response.body());
                    EventBus.getDefault().post(new RegisterCourseOkEvent());
                } else {
                    Log.d("DEBUG", "registerPresentialCourse response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new RegisterCourseErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("DEBUG", "registerPresentialCourse response onFailure");
                t.printStackTrace();
                EventBus.getDefault().post(new RegisterCourseErrorEvent());
            }
        });
    }

    /**
     * Loads a single degree, which the server returns as a list, for the user's institution.
     */
    public static void getDegreeDetails(final int id) {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        getEndpoint().getDegreeDetails(institutionId, idUser, id).enqueue(new Callback<List<DegreeModel>>() {
            @Override
            public void onResponse(Call<List<DegreeModel>> call, Response<List<DegreeModel>> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getDegreeDetails response: " + response.body());
                    // The true flag marks the event as coming from this detail request, so
                    // subscribers to GetDegreesEvent can keep it apart from the full list posted
                    // by getDegrees.
                    EventBus.getDefault().post(new GetDegreesEvent(response.body(), true));
                } else {
                    Log.d("DEBUG", "getDegreeDetails response not successful");
                    showErrorMessage(response.errorBody());
                    EventBus.getDefault().post(new GetDegreesErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<List<DegreeModel>> call, Throwable t) {
                Log.d("DEBUG", "getDegreeDetails response onFailure");
                t.printStackTrace();
                EventBus.getDefault().post(new GetDegreesErrorEvent());
            }
        });
    }

    /**
     * Fetches an optional welcome popup. The body is typed as Object, because the server sends
     * either a boolean when there is no popup or a JSON object. Only the object case posts an
     * event, and a failure is only logged.
     */
    public static void getWelcomePopup() {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        // An id of 0 is treated as "not signed in yet", so no request is made and no event is
        // posted.
        if (institutionId == 0 || idUser == 0) return;
        getEndpoint().getWelcomePopup(institutionId, idUser).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // isSuccessful() is not checked here. On an HTTP error the body is null, neither
                // instanceof test matches, and nothing is posted.
                Log.d("DEBUG", "getWelcomePopup response: " + response.body());
                if (response.body() instanceof Boolean) {
                    // popup not available
                } else if (response.body() instanceof LinkedTreeMap) {
                    // Gson turns a JSON object read into an Object-typed target into a
                    // LinkedTreeMap, so the fields are copied out of it by key, one at a time.
                    LinkedTreeMap map = (LinkedTreeMap) response.body();
                    WelcomePopupResponse welcomePopup = new WelcomePopupResponse();

                    // The id arrives as a string and is parsed; for example, "12" becomes 12, and
                    // a missing id becomes 0. A value that is not numeric makes parseInt throw.
                    String id = (String) map.get("id");
                    int parsedId = id == null ? 0 : Integer.parseInt(id);

                    welcomePopup.id = parsedId;
                    welcomePopup.title = (String) map.get("title");
                    welcomePopup.description = (String) map.get("description");
                    welcomePopup.urlImage = (String) map.get("urlImage");
                    welcomePopup.backgroundColor = (String) map.get("backgroundColor");
                    EventBus.getDefault().post(new WelcomePopupOkEvent(welcomePopup));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the terms and conditions with the given id. As with the welcome popup, a boolean
     * body means there are no terms, and only a JSON object leads to GetTermsOkEvent.
     */
    public static void getTerms(int id) {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        if (institutionId == 0 || idUser == 0) return;
        getEndpoint().getTermsAndConditions(institutionId, idUser, id).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getTerms response: " + response.body());
                    if (response.body() instanceof Boolean) {
                        // terms not available
                    } else if (response.body() instanceof LinkedTreeMap) {
                        LinkedTreeMap map = (LinkedTreeMap) response.body();
                        TermsResponse terms = new TermsResponse();

                        // The id is parsed the same way as the popup id; a missing id gives 0.
                        String id = (String) map.get("id");
                        int parsedId = id == null ? 0 : Integer.parseInt(id);

                        terms.id = parsedId;
                        terms.title = (String) map.get("title");
                        terms.description = (String) map.get("description");
                        EventBus.getDefault().post(new GetTermsOkEvent(terms));
                    }
                } else {
                    // Error statuses and network failures are only logged, and no event is posted
                    // for them.
                    Log.d("DEBUG", "getTerms response not successful");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Records the user's answer to a set of terms. Nothing is sent when the institution or user id
     * is 0, and the outcome is only logged.
     */
    public static void sendTermsAnswer(int termsId, int answerType, boolean answer) {
        int institutionId = DataManager.currentDataManager().getCurrentUser().getInstitution_id();
        int idUser = DataManager.currentDataManager().getCurrentUser().getIdUser();
        if (institutionId == 0 || idUser == 0) return;
        // The boolean answer is sent as an integer, 1 for true and 0 for false.
        getEndpoint().setTermsAndConditions(institutionId, idUser, termsId, answerType, answer? 1:0)
                .enqueue(new Callback<TermsResponse>() {
            @Override
            public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "sendTermsAnswer response: " + response.body());
                } else {
                    Log.d("DEBUG", "sendTermsAnswer response not successful");
                }
            }

            @Override
            public void onFailure(Call<TermsResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the syllabus data for a SCORM item. It posts GetScormSyllabusInfoOkEvent, or
     * GetScormSyllabusInfoErrorEvent on an HTTP error or a network failure.
     */
    public static void getScormSyllabusInfo(int id) {
        final int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();
        // A user id of 0 returns without a request or an event. The other SCORM calls below make
        // the same check.
        if (userId == 0) return;
        getEndpoint().getScormSyllabusInfo(userId, id).enqueue(new Callback<ScormSyllabus>() {
            @Override
            public void onResponse(Call<ScormSyllabus> call, Response<ScormSyllabus> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getScormSyllabusInfo response ok");
                    EventBus.getDefault().post(new GetScormSyllabusInfoOkEvent(response.body()));
                } else {
                    Log.d("DEBUG", "getScormSyllabusInfo response not successful");
                    EventBus.getDefault().post(new GetScormSyllabusInfoErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ScormSyllabus> call, Throwable t) {
                Log.e("DEBUG", "getScormSyllabusInfo failure");
                t.printStackTrace();
                EventBus.getDefault().post(new GetScormSyllabusInfoErrorEvent());
            }
        });
    }

    /**
     * Loads the details of a SCORM package and posts GetScormDetailsOkEvent, or
     * GetScormDetailsErrorEvent on an HTTP error or a network failure.
     */
    public static void getScormDetails(int id) {
        final int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();
        if (userId == 0) return;
        getEndpoint().getScormDetails(userId, id).enqueue(new Callback<ScormDetails>() {
            @Override
            public void onResponse(Call<ScormDetails> call, Response<ScormDetails> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getScormDetails response ok");
                    EventBus.getDefault().post(new GetScormDetailsOkEvent(response.body()));
                } else {
                    Log.d("DEBUG", "getScormDetails response not successful");
                    EventBus.getDefault().post(new GetScormDetailsErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ScormDetails> call, Throwable t) {
                Log.e("DEBUG", "getScormDetails failure");
                t.printStackTrace();
                EventBus.getDefault().post(new GetScormDetailsErrorEvent());
            }
        });
    }

    /**
     * Loads the saved SCORM progress, using the same "initPlayback" action string that
     * getVideoProgress sends for videos. It posts GetScormProgressOkEvent or
     * GetScormProgressErrorEvent.
     */
    public static void getScormProgress(int id) {
        final int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();
        if (userId == 0) return;
        getEndpoint().getScormProgress(id, userId, "initPlayback").enqueue(new Callback<ScormProgress>() {
            @Override
            public void onResponse(Call<ScormProgress> call, Response<ScormProgress> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "getScormProgress response ok");
                    EventBus.getDefault().post(new GetScormProgressOkEvent(response.body()));
                } else {
                    Log.d("DEBUG", "getScormProgress response not successful");
                    EventBus.getDefault().post(new GetScormProgressErrorEvent());
                }
            }

            @Override
            public void onFailure(Call<ScormProgress> call, Throwable t) {
                Log.e("DEBUG", "getScormProgress failure");
                t.printStackTrace();
                EventBus.getDefault().post(new GetScormProgressErrorEvent());
            }
        });
    }

    /**
     * Uploads SCORM progress for the current user. The reply is only logged and no event is
     * posted, so callers get no confirmation.
     */
    public static void sendScormProgress(int id, SendScormProgress data) {
        final int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();
        if (userId == 0) return;
        getEndpoint().sendScormProgress(id, userId, data).enqueue(new Callback<SendScormProgressResponse>() {
            @Override
            public void onResponse(Call<SendScormProgressResponse> call, Response<SendScormProgressResponse> response) {
                if (response.isSuccessful()) {
                    // This line needs a non-null body on a 2xx reply to read its success field.
                    Log.d("DEBUG", "sendScormProgress response: " + response.body().success);
                } else {
                    Log.d("DEBUG", "sendScormProgress response not successful");
                }
            }

            @Override
            public void onFailure(Call<SendScormProgressResponse> call, Throwable t) {
                Log.e("DEBUG", "sendScormProgress failure");
                t.printStackTrace();
            }
        });
    }

    /**
     * Registers the device's Firebase messaging token for the current user. It returns without a
     * request when there is no user or the user id is 0, so it can be called even before sign-in.
     * The reply is only logged.
     */
    public static void sendFirebaseToken(String token) {
        UserModel user = DataManager.currentDataManager().getCurrentUser();
        if (user == null) return;
        final int userId = user.getIdUser();
        if (userId == 0) return;
        getEndpoint().sendFirebaseToken(token, userId).enqueue(new Callback<SendFirebaseTokenResponse>() {

            @Override
            public void onResponse(Call<SendFirebaseTokenResponse> call, Response<SendFirebaseTokenResponse> response) {
                if (response.isSuccessful()) {
                    Log.d("DEBUG", "sendFirebaseToken response: " + response.body().toString());
                } else {
                    Log.d("DEBUG", "sendFirebaseToken response not successful");
                }
            }

            @Override
            public void onFailure(Call<SendFirebaseTokenResponse> call, Throwable t) {
                Log.e("DEBUG", "sendFirebaseToken failure");
                t.printStackTrace();
            }
        });
    }
}
