/*
 * Shows one course's syllabus as a swipe-refreshable list and opens the tapped entry after
 * requirement checks and, for Sence courses, a Sence session step. Work is asynchronous through
 * EventBus: requestData asks ApiHelper for the syllabus, onGetSyllabusOk filters and shows it and
 * then requests course details, whose handler caches the degree settings in SenceHelper and may
 * fetch Sence info and terms. A tap runs loadSyllabusDetail; lectures, tests and PDF texts first
 * fetch requirements, and onGetRequirementsOk passes to openActivity, which either starts a Sence
 * login and waits for onSenceResponseOk or calls openNextActivity at once. Fields such as
 * activityToOpen, lectureToOpen, indexToOpen and textModelToOpen carry the pending target between
 * these steps, and handlers only receive events between onResume and onPause.
 */
package tv.classroom.app.capacitacionmovil.modules.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.PdfViewerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.ScormPlayerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusDetailActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.TestActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.WebViewActivity;
import tv.classroom.app.capacitacionmovil.modules.adapters.SyllabusAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SenceLoginSession;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.enums.RequirementType;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeSettings;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.TextModel;
import tv.classroom.app.capacitacionmovil.modules.events.FileDownloadOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCourseDetailsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetCourseDetailsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetRequirementsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetRequirementsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetSyllabusErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetSyllabusEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTermsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTextHtmlErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTextHtmlOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PdfDownloadEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceInfoErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceInfoEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceSessionErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.SenceSessionOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateSenceErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.UpdateSenceOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.DownloadFileFromURL;
import tv.classroom.app.capacitacionmovil.modules.helpers.SenceHelper;

/**
 * Builds on the inherited ListFragment state (resourceId, currentAdapter, currentDataList,
 * forceUpdate) and its showLoading, hideLoading, showError and showMessage helpers; the fragment
 * is its own list click, scroll and refresh listener.
 */
