/*
 * Shows a list of media URL strings as ViewPager pages, each either a still image or a video, on
 * top of RecycledPagerAdapter's holder reuse. Every bind stores its holder in viewHoldersList by
 * position and fills it through FooViewHolder.show, which sorts a URL into video or image by the
 * extension text it contains. A video page starts playing at bind time only when it is
 * shownPosition, and onPositionChanged moves shownPosition and rebuilds that page. playvideo calls
 * stopAllVideos over every stored holder before preparing a new source, so starting one page stops
 * the others.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.util.ArrayList;

public class CustomRecycledViewPagerAdapter extends RecycledPagerAdapter<CustomRecycledViewPagerAdapter.FooViewHolder> {
    public CustomRecycledViewPagerAdapterCallBack customRecycledViewPagerAdapterCallBack;
    private static String TAG = "CustRecyViewPagerAdapter";
    ArrayList<String> imagesArrayList = new ArrayList<>();
    /**
     * The holder last bound to each page, indexed by page position; null for a page not bound yet.
     * A recycled holder also stays at the index of the page it showed before.
     */
    ArrayList<FooViewHolder> viewHoldersList = new ArrayList<>();
    /**
     * The page last passed to onPositionChanged, the first page until then. Binding starts a video
     * only on this page, so a neighbour bound off screen does not play.
     */
    int shownPosition;
    Context mContext;
    private LayoutInflater layoutInflater;

    public CustomRecycledViewPagerAdapter(Context context, ArrayList<String> ImagesArray) {
        // The caller's list is kept by reference, not copied, so later edits to it show on the
        // next bind.
        imagesArrayList = ImagesArray;
        mContext = context;
    }

    @Override
    public FooViewHolder onCreateViewHolder(ViewGroup container) {
        // Created once from the first container's context and reused for every later page.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(container.getContext());
        }

        // attachToRoot is false because instantiateItem in the base class adds the view to the
        // container itself.
        final View pageView = layoutInflater.inflate(R.layout.item_image_viewpager, container, false);
        return new FooViewHolder(pageView);
    }

    @Override
    public void onBindViewHolder(FooViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position:" + position);
        // Pads with nulls so set does not throw; a first bind at position 2 on an empty list adds
        // three nulls and then fills index 2.
        while (viewHoldersList.size() <= position)
            viewHoldersList.add(null);
        viewHoldersList.set(position, holder);
        holder.show(imagesArrayList.get(position), position, holder);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return imagesArrayList == null ? 0 : imagesArrayList.size();
    }



    public ArrayList<String> getData() {
        return imagesArrayList;
    }

    /**
     * Left empty, so the pager's primary-item notice does nothing here; the shown page is tracked
     * through onPositionChanged instead.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

    }

    public void setData(ArrayList Data) {

        // Compares by reference: passing the same list object after changing its contents does not
        // call notifyDataSetChanged.
        if (imagesArrayList != Data) {
            imagesArrayList = Data;
            notifyDataSetChanged();
        }
    }

    public class FooViewHolder extends RecycledPagerAdapter.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public ScalableVideoView mVideoView;

        public FooViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_imageView_item_image_viewpager);
            progressBar = view.findViewById(R.id.progrss_bar_item_image_viewpager);
            mVideoView = itemView.findViewById(R.id.video_view);
        }

        /**
         * Reads the URL again from imagesArrayList at position rather than from imagePath; holder
         * is the same object as this when called from onBindViewHolder.
         */
        public void show(String imagePath, final int position, final FooViewHolder holder) {

            // Encodes the slash after Houses as %2F, so a URL holding "Houses/a.mp4" becomes
            // "Houses%2Fa.mp4" before loading.
            String modifiedUrl = imagesArrayList.get(position).replace("Houses/", "Houses%2F");
            // A plain substring test over the whole URL, so text after the extension does not
            // matter: "x.mp4?alt=media" still counts as a video.
            if (modifiedUrl.contains(".mov") || modifiedUrl.contains(".wav") || (modifiedUrl.contains(".mp4") || (modifiedUrl.contains(".3gp")))) {
                //Start a video

                imageView.setVisibility(View.VISIBLE);
                // The progress bar stays up until the prepared callback in playvideo hides it, or
                // until preparing fails.
                progressBar.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                // The video URL also goes to Glide for the image view, which stays visible until
                // playback starts.
                GlideApp.with(mContext)
                        .load(modifiedUrl)
                        .centerCrop()
                        .into(imageView);
                // Neighbour pages bound off screen stop here with the image showing.
                if (position == shownPosition)
                    playvideo(modifiedUrl, holder);
            } else {
                //Start an image
                imageView.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                GlideApp.with(mContext)
                        .load(modifiedUrl)
                        .centerCrop()
                        .into(imageView);
            }
        }
    }
    public interface CustomRecycledViewPagerAdapterCallBack {
        void onImageOrVideoSelected(int position,String image);
    }

    /**
     * Stops every stored holder first, then sets the source and prepares it asynchronously; the
     * image stays in front until the player is ready.
     */
    public void playvideo(String urlString, final FooViewHolder viewHolder) {
        stopAllVideos();
        Log.d(TAG, "playvideo: ");

        try{
           Uri videoUri=Uri.parse(urlString);
           viewHolder.mVideoView.setDataSource(mContext,videoUri);
            viewHolder.mVideoView.setScalableType(ScalableType.CENTER_CROP);
            // prepareAsync returns at once; the swap to the video view and the start happen in
            // onPrepared, when the player is ready.
            viewHolder.mVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.mVideoView.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.mVideoView.start();
                }
            });
        }
        catch (Exception e){
            // On a failed source only the spinner is hidden, leaving the image from Glide in
            // place.
            viewHolder.progressBar.setVisibility(View.GONE);
            System.out.println("Video Play Error :"+e.getMessage());
        }
    }


    /**
     * Stops only a view that is playing; any exception from the player is printed and swallowed.
     */
    void stopVideo(FooViewHolder holder) {
        try {

            if (holder.mVideoView.isPlaying())
                holder.mVideoView.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the page at position from the holder bound to it in viewHoldersList, and records it
     * as the shown page. The page must have been bound.
     */
    public void onPositionChanged(int position) {
        // Set first, so a later bind of this page also starts its video.
        shownPosition = position;
        FooViewHolder fooViewHolder = viewHoldersList.get(position);
        String modifiedUrl = imagesArrayList.get(position).replace("Houses/", "Houses%2F");
        if (modifiedUrl.contains(".mov") || modifiedUrl.contains(".mp4") || modifiedUrl.contains(".wav") || (modifiedUrl.contains(".3gp"))) {
            //Start a video
            fooViewHolder.imageView.setVisibility(View.VISIBLE);
            fooViewHolder.progressBar.setVisibility(View.VISIBLE);
            fooViewHolder.mVideoView.setVisibility(View.INVISIBLE);
            GlideApp.with(mContext)
                    .load(modifiedUrl)
                    .centerCrop()
                    .into(fooViewHolder.imageView);

            // playvideo stops all stored holders, this one included, before loading the source
            // again.
            playvideo(modifiedUrl, viewHoldersList.get(position));
        } else {
            //Sart an image
            fooViewHolder.imageView.setVisibility(View.VISIBLE);
            fooViewHolder.progressBar.setVisibility(View.GONE);
            fooViewHolder.mVideoView.setVisibility(View.GONE);
            GlideApp.with(mContext)
                    .load(modifiedUrl)
                    .centerCrop()
                    .into(fooViewHolder.imageView);
        }

        Log.d(TAG, "onPositionChanged: position:"+position);


    }

    /**
     * Walks every index, skipping pages never bound; a recycled holder stored at several indexes
     * is stopped once per index.
     */
    void stopAllVideos() {
        for (int i = 0; i < viewHoldersList.size(); i++) {
            if(viewHoldersList.get(i)!=null){
                // Each holder has its own try, so one failing stop does not keep the rest from
                // running; the image is brought back but the video view's visibility is left as it
                // is.
                try {
                    viewHoldersList.get(i).mVideoView.stop();
                    viewHoldersList.get(i).imageView.setVisibility(View.VISIBLE);
                    viewHoldersList.get(i).progressBar.setVisibility(View.GONE);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

}
