/*
 * Shows the size of the cache folder and the app's version name, and deletes the cache when asked.
 * The size is measured once, when the dialog is created.
 */
package com.syridex.englishnew.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syridex.common.file.FileUtils;
import com.syridex.core.util.StoragePaths;
import com.syridex.util.CacheDirs;
import com.syridex.english.qupeiyin.xiaoxue.R;

import java.io.File;

public class CleanCacheDialog extends Dialog {
    private Context context;

    public CleanCacheDialog(Context context) {
        super(context, R.style.commonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clean_cache);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole tree under CacheDirs.cachePath is removed, not only the files directly
                // inside it.
                FileUtils.deleteFile(new File(CacheDirs.cachePath));
                // The history folder is recreated right after deletion, so it and cachePath exist
                // again. The label is set to "0M" directly rather than measured.
                StoragePaths.ensureDir(CacheDirs.translateDir);
                ((TextView) findViewById(R.id.tv_cache)).setText("0M");
            }
        });

        // Both labels share one try block, so if reading the size throws, the version label is not
        // set either; getPackageInfo can also throw NameNotFoundException.
        try {
            ((TextView) findViewById(R.id.tv_cache)).setText(FileUtils.getFormattedSize(new File(CacheDirs.cachePath)));
            ((TextView) findViewById(R.id.tv_version)).setText(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