public class SyllabusFragment extends ListFragment implements AbsListView.OnScrollListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Target of the form POST built in showSenceLogin, loaded inside the login dialog's WebView.
     */
    public static final String SENCE_URL = "https://sistemas.sence.cl/rce/Registro/IniciarSesion";

    /**
     * Content kind waiting to open while a Sence login request is in flight; openNextActivity
     * switches on it once the login answer arrives.
     */
    private RequirementType activityToOpen;
    /**
     * Lecture of the tapped type 1 entry, later put into the SyllabusDetailActivity bundle.
     */
    private LectureModel lectureToOpen;
    /**
     * Text of the tapped type 5 entry; its id drives the PDF or HTML fetch in openNextActivity.
     */
    private TextModel textModelToOpen;
    /**
     * Set true by requestData and cleared by the course-details handlers and the syllabus error
     * handler.
     */
    private boolean isLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView syllabusListView;
    private DegreeModel currentDegree;
    private CourseModel currentCourse;
    /**
     * Adapter position of the tapped test, used to index currentDataList when building the
     * TestActivity bundle.
     */
    private int indexToOpen;
    /**
     * Tapped entry, kept so the lecture bundle can carry its syllabus id.
     */
    private SyllabusModel syllabusToOpen;
    /**
     * When true, updateData drops every entry whose type is not 1, 3, 5 with a text, or 6.
     */
    boolean onlyVideosAndTests = true;
    /**
     * Set just before PdfViewerActivity starts so the next onResume knows the user is coming back
     * from a PDF.
     */
    private boolean readingPdf = false;
    /**
     * The single Sence login dialog; onSenceInfo checks it to avoid stacking dialogs, and the
     * WebView client checks whether it is still showing.
     */
    private Dialog senceDialog;

    /**
     * Must be called before the fragment resumes, since requestData, initAdapter and most handlers
     * dereference currentCourse.
     */
    public void setCurrentCourse(CourseModel currentCourse) {
        this.currentCourse = currentCourse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resourceId = R.layout.fragment_syllabus;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void inflateViews(View view) {
        super.inflateViews(view);
        syllabusListView = (ListView) view.findViewById(R.id.syllabusListView);
        // Clicks land in onItemClick; the scroll callbacks are registered but empty.
        syllabusListView.setOnItemClickListener(this);
        syllabusListView.setOnScrollListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void showData(List<? extends BaseModel> currentDataList) {
        super.showData(currentDataList);
        // Keeps the inherited list identical to the adapter data, because loadSyllabusDetail and
        // openNextActivity index currentDataList with adapter positions.
        this.currentDataList = currentDataList;
        currentAdapter.setCurrentData(this.currentDataList);
        currentAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestData() {
        // Clears the flag set by onRefresh; the loading state ends later in onGetCourseDetailsOk
        // or an error handler, not here.
        forceUpdate = false;
        showLoading(getString(R.string.LOADING), null);
        isLoading = true;
        // The answer arrives as GetSyllabusEvent or GetSyllabusErrorEvent, handled only while the
        // fragment is registered.
        ApiHelper.getSyllabus(currentCourse.getIdCourse());
    }

    private void updateData(List<SyllabusModel> currentDataList) {

        if (onlyVideosAndTests) {

            List<SyllabusModel> filteredSyllabus = new ArrayList<>();

            for (SyllabusModel syllabusModel : currentDataList) {

                TextModel text = syllabusModel.getText();

                // && binds tighter than ||, so the null-text check applies to type 5 alone: type 1
                // with a null text is kept, type 5 with a null text is dropped, and types such as
                // 2 or 4 are dropped. Type 5 needs its text because loadSyllabusDetail calls
                // getContentType on it.
                if (syllabusModel.getType() == 1 || syllabusModel.getType() == 3 || syllabusModel.getType() == 5 && text != null || syllabusModel.getType() == 6)
                    filteredSyllabus.add(syllabusModel);

            }

            // The filtered list is an ArrayList, which openNextActivity's test branch relies on
            // when it casts currentDataList.
            this.currentDataList = filteredSyllabus;
        } else {
            this.currentDataList = currentDataList;
        }
        showData(this.currentDataList);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the syllabus, so returning from any detail activity refreshes the
        // list and re-runs the course-details, Sence-info and terms requests.
        requestData();
        EventBus.getDefault().register(this);

        // Clears the download directory, deleting each file directly inside it, so a PDF fetched
        // for an earlier viewing is removed once the user is back on the list; File.delete leaves
        // non-empty subdirectories in place.
        File downloadsDir = DownloadFileFromURL.getDirectory(getActivity());

        if (downloadsDir != null) {
            File[] files = downloadsDir.listFiles();

            for (File file : files)
                file.delete();
        }

        // VOLVANDO DE LEER UN PDF
        if (readingPdf) {

            // Calls loginSence with the course's logout setting and a true flag, the counterpart
            // of the false-flag login in openActivity; courses without cached settings or not
            // marked Sence skip it.
            DegreeSettings degreeSettings = SenceHelper.getInstance().getDegreeSettings(currentCourse.getIdCourse());

            if (degreeSettings != null && degreeSettings.isSence())
                ApiHelper.loginSence(currentCourse.getIdCourse(), degreeSettings.getSenceLogout(), true);

            // Reset so later resumes do not repeat the call.
            readingPdf = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // EventBus does not deliver these non-sticky events while the fragment is unregistered, so
        // answers arriving while another activity is on top are not handled here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initializer() {
        super.initializer();
        syllabusListView.setAdapter(currentAdapter);
    }

    @Override
    protected void initAdapter() {
        // Starts empty and is filled through showData; it also receives the course now and the
        // Sence flag later through setSence.
        currentAdapter = new SyllabusAdapter(getActivity(), new ArrayList<SyllabusModel>(), currentCourse);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loadSyllabusDetail(SyllabusModel syllabusModel, int index) {

        switch (syllabusModel.getType()) {

             // Type 1 is a lecture: it is remembered and its requirements are requested before
             // anything opens.
             case 1:
                // index is the adapter position, which matches currentDataList because showData
                // gives the adapter this same list.
                lectureToOpen = ((SyllabusModel)currentDataList.get(index)).getLecture();
                showLoading(getString(R.string.LOADING), null);
                ApiHelper.getRequirements(RequirementType.lecture, lectureToOpen.getIdLecture());
                break;
             // Type 3 is a test: only its position is kept, since TestActivity receives the whole
             // list plus that position.
             case 3:
                indexToOpen = index;
                showLoading(getString(R.string.LOADING), null);
                // GET REQUIREMENTS
                ApiHelper.getRequirements(RequirementType.test, ((SyllabusModel) currentDataList.get(index)).getTest().getId());
               break;
             // Type 5 is a text: a null content type is treated as HTML and skips the requirement
             // request, any other content type goes through requirements as a PDF.
             case 5:

                 textModelToOpen = syllabusModel.getText();
                 if (textModelToOpen.getContentType() == null) {
                     showLoading(getString(R.string.LOADING), null);
                     openActivity(RequirementType.textHtml);
                 }
                else {
                     showLoading(getString(R.string.LOADING), null);
                     ApiHelper.getRequirements(RequirementType.textPdf, textModelToOpen.getId());
                 }
                break;
             // Type 6 opens the SCORM player directly, with no requirement or Sence step.
             case 6:

                Bundle bundle = new Bundle();
                bundle.putInt("playerExtraScormId", ((SyllabusModel)currentDataList.get(index)).getScorm().id);
                loadNewActivity(ScormPlayerActivity.class, bundle);
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SyllabusAdapter adapter = (SyllabusAdapter)parent.getAdapter();
        // The item is kept in syllabusToOpen so openNextActivity can add its syllabus id to the
        // lecture bundle.
        syllabusToOpen = (SyllabusModel) adapter.getItem(position);
        loadSyllabusDetail(syllabusToOpen, position);
    }

    /**
     * Swipe-to-refresh reloads the syllabus; the spinner is stopped by onGetCourseDetailsOk or one
     * of the error handlers.
     */
    @Override
    public void onRefresh() {
        forceUpdate = true;
        requestData();
    }

    /**
     * Stores the degree and puts its courses into currentDataList without notifying the adapter;
     * the next showData or updateData replaces that list.
     */
    public void setCurrentDegree(DegreeModel currentDegree) {
        this.currentDegree = currentDegree;
        updateCourses(currentDegree.getCourses());
    }

    public void updateCourses(List<CourseModel> coursesList) {
        currentDataList = coursesList;
    }

    /**
     * With the default thread mode the handler runs on the posting thread, so the adapter refresh
     * is posted to the UI thread.
     */
    @Subscribe()
    public void onVideoDownloadEvent(final VideoDownloadEvent videoDownloadEvent) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Same UI-thread hop as the video handler, refreshing rows after a PDF download event.
     */
    @Subscribe()
    public void onPdfDownloadEvent(final PdfDownloadEvent pdfDownloadEvent) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentAdapter.notifyDataSetChanged();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDownloadError(VideoDownloadErrorEvent videoDownloadErrorEvent) {
        showError(getString(R.string.error_message_generic));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSyllabusOk(GetSyllabusEvent event) {
        // UPDATE DATA
        // CALL GET COURSE DETAILS (para saber si es "sence")
        updateData(event.syllabusList);
        // Course details are requested only after a successful syllabus load; their handler ends
        // the loading state, so the indicator stays up until then.
        ApiHelper.getCourseDetails(currentCourse.getIdCourse());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSyllabusError(GetSyllabusErrorEvent event) {
        // Ends the loading state the way the course-details handlers do, because on this path no
        // course-details request is made.
        currentAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        hideLoading();
        isLoading = false;
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCourseDetailsOk(GetCourseDetailsOkEvent event) {
        isLoading = false;
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (event.courseModel != null) {
            // Caches the settings per course id; openActivity and onResume read them back to
            // decide whether a Sence login is needed.
            SenceHelper.getInstance().setDegreeSettings(event.courseModel.getIdCourse(), event.courseModel.getDegreeSettings());
            ((SyllabusAdapter) currentAdapter).setSence(event.courseModel.getDegreeSettings().isSence());
            // For Sence courses the Sence info request follows, which may open the login dialog in
            // onSenceInfo.
            if (event.courseModel.getDegreeSettings().isSence())
                ApiHelper.getSenceInfo(event.courseModel.getIdCourse());
        }
        else
            Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();

        // Terms are requested whenever details arrived, Sence or not; the answer shows the dialog
        // in onGetTerms.
        if (event.courseModel != null)
            ApiHelper.getTerms(event.courseModel.getIdCourse());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTerms(GetTermsOkEvent eventTerms) {

        // Copied into a final local so both button listeners can send it back.
        final int termsId = eventTerms.response.id;

        // Each terms event builds a new dialog; reject sends false and accept sends true.
        // AlertDialog is cancelable by default, so the user can also close it without sending an
        // answer.
        new AlertDialog.Builder(getActivity())
                .setTitle(eventTerms.response.title)
                .setMessage(eventTerms.response.description)
                .setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ApiHelper.sendTermsAnswer(currentCourse.getIdCourse(), termsId, false);
                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ApiHelper.sendTermsAnswer(currentCourse.getIdCourse(), termsId, true);
                    }
                }).show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSenceInfo(SenceInfoEvent senceInfoEvent) {

        // No dialog when the server reports the session already active.
        if (senceInfoEvent.alreadyLoggedIn)
            return;

        // A second info event, for example after a refresh reloads course details, does not stack
        // another dialog.
        if (senceDialog != null && senceDialog.isShowing())
            return;

        senceDialog = new Dialog(getActivity());
        senceDialog.setContentView(R.layout.dialog_sence_login);
        senceDialog.setTitle(R.string.sence_login_title);
        // Not cancelable, so the dialog leaves only through the cancel button, which also finishes
        // the host activity, or through the WebView callbacks.
        senceDialog.setCancelable(false);
        senceDialog.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senceDialog.dismiss();
                getActivity().finish();
            }
        });

        WebView webView = (WebView)senceDialog.findViewById(R.id.webView);
        showSenceLogin(webView, senceInfoEvent.senceData);
        // The window's current attributes are copied, set to MATCH_PARENT in both directions and
        // applied after show(), making the dialog fill the screen.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(senceDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        senceDialog.show();
        senceDialog.getWindow().setAttributes(params);
    }

    /**
     * Both this method and updateSenceInfoOk subscribe to UpdateSenceOkEvent, so one event runs
     * both and hideLoading is called twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSenceOk(UpdateSenceOkEvent updateSenceOkEvent) {
        hideLoading();
    }

    private void showSenceLogin(WebView webView, SenceLoginSession senceData) {

        // Both URL-loading overrides funnel into one helper that logs and returns false, so the
        // WebView itself loads every navigation of the login flow.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(request.getUrl().toString());
            }

            private boolean shouldOverrideUrlLoading(final String url) {
                Log.i("SenceLogin", "shouldOverrideUrlLoading() URL : " + url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("SenceLogin", "onPageStarted() URL : " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("SenceLogin", "onPageFinished() URL : " + url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                Log.i("SenceLogin", "onPageCommitVisible() URL : " + url);

                // A detached fragment has no activity to finish, so nothing is done.
                if (getActivity() == null)
                    return;

                // Once the dialog has been dismissed, any later committed page finishes the host
                // activity.
                if (senceDialog == null || !senceDialog.isShowing())
                    getActivity().finish();

                // A URL containing "SesionCaducada" finishes the activity; the checks go on
                // afterwards, since there is no return.
                if (url.contains("SesionCaducada"))
                    getActivity().finish();

                // A committed page on the return host whose URL has no "error" closes the dialog
                // and ends the login step.
                if (url.contains("lmsvendor") && !url.contains("error") && senceDialog != null && senceDialog.isShowing())
                    senceDialog.dismiss();

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        try {
            String returnUrl = "https://www.lmsvendor.example/sence/Auth/appvalidate?userId=";
            // Appends the current user id and course id, e.g. user 42 and course 7 give a query
            // ending in userId=42&courseId=7.
            returnUrl = returnUrl.concat( "" + DataManager.currentDataManager().getCurrentUser().getIdUser()).concat("&courseId=").concat("" + currentCourse.getIdCourse());
            // Builds a form-urlencoded body of name=value pairs joined by &, each value UTF-8
            // encoded. The return URL is encoded whole, so its ? and & become %3F and %26 and do
            // not split the form; + "" turns LineaCapacitacion into a string before encoding.
            String data = "RutOtec=" + URLEncoder.encode(senceData.RutOtec, "UTF-8") + "&" +
                    "Token=" + URLEncoder.encode( senceData.Token, "UTF-8" ) + "&" +
                    "CodSence=" + URLEncoder.encode(senceData.CodSence, "UTF-8") + "&" +
                    "CodigoCurso=" + URLEncoder.encode(senceData.CodigoCurso, "UTF-8") + "&" +
                    "LineaCapacitacion=" + URLEncoder.encode( senceData.LineaCapacitacion +"", "UTF-8" ) + "&" +
                    "RunAlumno=" + URLEncoder.encode( senceData.RunAlumno , "UTF-8" ) + "&" +
                    "IdSesionAlumno=" + URLEncoder.encode( senceData.IdSesionAlumno , "UTF-8" ) + "&" +
                    "UrlRetoma=" + URLEncoder.encode( returnUrl , "UTF-8" ) + "&" +
                    "UrlError=" + URLEncoder.encode( senceData.UrlError , "UTF-8" );

            // After encoding the body is plain ASCII, so getBytes with the default charset yields
            // the same bytes.
            webView.postUrl(SENCE_URL, data.getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSenceInfoOk(UpdateSenceOkEvent updateSenceEventOk) {
        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDetailsError(GetCourseDetailsErrorEvent event) {
        // Ends the loading state the same way the success handler does, then shows a generic
        // error.
        isLoading = false;
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
        showError(getString(R.string.error_message_generic));
    }

    private void openActivity(RequirementType requirementType) {

        activityToOpen = requirementType;

        // Only these four kinds can open from here; any other RequirementType leaves nothing but
        // the stored activityToOpen.
        if (requirementType.equals(RequirementType.lecture) || requirementType.equals(RequirementType.test) || requirementType.equals(RequirementType.textPdf) || requirementType.equals(RequirementType.textHtml)) {

            DegreeSettings degreeSettings = SenceHelper.getInstance().getDegreeSettings(currentCourse.getIdCourse());

            // Sence courses first log in with the login setting and a false flag, and opening
            // resumes in onSenceResponseOk; a course with no cached settings or not marked Sence
            // opens straight away.
            if (degreeSettings != null && degreeSettings.isSence()) {
                ApiHelper.loginSence(currentCourse.getIdCourse(), degreeSettings.getSenceLogin(), false);
                showLoading();

            }
            else
                openNextActivity();
        }

    }

    private void openNextActivity() {

        Bundle bundle = new Bundle();
        switch (activityToOpen) {
            case lecture:

                // The lecture screen gets the course id, class frequency, the tapped syllabus id
                // and the lecture object itself.
                bundle.putInt("extra_course_id", currentCourse.getIdCourse());
                bundle.putInt("extra_class_frequency", currentCourse.getClassFrequency());
                bundle.putInt("extra_syllabus_id", syllabusToOpen.getIdSyllabus());
                bundle.putSerializable("extra_lecture", lectureToOpen);
                loadNewActivity(SyllabusDetailActivity.class, bundle);
                break;
            case test:
                // The test screen gets the position, course id and whole syllabus list under keys
                // read from string resources, plus the test id.
                bundle.putInt(getString(R.string.param_1), indexToOpen);
                bundle.putSerializable(getString(R.string.param_2), currentCourse.getIdCourse());
                // currentDataList must be an ArrayList at runtime for this cast; updateData's
                // filtered list is one.
                bundle.putSerializable(getString(R.string.param_3), (ArrayList) currentDataList);
                bundle.putInt("extra_test_id", ((SyllabusModel) currentDataList.get(indexToOpen)).getTest().getId());
                loadNewActivity(TestActivity.class, bundle);
                break;
            // Fetches the PDF location; the answer flows through onTextResponseOkEvent, the
            // download and onDownloadedFile before the viewer opens.
            case textPdf: // pdf
                showLoading();
                ApiHelper.getTextPdf(textModelToOpen.getId());
                break;
            // The HTML answer arrives in onTextHtmlResponseOkEvent; the loading indicator was
            // already shown by loadSyllabusDetail.
            case textHtml: // html
                ApiHelper.getTextHtml(textModelToOpen.getId());
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSenceResponseOk(SenceSessionOkEvent event) {

        hideLoading();

        // Only a login event whose response code is 10 continues to openNextActivity; any other
        // answer just hides the loading indicator.
        if (event.isLogin() && event.getResponse().getResponse() == 10)
            openNextActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSenceResponseError(SenceSessionErrorEvent event) {
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRequirementsOk(GetRequirementsEvent event) {
        hideLoading();
        // event.type is the kind requested in loadSyllabusDetail, so it selects the branch taken
        // by openActivity; unmet requirements show the server's formatted message instead.
        if (event.requirements.requirementsMet()) {
            openActivity(event.type);
        } else {
            showMessage(R.string.information, event.requirements.getMsgFormatted());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRequirementsError(GetRequirementsErrorEvent event) {
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextResponseOkEvent(TextResponseOkEvent event) {
        // Downloads the file at the returned URL with an empty first argument; the loading
        // indicator stays up until onDownloadedFile.
        new DownloadFileFromURL(getActivity()).execute(new DownloadFileFromURL.DownloadFile("", event.getUrl() ));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextResponseErrorEvent(TextResponseErrorEvent event) {
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextHtmlResponseOkEvent(GetTextHtmlOkEvent event) {
        hideLoading();

        // USAR webview

        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("webview_extra_text", event.html);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextHtmlResponseErrorEvent(GetTextHtmlErrorEvent event) {
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadedFile(FileDownloadOkEvent event) {

        hideLoading();

        // Only the first download entry is read.
        DownloadFileFromURL.DownloadFile downloadFileData = event.downloadFileData[0];

        if (downloadFileData.downloadOk) {
            // leer pdf
            Intent intent = new Intent(getActivity(), PdfViewerActivity.class);
            intent.putExtra("extra_url", downloadFileData.downloadedFile.getAbsolutePath());
            intent.putExtra("extra_course_id", currentCourse.getIdCourse());
            // Set before starting the viewer so the onResume after it returns makes the Sence
            // logout-setting call.
            readingPdf = true;
            startActivity(intent);
        } else
            Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getSenceInfoError(SenceInfoErrorEvent event) {
        // The toast is shown first, then the host activity is closed if the fragment is still
        // attached, so a course whose Sence info cannot be fetched is left.
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();

        if (getActivity() != null)
            getActivity().finish();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInfoError(UpdateSenceErrorEvent event) {
        // Same handling as the Sence info error: toast, then the host activity closes if the
        // fragment is still attached.
        hideLoading();
        Toast.makeText(getActivity(), R.string.error_message_generic, Toast.LENGTH_SHORT).show();

        if (getActivity() != null)
            getActivity().finish();

    }

}
