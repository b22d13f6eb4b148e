/*
 * Hosts the image grid fragment, passing it the options from the launch intent, and returns the
 * chosen paths to the caller under "select_result". In multiple selection mode (1) a done button
 * shows the count against the limit and returns the list. Otherwise a single pick or a camera shot
 * returns at once. Fragment callbacks keep selectedPaths in step with the grid. When permission
 * request 101 is granted, the activity launches a copy of itself with the current options and
 * selections.
 */
package com.velrovo.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.velrovo.library.AppResources;

import java.io.File;
import java.util.ArrayList;

/** Image select activity */
public class ImageSelectActivity extends ImageBaseActivity implements ImageSelectorFragment.ImageSelectCallback {

    /** Max number of selectable images */
    private int maxCount = 9;
    /** Column count of the image grid */
    private int spanCount = 4;
    /** Select mode, 1 is multiple selection */
    private int selectMode;
    /** Whether show camera，bool，default is true */
    private boolean showCamera;
    /** Already Selected data list*/
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private Button doneButton;

    /**
     * Uses the same extra keys that onCreate reads; default_list is only added when non-null.
     */
    private static Intent createIntent(Context context, ArrayList<String> defaultList, boolean showCamera, int maxCount, int selectMode, int spanCount) {
        Intent intent = new Intent(context, ImageSelectActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxCount);
        if (defaultList != null) {
            intent.putStringArrayListExtra("default_list", defaultList);
        }
        intent.putExtra("select_count_mode", selectMode);
        intent.putExtra("image_span_count", spanCount);
        return intent;
    }

    /** Update Done Button( required mode_multi ) */
    private void updateDoneButton(ArrayList<String> selectedPath) {
        // The button is enabled only when at least one path is selected; its label is formatted
        // from the done text, the count and the limit, for example 3 and 9.
        int selectPathSize = 0;
        if (selectedPath != null && selectedPath.size() > 0) {
            selectPathSize = selectedPath.size();
            doneButton.setEnabled(true);
        } else {
            doneButton.setText(AppResources.StringRes.mis_action_done);
            doneButton.setEnabled(false);
        }
        doneButton.setText(getString(AppResources.StringRes.mis_action_button_string,
                getString(AppResources.StringRes.mis_action_done), selectPathSize, maxCount));
    }

    @Override
    public void onCameraShot(File file) {
        if (file != null) {
            // Asks the media scanner to index the new photo so other apps can see it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Intent data = new Intent();
            // The photo is appended to earlier selections, so the result holds those paths plus
            // the new one.
            selectedPaths.add(file.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        // The path is appended to selectedPaths, which can still hold paths taken from
        // default_list in mode 1.
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onSelectedListChanged(ArrayList<String> paths) {
        // Replaces the whole selection with the fragment's list.
        if (selectedPaths.size() > 0) {
            selectedPaths.clear();
        }
        selectedPaths.addAll(paths);
        updateDoneButton(selectedPaths);
    }

    @Override
    public void onImageSelected(String path) {
        // Skips duplicates, so a path is held at most once.
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        updateDoneButton(selectedPaths);
    }

    @Override
    public void onImageUnselected(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        }
        updateDoneButton(selectedPaths);
    }

    @Override
    protected void onToolbarHomeClick() {
        super.onToolbarHomeClick();
        // The base class finishes right after this, so the caller gets a cancel.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated with this theme.
        setTheme(AppResources.StyleRes.MIS_NO_ACTIONBAR);

        setContentView(AppResources.LayoutRes.mis_activity_default);

        toolbar = findView(AppResources.IdRes.toolbar);
        doneButton = findView(AppResources.IdRes.commit);

        setupToolbar(true);

        toolbar.setTitle(AppResources.StringRes.select_phone);

        Intent intent = getIntent();
        // Defaults: limit 9, 4 columns, mode 1, camera shown.
        maxCount = intent.getIntExtra("max_select_count", 9);
        spanCount = intent.getIntExtra("image_span_count", 4);
        selectMode = intent.getIntExtra("select_count_mode", 1);
        showCamera = intent.getBooleanExtra("show_camera", true);

        /** In multiple selection mode, take the preselected paths from the intent */
        if (selectMode == 1 && intent.hasExtra("default_list")) {
            // This replaces the empty starting list.
            selectedPaths = intent.getStringArrayListExtra("default_list");
        }

        // Only mode 1 uses the done button; any other value hides it.
        if (selectMode == 1) {
            updateDoneButton(selectedPaths);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPaths != null && selectedPaths.size() > 0) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra("select_result", selectedPaths);
                        setResult(Activity.RESULT_OK, data);
                    } else {
                        setResult(Activity.RESULT_CANCELED);
                    }
                    finish();
                }
            });
        } else {
            doneButton.setVisibility(View.GONE);
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // The fragment reads the same keys as the intent extras.
            Bundle bundle = new Bundle();
            bundle.putInt("max_select_count", maxCount);
            bundle.putInt("select_count_mode", selectMode);
            bundle.putBoolean("show_camera", showCamera);
            bundle.putStringArrayList("default_list", selectedPaths);
            bundle.putInt("image_span_count", spanCount);

            /** Ready to show images fragment */
            getSupportFragmentManager().beginTransaction().add(AppResources.IdRes.image_grid, Fragment.instantiate(this,
                    ImageSelectorFragment.class.getName(), bundle)).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request does nothing.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Request code 101 is reused so onActivityResult can recognise this copy's result.
                startActivityForResult(createIntent(this, selectedPaths, showCamera, maxCount, selectMode, spanCount), requestCode);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The copy started once code 101 was granted hands its result on to the caller unchanged.
        if (requestCode == 101) {
            setResult(resultCode, data);
            finish();
        }
    }
}
