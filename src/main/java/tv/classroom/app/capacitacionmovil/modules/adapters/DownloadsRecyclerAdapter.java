/*
 * Lists downloaded syllabus entries in a RecyclerView, where each entry carries either a video or
 * a PDF. The video is checked first, and the PDF is assumed otherwise. Each row shows a title and
 * an image, plus a progress overlay while the download is below 100. Its button becomes delete or
 * download depending on whether the file exists on disk. Tapping a row resumes the download
 * through DownloadContentIntent until it reaches 100, then opens SyllabusDetailActivity or
 * PdfViewerActivity. Deleting goes through a confirmation dialog that removes the file, the stored
 * record via AppUtils and the list entry.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.PdfViewerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusDetailActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.services.DownloadContentIntent;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class DownloadsRecyclerAdapter extends RecyclerView.Adapter<DownloadsRecyclerAdapter.ViewHolder> {
    /**
     * Backs both getItemCount and binding; the delete dialogs call remove on it directly, so the
     * list handed in must support removal.
     */
    private List<DownloadedSyllabus> mDataset;

    public DownloadsRecyclerAdapter(List<DownloadedSyllabus> downloadedSyllabusList) {
        mDataset = downloadedSyllabusList;
    }

    /**
     * Swaps the backing list only; the RecyclerView keeps showing old rows until the caller
     * notifies the adapter of the change.
     */
    public void setData(List<DownloadedSyllabus> data){
        mDataset = data;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated; it uses the same
     * layout ids as SyllabusAdapter's rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        YanoneKaffeesatzRegularTextView syllabusTitle;
        ImageView syllabusImageView;
        DonutProgress donutProgress;
        View progressBg;
        ImageButton syllabusButton;

        public ViewHolder(View v) {
            super(v);
            syllabusTitle = (YanoneKaffeesatzRegularTextView) v.findViewById(R.id.syllabusTitle);
            syllabusImageView = (ImageView) v.findViewById(R.id.syllabusImageView);
            donutProgress = (DonutProgress) v.findViewById(R.id.donut_progress);
            progressBg = v.findViewById(R.id.progress_bg);
            syllabusButton = (ImageButton) v.findViewById(R.id.syllabus_button);
        }
    }

    @Override
    public DownloadsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_syllabus_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DownloadsRecyclerAdapter.ViewHolder holder, int position) {
        final DownloadedSyllabus item = mDataset.get(position);
        final Context context = holder.itemView.getContext();
        // A non-null video makes this a video row; only when it is null is the PDF read, so an
        // entry must hold one of the two.
        if(item.getVideo() != null){
            final DownloadedVideo video = item.getVideo();
            showProgress(holder, video.getProgress());
            holder.syllabusTitle.setText(video.getTitle());

            Picasso.with(holder.itemView.getContext()).load(video.getThumbUrl())
                    .into(holder.syllabusImageView);

            // The icon reflects whether the file exists at bind time; the click handler below
            // checks again, so a tap acts on the file's state at that moment.
            if(video.fileExists(context)){
                holder.syllabusButton.setImageResource(R.drawable.ic_delete_white_24dp);
            }else{
                holder.syllabusButton.setImageResource(R.drawable.ic_file_download_white_24dp);
            }
            holder.syllabusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(video.fileExists(context)) {
                        // The position is read at click time rather than captured at bind, because
                        // earlier removals may have shifted this row.
                        confirmDeleteVideo(item, context, holder.getAdapterPosition());
                    }else{
                        DownloadContentIntent.startDownloadVideo(context, video.getId(), video.getUrl());
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A progress below 100, e.g. 60, means the download isn't finished, so tapping
                    // asks the service to download it again. At 100 the detail screen opens with a
                    // LectureModel that carries only the lecture id.
                    if(video.getProgress() <100){
                        DownloadContentIntent.startDownloadVideo(context, video.getId(),
                                video.getUrl());
                    }else {
                        LectureModel lectureModel = new LectureModel();
                        lectureModel.setIdLecture(video.getId());
                        Intent detail = new Intent(context, SyllabusDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_lecture", lectureModel);
                        detail.putExtras(bundle);
                        context.startActivity(detail);
                    }
                }
            });
        }else{
            // PDF entries have no thumbnail URL, so a fixed PDF icon is shown instead.
            final DownloadedPdf pdf = item.getPdf();
            holder.syllabusTitle.setText(pdf.getTitle());
            holder.syllabusImageView.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_pdf_solid));
            showProgress(holder, pdf.getProgress());

            if(pdf.fileExists(context)){
                holder.syllabusButton.setImageResource(R.drawable.ic_delete_white_24dp);
            }else{
                holder.syllabusButton.setImageResource(R.drawable.ic_file_download_white_24dp);
            }
            holder.syllabusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pdf.fileExists(context)) {
                        confirmDeletePdf(item, context, holder.getAdapterPosition());
                    }else{
                        DownloadContentIntent.startDownloadPdf(context, pdf.getId());
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At 100 the viewer gets the local file path rather than a remote URL, plus
                    // the entry's course id.
                    if(pdf.getProgress() <100){
                        DownloadContentIntent.startDownloadPdf(context, pdf.getId());
                    }else {
                        Intent detailActivity = new Intent(context, PdfViewerActivity.class);
                        detailActivity.putExtra("extra_url", pdf.getFilePath(context));
                        detailActivity.putExtra("extra_course_id", item.getCourseId());
                        context.startActivity(detailActivity);
                    }
                }
            });
        }
    }

    /**
     * For progress 40, the gray overlay and the donut show 40. At 100 or more, only the overlay
     * view is hidden.
     */
    private void showProgress(ViewHolder holder, int progress){
        if(progress < 100){
            holder.progressBg.setVisibility(View.VISIBLE);
            holder.donutProgress.setVisibility(View.VISIBLE);
            holder.donutProgress.setProgress(progress);
            holder.progressBg.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.shadow_gray));
        }else{
            holder.progressBg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The File is built from the video's local path before the dialog opens. Cancel does nothing.
     * On OK, the stored record and the list entry are removed only if the file was actually
     * deleted, so a failed delete leaves every row as it was.
     */
    private void confirmDeleteVideo(final DownloadedSyllabus item, Context
            context, final int position){
        final File file = new File(item.getVideo().getFilePath(context));
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_video_question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(file.delete()){
                            AppUtils.removeDownloadedSyllabus(item.getSyllabusId());
                            mDataset.remove(position);
                            // The full refresh rebinds every row, so the remaining rows and their
                            // click handlers reflect the shortened list.
                            notifyDataSetChanged();
                        }
                    }
                }).show();
    }

    /**
     * Same flow as confirmDeleteVideo, but it uses the PDF's local path and the file-specific
     * question title.
     */
    private void confirmDeletePdf(final DownloadedSyllabus item, Context
            context, final int position){
        final File file = new File(item.getPdf().getFilePath(context));
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_file_question)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(file.delete()){
                            AppUtils.removeDownloadedSyllabus(item.getSyllabusId());
                            mDataset.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }).show();
    }
}
