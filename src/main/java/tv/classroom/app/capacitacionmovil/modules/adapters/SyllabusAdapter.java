/*
 * Lists a course's syllabus entries with an icon chosen by type, a progress ring for downloads
 * still running, and a download button for lectures and materials not yet downloaded. Each bind
 * looks up the stored download state through AppUtils. A download tap is blocked by an error
 * dialog when the sence flag is set. Otherwise it builds a DownloadedVideo or DownloadedPdf, wraps
 * it in a DownloadedSyllabus, attaches that to the course's DownloadedCourse and saves it, then
 * starts DownloadContentIntent.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.services.DownloadContentIntent;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class SyllabusAdapter extends ListCustomAdapter {

    public static class SyllabusRow{
        YanoneKaffeesatzRegularTextView syllabusTitle;
        ImageView syllabusImageView;
        ImageButton syllabusButton;
        DonutProgress donutProgress;
        View progressBg;
    }

    /**
     * When true, download taps show an error dialog instead of downloading; set through setSence.
     */
    private boolean isSence = false;
    private Context context;

    /**
     * Supplies the course id for every download record, and is used to create the DownloadedCourse
     * when none is stored yet.
     */
    private CourseModel course;

    public SyllabusAdapter(Context context, List<? extends BaseModel> objects, CourseModel course) {
        super(context, objects);
        this.context = context;
        this.course = course;
        // Set after super because ListCustomAdapter's constructor does not choose a layout.
        layoutId = R.layout.row_syllabus_layout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SyllabusRow holder;
        // Every item is cast to SyllabusModel, so the list must hold only that type.
        final SyllabusModel data = (SyllabusModel) currentData.get(position);

        if (convertView == null) {
            holder = new SyllabusRow();
            convertView = inflater.inflate(layoutId, null);
            holder.syllabusTitle = (YanoneKaffeesatzRegularTextView) convertView
                    .findViewById(R.id.syllabusTitle);
            holder.syllabusImageView = (ImageView) convertView.findViewById(R.id.syllabusImageView);
            holder.donutProgress = (DonutProgress) convertView.findViewById(R.id.donut_progress);
            holder.progressBg = convertView.findViewById(R.id.progress_bg);
            holder.syllabusButton = (ImageButton) convertView.findViewById(R.id.syllabus_button);

            convertView.setTag(holder);
        } else {
            holder = (SyllabusRow)convertView.getTag();
        }

        // Recycled rows keep the ring, overlay and button state of the row they showed before, so
        // all three are reset before the type-specific branches run.
        holder.donutProgress.setVisibility(View.GONE);
        holder.progressBg.setBackgroundColor(getContext().getResources()
                .getColor(android.R.color.transparent));

        // The video icon is the fallback for lectures and for any type the switch does not list.
        int drawableId = R.drawable.course_node_video;
        final DownloadedVideo video = AppUtils.getVideoFile(data);
        final DownloadedPdf download = AppUtils.getDownloadedPdf(data);
        holder.syllabusButton.setVisibility(View.GONE);
        switch(data.getType()){
            case 3: // test
                drawableId = R.drawable.course_node_test;
                holder.syllabusButton.setVisibility(View.GONE);
                break;
            case 6: // SCORM
                drawableId = R.drawable.course_node_scorm;
                break;
            case 5: { // material
                // Content without a content type (or without text) is rich text, anything else is
                // shown as a PDF
                drawableId = data.getText() == null || data.getText().getContentType() == null
                        ? R.drawable.ic_text_html : R.drawable.ic_pdf_solid;
                // A text that has a record below 100 shows the ring. One with no record gets the
                // download button. One with a record at 100 shows neither.
                if(data.getText() != null){
                    if (download != null && download.getProgress() < 100) {
                        holder.donutProgress.setVisibility(View.VISIBLE);
                        holder.donutProgress.setProgress(download.getProgress());
                        holder.progressBg.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.shadow_gray));
                    }else if(download == null) {
                        setDownloadListener(holder, data);
                    }
                }
                break;
            }
            case 1: // lecture
                // Same three-way choice as for materials, based on the stored video record of the
                // lecture.
                if(data.getLecture() != null){
                    if (video != null && video.getProgress() < 100) {
                        holder.donutProgress.setVisibility(View.VISIBLE);
                        holder.donutProgress.setProgress(video.getProgress());
                        holder.progressBg.setBackgroundColor(getContext().getResources()
                                .getColor(R.color.shadow_gray));
                    }else if(video == null) {
                        setDownloadListener(holder, data);
                    }
                }
                break;
            default:
                break;
        }
        // A lecture video thumbnail replaces the type icon whenever one exists, whatever the
        // entry's type.
        if(data.getLecture() != null && data.getLecture().getVideo() != null &&
                data.getLecture().getVideo().getThumbnail() != null){
            Picasso.with(context).load(data.getLecture().getVideo().getThumbnail())
                    .into(holder.syllabusImageView);
        }else {
            holder.syllabusImageView.setImageDrawable(context.getResources().getDrawable(drawableId));
        }

        holder.syllabusTitle.setText(data.getTitle());

        return convertView;
    }

    /**
     * Called only for types 1 and 5, so the toast follows a started download of a video or a PDF.
     */
    private void setDownloadListener(SyllabusRow holder, final SyllabusModel data){
        holder.syllabusButton.setVisibility(View.VISIBLE);
        holder.syllabusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkIsSence())
                    return;
                if(data.getType() == 1) {
                    // Copies the syllabus title onto the lecture because downloadVideo reads the
                    // DownloadedVideo's title from the lecture.
                    data.getLecture().setTitle(data.getTitle());
                    downloadVideo(data);
                }else if(data.getType() == 5){
                    downloadPdf(data);
                }
                Toast.makeText(context, R.string.downloading, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setSence(boolean sence) {
        this.isSence = sence;
    }

    /**
     * Returns the flag so the caller can stop, and shows the error dialog as a side effect when it
     * is set.
     */
    private boolean checkIsSence(){
        if(isSence) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_download_sence)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
        return isSence;
    }

    /**
     * Requires the lecture and its video to be non-null, since the record is built from the
     * lecture's title, id and the video's thumbnail and URL.
     */
    private void downloadVideo(SyllabusModel data){
        DownloadedVideo video = new DownloadedVideo(data.getLecture().getTitle(), data
                .getLecture().getVideo().getThumbnail(), data.getLecture().getIdLecture(), data
                .getLecture().getVideo().getUrl());

        DownloadedSyllabus downloadedSyllabus = new DownloadedSyllabus(course.getIdCourse(), data);
        downloadedSyllabus.setVideo(video);

        // Reuses the stored course download if there is one, otherwise starts a new one from the
        // course.
        DownloadedCourse downloadedCourse = AppUtils.getDownloadedCourse(course.getIdCourse());
        if(downloadedCourse == null){
            downloadedCourse = new DownloadedCourse(course);
        }
        // Prevents a second entry with the same syllabus id. For example, if id 12 is already
        // listed it isn't added again, but the course is still saved and the download restarted.
        boolean hasSyllabus = false;
        for (DownloadedSyllabus syllabus : downloadedCourse.getSyllabusList()){
            if(downloadedSyllabus.getSyllabusId() == syllabus.getSyllabusId()){
                hasSyllabus = true;
            }
        }
        if(!hasSyllabus) {
            downloadedCourse.addDownloadedSyllabus(Realm.getDefaultInstance(), downloadedSyllabus);
        }
        // The course is saved even when nothing new was added.
        AppUtils.addUpdateDownloadedCourse(downloadedCourse);

        DownloadContentIntent.startDownloadVideo(context, video.getId(), video.getUrl());
    }

    private void downloadPdf(SyllabusModel data){
        // The PDF record is keyed by the text's id, which is the same id later passed to
        // startDownloadPdf.
        DownloadedPdf pdf = new DownloadedPdf(data.getText().getTitle(), data.getText().getId(), "");
        DownloadedSyllabus downloadedSyllabus = new DownloadedSyllabus(course.getIdCourse(), data);
        downloadedSyllabus.setPdf(pdf);

        DownloadedCourse downloadedCourse = AppUtils.getDownloadedCourse(course.getIdCourse());
        if(downloadedCourse == null){
            downloadedCourse = new DownloadedCourse(course);
        }
        boolean hasSyllabus = false;
        for (DownloadedSyllabus syllabus : downloadedCourse.getSyllabusList()){
            if(downloadedSyllabus.getSyllabusId() == syllabus.getSyllabusId()){
                hasSyllabus = true;
            }
        }
        if(!hasSyllabus) {
            downloadedCourse.addDownloadedSyllabus(Realm.getDefaultInstance(), downloadedSyllabus);
        }
        AppUtils.addUpdateDownloadedCourse(downloadedCourse);

        Log.d("SyllabusAdapter", "downloadPdf with ID: "+pdf.getId());
        DownloadContentIntent.startDownloadPdf(context, pdf.getId());
    }
}
