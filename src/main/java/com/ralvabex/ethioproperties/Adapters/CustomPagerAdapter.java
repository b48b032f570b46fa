/*
 * Pages through a house's media URLs in a ViewPager. instantiateItem inflates a page and records
 * it in viewsList. It rewrites the URL so the slashes after "Houses/" and after the house ID
 * become %2F, then shows a Glide thumbnail. URLs with a video extension also get a play button
 * that opens VideoPlayActivity. When the owner calls onPositionChanged for the page now shown,
 * that page is reloaded, and a video page starts inline playback through playvideo. The view
 * fields such as imageView and mVideoView are overwritten for every inflated page, so they only
 * point at the most recently created one.
 */
package com.ralvabex.ethioproperties.Adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralvabex.ethioproperties.Activities.VideoPlayActivity;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomPagerAdapter extends PagerAdapter {
    public CustomPagerAdapterCallBack customPagerAdapterCallBack;
    /**
     * The constructor replaces this with the caller's list, which is kept rather than copied, so
     * getCount reflects changes the caller makes to that list.
     */
    ArrayList<String> imagesArrayList = new ArrayList<>();
    /**
     * The pages now instantiated, keyed by position; onPositionChanged looks its page up here.
     */
    HashMap<Integer, View> viewsList = new HashMap<>();
    Context mContext;
    LayoutInflater mLayoutInflater;
    ImageView imageView;
    ProgressBar progressBar;
    ImageView playImageview;
    ViewGroup container;
    ScalableVideoView mVideoView;
    /**
     * Used only in the URL rewriting, to encode the slash that follows the house ID.
     */
    String houseID;
    private View mCurrentView;

    private static final String TAG = "CustomPagerAdapter";

    public CustomPagerAdapter(Context context, ArrayList<String> imagesArrayList, String houseID) {
        mContext = context;
        this.imagesArrayList = imagesArrayList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d(TAG, "CustomPagerAdapter: imagesArrayList.size():" + this.imagesArrayList.size());
        this.houseID = houseID;
        Log.d(TAG, "CustomPagerAdapter: context:" + context);
        Log.d(TAG, "CustomPagerAdapter: context.toString:" + context.toString());
        Log.d(TAG, "CustomPagerAdapter: context.getPackageName()::" + context.getPackageName());
    }

    @Override
    public int getCount() {
        return imagesArrayList.size();
    }

    /**
     * The extensions are matched anywhere in the string and are case-sensitive, so "a.mp4?x=1"
     * counts as a video and "a.MP4" does not.
     */
    static boolean isVideo(String url) {
        return url.contains(".mov") || url.contains(".wav") || url.contains(".mp4") || url.contains(".3gp");
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        Log.d(TAG, "instantiateItem: position:" + position);
        View itemView = mLayoutInflater.inflate(R.layout.item_image_viewpager, container, false);
        // A position that is instantiated again replaces its earlier entry.
        viewsList.put(position, itemView);
        Log.d(TAG, "instantiateItem: viewsList.size():" + viewsList.size());
        Log.d(TAG, "onViewAttachedToWindow: ");
        imageView = itemView.findViewById(R.id.image_imageView_item_image_viewpager);
        progressBar = itemView.findViewById(R.id.progrss_bar_item_image_viewpager);
        playImageview = itemView.findViewById(R.id.play_ImageView_item_image_viewpager);
        mVideoView = itemView.findViewById(R.id.video_view);
        // Every occurrence is replaced; for example, with houseID "h1", "o/Houses/h1/a.jpg"
        // becomes "o/Houses%2Fh1%2Fa.jpg".
        String urlReplaced = imagesArrayList.get(position).replace("Houses/", "Houses%2F").replace(houseID + "/", houseID + "%2F");

        if (isVideo(urlReplaced)) {
            imageView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Video pages first show only a thumbnail that Glide loads from the video URL, with
            // the play button on top of it.
            playImageview.setVisibility(View.VISIBLE);

            // An Activity's default toString begins with its class name, so this checks whether
            // the host is FullImageActivity; in that host the picture is loaded without center
            // cropping.
            if (mContext.toString().contains("FullImageActivity")) {
                GlideApp.with(mContext)
                        .load(urlReplaced)
                        .into(imageView);
            } else {
                GlideApp.with(mContext)
                        .load(urlReplaced)
                        .centerCrop()
                        .into(imageView);
            }

        } else {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            playImageview.setVisibility(View.GONE);

            if (mContext.toString().contains("FullImageActivity")) {
                GlideApp.with(mContext)
                        .load(urlReplaced)
                        .into(imageView);
            } else {
                GlideApp.with(mContext)
                        .load(urlReplaced)
                        .centerCrop()
                        .into(imageView);
            }
        }
        Log.d(TAG, "postRequest: urlReplaced:" + urlReplaced);

        playImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is rebuilt at click time from the captured position, using the same
                // rewriting as the thumbnail.
                final String urlReplaced = imagesArrayList.get(position).replace("Houses/", "Houses%2F").replace(houseID + "/", houseID + "%2F");
                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                intent.putExtra("url", urlReplaced);
                mContext.startActivity(intent);

            }
        });
        // The page has to be added to the container here, and the returned view is the key that
        // isViewFromObject compares against.
        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem: ");
        // The root of item_image_viewpager must be a FrameLayout, otherwise this cast throws.
        container.removeView((FrameLayout) object);
        // Removing the entry keeps viewsList limited to live pages, so onPositionChanged cannot
        // find a page after it is destroyed.
        viewsList.remove(position);

    }

    /**
     * The views are looked up inside the given page rather than taken from the shared fields, so
     * playback stays on that page even after other pages are inflated.
     */
    public void playvideo(final String path, View itemView) {
        Log.d(TAG, "playvideo: ");
        final ScalableVideoView videoView;
        final ProgressBar progressBar;
        final ImageView playImg;
        final ImageView imageView;

        videoView = itemView.findViewById(R.id.video_view);
        progressBar = itemView.findViewById(R.id.progrss_bar_item_image_viewpager);
        playImg = itemView.findViewById(R.id.play_ImageView_item_image_viewpager);
        imageView = itemView.findViewById(R.id.image_imageView_item_image_viewpager);


        Log.e("entered", "playvide");

        Log.e("path is", "" + path);

        try {
            Uri video = Uri.parse(path);

            videoView.setDataSource(mContext, video);
            videoView.setScalableType(ScalableType.CENTER_CROP);
            // Preparation runs in the background; when it finishes, the spinner and thumbnail are
            // hidden and the video is shown and started.
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared: ");
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    try {

                        videoView.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    Log.d(TAG, "onError: ");

                    return false;

                }

            });
            // This replaces the play button's listener set in instantiateItem, so after inline
            // playback is set up a tap resumes the video here instead of opening
            // VideoPlayActivity.
            playImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playImg.setVisibility(View.GONE);
                    Log.d(TAG, "onClick: started");

                    if (videoView != null) {
                        videoView.start();
                    }
                }
            });
        } catch (Exception e) {

            // If setting the source or preparing throws, only the spinner is hidden, and the
            // thumbnail stays on screen.
            progressBar.setVisibility(View.GONE);
            System.out.println("Video Play Error :" + e.getMessage());

        }

    }

    /**
     * The video is stopped only while it is playing, and any exception from stopping is printed
     * and ignored.
     */
    void stopVideo(ScalableVideoView videoView) {
        try{
            if (videoView != null && videoView.isPlaying())
                videoView.stop();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the page at position; video URLs start inline playback. The page must be instantiated.
     */
    public void onPositionChanged(final int position) {
        Log.d(TAG, "onPositionChanged: position:" + position);
        View pageView = viewsList.get(position);
        // Views are found inside the stored page, so this works no matter which page was inflated
        // last.
        ScalableVideoView videoView = pageView.findViewById(R.id.video_view);
        ImageView imageView = pageView.findViewById(R.id.image_imageView_item_image_viewpager);
        ProgressBar progressBar = pageView.findViewById(R.id.progrss_bar_item_image_viewpager);
        ImageView playImageview = pageView.findViewById(R.id.play_ImageView_item_image_viewpager);
        final String urlReplaced = imagesArrayList.get(position).replace("Houses/", "Houses%2F").replace(houseID + "/", houseID + "%2F");
        if (isVideo(urlReplaced)) {
            imageView.setVisibility(View.VISIBLE);
            // The spinner stays visible until onPrepared hides it; INVISIBLE keeps the video
            // view's space in the layout while it waits.
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            GlideApp.with(mContext)
                    .load(urlReplaced)
                    .centerCrop()
                    .into(imageView);
            playvideo(urlReplaced, pageView);
        } else {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            playImageview.setVisibility(View.GONE);
            GlideApp.with(mContext)
                    .load(urlReplaced)
                    .centerCrop()
                    .into(imageView);
        }
        Log.d(TAG, "postRequest: urlReplaced:" + urlReplaced);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, Object object) {
        // The adapter records the page the ViewPager currently treats as primary.
        mCurrentView = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, as returned by instantiateItem.
        return view == object;
    }

    public interface CustomPagerAdapterCallBack {
        void onImageOrVideoSelected(int position, String imageUrl);
    }
}
