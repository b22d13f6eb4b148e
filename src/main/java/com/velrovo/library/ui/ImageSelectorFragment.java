/*
 * Lets the user pick device images from a grid and reports each change to the host through
 * ImageSelectCallback. Options come from the arguments; once read permission is held, loadImages
 * fills medias and ImageGridAdapter draws it, the optional camera tile shifting every position by
 * one. selectedPaths and each Media.selected flag are kept in step by toggleImage and by the
 * preview result, which replaces the whole selection.
 */
package com.velrovo.library.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velrovo.library.AppResources;
import com.velrovo.library.bean.Media;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's images (newest first), with a camera tile first when show_camera is set.
 * In single mode a tap picks the image. In multiple mode (select_count_mode 1) the corner mark
 * toggles the image and a tap on the image opens the preview pager.
 */
public class ImageSelectorFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Request codes that let onActivityResult tell the camera and preview results apart.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_STORAGE_PERMISSION = 101;
    private static final int REQUEST_PREVIEW = 102;

    private ImageSelectCallback callback;
    private int maxCount;
    /**
     * 1 means multiple selection with corner marks and preview; any other value means a tap picks
     * one image.
     */
    private int selectMode;
    private boolean showCamera;
    private int spanCount;
    /**
     * Paths currently selected, seeded from default_list; loadImages marks Media.selected from it.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Every image in grid order, excluding the camera tile.
     */
    private ArrayList<Media> medias = new ArrayList<>();
    private ImageGridAdapter adapter;
    /** File the camera writes the shot to */
    private File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ImageSelectCallback, otherwise this cast throws
        // ClassCastException on attach.
        callback = (ImageSelectCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults for missing arguments: at most 9 images, multiple mode, camera tile shown, 4
        // columns.
        maxCount = args.getInt("max_select_count", 9);
        selectMode = args.getInt("select_count_mode", 1);
        showCamera = args.getBoolean("show_camera", true);
        spanCount = args.getInt("image_span_count", 4);
        ArrayList<String> defaultList = args.getStringArrayList("default_list");
        if (defaultList != null) {
            selectedPaths.addAll(defaultList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(spanCount);
        // Two density-independent pixels, e.g. 6 pixels at density 3, truncated to int.
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setBackgroundColor(Color.BLACK);
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the read permission the activity asks for it under code 101.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Because the request below is made on the activity, its result reaches the activity's
            // onRequestPermissionsResult, not this fragment.
            loadImages();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }

    /** Reads every image path from the media store, newest first */
    private void loadImages() {
        // Clearing first lets a repeated call rebuild the list instead of appending duplicates.
        medias.clear();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only projected column, holding the file path.
                String path = cursor.getString(0);
                // Marks come from selectedPaths, so default_list entries show as already checked.
                medias.add(new Media(path, selectedPaths.contains(path)));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // Grid position maps to a medias index, e.g. position 5 with the camera tile is medias[4].
        int index = showCamera ? position - 1 : position;
        if (selectMode == 1) {
            Intent intent = new Intent(getActivity(), ImageActivity.class);
            // The preview gets the full list with current flags, its start index and the limit;
            // its answer is read back in onActivityResult.
            intent.putParcelableArrayListExtra("image_list", medias);
            intent.putExtra("current_position", index);
            intent.putExtra("max_select_count", maxCount);
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else {
            // Single mode reports the tapped path at once and leaves selectedPaths unchanged.
            callback.onSingleImageSelected(medias.get(index).path);
        }
    }

    /** Selects or unselects one image in multiple mode, up to maxCount */
    private void toggleImage(Media media) {
        if (media.selected) {
            media.selected = false;
            selectedPaths.remove(media.path);
            callback.onImageUnselected(media.path);
        } else if (selectedPaths.size() >= maxCount) {
            // At the limit, e.g. 9 of 9 chosen, a new pick only shows a toast and leaves flags and
            // grid unchanged.
            Toast.makeText(getActivity(), AppResources.StringRes.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            media.selected = true;
            selectedPaths.add(media.path);
            callback.onImageSelected(media.path);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts the camera only when some app handles the capture intent; otherwise the tap does
     * nothing.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The camera writes the full image to this file instead of returning it in the result
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The shot is already in cameraFile, so the callback receives the file rather than
                // a path string.
                callback.onCameraShot(cameraFile);
            } else if (cameraFile != null && cameraFile.exists()) {
                // A shot that did not end with RESULT_OK has its file removed if one was created.
                cameraFile.delete();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK && data != null) {
            // The preview returns the whole selection as it left it.
            ArrayList<String> paths = data.getStringArrayListExtra("image_select_list");
            // The returned list replaces the selection wholesale, then every Media flag is
            // recomputed from it so the marks match what the preview left.
            selectedPaths.clear();
            selectedPaths.addAll(paths);
            for (Media media : medias) {
                media.selected = selectedPaths.contains(media.path);
            }
            adapter.notifyDataSetChanged();
            // The host gets the whole list here, not per-image select and unselect calls.
            callback.onSelectedListChanged(paths);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Host activity callbacks for the picker */
    public interface ImageSelectCallback {
        void onSingleImageSelected(String path);

        /**
         * onImageSelected and onImageUnselected fire for each corner-mark toggle in multiple mode.
         */
        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File file);

        void onSelectedListChanged(ArrayList<String> paths);
    }

    /** A cell as high as it is wide */
    private static class SquareLayout extends FrameLayout {
        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measuring with the width spec for both sides is how the square shape is obtained.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return medias.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the camera tile; getView casts only after ruling that tile out by
            // view type.
            return showCamera ? (position == 0 ? null : medias.get(position - 1)) : medias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera cell and image cells from being recycled into each
            // other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    SquareLayout cell = new SquareLayout(context);
                    TextView cameraText = new TextView(context);
                    cameraText.setText(AppResources.StringRes.mis_take_photo);
                    cameraText.setTextColor(Color.WHITE);
                    cameraText.setGravity(Gravity.CENTER);
                    cameraText.setBackgroundColor(Color.DKGRAY);
                    cell.addView(cameraText);
                    convertView = cell;
                }
                // The camera cell has no per-position data, so a recycled one is returned as is.
                return convertView;
            }
            // Child order is fixed: the image at index 0 and the check mark at index 1, which the
            // binding below relies on.
            if (convertView == null) {
                SquareLayout cell = new SquareLayout(context);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image);
                ImageView check = new ImageView(context);
                // A 32dp mark with a sixth as padding, e.g. 96 pixels with 16 pixels padding at
                // density 3.
                int size = (int) (32 * context.getResources().getDisplayMetrics().density);
                int pad = size / 6;
                check.setPadding(pad, pad, pad, pad);
                cell.addView(check, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                convertView = cell;
            }
            final Media media = (Media) getItem(position);
            ViewGroup cell = (ViewGroup) convertView;
            // Glide is tied to this fragment's lifecycle and shows the gray placeholder until the
            // file is decoded.
            Glide.with(ImageSelectorFragment.this).load(new File(media.path))
                    .placeholder(AppResources.DrawableRes.ic_photo_gray_63dp).centerCrop()
                    .into((ImageView) cell.getChildAt(0));
            ImageView check = (ImageView) cell.getChildAt(1);
            if (selectMode == 1) {
                check.setVisibility(View.VISIBLE);
                check.setImageResource(media.selected ? AppResources.DrawableRes.ic_check_circle_green_24dp
                        : AppResources.DrawableRes.ic_check_circle_while_24dp);
                // The listener is set again on every bind because a recycled cell would otherwise
                // toggle the Media it showed before.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleImage(media);
                    }
                });
            } else {
                check.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
