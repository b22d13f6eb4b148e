/*
 * Shows a list of images full screen in a swipeable pager and lets the user tick each one, up to a
 * limit, returning the ticked paths to the caller. The intent supplies the media list, the start
 * position and the limit, and the activity finishes at once if the list is missing or empty. The
 * media list is shared by the pager adapter, the checkbox listener and the result builder, and
 * each item's selected flag is the selection state. The current position is updated by page
 * changes and read by the checkbox listener. The result is set on back or toolbar home, before the
 * activity finishes.
 */
package com.velrovo.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.velrovo.library.AppResources;
import com.velrovo.library.bean.Media;
import com.velrovo.library.view.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends ImageBaseActivity implements ViewPager.OnPageChangeListener {

    ///当前图片的位置
    private int currentPosition;

    ///可选择图片的最大数量
    int maxSelectCount;

    private HackyViewPager viewPager;

    private AppCompatCheckBox checkBox;

    ArrayList<Media> medias;

    ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Shows the item's selected flag on the checkbox: green icon when selected, white otherwise;
     * position must be a valid index into medias. With refreshUI true, setChecked fires the
     * checkbox listener, which does nothing because the flag already equals the new state.
     */
    private void refreshCheckState(int position, boolean refreshUI) {
        if (medias != null && medias.size() > 0) {
            Media media = medias.get(position);
            if (media != null) {
                if (refreshUI) {
                    checkBox.setChecked(media.selected);
                }
                checkBox.setButtonDrawable(media.selected ? AppResources.DrawableRes.ic_check_circle_green_24dp : AppResources.DrawableRes.ic_check_circle_while_24dp);
            }
        }
    }

    /**
     * Builds the result from the selected flags in medias, in list order; for example, with three
     * items where the first and third are selected, the list holds those two paths.
     */
    private void deliverResult() {
        ArrayList<String> selectPaths = new ArrayList<>();
        for (Media item : medias) {
            if (item.selected) {
                selectPaths.add(item.path);
            }
        }

        Intent data = new Intent();
        data.putStringArrayListExtra("image_select_list", selectPaths);
        // The result must be set before the activity finishes, or the caller does not receive it.
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onToolbarHomeClick() {
        super.onToolbarHomeClick();
        // The base class calls this hook and then finishes, so the result set here is the one
        // delivered.
        deliverResult();
    }

    @Override
    public void onBackPressed() {
        // Comes before super.onBackPressed(), which finishes the activity.
        deliverResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_image);

        toolbar = findView(AppResources.IdRes.toolbar);
        checkBox = findView(AppResources.IdRes.check_image);
        viewPager = findView(AppResources.IdRes.view_pager);

        setupToolbar(false);


        /** 从Intent传过来的图片数据*/
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults apply when an extra is absent: position 0 and a limit of 9.
            medias = intent.getParcelableArrayListExtra("image_list");
            currentPosition = intent.getIntExtra("current_position", 0);
            maxSelectCount = intent.getIntExtra("max_select_count", 9);
        }

        // With nothing to show, the activity closes before any listener or adapter is set up.
        if (medias == null || medias.size() == 0) {
            finish();
            return;
        }

        /** 获取已经选中的图片地址 */
        for (Media media : medias) {
            // Preselected paths are counted here, so they count toward the limit on ticks made in
            // this screen.
            if (media != null && media.selected) {
                selectedPaths.add(media.path);
            }
        }

        // 先按当前项设好勾选，再设监听，已选的图片不会再记一次
        refreshCheckState(currentPosition, true);

        // Keeps selectedPaths and each item's flag in step with the checkbox for the item on
        // screen.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change that only brings the box in step with the current item (a page
                // change) leaves the selection as it is.
                if (medias != null && medias.size() > 0 && medias.get(currentPosition) != null
                        && medias.get(currentPosition).selected != isChecked) {
                    // Once the count equals the limit, a new tick shows a toast and the item's
                    // flag and selectedPaths are left unchanged; for example, with a limit of 9
                    // and nine paths selected, ticking a tenth shows the toast.
                    if (maxSelectCount == selectedPaths.size() && isChecked) {
                        Toast.makeText(ImageActivity.this, AppResources.StringRes.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
                    } else {
                        Media media = medias.get(currentPosition);
                        if (media != null) {
                            media.selected = isChecked;
                            if (media.selected) {
                                selectedPaths.add(media.path);
                            } else {
                                selectedPaths.remove(media.path);
                            }
                            checkBox.setButtonDrawable(media.selected ? AppResources.DrawableRes.ic_check_circle_green_24dp : AppResources.DrawableRes.ic_check_circle_while_24dp);
                        }
                    }
                }
            }
        });

        // The adapter receives the same list object, so changes to selected flags and the pager
        // share one source.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, medias, Glide.with(this));
        viewPager.setAdapter(adapter);
        // The page listener is added after setCurrentItem, so the initial position is not reported
        // through onPageSelected. The state was refreshed above instead.
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // currentPosition must be updated before the refresh, because the checkbox listener reads
        // it when setChecked fires.
        this.currentPosition = position;
        refreshCheckState(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one PhotoView per page and uses that view as the page's key object.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<Media> medias;
        private RequestManager glide;

        public PhotoPagerAdapter(Context context, ArrayList<Media> medias, RequestManager manager) {
            this.context = context;
            this.medias = medias;
            this.glide = manager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key returned by instantiateItem is the view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return medias == null ? 0 : medias.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made each time a page is instantiated; pages are not reused.
            PhotoView photoView = new PhotoView(context);
            Media media = medias.get(position);
            if (media != null) {
                // The placeholder shows until the image from the path loads; dontAnimate skips
                // Glide's fade-in.
                glide.load(media.path).placeholder(AppResources.DrawableRes.ic_photo_gray_63dp).dontAnimate()
                        .into(photoView);
            }
            container.addView(photoView);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the view it added.
            return view == object;
        }
    }

}
